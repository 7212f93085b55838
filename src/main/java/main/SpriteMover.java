/*
 * Applies per-frame forces to every active sprite. A force grid gives each tile a push direction
 * and strength, and the sprite's input flags cancel velocity and input in certain directions.
 * updateSprites reads the flags set on the sprites since the last call and clears them, so they
 * must be set again before each update.
 */
package main;

import common.LayoutConstants;
import common.SparseTable;

public final class SpriteMover {
    public final int gravity;
    private SparseTable forces;
    private Level owner;
    private int stepDivisor;
    private int speedScale;

    public SpriteMover(SparseTable forceGrid, Level parent, int gravity, int cellHeight) {
        speedScale = 1;
        forces = forceGrid;
        owner = parent;
        this.gravity = gravity;
        // Tile values are split into bands of this width, so cellHeight 16 gives 4.
        stepDivisor = cellHeight / 4;
    }

    public final void updateSprites(int deltaMs) {
        Actor[] sprites = owner.sprites;

        for (int i = sprites.length - 1; i >= 0; i--) {
            if (!sprites[i].isActive()) {
                sprites[i].setInputFlags(0);
                continue;
            }

            // Positions are fixed point with 9 fractional bits, so >> 9 gives pixels.
            int[] vector = resolveTile(sprites[i].posX >> 9, sprites[i].posY >> 9);
            // The tile force is scaled by the frame time and added only after the input handling.
            int pushY = vector[1] * deltaMs;
            int pushX = vector[0] * deltaMs;

            int input = sprites[i].getInputFlags();
            if (input != 0) {
                // Flag 16 slows horizontal motion by a quarter of the vertical velocity times
                // speedScale, clamping at zero instead of reversing. With velocityX 10, velocityY
                // 8 and scale 1, velocityX becomes 8; a velocityX of 1 would reach -1 and is set
                // to 0. Positive vertical velocity and input are then cancelled.
                if ((input & 16) != 0) {
                    if (sprites[i].velocityX > 0) {
                        sprites[i].addVelocity(-sprites[i].velocityY * speedScale >> 2, 0);
                        if (sprites[i].velocityX < 0) {
                            sprites[i].addVelocity(-sprites[i].velocityX, 0);
                        }
                    } else if (sprites[i].velocityX < 0) {
                        sprites[i].addVelocity(sprites[i].velocityY * speedScale >> 2, 0);
                        if (sprites[i].velocityX > 0) {
                            sprites[i].addVelocity(-sprites[i].velocityX, 0);
                        }
                    }

                    if (sprites[i].velocityY > 0) {
                        sprites[i].addVelocity(0, -sprites[i].velocityY);
                    }

                    if (sprites[i].inputY > 0) {
                        sprites[i].addInput(0, -sprites[i].inputY);
                    }
                }

                // Flag 8 cancels all vertical velocity but only negative vertical input. Flags 4
                // and 2 cancel horizontal velocity, plus positive or negative horizontal input
                // respectively.
                if ((input & 8) != 0) {
                    sprites[i].addVelocity(0, -sprites[i].velocityY);
                    if (sprites[i].inputY < 0) {
                        sprites[i].addInput(0, -sprites[i].inputY);
                    }
                }

                if ((input & 4) != 0) {
                    sprites[i].addVelocity(-sprites[i].velocityX, 0);
                    if (sprites[i].inputX > 0) {
                        sprites[i].addInput(-sprites[i].inputX, 0);
                    }
                }

                if ((input & 2) != 0) {
                    sprites[i].addVelocity(-sprites[i].velocityX, 0);
                    if (sprites[i].inputX < 0) {
                        sprites[i].addInput(-sprites[i].inputX, 0);
                    }
                }
            }

            sprites[i].addVelocity(pushX, pushY);
            sprites[i].setInputFlags(0);
        }
    }

    public final void setSpeed(int s) {
        speedScale = s;
    }

    private final int[] resolveTile(int pixelX, int pixelY) {
        // The grid is looked up by row, then column, in cell units.
        int tile = forces.lookup(pixelY / LayoutConstants.cellHeight, pixelX / LayoutConstants.cellWidth);
        int[] vector = new int[2];

        // With stepDivisor 4, tile 0 gives gravity downward, 14 gives y +2, 10 gives y -2, 6 gives
        // x +2 and 3 gives x -3.
        if (tile == 0) {
            vector[1] = gravity;
        } else if (tile > stepDivisor * 3) {
            vector[1] = tile - stepDivisor * 3;
        } else if (tile > stepDivisor * 2) {
            vector[1] = -(tile - stepDivisor * 2);
        } else if (tile > stepDivisor) {
            vector[0] = tile - stepDivisor;
        } else {
            vector[0] = -tile;
        }

        return vector;
    }
}
