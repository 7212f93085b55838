/*
 * Boots the game MIDlet inside a headless MicroEmulator and gives JUnit tests a handle on its
 * canvas logic, the current Level and the player actor. Before each test, startGame clears the
 * GameUtils statics, launches the emulator and waits for gameState 0; after each test, stopGame
 * destroys the app. The key helpers post through the emulator's DisplayAccess and then flush its
 * event thread. startLevel and frames stop the canvas loop and step frames directly, so a test
 * must call stopLoop before it uses frames (startLevel already does this).
 */
package main;

import common.GameUtils;
import common.MainMIDlet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/* Starts the real MIDlet headless in MicroEmulator, as the emulator does, and drives it. */
public abstract class GameHarness {
    /* the default device's key codes */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MainMIDlet midlet;
    GameDisplay display;

    @Before
    public void startGame() throws Exception {
        start("betty.jad");
    }

    void start(String jad) throws Exception {
        // These statics outlive a test in the same JVM, so they are cleared before each launch.
        GameUtils.currentLevel = GameUtils.reachedLevel = -1;
        GameUtils.soundOn = GameUtils.storageFailed = false;
        // The MIDlet left from an earlier launch is remembered so that the wait below only accepts
        // a new instance.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "common.MainMIDlet", "--propertiesjad", jad});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet && MIDletBridge.getCurrentMIDlet() != before
                && ((MainMIDlet) MIDletBridge.getCurrentMIDlet()).gameCanvas.isShown());
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        display = midlet.gameCanvas.logic;
        // Returns only once the canvas logic reports gameState 0, the state the shell tests come
        // back to after leaving play.
        waitFor(() -> display.gameState == 0);
    }

    @After
    public void stopGame() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null) {
            access.destroyApp(true);
        }
    }

    static DisplayAccess screen() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /* returns once the emulator's event thread has handled what was sent before */
    void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the runnable behind the events already posted, so the latch only
        // falls once those have run; five seconds without it fails the test.
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue("event thread stuck", done.await(5, TimeUnit.SECONDS));
    }

    void hold(int keyCode) throws Exception {
        screen().keyPressed(keyCode);
        flush();
    }

    void release(int keyCode) throws Exception {
        screen().keyReleased(keyCode);
        flush();
    }

    void press(int keyCode) throws Exception {
        hold(keyCode);
        // Eighty milliseconds with the key down and eighty after the release give the running
        // frame loop time to see both the press and the release.
        Thread.sleep(80);
        release(keyCode);
        Thread.sleep(80);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 10 ms for up to five seconds; fail throws an AssertionError, which ends the
        // loop.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /* the main menu's play, the first episode and its first level, through the keys */
    void playFirstLevel() throws Exception {
        // Each FIRE is followed by a wait for the menu state it leads to, 1 and then 2, and the
        // last FIRE by a wait for gameState 10, the state in which frames also updates the game.
        press(FIRE);
        waitFor(() -> display.menu.getState() == 1);
        press(FIRE);
        waitFor(() -> display.menu.getState() == 2);
        press(FIRE);
        waitFor(() -> display.gameState == 10);
    }

    Level level() {
        return display.game.screen;
    }

    Actor player() {
        return level().sprites[Level.playerIndex];
    }

    /* stops the canvas' frame loop so that a test steps the frames itself */
    void stopLoop() throws Exception {
        midlet.gameCanvas.stopLoop();
        // The pause gives the loop time to stop before the test starts stepping frames itself.
        Thread.sleep(120);
    }

    /* starts level n (as the level select does) with the frame loop stopped */
    Level startLevel(String n) throws Exception {
        stopLoop();
        // A "_b" suffix picks the bonus variant: "2_b" sets bonusActive and level 2, while "5"
        // clears bonusActive and sets level 5.
        display.game.bonusActive = n.endsWith("_b");
        GameUtils.currentLevel = Integer.parseInt(n.replace("_b", ""));
        // Lives go back to 3 before the state change, so every started level begins from the same
        // count.
        display.lives = 3;
        display.setState(8);
        return level();
    }

    /* one frame of the canvas' loop */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // display.update runs on every step, but the game's own 33 ms update runs only while
            // gameState is 10, so frames called after play ends advance the shell alone.
            display.update();
            if (display.gameState == 10) {
                display.game.update(33);
            }
        }
    }
}
