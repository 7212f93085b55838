/*
 * Runs one level session. start builds or reuses the Level, loads the normal or bonus map and the
 * level sounds, and reports progress phases to the display. update advances the level and turns
 * its result codes into display events, and stop tears the session down. Input from the display is
 * forwarded only while the level's state is not 1.
 */
package main;

import common.GameUtils;

public final class LevelController {
    public boolean bonusActive;
    /**
     * Indexed by level number, so currentLevel must stay below 13; an entry is set when that
     * level's bonus map loads, and all are reset on returning to level 1.
     */
    public boolean[] levelCleared = new boolean[13];

    private GameDisplay game;
    public Level screen;
    private boolean running;

    public LevelController(GameDisplay owner) {
        game = owner;
        running = false;

        if (GameUtils.currentLevel == -1) {
            GameUtils.currentLevel = 1;
        }
    }

    private final void showLevel() {
        // A pending bonus is consumed here, so the next showLevel loads the normal map unless
        // bonusActive is set again.
        if (bonusActive) {
            screen.loadLevel("level" + GameUtils.currentLevel + "_b");
            bonusActive = false;
            screen.bonusLevel = true;
            levelCleared[GameUtils.currentLevel] = true;
        } else {
            screen.loadLevel("level" + GameUtils.currentLevel);
            screen.bonusLevel = false;
            if (GameUtils.currentLevel == 1) {
                for (int i = 0; i < levelCleared.length; i++) {
                    levelCleared[i] = false;
                }
            }
        }
    }

    public final boolean isRunning() {
        return running;
    }

    public final void start() {
        GameUtils.seedRandom((int)System.currentTimeMillis());

        // The Level object survives restarts; only stop discards it.
        if (screen == null) {
            screen = new Level(game.resources, game);
        }

        // Phases 0x21, 0x28 and 0x2F are reported to the display between the loading steps.
        game.setPhase(0x21);
        showLevel();

        game.setPhase(0x28);
        SoundManager.loadLevelSounds(GameUtils.currentLevel);

        game.setPhase(0x2F);
        running = true;
    }

    public final void stop() {
        running = false;

        if (screen != null) {
            screen.stop();
            SoundManager.unloadLevel();
        }

        // Dropping the Level forces the next start to build a new one.
        screen = null;
    }

    public final void update(int deltaMs) {
        // Any exception from the level update is swallowed, so a failing frame is skipped and the
        // caller keeps running.
        try {
            if (!running) {
                return;
            }

            // Long frames on levels 1 and 2 are split into two half steps, so 90 ms gives two
            // updates of 45. The second step runs only if the first returned an ordinary code and
            // the display's tick counter did not move meanwhile. Odd deltas lose a millisecond to
            // integer division.
            if (deltaMs > 70 && (GameUtils.currentLevel == 1 || GameUtils.currentLevel == 2)) {
                int frameBase = game.ticks;
                if (handleCode(screen.update(deltaMs / 2))) {
                    if (frameBase == game.ticks) {
                        handleCode(screen.update(deltaMs / 2));
                    }
                }
            } else {
                handleCode(screen.update(deltaMs));
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Codes 1 and 3 send an event to the display and return false, which ends a split update. Any
     * other code returns true so the update may continue.
     */
    private final boolean handleCode(int code) {
        if (code == 1) {
            game.sendEvent(37);
            return false;
        }

        if (code == 3) {
            game.sendEvent(23);
            screen.exitReached = true;

            // The menu description depends on whether lives remain; the tag text is the same
            // either way.
            if (game.lives > 0) {
                game.menu.setDescription(game.texts.getString(33));
                game.menu.setTag(game.texts.getString(34));
            } else {
                game.menu.setDescription(game.texts.getString(31));
                game.menu.setTag(game.texts.getString(34));
            }

            return false;
        }

        return true;
    }

    public final void keyPressed(int action, int keyCode) {
        if (screen.state != 1) {
            // Action -12 goes to the display as event 25 and does not reach the level.
            if (action == -12) {
                game.sendEvent(25);
            } else {
                screen.keyPressed(action, keyCode);
            }
        }
    }

    public final void pointerMoved(int x, int y) {
        if (screen.state != 1) {
            // Only the x coordinate is forwarded.
            screen.handlePointer(x);
        }
    }
}
