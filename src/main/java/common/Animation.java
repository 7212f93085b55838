/*
 * Steps through a sequence of frame values by converting elapsed ticks into whole frames of a
 * fixed tick length. An instance does nothing until reset() is called. After that, update() feeds
 * advance(), which either wraps to the first frame when looping or marks the animation finished on
 * its last frame. currentFrame() reports the value at the current position.
 */
package common;

public final class Animation {

    private int frame,
            offset;

    public int[] frames;
    private int frameTicks;

    private boolean stopped;
    private boolean loop;
    private boolean finished;


    public Animation(int[] frames, int frameTicks) {
        this.frames = frames;
        stopped = true;
        finished = false;
        this.frameTicks = frameTicks;
    }


    /**
     * Copies the frames array element by element, so the copy can be advanced independently of the
     * source.
     */
    public Animation(Animation other) {
        frame = other.frame;
        offset = other.offset;
        frameTicks = other.frameTicks;
        stopped = other.stopped;
        loop = other.loop;
        finished = other.finished;
        frames = new int[other.frames.length];
        for (int i = other.frames.length - 1; i >= 0; i--) {
            frames[i] = other.frames[i];
        }
    }

    private final void advance(int ticks) {
        /* ignore the change if it is less than a frame tick. */
        int inc = offset + ticks;
        // Example: with frameTicks 100, offset 30 and ticks 250, inc is 280, which gives two frame
        // steps and a leftover offset of 80.
        while (inc >= frameTicks) {
            inc -= frameTicks;
            if (frame < frames.length - 1) {
                frame++;
            } else if (loop) {
                frame = 0;
            } else {
                finished = true;
            }
        }
        offset = inc;
    }


    public final boolean isFinished() {
        return finished;
    }


    public final int currentFrame() {
        return frames[frame];
    }


    public final void setLoop(boolean loop) {
        this.loop = loop;
    }


    public final void update(int delta) {
        if (stopped) {
            return;
        }
        if (finished) {
            return;
        }
        advance(delta);
    }


    public final void reset() {
        stopped = false;
        finished = false;
        frame = 0;
    }
} // eof Animation.java
