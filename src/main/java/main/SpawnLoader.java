/*
 * Describes a spawn point (screen position, grid cell, layer and delay) and builds arrays of them,
 * either at random or from a text resource. createSpawns draws a random count and gives each spawn
 * a placement chosen from the spawn type. setPlacement turns that placement into a position along
 * or beyond a screen edge. loadSpawns uses readInt to parse integers separated by ';' or ',' into
 * per-layer arrays.
 */
package main;

import common.GameUtils;

import java.io.InputStream;
import java.io.InputStreamReader;

public final class SpawnLoader {
    public int x;
    public int y;
    public int column;
    public int row;
    public int layer;
    /**
     * Read from the resource, or 1000 plus randomBelow(1000) for generated spawns.
     */
    public int delay;

    /**
     * Reads up to the next ';', ',' or end of stream, keeping only digits and '-'. So ' 12;' gives
     * 12 and 'x-3,' gives -3. An empty or malformed number such as '1-2', or a read error, yields
     * 0.
     */
    private static final int readInt(InputStreamReader reader, StringBuffer buffer) {
        int value = 0;
        // The buffer is cleared first because a failed parse skips the clearing below.
        buffer.delete(0, buffer.length());

        try {
            for (int ch = reader.read(); ch != ';' && ch != ',' && ch != -1; ch = reader.read()) {
                if ((ch >= '0' && ch <= '9') || ch == '-') {
                    buffer.append((char)ch);
                }
            }

            value = Integer.parseInt(buffer.toString());
            buffer.delete(0, buffer.length());
        }
        catch (Throwable ignored) {
        }

        return value;
    }

    private static final void setPlacement(SpawnLoader spawn, int placement) {
        // Placements 0 and 1 use the left edge (lower and upper half) and 2 and 3 the top edge
        // (left and right half). 4 and 5 are points right of the screen and 6 and 7 points below
        // it. Other values leave x and y unchanged.
        switch (placement) {
            case 0:
                spawn.x = 0;
                spawn.y = (GameUtils.screenHeight >> 1) + GameUtils.randomBelow(GameUtils.screenHeight >> 1);
                break;
            case 1:
                spawn.x = 0;
                spawn.y = GameUtils.randomBelow(GameUtils.screenHeight >> 1);
                break;
            case 2:
                spawn.y = 0;
                spawn.x = GameUtils.randomBelow(GameUtils.screenWidth >> 1);
                break;
            case 3:
                spawn.y = 0;
                spawn.x = (GameUtils.screenWidth >> 1) + GameUtils.randomBelow(GameUtils.screenWidth >> 1);
                break;
            case 4:
                // Half a screen width beyond the right edge here, a quarter width in case 5.
                spawn.x = GameUtils.screenWidth + (GameUtils.screenWidth >> 1);
                spawn.y = GameUtils.randomBelow(GameUtils.screenHeight >> 1);
                break;
            case 5:
                spawn.x = GameUtils.screenWidth + (GameUtils.screenWidth >> 2);
                spawn.y = (GameUtils.screenHeight >> 1) + GameUtils.randomBelow(GameUtils.screenHeight >> 1);
                break;
            case 6:
                spawn.y = GameUtils.screenHeight + (GameUtils.screenHeight >> 2);
                spawn.x = (GameUtils.screenWidth >> 1) + GameUtils.randomBelow(GameUtils.screenWidth >> 1);
                break;
            case 7:
                spawn.y = GameUtils.screenHeight + (GameUtils.screenHeight >> 2);
                spawn.x = GameUtils.randomBelow(GameUtils.screenWidth >> 1);
                break;
        }
    }

    public static final SpawnLoader[] createSpawns(int layer, int spawnType, int maxCount) {
        // The count comes from randomBelow(maxCount), so it may differ between calls; spawns are
        // filled from the last index down.
        SpawnLoader[] spawns = new SpawnLoader[GameUtils.randomBelow(maxCount)];
        int placement = 0;

        for (int index = spawns.length - 1; index >= 0; index--) {
            SpawnLoader spawn = new SpawnLoader();
            spawn.delay = 1000 + GameUtils.randomBelow(1000);
            spawn.layer = layer;
            // Generated spawns have no grid cell, which is marked by -1.
            spawn.column = -1;
            spawn.row = -1;

            // Type 6 always uses placement 2. Types not listed keep placement 0, its initial
            // value, because placement is declared outside the loop.
            switch (spawnType) {
                case 3:
                    // The random value is divided by four before adding 2, so 13 gives 2 + 3 =
                    // placement 5.
                    placement = 2 + (GameUtils.randomBelow(16) >> 2);
                    break;
                case 4:
                    placement = 6 - GameUtils.randomBelow(1);
                    break;
                case 6:
                    placement = 2;
                    break;
                case 7:
                    placement = GameUtils.randomBelow(8);
                    break;
            }

            setPlacement(spawn, placement);
            spawns[index] = spawn;
        }

        return spawns;
    }

    /**
     * The data starts with a count of layer records. Each record is a layer index and a spawn
     * count, followed by six values per spawn in the order x, y, row, column, delay, layer. For
     * example '1;0,1;10,20,3,4,500,0;' builds layer 0 with one spawn.
     */
    public static final SpawnLoader[][] loadSpawns(String resource, int maxLayers) {
        SpawnLoader[][] layerSpawns = null;
        try {
            InputStream stream = resource.getClass().getResourceAsStream(resource);
            InputStreamReader reader = new InputStreamReader(stream);
            StringBuffer buffer = new StringBuffer();
            int layer = 0;
            int spawnCount = 0;
            SpawnLoader spawn = null;
            int count = 0;

            if ((count = readInt(reader, buffer)) > 0) {
                // Layers not named in the data stay null, and a count of zero or less returns
                // null.
                layerSpawns = new SpawnLoader[maxLayers][];
            }

            for (int layerIndex = 0; layerIndex < count; layerIndex++) {
                layer = readInt(reader, buffer);
                spawnCount = readInt(reader, buffer);
                // A layer index outside maxLayers throws, and the catch below then returns null
                // for the whole resource.
                layerSpawns[layer] = new SpawnLoader[spawnCount];

                for (int spawnIndex = 0; spawnIndex < spawnCount; spawnIndex++) {
                    spawn = new SpawnLoader();

                    for (int field = 0; field < 6; field++) {
                        int value = readInt(reader, buffer);
                        switch (field) {
                            case 0:
                                spawn.x = value;
                                break;
                            case 1:
                                spawn.y = value;
                                break;
                            case 2:
                                // Row comes before column in the data, the reverse of the field
                                // declarations.
                                spawn.row = value;
                                break;
                            case 3:
                                spawn.column = value;
                                break;
                            case 4:
                                spawn.delay = value;
                                break;
                            case 5:
                                spawn.layer = value;
                                break;
                        }
                    }

                    layerSpawns[layer][spawnIndex] = spawn;
                }
            }

            reader.close();
            return layerSpawns;
        }
        catch (Throwable ignored) {
            // Any failure, including a missing resource, discards everything parsed so far.
            return null;
        }
    }
}
