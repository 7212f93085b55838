/*
 * Runs the game's shell as a state machine: it builds menus from runs of consecutive string ids,
 * routes key, pointer and paint calls by the current state, and hands control to the
 * LevelController while a level is played. setState does each state's entry work; state 27 loads
 * the config, language, sounds and menu art and then moves on to the main menu. sendEvent only
 * stores a requested state, and update applies it, so the change happens at a fixed point in the
 * tick. Menu choices go through select and back, which move to another menu state or start, stop
 * or advance a level through LOADING.
 */
package main;

import common.DirectionalSprite;
import common.GameUtils;
import common.MainMIDlet;
import common.StringTable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameDisplay {
    // states of the shell; 10 (playing), 23 (level result), 25 (pause), 27 (start) and 37 (life lost) are the canvas' and the level's
    private static final int MAIN_MENU = 0;
    private static final int OPTIONS = 1;
    private static final int HELP = 2;
    private static final int ABOUT = 3;
    private static final int SOUND = 4;
    private static final int LANGUAGE = 5;
    private static final int EPISODES = 6;
    private static final int LEVELS = 7;
    private static final int LOADING = 8;

    // string ids of the language files
    private static final int TEXT_SELECT = 5;
    private static final int TEXT_BACK = 6;
    /**
     * OPTIONS lists this id and the next one, and that next id is also the LANGUAGE menu's label.
     */
    private static final int TEXT_SOUND = 7;
    private static final int TEXT_SOUND_ON = 9;
    private static final int TEXT_SOUND_OFF = 10;
    /**
     * LANGUAGE lists this id and the three after it, and saveSetting turns a chosen id back into a
     * language index by subtracting this value, so the four language strings must stay
     * consecutive.
     */
    private static final int TEXT_ENGLISH = 11;
    private static final int TEXT_RESUME = 15;
    private static final int TEXT_MAIN_MENU = 16;
    /**
     * Level n (counting from 1) uses id TEXT_LEVEL_1 + n - 1, and LEVELS shows a window of four of
     * them.
     */
    private static final int TEXT_LEVEL_1 = 17;
    private static final int TEXT_LOADING = 29;
    private static final int TEXT_HELP = 30;
    private static final int TEXT_ABOUT = 32;
    /**
     * EPISODES lists this id and the two after it, so there are three episodes of four levels
     * each.
     */
    private static final int TEXT_EPISODE_1 = 35;
    private static final int TEXT_NEXT = 38;

    /**
     * Besides the menu states it holds the canvas values 10, 23, 25, 27 and 37, and it decides
     * what keys, paint and update do.
     */
    public int gameState;
    public LevelController game;
    public DirectionalSprite resources;
    public int ticks;
    /**
     * Set to 3 when a level is picked from LEVELS; Level.update takes one away whenever a level
     * ends without the exit being reached.
     */
    public int lives;
    public MenuScreen menu;
    public StringTable texts;

    private final MainMIDlet midlet;
    private final Font font;
    /**
     * -1 means there is no request; sendEvent stores one and update consumes it.
     */
    private int pendingState;
    /**
     * Loading progress, drawn as a bar screenWidth * phase / 47 pixels wide.
     */
    private int phase;
    /**
     * lastPage -1 means the HELP or ABOUT text is not wrapped yet; paint wraps it on the first
     * draw and stores the last page index that wrapText returns.
     */
    private int page;
    private int lastPage;

    public GameDisplay(MainMIDlet midlet) {
        this.midlet = midlet;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        pendingState = -1;
        texts = new StringTable();
        menu = new MenuScreen(this, texts);
        game = new LevelController(this);
    }

    /**
     * Some cases set gameState again, so afterwards it may differ from the argument: 27 ends in
     * MAIN_MENU, LOADING and 37 end in 10, and LEVELS can fall back to EPISODES.
     */
    public final void setState(int state) {
        gameState = state;
        switch (state) {
            case 27:
                GameUtils.loadConfig();
                texts.loadLanguage(GameUtils.language);
                SoundManager.loadLogo();
                SoundManager.loadIntro();
                SoundManager.playSound(1, true);
                resources = GameUtils.loadSprite("items");
                menu.load();
                setState(MAIN_MENU);
                break;
            case MAIN_MENU:
                // The main menu shows ids 0 to 4; select treats row 4 as exit, row 0 as EPISODES
                // and every other row as the state with the same number.
                showMenu(0, 4, 0);
                menu.setTag("");
                break;
            case OPTIONS:
                showMenu(TEXT_SOUND, TEXT_SOUND + 1, 0);
                break;
            case SOUND:
                // Highlights the current setting, with row 0 for on and row 1 for off.
                showMenu(TEXT_SOUND_ON, TEXT_SOUND_OFF, GameUtils.soundOn ? 0 : 1);
                menu.setLabel(texts.getString(TEXT_SOUND));
                break;
            case LANGUAGE:
                // The row index equals the stored language index, because saveSetting stores the
                // chosen id minus TEXT_ENGLISH.
                showMenu(TEXT_ENGLISH, TEXT_ENGLISH + 3, GameUtils.language);
                menu.setLabel(texts.getString(TEXT_SOUND + 1));
                break;
            case HELP:
            case ABOUT:
                // With lastPage at -1 the next paint wraps the text again, which also picks up a
                // language change.
                page = 0;
                lastPage = -1;
                menu.setDescription(texts.getString(TEXT_NEXT));
                menu.setTag(texts.getString(TEXT_BACK));
                break;
            case EPISODES:
                // The menu is rebuilt with the previous episode highlighted; after
                // menu.setState(1) the selection is read back into selectedIndex, which LEVELS
                // uses as the episode number.
                showMenu(TEXT_EPISODE_1, TEXT_EPISODE_1 + 2, menu.selectedIndex);
                menu.setState(1);
                menu.selectedIndex = menu.getSelection();
                break;
            case LEVELS:
                // the episode's levels, up to the one reached
                int first = menu.selectedIndex * 4;
                int last = Math.min(first + 3, Math.max(GameUtils.reachedLevel, 1) - 1);
                if (last < first) {
                    gameState = EPISODES;
                    return;
                }
                showMenu(TEXT_LEVEL_1 + first, TEXT_LEVEL_1 + last, 0);
                menu.setState(2);
                break;
            case LOADING:
                // The menu's resources are released before the level starts, and the state goes
                // straight to playing.
                menu.unload();
                game.start();
                gameState = 10;
                break;
            case 25:
                // The pause menu rows are resume, sound toggle (labelled with the current setting)
                // and main menu, and select reads them by these positions.
                menu.clearChoices();
                menu.addChoice(TEXT_RESUME, null);
                menu.addChoice(GameUtils.soundOn ? TEXT_SOUND_ON : TEXT_SOUND_OFF, null);
                menu.addChoice(TEXT_MAIN_MENU, null);
                menu.setState(3);
                break;
            case 37:
                // a life lost: the level starts again, a bonus level as well
                game.bonusActive = game.screen.bonusLevel;
                setState(LOADING);
                break;
        }
    }

    /**
     * Fills the menu with ids firstText to lastText inclusive, selects the given row and sets the
     * shared select and back captions.
     */
    private final void showMenu(int firstText, int lastText, int selection) {
        menu.clearChoices();
        for (int i = firstText; i <= lastText; i++) {
            menu.addChoice(i, null);
        }
        menu.setSelection(selection);
        menu.setDescription(texts.getString(TEXT_SELECT));
        menu.setTag(texts.getString(TEXT_BACK));
    }

    public final void sendEvent(int state) {
        pendingState = state;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
        midlet.gameCanvas.requestRepaint();
    }

    public final void update() {
        // The request is cleared before setState runs, so a new request made during setState is
        // kept for the next update.
        if (pendingState != -1) {
            int state = pendingState;
            pendingState = -1;
            setState(state);
        }

        if (gameState == 10) {
            SoundManager.playPending();
        }
    }

    public final void pause() {
        if (gameState == 10) {
            setState(25);
        }
    }

    public final void resume() {
        if (gameState == 25) {
            game.screen.sprites[Level.playerIndex].resetFlags();
            gameState = 10;
        }
    }

    /**
     * The sound menu is told apart by comparing the label with the Sound string, and any other
     * label is taken as a language. value is a string id: TEXT_SOUND_ON turns sound on and any
     * other id turns it off. For a language, id 12 becomes index 12 - 11 = 1.
     */
    public final void saveSetting(String label, int value) {
        if (label.equals(texts.getString(TEXT_SOUND))) {
            GameUtils.soundOn = value == TEXT_SOUND_ON;
            if (GameUtils.soundOn) {
                SoundManager.loadIntro();
                SoundManager.playSound(1, true);
            } else {
                SoundManager.stopSound(1);
            }
        } else {
            GameUtils.language = value - TEXT_ENGLISH;
            texts.loadLanguage(GameUtils.language);
        }
        GameUtils.saveConfig(false);
    }

    private final void select(int choice) {
        switch (gameState) {
            case MAIN_MENU:
                if (choice == 4) {
                    SoundManager.unloadAll();
                    midlet.exitApp();
                } else {
                    setState(choice == 0 ? EPISODES : choice);
                }
                break;
            case OPTIONS:
                // Row 0 goes to SOUND and row 1 to LANGUAGE, so these two constants must stay
                // adjacent.
                setState(SOUND + choice);
                break;
            case SOUND:
            case LANGUAGE:
                menu.onKey(251);
                setState(OPTIONS);
                break;
            case EPISODES:
                setState(LEVELS);
                break;
            case LEVELS:
                // Row choice of episode e is level 4e + choice + 1; for example, episode 2, row 1
                // gives level 10.
                GameUtils.currentLevel = menu.selectedIndex * 4 + choice + 1;
                game.bonusActive = false;
                lives = 3;
                setState(LOADING);
                break;
            case 25:
                if (choice == 0) {
                    resume();
                } else if (choice == 1) {
                    // The opposite id is passed because saveSetting reads TEXT_SOUND_ON as on; the
                    // pause menu is then rebuilt to show the new label, with the cursor put back
                    // on the sound row.
                    saveSetting(texts.getString(TEXT_SOUND), GameUtils.soundOn ? TEXT_SOUND_OFF : TEXT_SOUND_ON);
                    setState(25);
                    menu.setSelection(1);
                } else {
                    game.stop();
                    menu.load();
                    setState(MAIN_MENU);
                }
                break;
        }
    }

    /**
     * Back does nothing on the main menu; every state without its own case resets GameUtils and
     * returns to the main menu.
     */
    private final void back() {
        switch (gameState) {
            case SOUND:
            case LANGUAGE:
                setState(OPTIONS);
                break;
            case LEVELS:
                setState(EPISODES);
                break;
            case 25:
                resume();
                break;
            case MAIN_MENU:
                break;
            default:
                GameUtils.reset();
                setState(MAIN_MENU);
        }
    }

    /**
     * Used on the level result screen. With lives left, a normal level that is not yet marked in
     * levelCleared and has a "/level<n>_b.map" resource goes on to its bonus level at the same
     * number. Otherwise, with lives left and a level below 12, play advances and a new
     * reachedLevel is saved. With no lives left, or after level 12, play returns to the main menu.
     */
    private final void nextLevel() {
        int level = GameUtils.currentLevel;
        if (lives > 0 && !game.screen.bonusLevel && !game.levelCleared[level]
                && getClass().getResourceAsStream("/level" + level + "_b.map") != null) {
            game.bonusActive = true;
        } else if (lives > 0 && level < 12) {
            GameUtils.currentLevel = ++level;
            if (level > GameUtils.reachedLevel) {
                GameUtils.reachedLevel = level;
                GameUtils.saveConfig(false);
            }
        } else {
            game.stop();
            menu.load();
            setState(MAIN_MENU);
            return;
        }
        setState(LOADING);
    }

    public final void keyPressed(int action, int keyCode) {
        switch (gameState) {
            case 10:
                game.keyPressed(action, keyCode);
                break;
            case 23:
                // Across states, action -11 acts like FIRE and -12 acts as back.
                if (action == Canvas.FIRE || action == -11 || action == -12) {
                    nextLevel();
                }
                break;
            case HELP:
            case ABOUT:
                if (action == -12) {
                    back();
                } else if (action == Canvas.FIRE || action == -11 || action == Canvas.DOWN || action == Canvas.RIGHT) {
                    // Paging wraps around: going past lastPage returns to 0, and going back from 0
                    // goes to lastPage.
                    page = page < lastPage ? page + 1 : 0;
                } else if (action == Canvas.UP || action == Canvas.LEFT) {
                    page = page > 0 ? page - 1 : lastPage;
                }
                break;
            default:
                if (action == Canvas.UP) {
                    menu.onKey(255);
                } else if (action == Canvas.DOWN) {
                    menu.onKey(254);
                } else if (action == Canvas.FIRE || action == -11) {
                    select(menu.getSelection());
                } else if (action == -12) {
                    back();
                }
        }
    }

    public final void keyReleased(int action, int keyCode) {
        if (gameState == 10) {
            game.screen.keyReleased(action, keyCode);
        }
    }

    public final void pointerMoved(int x, int y) {
        if (gameState == 10) {
            game.pointerMoved(x, y);
        }
    }

    public final void paint(Graphics g, int elapsedMs) {
        // ticks counts paint calls.
        ticks++;
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        g.setFont(font);
        switch (gameState) {
            case 10:
            case 23:
            case 25:
                // The playing, result and pause states all draw the level first; the result state
                // adds the menu frame and pause adds the pause menu on top.
                game.screen.paint(g);
                if (gameState == 23) {
                    menu.drawFrame(g);
                } else if (gameState == 25) {
                    menu.paint(g);
                }
                break;
            case LOADING:
                g.setColor(0);
                g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
                GameUtils.drawShadowedString(g, texts.getString(TEXT_LOADING), GameUtils.screenWidth >> 1, GameUtils.screenHeight >> 1, 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
                // phase 47 fills the full width; for example, phase 23 on a 176-pixel screen draws
                // 176 * 23 / 47 = 86 pixels.
                g.fillRect(0, (GameUtils.screenHeight >> 1) + 4, GameUtils.screenWidth * phase / 47, 4);
                break;
            case HELP:
            case ABOUT:
                g.setColor(0);
                g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
                if (lastPage == -1) {
                    String text = gameState == HELP ? texts.getString(TEXT_HELP) : texts.getString(TEXT_ABOUT) + GameUtils.VERSION;
                    // The text area is the screen minus 4 pixels on each side horizontally and two
                    // font heights vertically; ABOUT has GameUtils.VERSION appended.
                    lastPage = GameUtils.wrapText(text, GameUtils.screenWidth - 8, GameUtils.screenHeight - 2 * font.getHeight(), font, 0);
                }
                GameUtils.drawPage(g, page, 4, 4, 16777215, Graphics.TOP | Graphics.LEFT, true);
                menu.drawFrame(g);
                break;
            default:
                menu.invalidate();
                menu.paint(g);
        }
    }
}
