/*
 * Serves as the application entry point. It copies the version and default language from
 * application properties into GameUtils, builds the single GameCanvas, and forwards lifecycle
 * calls to it: start shows and starts the canvas, pause pauses it, and destroy stops its loop.
 */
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

            // A missing or non-numeric property throws and the language falls back to 0. Numeric
            // values are clamped to 0..3, so 7 becomes 3 and -2 becomes 0.
            GameUtils.defaultLanguage = Integer.parseInt(getAppProperty("default-lang"));

            if (GameUtils.defaultLanguage >= 4) {
                GameUtils.defaultLanguage = 3;
            }

            if (GameUtils.defaultLanguage < 0) {
                GameUtils.defaultLanguage = 0;
            }

        } catch (Exception e) {
            GameUtils.defaultLanguage = 0;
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

    /**
     * Stops the game loop before telling the platform the MIDlet is finished.
     */
    public final void exitApp() {
        destroyApp(false);
        this.notifyDestroyed();
    }
}
