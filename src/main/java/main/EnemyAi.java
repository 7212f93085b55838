/*
 * Drives computer-controlled actors by pressing and releasing their input keys, the way a player
 * would. init records each sprite's starting row and must run before update. update reads the
 * player's cell position, counts elapsed time for each steered sprite and calls steer once per
 * period. steer picks the keys and the queued sound from the actor's kind and its offset from the
 * player.
 */
package main;

import common.GameUtils;
import common.LayoutConstants;

public final class EnemyAi {
    private int px;
    private int py;
    private Level level;
    /**
     * Milliseconds each sprite has accumulated since its last steer; both arrays are indexed like
     * level.sprites.
     */
    private int[] steerTime;
    /**
     * Cell row of each sprite at init, used as the centre of the vertical patrol for kinds 3 and
     * 13.
     */
    private int[] startY;

    public EnemyAi(Level level) {
        this.level = level;
    }

    public final void init(Actor[] sprites) {
        steerTime = new int[sprites.length];
        startY = new int[sprites.length];

        for (int index = 0; index < sprites.length; index++) {
            startY[index] = level.sprites[index].getCellY();
        }
    }

    private final int absValue(int value) {
        return value > 0 ? value : -value;
    }

    public final void update(int deltaMs) {
        Actor[] sprites = level.sprites;
        px = sprites[Level.playerIndex].getCellX();
        py = sprites[Level.playerIndex].getCellY();

        for (int i = sprites.length - 1; i >= 0; i--) {
            if (sprites[i] != null && sprites[i].isSteered()) {
                steerTime[i] += deltaMs;
                // The sprite's height doubles as its steering period in ms. With height 20 and 16
                // ms frames the sum runs 16, 32 (steer, keep 12), 28 (steer, keep 8). There is at
                // most one steer per call, and the remainder carries over.
                if (steerTime[i] >= sprites[i].getHeight()) {
                    steerTime[i] -= sprites[i].getHeight();
                    steer(sprites[i], i);
                }
            }
        }
    }

    private final void steer(Actor actor, int index) {
        // dx and dy are actor minus player, so dx > 0 means the actor lies at a larger x than the
        // player.
        int dx = actor.getCellX() - px;
        int dy = actor.getCellY() - py;
        int type = actor.getKind();

        // Every kind except 15 tracks the player horizontally, releasing the opposite key first so
        // keys 1 and 2 are not held together.
        if (type != 15) {
            if (dx > 0) {
                actor.handleRelease(2);
                actor.handleKey(1, 0);
            } else {
                actor.handleRelease(1);
                actor.handleKey(2, 0);
            }
        }

        if (type != 2 && type != 12) {
            if (type != 3 && type != 13) {
                if (type == 14) {
                    actor.handleKey(16, 0);
                    SoundManager.setPending(7, false);
                } else if (type == 15) {
                    if (actor.getState() == 20) {
                        actor.handleKey(16, 0);
                        SoundManager.setPending(2, false);
                    } else {
                        SoundManager.stopSound(2);
                    }
                }
            } else {
                // With cellHeight 16 the range is 32. An actor that started at row 100 fires when
                // within 32 rows of the player, switches to key 4 at row 132 or beyond and to key
                // 8 at 68 or less, and otherwise keeps key 8 pressed.
                int range = LayoutConstants.cellHeight << 1;
                if (absValue(dy) <= (LayoutConstants.cellHeight << 1)) {
                    actor.handleKey(16, 0);
                    SoundManager.setPending(7, false);
                }

                if (actor.getCellY() >= startY[index] + range) {
                    actor.handleRelease(8);
                    actor.handleKey(4, 0);
                } else if (actor.getCellY() <= startY[index] - range) {
                    actor.handleRelease(4);
                    actor.handleKey(8, 0);
                } else {
                    actor.handleKey(8, 0);
                }
            }
        } else if (absValue(dx) < GameUtils.screenWidth >> 1 && absValue(dy) < level.bodies.getFrameHeight(index)) {
            actor.handleRelease(2);
            actor.handleKey(16, 0);
            SoundManager.setPending(7, false);
        }
    }
}
