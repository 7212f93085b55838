/*
 * Draws menu screens on top of ChoiceMenu's choice list, in a mode held in state. Modes 0 and 4
 * show a vertical text list over the main background. Modes 1 and above show episode tiles over
 * the alternate background, with mode 2 adding a dropdown of choices, and mode 3 shows a centred
 * list with no background. load must run before paint draws anything outside mode 3, and paint
 * draws only after something sets needsRedraw.
 */
package main;

import common.ChoiceMenu;
import common.DirectionalSprite;
import common.GameUtils;
import common.LayoutConstants;
import common.StringTable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends ChoiceMenu {
    /**
     * Six sixteenths of a cell width, so cellWidth 32 gives 12 pixels.
     */
    private static final int margin = (6 * LayoutConstants.cellWidth) >> 4;
    /**
     * One thirty-second of the screen width, the right inset of entries that are not centred.
     */
    private static final int columnOffset;

    static {
        columnOffset = GameUtils.screenWidth >> 5;
    }

    private StringTable texts;
    private DirectionalSprite background;
    private DirectionalSprite backgroundAlt;
    private DirectionalSprite tiles;
    private Font font;
    /**
     * Set by input, load, clearChoices and invalidate, and cleared after a full frame so an
     * unchanged menu is not repainted.
     */
    private boolean needsRedraw;
    private boolean ready;
    
    /**
     * Row of the highlighted tile, copied from the choice list while state is 1.
     */
    public int selectedIndex;
    public boolean usesCustomFont;
    private int state;
    public boolean centered;

    MenuScreen(GameDisplay display, StringTable texts) {
        super(display);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        usesCustomFont = false;
        centered = false;
        this.texts = texts;
        needsRedraw = true;
    }

    public final void onKey(int keyCode) {
        super.onKey(keyCode);
        // In mode 1 the choice list's selection picks the tile row.
        if (state == 1) {
            selectedIndex = choices.getSelectedIndex();
        }
        // Key code 251 stores the current choice under the list label; the choice string must
        // parse as an integer or parseInt throws.
        if (keyCode == 251) {
            owner.saveSetting(choices.getLabel(), Integer.parseInt(choices.getString(choices.getSelectedIndex())));
        }

        needsRedraw = true;
    }

    public final boolean isReady() {
        return ready;
    }

    private final int rowY(int index) {
        // Rows sit at tenths of the screen height plus the heights of the tiles above. With height
        // 320 and 40-pixel tiles, row 0 is at 32 and row 1 at 64 + 40 = 104.
        return (index + 1) * GameUtils.screenHeight / 10 + index * tiles.frames.frames[2].height;
    }

    private final void drawBackground(Graphics g) {
        if ((state == 0 || state == 4) && background != null) {
            background.draw(g);
        } else {
            backgroundAlt.draw(g);
        }
    }

    public final void drawFrame(Graphics g) {
        g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        int mainColor = 16744644;
        // The description goes bottom-left and the tag bottom-right, in the same colour used for
        // selected entries in modes 0 and 4.
        GameUtils.drawShadowedString(g, description, 1, GameUtils.screenHeight - 1, mainColor, 0, Graphics.BOTTOM | Graphics.LEFT);
        GameUtils.drawShadowedString(g, tag, GameUtils.screenWidth - 1, GameUtils.screenHeight - 1, mainColor, 0, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private final void drawTiles(Graphics g) {
        if (tiles == null) {
            return;
        }

        // There are always three rows. The selected row is skipped here and drawn afterwards with
        // frame 1, pushed right by one more margin plus the width of frame 2.
        for (int i = 0; i < 3; i++) {
            if (i != selectedIndex) {
                tiles.drawFrame(g, margin, rowY(i), 2, true);
            }
        }

        tiles.drawFrame(g, (margin << 1) + tiles.frames.frames[2].width, rowY(selectedIndex), 1, true);
    }

    private final void drawSelector(Graphics g) {
        if (tiles == null) {
            return;
        }

        // The dropdown starts to the right of both tile frames on the selected row. Its header is
        // frame 0, and each choice below gets a filled band as wide as frame 0 and one font height
        // tall.
        int x = (margin << 1) + tiles.frames.frames[2].width + tiles.frames.frames[1].width;
        int y = rowY(selectedIndex);
        int fontHeight = font.getHeight();
        int selected = choices.getSelectedIndex();
        tiles.drawFrame(g, x, y, 0, true);
        y += tiles.frames.frames[0].height;

        for (int i = 0; i < choices.size(); i++) {
            if (i == selected) {
                g.setColor(255);
            } else {
                g.setColor(16777215);
            }

            g.fillRect(x, y, tiles.frames.frames[0].width, fontHeight);
            g.setColor(0);
            g.drawString(texts.getStringById(choices.getString(i)), x, y, Graphics.TOP | Graphics.LEFT);
            y += fontHeight;
        }
    }

    private final void drawList(Graphics g) {
        // The list starts at half the screen width, measured down from the top.
        int y = GameUtils.screenWidth >> 1;
        g.setFont(font);

        for (int i = 0; i < choices.size(); i++) {
            int color;
            if (choices.isSelected(i)) {
                color = 16776960;
            } else {
                color = 16777215;
            }

            GameUtils.drawShadowedString(g, texts.getStringById(choices.getString(i)), GameUtils.screenWidth >> 1, y, color, 0, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }
    }

    public final void drawMenu(Graphics g) {
        if (!usesCustomFont) {
            g.setFont(font);
        }

        if (state == 0 || state == 4) {
            // The list starts at mid-screen unless it would run too far down. With height 320 and
            // a 20-pixel font, 5 choices start at min(160, 200) = 160 and 12 start at min(160, 60)
            // = 60. This keeps the last entry one line above the bottom, where drawFrame writes.
            int y = Math.min(GameUtils.screenHeight >> 1, GameUtils.screenHeight - (choices.size() + 1) * font.getHeight());

            for (int i = 0; i < choices.size(); i++) {
                int color;
                if (choices.isSelected(i)) {
                    color = 16744644;
                } else {
                    color = 16777215;
                }

                if (centered) {
                    GameUtils.drawShadowedString(g, texts.getStringById(choices.getString(i)), GameUtils.screenWidth >> 1, y, color, 0, Graphics.TOP | Graphics.HCENTER);
                } else {
                    GameUtils.drawShadowedString(g, texts.getStringById(choices.getString(i)), GameUtils.screenWidth - columnOffset, y, color, 0, Graphics.TOP | Graphics.RIGHT);
                }

                y += font.getHeight();
            }
        } else if (state >= 1) {
            drawTiles(g);
            if (state == 2) {
                drawSelector(g);
            }
        }
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void clearChoices() {
        super.clearChoices();
        centered = false;
        usesCustomFont = false;
        state = 0;
        needsRedraw = true;
    }

    public final void paint(Graphics g) {
        // Any exception while drawing is swallowed and that frame is skipped.
        try {
            g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
            // Mode 3 draws even before load and leaves needsRedraw set, so it is drawn again on
            // every paint. Other modes draw background, menu and frame strings, then clear the
            // flag.
            if ((ready || state == 3) && needsRedraw) {
                g.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

                if (state == 3) {
                    drawList(g);
                } else {
                    drawBackground(g);
                    drawMenu(g);
                    drawFrame(g);
                    needsRedraw = false;
                }
            }
        }
        catch (Exception ignored) {
        }
    }

    public final void load() {
        background = new DirectionalSprite("shell_menu_back.png", 0);
        backgroundAlt = new DirectionalSprite("shell_epsel_back.png", 0);
        tiles = GameUtils.loadSprite("shell_epsel_tiles");
        needsRedraw = true;
        // ready is set last, after all images exist.
        ready = true;
    }

    public final void unload() {
        // Clearing ready first stops paint from drawing the images being dropped.
        ready = false;
        background = null;
        backgroundAlt = null;
        tiles = null;
    }

    public final void invalidate() {
        needsRedraw = true;
    }
}
