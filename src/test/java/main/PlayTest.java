/*
 * Tests Level rules by putting actors where they are needed and stepping frames by hand, after
 * startLevel has stopped the canvas loop. find picks an actor by kind, place moves it, and
 * playUntil steps frames until a condition holds. Each test is therefore a setup, a wait and
 * checks on power, state or position. Kinds, states and key pairs are the raw numbers the game
 * uses.
 */
package main;

import common.Animation;
import common.GameUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/* Play through the real Level: enemies, shots, punches, contacts, pickups, rides and the level's end. */
public class PlayTest extends GameHarness {

    /**
     * Scans in sprite order and returns the first match, so with several actors of one kind the
     * lowest index wins; when nothing matches, the test fails naming the kind.
     */
    Actor find(int kind) {
        for (int i = 0; i < level().sprites.length; i++) {
            if (level().sprites[i].getKind() == kind) {
                return level().sprites[i];
            }
        }
        throw new AssertionError("no actor of kind " + kind);
    }

    static void place(Actor actor, int x) {
        // Positions are held shifted left by nine bits: place(actor, 300) stores 153600 in posX
        // and in nextX, so both agree on the new spot.
        actor.posX = actor.nextX = x << 9;
    }

    /* frames until the condition holds, at most ten seconds of play */
    void playUntil(java.util.function.BooleanSupplier condition) {
        // Three hundred frames of 33 ms make 9.9 seconds; the assert after the loop checks the
        // condition again, so a condition still false by then fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void walkersTurnToThePlayer() throws Exception {
        startLevel("1");
        Actor walker = find(12);
        place(player(), 300);
        // She is put first at 300 and then at 520, and the walker's inputX has to turn negative
        // and then positive to follow her.
        playUntil(() -> walker.inputX < 0);
        place(player(), 520);
        playUntil(() -> walker.inputX > 0);
    }

    @Test
    public void shootersAndTurretsHitThePlayerFromAfar() throws Exception {
        for (String n : new String[]{"2", "5"}) {
            startLevel(n);
            Actor enemy = find(n.equals("2") ? 2 : 14);
            // She starts 80 to the left of the enemy and must lose power while the assert below
            // still finds more than 20 between them, so the hit came from range and not from
            // touch.
            place(player(), enemy.getCellX() - 80);
            playUntil(() -> player().power < 200);
            assertTrue(enemy.getCellX() - player().getCellX() > 20);
        }
    }

    @Test
    public void forceFieldsSwitchOnAndOff() throws Exception {
        startLevel("5");
        Actor field = find(15);
        place(player(), 650);
        // Both phases must appear in turn: state 19 with the field solid, then state 20 without.
        playUntil(() -> field.getState() == 19 && field.isSolid());
        playUntil(() -> field.getState() == 20 && !field.isSolid());
    }

    @Test
    public void minesBlowUpOnTouch() throws Exception {
        startLevel("1");
        Actor mine = find(10);
        place(player(), 700);
        // The mine is touched only once it is solid; one frame at its cell then leaves it
        // non-solid and her power at 160.
        playUntil(mine::isSolid);
        place(player(), mine.getCellX());
        frames(1);
        assertFalse(mine.isSolid());
        assertEquals(160, player().power);
    }

    @Test
    public void deadCrittersComeBackInWaves() throws Exception {
        startLevel("2");
        Actor critter = find(6);
        // Forcing state 7 and waiting for it to end checks that the critter comes back in the
        // upper half of the screen.
        critter.setState(7);
        playUntil(() -> critter.getState() != 7);
        assertTrue(critter.getCellY() < GameUtils.screenHeight / 2);
    }

    @Test
    public void escortsWalkOnAndLosingOneLosesALife() throws Exception {
        startLevel("2");
        Actor escort = find(9);
        int x = escort.getCellX();
        playUntil(() -> escort.getCellX() > x + 10);
        escort.damage(100, false);
        // Losing the escort has to end play or set the level's state to 1, and in time the lives
        // drop from 3 to 2.
        playUntil(() -> display.gameState != 10 || level().state == 1);
        playUntil(() -> display.lives == 2);
    }

    @Test
    public void bettyShootsOnlyWithStarPower() throws Exception {
        startLevel("1");
        Actor walker = find(12);
        place(player(), walker.getCellX() - 90);
        playUntil(() -> walker.isSolid());
        // Without star time, the pair (8, -5) only puts her in state 22; once that state is over
        // and starTimer is 5000, the same pair must bring the walker's power below 30.
        display.keyPressed(8, -5);
        assertEquals(22, player().getState());
        playUntil(() -> player().getState() < 22);
        player().starTimer = 5000;
        display.keyPressed(8, -5);
        playUntil(() -> walker.power < 30);
    }

    @Test
    public void punchesHitTheEnemyInFront() throws Exception {
        startLevel("1");
        Actor walker = find(12);
        place(player(), walker.getCellX() - 100);
        playUntil(walker::isSolid);
        place(walker, player().getCellX() + 30);
        frames(1);
        player().setFacing(1);
        // With the walker 30 to her right, facing 1 finds no target, while facing 2 finds the
        // walker's index.
        assertEquals(-1, level().findFocusTarget());
        player().setFacing(2);
        assertEquals(indexOf(walker), level().findFocusTarget());
        display.keyPressed(8, -5);
        display.keyPressed(5, -4);
        playUntil(() -> walker.power < 30);
        assertEquals(17, walker.getState());
    }

    int indexOf(Actor actor) {
        // The loop has no bound, so an actor missing from sprites ends in an
        // ArrayIndexOutOfBoundsException rather than a return.
        for (int i = 0; ; i++) {
            if (level().sprites[i] == actor) {
                return i;
            }
        }
    }

    @Test
    public void heldKeysComeBackAfterAPunch() throws Exception {
        startLevel("1");
        display.keyPressed(8, -5);
        display.keyPressed(5, -4);
        // The (5, -4) pair sent during the (8, -5) action is held back, leaving inputX at 0, and
        // is applied once her state falls below 22.
        assertEquals(0, player().inputX);
        playUntil(() -> player().getState() < 22);
        assertTrue(player().inputX > 0);
    }

    @Test
    public void enemiesHitThePlayerAndEscortsAreTouched() throws Exception {
        startLevel("2");
        Actor escort = find(9);
        place(player(), escort.getCellX());
        frames(1);
        // Touching the escort leaves her power at 200 and its power at 30, while touching a solid
        // walker brings hers to 160 and its power to zero or below.
        assertEquals(200, player().power);
        assertEquals(30, escort.power);
        startLevel("1");
        Actor walker = find(12);
        place(player(), walker.getCellX() - 100);
        playUntil(walker::isSolid);
        place(player(), walker.getCellX());
        frames(1);
        assertEquals(160, player().power);
        assertTrue(walker.power <= 0);
    }

    @Test
    public void pickupsAreTakenOnce() throws Exception {
        startLevel("2");
        player().power = 100;
        // x 178 is 8 * 21 + 10, and the pickup there must set starTimer above 9000. In level 1,
        // the pickup at 262 refills power to 200 only once, so a second frame leaves the reset
        // value of 100 alone.
        place(player(), 8 * 21 + 10);
        frames(1);
        assertTrue(player().starTimer > 9000);
        place(player(), 12 * 21 + 10);
        frames(1);
        assertTrue(player().starTimer > 9000);
        startLevel("1");
        player().power = 100;
        place(player(), 12 * 21 + 10);
        frames(1);
        assertEquals(200, player().power);
        player().power = 100;
        frames(1);
        assertEquals(100, player().power);
    }

    @Test
    public void ridesFlyOnTheirBoostWithoutBettysSounds() throws Exception {
        GameUtils.soundOn = true;
        // Level 3 starts her on a ride of kind 1 in state 14 with sound on, yet Betty's sounds
        // stay unloaded.
        startLevel("3");
        assertEquals(1, player().getKind());
        assertEquals(14, player().getState());
        assertFalse(SoundManager.bettySoundsLoaded);
        player().setState(4);
        // At x 325 (15 * 21 + 10), one frame takes her from state 4 back to state 14; after that,
        // the pair (1, -1) must lift her within ten frames.
        place(player(), 15 * 21 + 10);
        frames(1);
        assertEquals(14, player().getState());
        int y = player().getCellY();
        display.keyPressed(1, -1);
        frames(10);
        assertTrue(player().getCellY() < y);
    }

    @Test
    public void theEndPlaysOutAndTellsHowItWent() throws Exception {
        Level level = startLevel("1");
        // Setting exitReached makes the next update return 0 and move the level to state 1, in
        // which a (5, -4) key no longer sets inputX.
        level.exitReached = true;
        assertEquals(0, level.update(33));
        assertEquals(1, level.state);
        display.keyPressed(5, -4);
        assertEquals(0, player().inputX);
        int code = 0;
        // Up to 60 further updates must yield 3, and no life is lost.
        for (int i = 0; i < 60 && code == 0; i++) {
            code = level.update(33);
        }
        assertEquals(3, code);
        assertEquals(3, display.lives);
        level.loadLevel("level1");
        // After onPlayerLost, an update of 1000 ms still returns 0, the next update of 2000 ms
        // returns 1 and the display's lives fall to 2; with the display's lives at 1, the same
        // sequence returns 3.
        level.onPlayerLost();
        assertEquals(0, level.update(1000));
        assertEquals(1, level.update(2000));
        assertEquals(2, display.lives);
        display.lives = 1;
        level.loadLevel("level1");
        level.lives = 3;
        level.update(1000);
        assertEquals(3, level.update(2000));
    }

    @Test
    public void pendingSoundsArePlayedEachFrame() throws Exception {
        // pendingId is private, so it is read by reflection; one frame after setPending(5, false),
        // it must be back at -1.
        java.lang.reflect.Field pending = SoundManager.class.getDeclaredField("pendingId");
        pending.setAccessible(true);
        startLevel("1");
        SoundManager.setPending(5, false);
        frames(1);
        assertEquals(-1, pending.getInt(null));
    }

    @Test
    public void everyLevelLoadsAndEveryKindAppears() throws Exception {
        boolean[] kinds = new boolean[16];
        // Every level, bonus variants included, must load, run 30 frames while staying in
        // gameState 10, and together the levels must show each of the 16 kinds.
        for (String n : new String[]{"1", "2", "2_b", "3", "4", "5", "5_b", "6", "7", "8", "9", "10", "11", "12"}) {
            startLevel(n);
            for (int i = 0; i < level().sprites.length; i++) {
                kinds[level().sprites[i].getKind()] = true;
            }
            frames(30);
            assertEquals(10, display.gameState);
        }
        for (int kind = 0; kind < 16; kind++) {
            assertTrue("kind " + kind, kinds[kind]);
        }
    }

    @Test
    public void actorsDieByTheirKind() throws Exception {
        startLevel("12");
        Actor flier = find(3);
        // Kind 3 goes to state 6 and stops being solid when killed, and killing kind 11 sets the
        // level's state to 1 after one frame; a hit of 500 on the level-3 ride then ends the level
        // with lives still at 3 and the player in state 17.
        flier.damage(100, false);
        assertEquals(6, flier.getState());
        assertFalse(flier.isSolid());
        find(11).damage(100, false);
        frames(1);
        assertEquals(1, level().state);
        startLevel("3");
        player().damage(500, false);
        assertTrue(level().levelOver);
        assertEquals(3, level().lives);
        assertEquals(17, player().getState());
    }

    @Test
    public void spawnsAreReadAndPlaced() {
        // loadSpawns returns one array per index up to 16, with null where nothing spawns; the
        // asserts pin column 4 on the first spawn, row 8 at index 12 and delay 300 at index 10.
        SpawnLoader[][] spawns = SpawnLoader.loadSpawns("/level1.spw", 16);
        assertEquals(1, spawns[0].length);
        assertEquals(4, spawns[0][0].column);
        assertEquals(8, spawns[12][0].row);
        assertEquals(300, spawns[10][0].delay);
        assertEquals(null, spawns[2]);
        // Twenty rounds require the bounds to hold on every call of createSpawns, not just once:
        // with 6, spawns start at y 0 in the left half with column -1; with 4, they start below
        // the screen.
        for (int i = 0; i < 20; i++) {
            for (SpawnLoader spawn : SpawnLoader.createSpawns(0, 6, 4)) {
                assertEquals(0, spawn.y);
                assertTrue(spawn.x < GameUtils.screenWidth / 2);
                assertEquals(-1, spawn.column);
            }
            for (SpawnLoader spawn : SpawnLoader.createSpawns(0, 4, 4)) {
                assertTrue(spawn.y > GameUtils.screenHeight);
            }
        }
    }

    @Test
    public void shotsWaitForTheirShooterThenSpanWhatTheyCrossed() {
        Animation aiming = new Animation(new int[]{0, 1}, 100);
        aiming.reset();
        Walker shot = new Walker(100, 50, 1, 0, aiming, 2);
        // While the aiming animation is still on frame 0, the shot stays at x 100; after 100 ms on
        // the animation, its left edge drops below 100 while its right edge stays at 100, so it
        // spans what it crossed. reset(0) collapses that span, and release after reset(1) sets
        // state 2.
        shot.move(100);
        assertEquals(100, shot.getLeftX());
        aiming.update(100);
        shot.move(100);
        assertTrue(shot.getLeftX() < 100);
        assertEquals(100, shot.getRightX());
        shot.reset(0);
        assertEquals(shot.getLeftX(), shot.getRightX());
        shot.reset(1);
        shot.release();
        assertEquals(2, shot.state);
    }
}
