/*
 * Runs one level: loadLevel builds tile layers, a force grid, an item grid and actors from the
 * level's map and spawn files, and update advances them each frame. Positions are fixed point with
 * 9 fraction bits (pixel = value >> 9), and actor i's body box is frame i of bodies. Each update
 * wakes sleeping actors near the player, moves and animates the awake ones, stops them on their
 * layer's cells, resolves touches, runs the mover, shots, item pickup and critter waves, recentres
 * the camera and checks whether the level ends. update returns 0 while playing; after a 1500 ms
 * end delay it returns 3 if the exit was reached or no lives remain, and 1 otherwise.
 */
package main;

import common.Animation;
import common.BaseSprite;
import common.ChunkData;
import common.DirectionalSprite;
import common.FrameTable;
import common.GameUtils;
import common.LayoutConstants;
import common.MapLayer;
import common.SparseTable;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 *
 * Level - the level being played: its map, actors and shots.
 *
 */
public final class Level {
    /**
     * Static, so all Level objects share it; loadLevel sets it to the last actor of kind 0, 1, 4,
     * 5 or 8 in spawn order.
     */
    public static int playerIndex;

    /**
     * Ordered by kind, then by spawn order within a kind; delays and the frames of bodies use the
     * same index.
     */
    public Actor[] sprites;
    /* frame i is the body box of actor i */
    public BaseSprite bodies;
    /* 1 while the level's end plays out */
    public int state;
    public boolean exitReached;
    public boolean bonusLevel;
    /**
     * Set when the player falls below the bottom of the map.
     */
    public boolean levelOver;
    /* set when the player's power runs out */
    public int lives;
    public Actor focusActor;

    private final GameDisplay display;
    private final DirectionalSprite items;
    private final DirectionalSprite tiles;
    /**
     * Sprite and animation templates per kind, loaded for the first actor of a kind and kept by
     * this Level for later levels; each actor gets its own copies of the animations.
     */
    private final DirectionalSprite[] kindSprites = new DirectionalSprite[16];
    private final Animation[][] kindAnimations = new Animation[16][];
    private final Vector shots = new Vector();
    private SparseTable[] tables;
    private MapLayer[] layers;
    private SparseTable itemTable;
    private SpriteMover mover;
    private EnemyAi ai;
    /* time each actor still sleeps once the player is near; -1 once it is awake */
    private int[] delays;
    private int width;
    private int height;
    /**
     * Top-left of the view in map pixels, clamped to the map by moveCamera.
     */
    private int cameraX;
    private int cameraY;
    private boolean playerLost;
    private int endTimer;
    /**
     * Starts at 0 in loadLevel, so the first update already sends a wave.
     */
    private int waveTimer;

    /**
     * Rows 0 to 4 of actors.grid become static tables on Actor, indexed by kind and shared by
     * every Actor.
     */
    public Level(DirectionalSprite resources, GameDisplay owner) {
        items = resources;
        display = owner;
        tiles = new DirectionalSprite("tiles.png", 0);
        short[][] speeds = GameUtils.loadShortGrid("actors.grid");
        Actor.xSpeeds = toInts(speeds[0]);
        Actor.ySpeeds = toInts(speeds[1]);
        Actor.maxSpeedX = toInts(speeds[2]);
        Actor.maxSpeedY = toInts(speeds[3]);
        Actor.heights = toInts(speeds[4]);
    }

    private static final int[] toInts(short[] values) {
        int[] result = new int[values.length];
        for (int i = values.length - 1; i >= 0; i--) {
            result[i] = values[i];
        }
        return result;
    }

    /*
     * loadLevel() - read "<name>.map": a header {columns, rows, gravity, tile layers},
     * then the tile layers, the force grid and the items, each a header {runs, movable}
     * followed by its runs {linear offset, cell values...}; then the actors of "<name>.spw".
     */
    public final void loadLevel(String name) {
        short[][] map = GameUtils.loadShortGrid(name + ".map");
        int layerCount = map[0][3];
        width = map[0][0] * LayoutConstants.cellWidth;
        height = map[0][1] * LayoutConstants.cellHeight;
        // The tables hold the tile layers first, then the force grid at index layerCount, then the
        // item grid at layerCount + 1. With 2 tile layers there are 4 tables: 0 and 1 are drawn, 2
        // goes to the mover and 3 holds the items.
        tables = new SparseTable[layerCount + 2];
        layers = new MapLayer[layerCount];
        int line = 1;
        for (int t = 0; t < tables.length; t++) {
            // line walks the rows in order, and each header's run count decides how many rows
            // follow, so a wrong count shifts every later table.
            short[] header = map[line++];
            ChunkData[] runs = new ChunkData[header[0]];
            for (int r = 0; r < runs.length; r++) {
                short[] run = map[line++];
                runs[r] = new ChunkData();
                runs[r].offsetY = run[0];
                // A run's first value is its offset, and the rest are cell values narrowed to
                // bytes.
                runs[r].bytes = new byte[run.length - 1];
                for (int b = runs[r].bytes.length - 1; b >= 0; b--) {
                    runs[r].bytes[b] = (byte) run[b + 1];
                }
            }
            tables[t] = new SparseTable(runs, 0, map[0][0], map[0][1], 0);
            // Only tile layers become MapLayers; header[1] is passed through as the layer's
            // movable flag.
            if (t < layerCount) {
                layers[t] = new MapLayer(tables[t], tiles, LayoutConstants.cellWidth, LayoutConstants.cellHeight, header[1], 0, 0, 0, true);
            }
        }
        itemTable = tables[layerCount + 1];
        mover = new SpriteMover(tables[layerCount], this, map[0][2], LayoutConstants.cellHeight);

        SpawnLoader[][] spawns = SpawnLoader.loadSpawns("/" + name + ".spw", 16);
        // The actors are counted first so that sprites, delays and bodies can be sized exactly.
        int count = 0;
        for (int kind = 0; kind < 16; kind++) {
            if (spawns[kind] != null) {
                count += spawns[kind].length;
            }
        }
        sprites = new Actor[count];
        delays = new int[count];
        bodies = new BaseSprite("tiles.png", count);
        int i = 0;
        for (int kind = 0; kind < 16; kind++) {
            for (int s = 0; spawns[kind] != null && s < spawns[kind].length; s++, i++) {
                SpawnLoader spawn = spawns[kind][s];
                if (kindSprites[kind] == null) {
                    kindSprites[kind] = GameUtils.loadSprite("actor" + kind);
                    kindAnimations[kind] = GameUtils.loadAnimations("actor" + kind);
                }
                // The spawn cell plus its offset gives pixels, which are then shifted into fixed
                // point. For example, with a cellWidth of 16, column 3 and x 4 give 52 pixels, and
                // 52 << 9 = 26624.
                Actor actor = new Actor((spawn.column * LayoutConstants.cellWidth + spawn.x) << 9,
                        (spawn.row * LayoutConstants.cellHeight + spawn.y) << 9, kind, this, spawn.layer);
                actor.animations = new Animation[kindAnimations[kind].length];
                for (int a = actor.animations.length - 1; a >= 0; a--) {
                    actor.animations[a] = new Animation(kindAnimations[kind][a]);
                }
                // Frame 0 of the kind's sprite is copied into body frame i, so collide and
                // overlaps read each actor's box by its index.
                FrameTable.Frame body = kindSprites[kind].frames.getFrame(0);
                bodies.frames.setFrame(0, 0, body.width, body.height, body.originX, body.originY, i);
                sprites[i] = actor;
                delays[i] = spawn.delay;
                // Player kinds are awake from the start; if several are spawned, the last one
                // becomes the player.
                if (kind == 0 || kind == 1 || kind == 4 || kind == 5 || kind == 8) {
                    playerIndex = i;
                    delays[i] = -1;
                }
            }
        }
        ai = new EnemyAi(this);
        ai.init(sprites);
        shots.removeAllElements();
        focusActor = null;
        state = 0;
        lives = 0;
        exitReached = false;
        levelOver = false;
        playerLost = false;
        waveTimer = 0;
        if (sprites[playerIndex].getKind() != 0) {
            /* a ride starts on its boost */
            sprites[playerIndex].setState(14);
        }
        // Places the camera before the first paint.
        moveCamera();
    }

    public final int update(int ms) {
        Actor player = sprites[playerIndex];
        ai.update(ms);
        for (int i = sprites.length - 1; i >= 0; i--) {
            Actor actor = sprites[i];
            // A sleeping actor counts down only while the gap between its getCellX and the
            // player's is under screenWidth, because the subtraction sits behind the &&. Once the
            // delay drops below 0 the actor wakes, but it is not moved until the next frame.
            if (delays[i] >= 0) {
                if (GameUtils.abs(actor.getCellX() - player.getCellX()) < GameUtils.screenWidth && (delays[i] -= ms) < 0) {
                    actor.setAwake(true);
                    if (actor.getKind() == 6 || actor.getKind() == 7) {
                        /* critters fly in at the player */
                        actor.handleKey(actor.getCellX() > player.getCellX() ? 1 : 2, 0);
                        actor.handleKey(actor.getCellY() > player.getCellY() ? 4 : 8, 0);
                    }
                }
                continue;
            }
            actor.update(ms);
            // Animations are indexed by state: a change of state restarts the animation with the
            // new index.
            if (actor.getState() != actor.animationIndex) {
                actor.animationIndex = actor.getState();
                actor.animations[actor.animationIndex].reset();
            }
            actor.animate(ms);
            // A finished animation lets the actor pass to its next state.
            if (actor.animations[actor.animationIndex].isFinished()) {
                actor.updateState();
            }
            if (actor.isSolid()) {
                collide(actor, i);
            }
        }
        touch();
        mover.updateSprites(ms);
        moveShots(ms);
        pickUp(player);
        sendWaves(ms, player);
        moveCamera();

        // height is in pixels, so this is the player falling past the bottom of the map.
        if (player.getCellY() > height) {
            levelOver = true;
        }
        // The first frame with an end condition switches to state 1 and starts a 1500 ms delay;
        // conditions are not checked again after that. When the delay runs out, reaching the exit
        // gives 3; otherwise a display life is taken, giving 1 if any remain and 3 if none. For
        // example, a fall with 3 lives returns 1 and leaves 2, while a fall with 1 life returns 3.
        if (state == 0) {
            if (exitReached || levelOver || playerLost || lives != 0) {
                state = 1;
                endTimer = 1500;
            }
        } else if ((endTimer -= ms) <= 0) {
            if (exitReached) {
                return 3;
            }
            return --display.lives > 0 ? 1 : 3;
        }
        return 0;
    }

    /**
     * Pixels outside the map's width count as solid; vertically only the table decides.
     */
    private final boolean solid(SparseTable table, int x, int y) {
        return x < 0 || x >= width || table.lookup(y / LayoutConstants.cellHeight, x / LayoutConstants.cellWidth) != 0;
    }

    /**
     * Tests column x from top down in steps of one cell, clamping the last step to bottom so the
     * bottom pixel is always tested. For example, with top 0, bottom 20 and a cell height of 16,
     * it tests y 0, 16 and 20.
     */
    private final boolean blocked(SparseTable table, int x, int top, int bottom) {
        for (int y = top; y < bottom + LayoutConstants.cellHeight; y += LayoutConstants.cellHeight) {
            if (solid(table, x, Math.min(y, bottom))) {
                return true;
            }
        }
        return false;
    }

    /*
     * collide() - stop the actor on the cells of its layer: 16 floor, 8 ceiling,
     * 4 wall on the right, 2 wall on the left.
     */
    private final void collide(Actor actor, int index) {
        SparseTable table = tables[actor.layer];
        FrameTable.Frame body = bodies.frames.getFrame(index);
        // Works on the next position in pixels: y is the foot and top is the head.
        int x = actor.nextX >> 9;
        int y = actor.nextY >> 9;
        int top = y - body.originY;
        int flags = 0;
        if (actor.velocityY > 0 && solid(table, x, y)) {
            // Landing snaps the foot to the top of the solid cell; for example, with a cell height
            // of 16, y 37 becomes 32.
            y = y / LayoutConstants.cellHeight * LayoutConstants.cellHeight;
            actor.setHomeY(y << 9);
            flags |= 16;
        } else if (actor.velocityY < 0 && solid(table, x, top)) {
            // Hitting a ceiling puts the head at the top of the cell below the blocking one.
            y = (top / LayoutConstants.cellHeight + 1) * LayoutConstants.cellHeight + body.originY;
            actor.setHomeY(y << 9);
            flags |= 8;
        }
        // Vertical correction comes first, and the side test stops at y - 1, so the floor just
        // landed on is not taken for a wall.
        top = y - body.originY;
        int left = x - body.originX;
        int right = left + body.width - 1;
        if (actor.velocityX > 0 && blocked(table, right, top, y - 1)) {
            // The body is moved back so its right edge ends on the last pixel before the blocking
            // cell.
            actor.setHomeX((right / LayoutConstants.cellWidth * LayoutConstants.cellWidth - body.width + body.originX) << 9);
            flags |= 4;
        } else if (actor.velocityX < 0 && blocked(table, left, top, y - 1)) {
            // The body is moved forward so its left edge starts at the next cell.
            actor.setHomeX(((left / LayoutConstants.cellWidth + 1) * LayoutConstants.cellWidth + body.originX) << 9);
            flags |= 2;
        }
        if (flags != 0) {
            actor.applyInput(flags, false);
        }
    }

    /**
     * The player and kinds 9 and 11 are on the player's side; every other actor is an enemy.
     */
    private final boolean isFriend(int index) {
        return index == playerIndex || sprites[index].getKind() == 9 || sprites[index].getKind() == 11;
    }

    /**
     * Uses the next position and inclusive bounds on both axes.
     */
    private final boolean overlaps(int index, int left, int right, int top, int bottom) {
        FrameTable.Frame body = bodies.frames.getFrame(index);
        int x = (sprites[index].nextX >> 9) - body.originX;
        int y = (sprites[index].nextY >> 9) - body.originY;
        return x <= right && left < x + body.width && y <= bottom && top < y + body.height;
    }

    /*
     * touch() - an enemy meeting the player or an escort hits both (11);
     * the player meeting an escort touches it (10).
     */
    private final void touch() {
        for (int i = sprites.length - 1; i >= 0; i--) {
            // Only awake, solid friends start a test, and two friends count only when the first is
            // the player, so an enemy pair is never tested.
            if (!isFriend(i) || delays[i] >= 0 || !sprites[i].isSolid()) {
                continue;
            }
            FrameTable.Frame body = bodies.frames.getFrame(i);
            int left = (sprites[i].nextX >> 9) - body.originX;
            int top = (sprites[i].nextY >> 9) - body.originY;
            for (int j = sprites.length - 1; j >= 0; j--) {
                if (j == i || delays[j] >= 0 || !sprites[j].isSolid()
                        || !overlaps(j, left, left + body.width - 1, top, top + body.height - 1)) {
                    continue;
                }
                if (!isFriend(j)) {
                    sprites[i].setInputFlags(11);
                    sprites[j].setInputFlags(11);
                } else if (i == playerIndex) {
                    sprites[j].setInputFlags(10);
                }
            }
        }
    }

    /**
     * The shooter is the actor of the given kind nearest x by posX, and the shot takes that
     * actor's current animation. x and y arrive in fixed point and go to Walker in pixels.
     */
    public final void spawnShot(int x, int y, int facing, int velocityX, int layer, int kind) {
        Actor shooter = null;
        for (int i = sprites.length - 1; i >= 0; i--) {
            if (sprites[i].getKind() == kind && (shooter == null
                    || GameUtils.abs(sprites[i].posX - x) < GameUtils.abs(shooter.posX - x))) {
                shooter = sprites[i];
            }
        }
        shots.addElement(new Walker(x >> 9, y >> 9, facing, velocityX, shooter.animations[shooter.animationIndex], kind));
    }

    /*
     * moveShots() - a shot hits the first actor of the other side on the span it
     * crossed this frame; shots that hit or leave the screen are removed.
     */
    private final void moveShots(int ms) {
        // The loop runs backwards so that removeElementAt does not skip a shot.
        for (int s = shots.size() - 1; s >= 0; s--) {
            Walker shot = (Walker) shots.elementAt(s);
            shot.move(ms);
            // Shot kinds 0, 1 and 4 hit only enemies, and all other kinds hit only friends. Only
            // the shot's top row is tested, and among several hits the actor nearest the shot's
            // start column wins.
            boolean friendly = shot.kind == 0 || shot.kind == 1 || shot.kind == 4;
            int hit = -1;
            for (int i = sprites.length - 1; i >= 0; i--) {
                if (delays[i] < 0 && sprites[i].isSolid() && isFriend(i) != friendly
                        && overlaps(i, shot.getLeftX(), shot.getRightX(), shot.getTop(), shot.getTop())
                        && (hit == -1 || GameUtils.abs(sprites[i].getCellX() - shot.getStartX())
                        < GameUtils.abs(sprites[hit].getCellX() - shot.getStartX()))) {
                    hit = i;
                }
            }
            if (hit != -1) {
                sprites[hit].setInputFlags(11);
                shot.reset(1);
                shot.release();
            } else {
                shot.reset(0);
            }
            // A shot is dropped in state 2 or once it is wholly left or right of the view.
            if (shot.state == 2 || shot.getLeftX() > cameraX + GameUtils.screenWidth || shot.getRightX() < cameraX) {
                shots.removeElementAt(s);
            }
        }
    }

    /*
     * pickUp() - the item in the cell at the player's feet: 1 is the exit,
     * the others are taken as power ups.
     */
    private final void pickUp(Actor player) {
        // The cell tested is the one holding the pixel just above the player's foot.
        int row = ((player.posY >> 9) - 1) / LayoutConstants.cellHeight;
        int column = (player.posX >> 9) / LayoutConstants.cellWidth;
        int item = itemTable.lookup(row, column);
        if (item == 1) {
            exitReached = true;
        } else if (item != 0 && state == 0) {
            itemTable.store(row, column, 0);
            player.powerUp(item);
            if (item == 6) {
                player.setState(14);
            }
            SoundManager.setPending(8, false);
        }
    }

    /*
     * sendWaves() - now and then the level's dead critters come back in from
     * around the screen.
     */
    private final void sendWaves(int ms, Actor player) {
        // Runs on the first frame and then every 5000 ms.
        if ((waveTimer -= ms) > 0) {
            return;
        }
        waveTimer = 5000;
        for (int kind = 6; kind <= 7; kind++) {
            SpawnLoader[] wave = SpawnLoader.createSpawns(player.layer, kind, 4);
            // For kinds 6 and 7, each actor in state 7 takes the next of four generated spawns,
            // placed relative to the camera, and sleeps again with that spawn's delay; at most
            // four actors per kind return per wave.
            for (int i = sprites.length - 1, s = wave.length - 1; i >= 0 && s >= 0; i--) {
                if (sprites[i].getKind() == kind && sprites[i].getState() == 7) {
                    sprites[i].reset((cameraX + wave[s].x) << 9, (cameraY + wave[s].y) << 9, kind, wave[s].layer);
                    delays[i] = wave[s--].delay;
                }
            }
        }
    }

    private final void moveCamera() {
        Actor player = sprites[playerIndex];
        // Centres on the player, clamped to the map. For example, with a width of 480, a 176-pixel
        // screen and player x 460, 460 - 88 = 372 is capped to 304. A map narrower than the screen
        // gives 0.
        cameraX = Math.max(0, Math.min(width - GameUtils.screenWidth, player.getCellX() - (GameUtils.screenWidth >> 1)));
        cameraY = Math.max(0, Math.min(height - GameUtils.screenHeight, player.getCellY() - (GameUtils.screenHeight >> 1)));
    }

    public final int findFocusTarget() {
        Actor player = sprites[playerIndex];
        // Facing 2 negates the distance; the first awake, solid enemy found scanning down from the
        // last index, within two cell widths on that side and less than the player's body height
        // vertically, is returned.
        int side = player.getFacing() == 2 ? -1 : 1;
        for (int i = sprites.length - 1; i >= 0; i--) {
            int distance = side * sprites[i].getTargetDistX();
            if (!isFriend(i) && delays[i] < 0 && sprites[i].isSolid() && distance >= 0
                    && distance <= LayoutConstants.cellWidth << 1 && sprites[i].getTargetDistY() < bodies.getFrameHeight(playerIndex)) {
                return i;
            }
        }
        return -1;
    }

    public final void respawnPlayer() {
        Actor player = sprites[playerIndex];
        // With a direction held, the player faces it (1 for left, 2 for right) and takes its
        // kind's x speed with the matching sign.
        if (player.pressedLeft || player.pressedRight) {
            player.setFacing(player.pressedLeft ? 1 : 2);
            player.inputX = player.pressedLeft ? -Actor.xSpeeds[player.getKind()] : Actor.xSpeeds[player.getKind()];
        }
    }

    public final void onPlayerLost() {
        playerLost = true;
    }

    /**
     * Maps to single bits, so handleKey and handleRelease get 1, 2, 4, 8, 16, or 0 for other
     * actions.
     */
    private static final int direction(int action) {
        switch (action) {
            case Canvas.LEFT:
                return 1;
            case Canvas.RIGHT:
                return 2;
            case Canvas.UP:
                return 4;
            case Canvas.DOWN:
                return 8;
            case Canvas.FIRE:
                return 16;
        }
        return 0;
    }

    public final void keyPressed(int action, int keyCode) {
        sprites[playerIndex].handleKey(direction(action), keyCode);
    }

    public final void keyReleased(int action, int keyCode) {
        Actor player = sprites[playerIndex];
        if (direction(action) == 4) {
            player.grabbed = false;
        }
        player.handleRelease(direction(action));
    }

    public final void handlePointer(int x) {
        // Converts the screen x to a map position in fixed point.
        sprites[playerIndex].startMove((cameraX + x) << 9, 0);
    }

    public final void stop() {
        shots.removeAllElements();
        SoundManager.stopAll();
    }

    public final void paint(Graphics g) {
        g.setColor(0x6080c0);
        g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        // Each tile layer is drawn and then its actors over it, so later layers cover earlier
        // actors. Actors in states 7 and 8 are hidden, and facing 1 draws with direction 4.
        for (int l = 0; l < layers.length; l++) {
            layers[l].setPosition(-cameraX, -cameraY);
            layers[l].render(g);
            for (int i = sprites.length - 1; i >= 0; i--) {
                Actor actor = sprites[i];
                if (actor.layer == l && actor.getState() != 7 && actor.getState() != 8) {
                    DirectionalSprite sprite = kindSprites[actor.getKind()];
                    sprite.setDirection(actor.getFacing() == 1 ? 4 : 0);
                    sprite.drawFrame(g, (actor.posX >> 9) - cameraX, (actor.posY >> 9) - cameraY,
                            actor.animations[actor.animationIndex].currentFrame(), true);
                }
            }
        }
        // Items are drawn for each cell that may be visible, with one extra row and column to
        // cover partial cells, at the middle of each cell's bottom edge.
        int firstColumn = cameraX / LayoutConstants.cellWidth;
        int firstRow = cameraY / LayoutConstants.cellHeight;
        for (int row = firstRow; row <= firstRow + GameUtils.screenHeight / LayoutConstants.cellHeight + 1; row++) {
            for (int column = firstColumn; column <= firstColumn + GameUtils.screenWidth / LayoutConstants.cellWidth + 1; column++) {
                int item = itemTable.lookup(row, column);
                if (item != 0) {
                    items.drawFrame(g, column * LayoutConstants.cellWidth + (LayoutConstants.cellWidth >> 1) - cameraX,
                            (row + 1) * LayoutConstants.cellHeight - cameraY, item, true);
                }
            }
        }
        g.setColor(0xffff00);
        for (int s = shots.size() - 1; s >= 0; s--) {
            Walker shot = (Walker) shots.elementAt(s);
            // A shot is drawn as a 4 by 2 mark at its leading edge.
            g.fillRect((shot.getDirection() == 2 ? shot.getRightX() : shot.getLeftX()) - 2 - cameraX, shot.getTop() - 1 - cameraY, 4, 2);
        }

        Actor player = sprites[playerIndex];
        g.setColor(0xff0000);
        // Full power is 40 pixels; for example, power 30 out of an initial 60 draws 20 pixels, and
        // negative power draws nothing.
        g.fillRect(2, 2, 40 * Math.max(player.power, 0) / Actor.initialPower[player.getKind()], 4);
        g.setColor(0xffffff);
        g.drawString(String.valueOf(display.lives), GameUtils.screenWidth - 2, 0, Graphics.TOP | Graphics.RIGHT);
        if (player.starTimer > 0) {
            // Shows the star time in whole seconds, rounded down.
            g.drawString(String.valueOf(player.starTimer / 1000), GameUtils.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
