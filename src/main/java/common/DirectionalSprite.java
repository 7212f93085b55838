/*
 * Paints a frame image through a MIDP Sprite that is rotated or mirrored according to an inherited
 * transform value. setDirection() stores the value, and paintSprite() re-applies it before each
 * paint. updateTransform() maps codes 0 to 7 onto the Sprite transform constants and skips the
 * call when the code has not changed since the last time.
 */
package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DirectionalSprite extends BaseSprite {

    private Sprite sprite;
    private int lastTransform = 0;

    public DirectionalSprite(String filename, int numFrames) {
        super(filename, numFrames);
        sprite = new Sprite(image);
    }

    public final void paintSprite(Graphics g, int x, int y) {
        updateTransform();
        sprite.setPosition(x, y);
        sprite.paint(g);
    }

    private final void updateTransform() {
        int t = getTransform();
        // lastTransform starts at 0, which matches the Sprite's initial untransformed state; codes
        // outside 0 to 7 are recorded but leave the Sprite's transform as it was.
        if (t == lastTransform) {
            return;
        }
        lastTransform = t;
        switch (t) {
            case 0 :
                sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 1 :
                sprite.setTransform(Sprite.TRANS_ROT180);
                break;
            case 2 :
                sprite.setTransform(Sprite.TRANS_ROT270);
                break;
            case 3 :
                sprite.setTransform(Sprite.TRANS_ROT90);
                break;
            case 4 :
                sprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            case 5 :
                sprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
                break;
            case 6 :
                sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
                break;
            case 7 :
                sprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                break;
        }
    }

    public final void setDirection(int dir) {
        transform = dir;
        updateTransform();
    }
}
// eof DirectionalSprite.java
