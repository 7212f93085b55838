package common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer {
    private TiledLayer layer;
    private final int movable;
    private final int emptyTile;

    public MapLayer(SparseTable table, Image image, int columns, int rows, int movable, int emptyTileIndex,
                    int x, int y, boolean visible) {
        this.movable = movable;
        emptyTile = emptyTileIndex;
        layer = new TiledLayer(table.cellSize, table.rowCount, image, columns, rows);

        for (int col = 0; col < table.cellSize; ++col) {
            for (int row = 0; row < table.rowCount; ++row) {
                int tile;
                if ((tile = table.lookup(row, col)) != emptyTile) {
                    layer.setCell(col, row, tile);
                }
            }
        }
    }

    public MapLayer(SparseTable table, DirectionalSprite sprite, int columns, int rows, int movable, int emptyTileIndex,
                    int x, int y, boolean visible) {
        this(table, sprite.image, columns, rows, movable, emptyTileIndex, x, y, visible);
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
