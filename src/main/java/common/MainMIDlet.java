package common;

import canvas.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet {
    public final GameCanvas gameCanvas;

    public MainMIDlet() {
        try {
            GameUtils.VERSION = getAppProperty("MIDlet-Version");

            GameUtils.defaultScore = Integer.parseInt(getAppProperty("default-lang"));

            if (GameUtils.defaultScore >= 4) {
                GameUtils.defaultScore = 3;
            }

            if (GameUtils.defaultScore < 0) {
                GameUtils.defaultScore = 0;
            }

        } catch (Exception e) {
            GameUtils.defaultScore = 0;
        }

        gameCanvas = new GameCanvas(this);
    }

    public final void startApp() throws MIDletStateChangeException {
        showScreen(gameCanvas);
        gameCanvas.startGame();
    }

    public final void showScreen(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    public final void pauseApp() {
        gameCanvas.pauseGame();
        this.notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        gameCanvas.stopLoop();
    }

    public final void exitApp() {
        destroyApp(false);
        this.notifyDestroyed();
    }
}
