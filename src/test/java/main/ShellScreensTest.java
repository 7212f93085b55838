/*
 * Drives the menus around play with real key presses while the canvas loop runs. The tests check
 * game state, menu state, saved settings, the emulator's screen pixels or a private menu label.
 * choose walks the current menu with DOWN presses and confirms with FIRE, and shot grabs the
 * display as pixels so that two screens can be compared. finish puts the player at the level's end
 * and runs 60 frames, and tests that step frames go through startLevel, which stops the loop
 * first.
 */
package main;

import common.GameUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/* The screens around play: options, help, about, level select, pause, results, progress, exit. */
public class ShellScreensTest extends GameHarness {

    void choose(int downs) throws Exception {
        // choose(0) confirms the highlighted entry; choose(2) moves down two entries first.
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    int[] shot() throws Exception {
        // The 150 ms let a repaint reach the display image; getRGB then returns 176 * 200 = 35200
        // pixels, row by row with a stride of 176.
        Thread.sleep(150);
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        return image.getRGB(0, 0, 176, 200, null, 0, 176);
    }

    @Test
    public void optionsSetSoundAndLanguage() throws Exception {
        // The second entry, then the first, lead to a menu whose selection starts at 1; UP and
        // FIRE there turn sound on, and two more picks of the second entry switch the language so
        // that the first text reads "Jugar".
        choose(1);
        choose(0);
        assertEquals(1, display.menu.getSelection());
        press(UP);
        press(FIRE);
        assertTrue(GameUtils.soundOn);
        choose(1);
        choose(1);
        waitFor(() -> display.gameState == 1 && "Jugar".equals(display.texts.getString(0)));
        assertEquals(1, GameUtils.language);
        // what was saved comes back
        GameUtils.soundOn = GameUtils.storageFailed = false;
        GameUtils.language = 0;
        GameUtils.loadConfig();
        assertTrue(GameUtils.soundOn);
        assertEquals(1, GameUtils.language);
    }

    @Test
    public void helpAndAboutArePagedText() throws Exception {
        choose(2);
        int[] first = shot();
        press(FIRE);
        int[] second = shot();
        // FIRE shows a different page, two DOWN presses show the first page again, and the about
        // screen differs from the first help page.
        assertFalse(java.util.Arrays.equals(first, second));
        press(DOWN);
        press(DOWN);
        assertArrayEquals(first, shot());
        press(RIGHT_SOFT);
        waitFor(() -> display.gameState == 0);
        choose(3);
        int[] about = shot();
        assertFalse(java.util.Arrays.equals(first, about));
    }

    @Test
    public void levelSelectOffersTheLevelsReached() throws Exception {
        // With level 6 reached, the level select opens in gameState 6; UP and FIRE go back to menu
        // state 2, from which the second choice plays level 6.
        GameUtils.reachedLevel = 6;
        choose(0);
        choose(2);
        assertEquals(6, display.gameState);
        press(UP);
        press(FIRE);
        assertEquals(2, display.menu.getState());
        choose(1);
        waitFor(() -> display.gameState == 10);
        assertEquals(6, GameUtils.currentLevel);
    }

    @Test
    public void levelSelectGoesBack() throws Exception {
        choose(0);
        choose(0);
        press(DOWN);
        // A DOWN press there leaves the selection at 0, and two RIGHT_SOFT presses back out to
        // gameState 0.
        assertEquals(0, display.menu.getSelection());
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        waitFor(() -> display.gameState == 0);
    }

    @Test
    public void pauseResumesOrQuits() throws Exception {
        playFirstLevel();
        press(RIGHT_SOFT);
        waitFor(() -> display.gameState == 25);
        assertEquals(3, display.menu.getState());
        press(FIRE);
        waitFor(() -> display.gameState == 10);
        hold(RIGHT);
        // Hiding the canvas while RIGHT is held pauses the game at once, and showing it again
        // resumes with inputX at 0, so a key held across the pause is dropped.
        midlet.gameCanvas.hideNotify();
        assertEquals(25, display.gameState);
        midlet.gameCanvas.showNotify();
        assertEquals(10, display.gameState);
        assertEquals(0, player().inputX);
        release(RIGHT);
        press(RIGHT_SOFT);
        waitFor(() -> display.gameState == 25);
        // In the pause menu, the first choose(1) turns sound on and the game stays paused; the
        // second choose(1) ends at the main menu with no Level left.
        choose(1);
        assertTrue(GameUtils.soundOn);
        assertEquals(25, display.gameState);
        choose(1);
        waitFor(() -> display.gameState == 0);
        assertNull(display.game.screen);
    }

    String leftLabel() throws Exception {
        // description is private in ChoiceMenu, so reflection reads the label that the results
        // screen shows.
        java.lang.reflect.Field description = common.ChoiceMenu.class.getDeclaredField("description");
        description.setAccessible(true);
        return (String) description.get(display.menu);
    }

    Level finish(Level level) {
        Actor player = level.sprites[Level.playerIndex];
        // 50 * 21 + 10 is 1060, stored shifted by nine bits as 542720.
        player.posX = player.nextX = (50 * 21 + 10) << 9;
        frames(60);
        return level;
    }

    @Test
    public void resultsLeadOn() throws Exception {
        Level level = startLevel("1");
        // With three lives, a lost level costs one life and play goes on in gameState 10 with
        // levelOver cleared.
        level.levelOver = true;
        frames(60);
        assertEquals(2, display.lives);
        assertEquals(10, display.gameState);
        assertFalse(level.levelOver);

        finish(level);
        // A finished level shows the results in gameState 23 with text 33, and the (8, -5) pair
        // then moves both the current and the reached level to 2.
        assertEquals(23, display.gameState);
        assertEquals(display.texts.getString(33), leftLabel());
        display.keyPressed(8, -5);
        assertEquals(2, GameUtils.currentLevel);
        assertEquals(2, GameUtils.reachedLevel);

        // Level 2 leads to its bonus variant, and finishing that moves on to level 3 with
        // bonusLevel cleared.
        finish(level);
        display.keyPressed(8, -5);
        assertTrue(level.bonusLevel);
        finish(level);
        display.keyPressed(8, -5);
        assertFalse(level.bonusLevel);
        assertEquals(3, GameUtils.currentLevel);

        // Losing the last life also shows gameState 23, but with text 31, and the pair then
        // returns to gameState 0.
        display.lives = 1;
        level.levelOver = true;
        frames(60);
        assertEquals(23, display.gameState);
        assertEquals(display.texts.getString(31), leftLabel());
        display.keyPressed(8, -5);
        assertEquals(0, display.gameState);
    }

    @Test
    public void exitLeavesTheGame() throws Exception {
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        // FIRE is held rather than pressed on the fifth entry; the test passes once another
        // MIDlet, or none, is current.
        hold(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void firstStartTakesTheJadsLanguageAndKeepsIt() throws Exception {
        // The running game is destroyed first, so that start can launch a new one from a JAD whose
        // default-lang is 3; the first text is then "Jouer", one config record is written, and
        // loadConfig reads language 3 back.
        stopGame();
        File jad = File.createTempFile("betty", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Betty,,common.MainMIDlet\nMIDlet-Name: Betty\nMIDlet-Vendor: Betty\nMIDlet-Version: 1.0.0\ndefault-lang: 3\n");
        out.close();
        start(jad.getPath());
        assertEquals("Jouer", display.texts.getString(0));
        assertEquals(1, RecordStore.openRecordStore("config", false).getNumRecords());
        GameUtils.language = 0;
        GameUtils.storageFailed = false;
        GameUtils.loadConfig();
        assertEquals(3, GameUtils.language);
    }

    @Test
    public void wrapTextBreaksPages() {
        Font font = Font.getDefaultFont();
        GameUtils.reset();
        // The string with a bar and a tab fits on one page of 100 by 100, while forty words in a
        // box 60 wide and three lines high need at least two pages.
        assertEquals(1, GameUtils.wrapText("a|b\tc", 100, 100, font, 0));
        GameUtils.reset();
        String words = "";
        for (int i = 0; i < 40; i++) {
            words += "word ";
        }
        // one line of the box holds a few words, so forty words fill more than one page of three lines
        assertTrue(GameUtils.wrapText(words, 60, 3 * font.getHeight(), font, 0) >= 2);
        GameUtils.reset();
    }

    @Test
    public void menuMovesWithinItsChoicesAndSavesTheChoice() throws Exception {
        MenuScreen menu = display.menu;
        // The loop is stopped so that the test's own onKey calls are the only ones moving the
        // menu.
        stopLoop();
        menu.clearChoices();
        menu.addChoice(9, null);
        menu.addChoice(10, null);
        // With two choices, 255 at the top keeps the selection at 0 and two 254 presses stop at 1,
        // so the selection does not wrap; with the label set to text 7 and sound on, 251 then
        // turns sound off.
        menu.onKey(255);
        assertEquals(0, menu.getSelection());
        menu.onKey(254);
        menu.onKey(254);
        assertEquals(1, menu.getSelection());
        GameUtils.soundOn = true;
        menu.setLabel(display.texts.getString(7));
        menu.onKey(251);
        assertFalse(GameUtils.soundOn);
    }
}
