/*
 * Moves a walker horizontally from a start point once its animation reaches a starting frame, and
 * reports the span between the start and the current position as its extent. States 1 and 2 freeze
 * movement: reset with a nonzero mode sets state 1, and release moves state 1 to 2.
 */
package main;

import common.Animation;

public final class Walker {
    private int startX;
    private int startY;
    private int x;
    private int y;
    private int direction;
    private int speedFactor;
    public int kind;
    public int state;
    public Animation animation;

    public Walker(int spawnX, int spawnY, int direction, int velocityX, Animation animation, int kind) {
        // positions are kept in 9-bit fixed point
        x = startX = spawnX << 9;
        y = startY = spawnY << 9;
        this.direction = direction;
        // Only the part of velocityX above 9 fractional bits is kept, and it is added to the base
        // speed.
        speedFactor = velocityX >> 9;
        this.animation = animation;
        this.kind = kind;
    }

    public final void move(int deltaMs) {
        // Until the animation finishes, kind 0 waits for frame 6 and other kinds for frame 1
        // before moving.
        if (state != 1 && state != 2) {
            if (!animation.isFinished()) {
                if (kind == 0) {
                    if (animation.currentFrame() < 6) {
                        return;
                    }
                } else if (animation.currentFrame() < 1) {
                    return;
                }
            }

            int speed = 150;
            if (direction == 1) {
                speed = -150;
            }

            // Base speed is 150 units per ms, negated for direction 1. With direction 2,
            // speedFactor 10 and 20 ms, x gains 3200 units, or 6.25 pixels.
            int movement = (speed + speedFactor) * deltaMs;
            x += movement;
        }
    }

    public final int getStartX() {
        return startX >> 9;
    }

    public final int getStartY() {
        return startY >> 9;
    }

    public final int getLeftX() {
        // For direction 2 the start is the left edge and the current position the right; otherwise
        // the reverse.
        return direction == 2 ? startX >> 9 : x >> 9;
    }

    public final int getRightX() {
        return direction == 2 ? x >> 9 : startX >> 9;
    }

    public final int getTop() {
        // Top and bottom both report the start row.
        return startY >> 9;
    }

    public final int getBottom() {
        return startY >> 9;
    }

    public final int getDirection() {
        return direction;
    }

    public final void reset(int mode) {
        if (mode == 0) {
            // Mode 0 moves the start point to the current position, shrinking the span to zero.
            startX = x;
            startY = y;
        } else if (state != 1 && state != 2) {
            state = 1;
        }
    }

    public final void release() {
        if (state == 1) {
            state = 2;
        }
    }
}
