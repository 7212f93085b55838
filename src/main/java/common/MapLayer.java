/*
 * Builds a MIDP TiledLayer from a SparseTable grid of tile indices and draws it. Cells whose value
 * equals the empty-tile index are not set, so they keep TiledLayer's blank value 0. setPosition
 * takes effect only when movable is non-zero.
 */
package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer {
    private TiledLayer layer;
    private final int movable;
    private final int emptyTile;

    public MapLayer(SparseTable table, Image image, int tileWidth, int tileHeight, int movable, int emptyTileIndex,
                    int x, int y, boolean visible) {
        this.movable = movable;
        emptyTile = emptyTileIndex;
        layer = new TiledLayer(table.columnCount, table.rowCount, image, tileWidth, tileHeight);

        // SparseTable.lookup takes row then column, while TiledLayer.setCell takes column then
        // row.
        for (int col = 0; col < table.columnCount; ++col) {
            for (int row = 0; row < table.rowCount; ++row) {
                int tile;
                if ((tile = table.lookup(row, col)) != emptyTile) {
                    layer.setCell(col, row, tile);
                }
            }
        }
    }

    public MapLayer(SparseTable table, DirectionalSprite sprite, int tileWidth, int tileHeight, int movable, int emptyTileIndex,
                    int x, int y, boolean visible) {
        // Uses the sprite's image as the tile set.
        this(table, sprite.image, tileWidth, tileHeight, movable, emptyTileIndex, x, y, visible);
    }

    public final void setPosition(int x, int y) {
        if (movable != 0) {
            layer.setPosition(x, y);
        }
    }

    public final void render(Graphics graphics) {
        layer.paint(graphics);
    }
}
