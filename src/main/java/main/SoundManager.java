/*
 * Holds ten static sound players in fixed slots and loads, plays and releases them in groups.
 * loadLogo fills slot 0 and loadIntro slot 1; loadLevelSounds fills slots 6 to 9 and, on some
 * levels, 2 to 5. Game code queues one sound with setPending and a later playPending starts it.
 * Playing any slot above 1 first stops slots 2 to 9, so a new effect cuts off the previous one.
 * Load and unload methods return 0 when they changed something and 1 when there was nothing to do.
 */
package main;

import common.GameUtils;
import common.MusicPlayer;

public final class SoundManager {
    private static MusicPlayer[] sounds;
    /**
     * -1 means nothing is queued.
     */
    private static int pendingId;
    private static boolean pendingLoop;
    static boolean enemySoundsLoaded;
    static boolean bettySoundsLoaded;
    static boolean levelSoundsLoaded;

    static {
        sounds = new MusicPlayer[10];
        pendingId = -1;
        pendingLoop = false;
        enemySoundsLoaded = false;
        bettySoundsLoaded = false;
        levelSoundsLoaded = false;
    }

    public static final void setPending(int id, boolean loop) {
        // Requests for id 7 are dropped without touching the queue or stopping anything.
        if (id == 7) {
            return;
        }

        // Queuing stops effect slots 2 to 9 at once, before the queued sound is played.
        stopAll();
        pendingId = id;
        pendingLoop = loop;
    }

    public static final boolean playSound(int id, boolean loop) {
        // Out-of-range ids, empty slots and switched-off sound do nothing; the method returns true
        // regardless.
        if (id >= 0 && id < 10 && sounds[id] != null && GameUtils.soundOn) {
            if (id > 1) {
                stopAll();
            }

            sounds[id].play(-1, -1, loop);
        }

        return true;
    }

    public static final void stopSound(int id) {
        if (id >= 0 && id < 10 && sounds[id] != null) {
            sounds[id].stop();
        }
    }

    public static final void stopAll() {
        // Slots 0 and 1 are left running.
        for (int i = 2; i < 10; i++) {
            stopSound(i);
        }
    }

    public static final void playPending() {
        // Because playSound always returns true, the queue is cleared after one attempt even when
        // nothing could play.
        if (pendingId >= 0 && playSound(pendingId, pendingLoop)) {
            pendingId = -1;
        }
    }

    public static final int loadLogo() {
        // With sound off nothing loads and 1 is returned, the same as when the player already
        // exists.
        if (!GameUtils.soundOn) {
            return 1;
        }

        if (sounds[0] == null) {
            sounds[0] = new MusicPlayer();
            sounds[0].setTrack(0, 0, "gflogo");
            return 0;
        }

        return 1;
    }

    public static final int loadIntro() {
        if (!GameUtils.soundOn) {
            return 1;
        }

        if (sounds[1] == null) {
            sounds[1] = new MusicPlayer();
            sounds[1].setTrack(0, 0, "intro_betty");
            return 0;
        }

        return 1;
    }

    public static final int loadLevelSounds(int level) {
        if (!GameUtils.soundOn) {
            // 255 marks sound switched off.
            return 255;
        }

        // The enemy set in slots 6 to 9 is created once and kept until unloadLevel.
        if (!enemySoundsLoaded) {
            sounds[6] = new MusicPlayer();
            sounds[7] = new MusicPlayer();
            sounds[8] = new MusicPlayer();
            sounds[9] = new MusicPlayer();
            sounds[6].setTrack(0, 0, "enemy_explode");
            sounds[7].setTrack(0, 50, "enemy_shoot");
            sounds[8].setTrack(40, 50, "item_pickup");
            sounds[9].setTrack(90, 50, "watch_alarm");
            enemySoundsLoaded = true;
        }

        // Levels 3, 4, 6 and 7 only raise levelSoundsLoaded; every other level creates slots 2 to
        // 5.
        if (level == 3 || level == 4 || level == 6 || level == 7) {
            levelSoundsLoaded = true;
        } else {
            sounds[2] = new MusicPlayer();
            sounds[3] = new MusicPlayer();
            sounds[5] = new MusicPlayer();
            sounds[4] = new MusicPlayer();
            sounds[2].setTrack(-1, -1, "amb_forcefield");
            sounds[3].setTrack(-1, -1, "amb_jumper");
            sounds[5].setTrack(-1, -1, "betty_punch");
            sounds[4].setTrack(-1, -1, "betty_miss");
            bettySoundsLoaded = true;
        }

        return 0;
    }

    public static final int unloadAll() {
        unloadLogo();
        unloadIntro();
        unloadLevel();
        return 0;
    }

    public static final int unloadLogo() {
        if (sounds[0] != null) {
            sounds[0].release();
            sounds[0] = null;
            return 0;
        }

        return 1;
    }

    public static final int unloadIntro() {
        if (sounds[1] != null) {
            // Unlike the logo player, the intro player is stopped before release.
            sounds[1].stop();
            sounds[1].release();
            sounds[1] = null;
            return 0;
        }

        return 1;
    }

    public static final int unloadLevel() {
        // The helpers' status codes are ignored, so unloadLevel always returns 0.
        unloadEnemySounds();
        unloadBettySounds();
        clearLevelFlag();
        return 0;
    }

    private static final int unloadEnemySounds() {
        if (enemySoundsLoaded) {
            sounds[6].release();
            sounds[7].release();
            sounds[8].release();
            sounds[9].release();
            sounds[6] = null;
            sounds[7] = null;
            sounds[8] = null;
            sounds[9] = null;
            enemySoundsLoaded = false;
            return 0;
        }

        return 1;
    }

    private static final int unloadBettySounds() {
        if (bettySoundsLoaded) {
            sounds[2].release();
            sounds[3].release();
            sounds[5].release();
            sounds[4].release();
            sounds[2] = null;
            sounds[3] = null;
            sounds[5] = null;
            sounds[4] = null;
            bettySoundsLoaded = false;
            return 0;
        }

        return 1;
    }

    private static final int clearLevelFlag() {
        if (levelSoundsLoaded) {
            levelSoundsLoaded = false;
            return 0;
        }

        return 1;
    }
}
