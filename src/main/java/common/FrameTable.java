/*
 * Holds the rectangle and anchor of each frame in a sprite sheet, indexed by frame number. Slots
 * stay null until setFrame fills them.
 */
package common;

public final class FrameTable {

    public Frame[] frames;

    public FrameTable(int numFrames) {
        frames = new Frame[numFrames];
    }

    public final void setFrame(int offsetX, int offsetY, int width, int height,
                               int originX, int originY, int index) {
        Frame frame = new Frame();
        frame.offsetX = offsetX;
        frame.offsetY = offsetY;
        frame.width = width;
        frame.height = height;
        frame.originX = originX;
        frame.originY = originY;
        frames[index] = frame;
    }

    /**
     * Uses origin 0,0, so the frame's top-left corner is its anchor.
     */
    public final void setFrame(int offsetX, int offsetY, int width, int height, int index) {
        setFrame(offsetX, offsetY, width, height, 0, 0, index);
    }

    public final Frame getFrame(int index) {
        return frames[index];
    }

    /**
     * offsetX and offsetY locate the frame in the source image, width and height size it, and
     * originX and originY give the anchor subtracted from the draw position.
     */
    public static class Frame {
        public int offsetX;
        public int offsetY;
        public int width;
        public int height;
        public int originX;
        public int originY;
    }
}
