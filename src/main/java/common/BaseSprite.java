/*
 * Loads one image resource and draws frames of it as described by a FrameTable. renderFrame saves
 * the Graphics clip and calls drawFrameClipped. That method positions the frame by its origin and
 * source offset, mirroring it when transform is 4 and flipped is false, optionally clips to the
 * frame's size, then passes the shifted position to paintSprite. paintSprite is empty here, so
 * pixels appear only through a subclass override. The size getters read the frame last rendered.
 */
package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseSprite {
    public Image image;
    public FrameTable frames;
    protected int transform;
    private int frameIndex = 0;
    public boolean flipped;

    /**
     * The leading slash resolves the path from the application's resource root. On failure the
     * image stays null and a debug line with free memory is logged.
     */
    private BaseSprite(String imagePath) {
        try {
            image = Image.createImage("/" + imagePath);
        } catch (Throwable e) {
            GameUtils.logDebug("At BaseSprite::load_sprite: " + imagePath + " could not be opened. " + Runtime.getRuntime().freeMemory());
        }
    }

    /**
     * With numFrames of zero or less, frames stays null and every frame getter will throw.
     */
    public BaseSprite(String imagePath, int numFrames) {
        this(imagePath);
        if (numFrames > 0) {
            frames = new FrameTable(numFrames);
        }
    }

    public final FrameTable.Frame getCurrentFrame() {
        return frames.frames[frameIndex];
    }

    public final int getFrameHeight(int index) {
        return frames.frames[index].height;
    }

    public final int getWidth() {
        return frames.frames[frameIndex].width;
    }

    public final int getHeight() {
        return frames.frames[frameIndex].height;
    }

    public final void draw(Graphics graphics) {
        drawAt(graphics, 0, 0);
    }

    public final void drawAt(Graphics graphics, int x, int y) {
        paintSprite(graphics, x, y);
    }

    public void paintSprite(Graphics graphics, int x, int y) {
    }

    public final int resolveFrame(int frame) {
        return frame;
    }

    public final void drawFrame(Graphics graphics, int x, int y, int frame, boolean clip) {
        renderFrame(graphics, x, y, frame, clip, false);
    }

    /**
     * Example, unmirrored: originX 4, width 10, offsetX 20, drawn at x 50. drawX becomes 46, the
     * clip is set at 46, and drawX then becomes 26. The whole image is painted at 26, so source
     * column 20 lands at 46 and only the frame shows. Mirrored: drawX moves by originX minus
     * (width minus originX), giving 44.
     */
    public final int drawFrameClipped(Graphics graphics, int x, int y, int frame, boolean clip, boolean flag) {
        FrameTable.Frame data = this.frames.getFrame(this.resolveFrame(frame));
        int drawX = x - data.originX;
        int drawY = y - data.originY;
        // Transform 4 draws the frame mirrored unless the sprite is already flipped
        if (transform == 4 && !flipped) {
            drawX += data.originX - (data.width - data.originX);
        }

        if (clip) {
            graphics.setClip(drawX, drawY, this.frames.frames[frame].width, this.frames.frames[frame].height);
        }

        if (transform == 4 && !flipped) {
            drawX -= image.getWidth() - data.offsetX - data.width;
        } else {
            drawX -= data.offsetX;
        }

        paintSprite(graphics, drawX, drawY - data.offsetY);
        return frame;
    }

    /**
     * The clip is restored and frameIndex updated only on success; an exception prints the frame
     * number and leaves the clip as drawFrameClipped set it.
     */
    public final void renderFrame(Graphics graphics, int x, int y, int frame, boolean clip, boolean flag) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        try {
            this.frameIndex = drawFrameClipped(graphics, x, y, frame, clip, flag);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (Exception e) {
            System.out.println("EXCEPTION: frame_index: " + frame);
        }
    }

    public final int getTransform() {
        return transform;
    }
}
