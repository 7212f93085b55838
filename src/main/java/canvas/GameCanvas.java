/*
 * Runs the game on a full-screen MIDP canvas. A background thread started by startGame loops: it
 * drains queued key events into GameDisplay, calls logic.update, and while gameState is 10 passes
 * the game a clamped millisecond delta. It then repaints synchronously and sleeps toward about 33
 * ms per frame. Key callbacks arrive on the UI thread; they map raw key codes to game actions and
 * store them in a 50-slot array that the loop drains in order. A shared paused flag, set by
 * pauseGame and cleared by startGame, gates the loop, paint and keyPressed.
 */
package canvas;

import common.GameUtils;
import common.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameDisplay;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private final MainMIDlet midlet;
    /**
     * The loop keeps running only while this field still refers to the thread executing run, so
     * assigning null (stopLoop) ends it after the current iteration.
     */
    private Thread thread;
    /**
     * Time of the previous paint, used to hand logic.paint the elapsed milliseconds between
     * paints.
     */
    private long lastPaintTime;
    private boolean paused;
    private Command[] commands;
    public GameDisplay logic;
    /**
     * Off-screen image, created lazily in paint only when the platform does not double-buffer.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    // Each entry: {game action, key code, state}; state 1 = pressed, -1 = released, 0 = free slot
    private int[][] pendingKeys = new int[50][3];
    /**
     * Counts loop iterations in the current window; the count restarts whenever more than 2000 ms
     * have passed since fpsStartTime.
     */
    private int fps;
    private long fpsStartTime;

    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        setCommandListener(this);

        GameUtils.initScreen(this);
        logic = new GameDisplay(this.midlet);
        // Seeding the paint timestamp keeps the first paint's elapsed time near zero instead of
        // the full epoch time.
        lastPaintTime = System.currentTimeMillis();
    }

    protected final void sizeChanged(int width, int height) {
        GameUtils.screenWidth = width;
        GameUtils.screenHeight = height;
    }

    /**
     * Identifies the command by comparing label references with ==. The command whose label is
     * commands[0]'s becomes action -11, and any other becomes -12. When only commands[1] exists,
     * every command becomes -12. Both paths pass key code -99.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (commands[0] != null) {
            if (command.getLabel() == commands[0].getLabel()) {
                logic.keyPressed(-11, -99);
            } else {
                logic.keyPressed(-12, -99);
            }
        } else if (commands[1] != null) {
            logic.keyPressed(-12, -99);
        }
    }

    /**
     * Acts only after startGame has created the thread, so visibility changes before the game
     * starts do nothing.
     */
    public final void hideNotify() {
        if (thread != null) {
            pauseGame();
        }
    }

    public final void showNotify() {
        if (thread != null) {
            startGame();
        }
    }

    /**
     * Resume is sent only when coming out of a pause. The first call also sets state 27 and starts
     * the loop thread; later calls just clear paused.
     */
    public final void startGame() {
        if (paused) {
            logic.resume();
        }

        paused = false;
        if (thread == null) {
            logic.setState(27);
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void pauseGame() {
        // Setting paused first stops the loop, paint and keyPressed from doing more work. The 500
        // ms sleep lets an in-flight frame finish before the queue is wiped.
        paused = true;
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }

        // Clearing all 50 slots drops keys queued before the pause so they are not replayed on
        // resume.
        for (int i = 0; i < 50; i++) {
            pendingKeys[i][0] = 0;
            pendingKeys[i][1] = 0;
            pendingKeys[i][2] = 0;
        }
        logic.pause();
    }

    public final void run() {
        // Any Throwable escaping the loop ends the thread without a message. Because the thread
        // field stays set, a later startGame will not create a new thread.
        try {
            Thread currentThread = Thread.currentThread();
            long sampleTime = -1L;
            while (currentThread == thread) {
                if (!paused && isShown()) {
                    long frameStart = System.currentTimeMillis();
                    processKeys();
                    logic.update();
                    if (logic.gameState == 10) {
                        // A value of -1 means no previous sample exists, so the first frame in
                        // state 10 produces a delta of 0.
                        if (sampleTime == -1L) {
                            sampleTime = System.currentTimeMillis();
                        }

                        long delta = System.currentTimeMillis() - sampleTime;
                        sampleTime = System.currentTimeMillis();

                        try {
                            // Caps the step at 100 ms; for example, a 250 ms gap after a stall is
                            // passed as 100.
                            logic.game.update((int) (delta > 100L ? 100L : delta));
                        } catch (Exception e) {
                        }
                    } else {
                        // Leaving state 10 discards the sample so re-entering it starts again from
                        // a zero delta.
                        sampleTime = -1L;
                    }

                    requestRepaint();
                    Thread.yield();
                    // Aim for roughly 33 ms per frame, sleeping at least 5 ms
                    int sleepTime;
                    // Example: a 20 ms frame sleeps 13 ms; a 30 ms frame computes 3, which is not
                    // above 5, so it sleeps 5 ms.
                    if ((sleepTime = (int) (33L - (System.currentTimeMillis() - frameStart))) > 5) {
                        Thread.sleep(sleepTime);
                    } else {
                        Thread.sleep(5);
                    }

                    if (System.currentTimeMillis() - fpsStartTime > 2000L) {
                        fpsStartTime = System.currentTimeMillis();
                        fps = 0;
                    }

                    ++fps;
                } else {
                    // While paused or hidden, the loop polls every 500 ms and restamps sampleTime,
                    // so the first delta after resuming measures time since the last poll, not the
                    // whole pause.
                    Thread.sleep(500);
                    sampleTime = System.currentTimeMillis();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * serviceRepaints blocks until the pending paint completes, so each frame is fully drawn
     * before the loop sleeps.
     */
    public final void requestRepaint() {
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics graphics) {
        // While paused the screen is left untouched.
        if (paused) {
            return;
        }

        try {
            Graphics screenGraphics = graphics;
            long now = System.currentTimeMillis();

            if (!isDoubleBuffered()) {
                if (buffer == null) {
                    // The buffer is sized from GameUtils' screen size when first created and is
                    // not recreated when sizeChanged later updates those values.
                    buffer = Image.createImage(GameUtils.screenWidth, GameUtils.screenHeight);
                    bufferGraphics = buffer.getGraphics();
                }

                graphics = bufferGraphics;
            }

            logic.paint(graphics, (int) (now - lastPaintTime));
            lastPaintTime = now;
            if (!isDoubleBuffered()) {
                screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Key codes -6 and star map to -11, key codes -7 and pound map to -12, and anything else goes
     * through getGameAction.
     */
    final int toGameAction(int keyCode) {
        int action;

        if (keyCode != -6 && keyCode != Canvas.KEY_STAR) {
            if (keyCode != -7 && keyCode != Canvas.KEY_POUND) {
                action = getGameAction(keyCode);
            } else {
                action = -12;
            }
        } else {
            action = -11;
        }
        return action;
    }

    protected final void keyPressed(int keyCode) {
        if (!paused) {
            int key = toGameAction(keyCode);

            // Fallback for codes with no game action: -13 and -14 are queued as their raw codes,
            // and -11 becomes -12.
            if (key == 0) {
                switch (keyCode) {
                    case -13:
                    case -14:
                        key = keyCode;
                        break;
                    case -11:
                    case -7:
                        key = -12;
                        break;
                    case -6:
                        key = -11;
                        break;
                    default:
                        key = getGameAction(keyCode);
                }
            }

            // Second fallback maps the numeric keypad to directions and fire, so a device whose
            // getGameAction returns 0 for KEY_NUM2 still yields UP.
            if (key == 0) {
                switch (keyCode) {
                    case Canvas.KEY_POUND:
                        key = -12;
                        break;
                    case Canvas.KEY_STAR:
                        key = -11;
                        break;
                    case Canvas.KEY_NUM2:
                        key = Canvas.UP;
                        break;
                    case Canvas.KEY_NUM4:
                        key = Canvas.LEFT;
                        break;
                    case Canvas.KEY_NUM5:
                        key = Canvas.FIRE;
                        break;
                    case Canvas.KEY_NUM6:
                        key = Canvas.RIGHT;
                        break;
                    case Canvas.KEY_NUM8:
                        key = Canvas.DOWN;
                }
            }

            queueKey(key, keyCode, 1);
        }
    }

    /**
     * Unlike keyPressed, releases are queued even while paused.
     */
    protected final void keyReleased(int keyCode) {
        int keyAction;
        if ((keyAction = toGameAction(keyCode)) == 0) {
            if (keyCode == -6) {
                keyAction = -11;
            } else if (keyCode == -7) {
                keyAction = -12;
            } else {
                keyAction = getGameAction(keyCode);
            }
        }

        if (keyAction == 0) {
            switch (keyCode) {
                case Canvas.KEY_POUND:
                    keyAction = -11;
                    break;
                case Canvas.KEY_STAR:
                    keyAction = -12;
                    break;
                case Canvas.KEY_NUM2:
                    keyAction = Canvas.UP;
                    break;
                case Canvas.KEY_NUM4:
                    keyAction = Canvas.LEFT;
                    break;
                case Canvas.KEY_NUM5:
                    keyAction = Canvas.FIRE;
                    break;
                case Canvas.KEY_NUM6:
                    keyAction = Canvas.RIGHT;
                    break;
                case Canvas.KEY_NUM8:
                    keyAction = Canvas.DOWN;
            }
        }

        queueKey(keyAction, keyCode, -1);
    }

    protected final void pointerDragged(int x, int y) {
        if (!paused) {
            logic.pointerMoved(x, y);
        }
    }

    /**
     * Stores the event in the first free slot. When all 50 slots are occupied the event is
     * dropped.
     */
    final void queueKey(int gameAction, int keyCode, int state) {
        for (int i = 0; i < 50; ++i) {
            if (pendingKeys[i][2] == 0) {
                pendingKeys[i][0] = gameAction;
                pendingKeys[i][1] = keyCode;
                pendingKeys[i][2] = state;
                return;
            }
        }
    }

    /**
     * Dispatches slots from index 0 and clears each one, stopping at the first free slot. For
     * example, a press in slot 0 and a release in slot 1 are both delivered in the same frame, in
     * that order. Entries whose action and code are both 0 are cleared without being dispatched.
     */
    final void processKeys() {
        for (int i = 0; i < 50; ++i) {
            switch (pendingKeys[i][2]) {
                case -1:
                    if (pendingKeys[i][0] != 0 || pendingKeys[i][1] != 0) {
                        logic.keyReleased(pendingKeys[i][0], pendingKeys[i][1]);
                    }
                    break;
                case 0:
                    return;
                case 1:
                    if (pendingKeys[i][0] != 0 || pendingKeys[i][1] != 0) {
                        logic.keyPressed(pendingKeys[i][0], pendingKeys[i][1]);
                    }
            }

            pendingKeys[i][0] = 0;
            pendingKeys[i][1] = 0;
            pendingKeys[i][2] = 0;
        }
    }

    /**
     * Does not wait for the thread; run notices the cleared field at its next loop check.
     */
    public final void stopLoop() {
        try {
            thread = null;
        } catch (Exception e) {
        }
    }
}
