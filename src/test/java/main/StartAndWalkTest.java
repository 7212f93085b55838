/*
 * Boots to the main menu, starts level 1 through the keys and checks walking, jumping and pointer
 * dragging against the live frame loop. It then tests SparseTable, Animation, spawn loading and
 * SpriteMover directly. The live tests wait on positions because the loop runs on its own thread,
 * while spriteMoverPullsAndPushes stops the loop through startLevel.
 */
package main;

import common.Animation;
import common.ChunkData;
import common.GameUtils;
import common.SparseTable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* Start, the main menu, level 1 and walking, jumping and dragging through it. */
public class StartAndWalkTest extends GameHarness {
    /**
     * 9 * 21 is 189, the cell Y at which she settles after level 1 starts.
     */
    static final int FLOOR = 9 * 21;

    @Test
    public void startReachesTheMainMenu() {
        assertEquals(0, display.menu.getState());
        assertTrue(display.menu.isReady());
        assertEquals("Play", display.texts.getString(0));
    }

    @Test
    public void playLoadsLevelOne() throws Exception {
        playFirstLevel();
        assertEquals(1, GameUtils.currentLevel);
        assertEquals(0, player().getKind());
        assertEquals(0, level().state);
    }

    @Test
    public void rightKeyWalksAndSheLandsOnTheFloor() throws Exception {
        playFirstLevel();
        // With RIGHT held for 400 ms, she must move more than 10 past her start while staying at
        // 189.
        waitFor(() -> player().getCellY() == FLOOR);
        int x = player().getCellX();
        hold(RIGHT);
        Thread.sleep(400);
        release(RIGHT);
        assertTrue(player().getCellX() > x + 10);
        assertEquals(FLOOR, player().getCellY());
    }

    @Test
    public void upKeyJumpsAndGravityBringsHerBack() throws Exception {
        playFirstLevel();
        waitFor(() -> player().getCellY() == FLOOR);
        press(UP);
        // A jump has to lift her above y 149 before she comes back to 189 in state 4.
        waitFor(() -> player().getCellY() < FLOOR - 40);
        waitFor(() -> player().getCellY() == FLOOR && player().getState() == 4);
    }

    @Test
    public void pointerDragSendsHerToThatPoint() throws Exception {
        playFirstLevel();
        waitFor(() -> player().getCellY() == FLOOR);
        // she stands at 94, so the camera shows the level from 6
        screen().pointerDragged(150, 100);
        flush();
        // The drag to screen x 150 starts state 16, and once that state ends she stands at 156 or
        // more, which is 150 plus the camera's 6.
        assertEquals(16, player().getState());
        waitFor(() -> player().getState() != 16);
        assertTrue(player().getCellX() >= 156);
    }

    @Test
    public void sparseTableFindsTheRunsCells() {
        ChunkData run = new ChunkData();
        // Rows are 6 cells wide, so offset 13 is row 2, column 1, and the bytes 5, 6 and 7 fill
        // columns 1 to 3; cells outside the run, and rows past the fourth, read 0.
        run.offsetY = 2 * 6 + 1;
        run.bytes = new byte[]{5, 6, 7};
        SparseTable table = new SparseTable(new ChunkData[]{run}, 0, 6, 4, 0);
        assertEquals(5, table.lookup(2, 1));
        assertEquals(7, table.lookup(2, 3));
        assertEquals(0, table.lookup(2, 0));
        assertEquals(0, table.lookup(1, 1));
        assertEquals(0, table.lookup(9, 1));
        // Storing 0 in the middle cell leaves its neighbour in column 3 untouched.
        table.store(2, 2, 0);
        assertEquals(0, table.lookup(2, 2));
        assertEquals(7, table.lookup(2, 3));
        // a run that reaches the row's last cell goes on in the next row
        run.offsetY = 6 + 4;
        table = new SparseTable(new ChunkData[]{run}, 0, 6, 4, 0);
        assertEquals(6, table.lookup(1, 5));
        assertEquals(7, table.lookup(2, 0));
    }

    /**
     * The five-second timeout fails the test if loading a file with no final delimiter never ends;
     * the fourth entry must still get delay 300 and layer 1.
     */
    @Test(timeout = 5000)
    public void spawnsEndingWithoutADelimiterLoad() {
        SpawnLoader spawn = SpawnLoader.loadSpawns("/unended.spw", 16)[3][0];
        assertEquals(300, spawn.delay);
        assertEquals(1, spawn.layer);
    }

    @Test
    public void animationStepsLoopsAndFinishes() {
        Animation once = new Animation(new int[]{3, 4}, 100);
        // Before reset, 500 ms leave frame 3; after reset, 150 ms at 100 ms per frame reach frame
        // 4 without finishing.
        once.update(500);
        assertEquals(3, once.currentFrame());
        once.reset();
        once.update(150);
        assertEquals(4, once.currentFrame());
        assertFalse(once.isFinished());
        // The copy is made at 150 ms; another 100 ms finish the one-shot animation, while the
        // looping copy wraps back to frame 3.
        Animation loop = new Animation(once);
        loop.setLoop(true);
        once.update(100);
        assertTrue(once.isFinished());
        loop.update(100);
        assertEquals(3, loop.currentFrame());
        assertFalse(loop.isFinished());
    }

    @Test
    public void spriteMoverPullsAndPushes() throws Exception {
        Level level = startLevel("1");
        ChunkData run = new ChunkData();
        // In a table 53 wide and 11 high, offset 9 * 53 + 4 is cell (9, 4), which holds 8.
        run.offsetY = 9 * 53 + 4;
        run.bytes = new byte[]{8};
        SpriteMover mover = new SpriteMover(new SparseTable(new ChunkData[]{run}, 0, 53, 11, 0), level, 50, 21);
        Actor betty = player();
        betty.velocityX = betty.velocityY = 0;
        mover.updateSprites(10);
        // she stands in the push cell (9, 4): pushed right, no gravity
        assertEquals(30, betty.velocityX);
        assertEquals(0, betty.velocityY);
        // Moved to x 20, off that cell, her downward speed of 900 comes out of one update as 500,
        // with no sideways push.
        betty.posX = 20 << 9;
        betty.velocityX = 0;
        betty.applyInput(16, false);
        betty.velocityY = 900;
        mover.updateSprites(10);
        assertEquals(500, betty.velocityY);
        assertEquals(0, betty.velocityX);
    }
}
