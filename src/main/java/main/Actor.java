/*
 * Models one moving game actor. Its numeric kind indexes shared per-kind tables for speed, power,
 * recoil and height, and its integer state drives movement, firing and a timed sequence of up to
 * three attempts. Key presses and releases adjust input and state, and each tick update decays
 * timers, turns input into clamped velocity and predicts nextX/nextY before advancing the attempt
 * or recovery logic. applyInput then takes collision flags and either commits nextX/nextY or snaps
 * back to the home coordinates given through setHomeX/setHomeY. Positions are fixed point with 9
 * fractional bits, so one cell is 512 units.
 */
package main;

import common.Animation;
import common.GameUtils;
import common.LayoutConstants;

import javax.microedition.lcdui.Canvas;

public final class Actor {
	/**
	 * Value that getState reports while state is 22; updatePunch loads it from the current
	 * attemptTable row, and resetAttempts puts it back to 22.
	 */
	private int attemptState = 22;

	/**
	 * The static per-kind tables are never filled in this class; init reads maxSpeedX for kinds 1,
	 * 4, 5 and 8, so they must be assigned before such an actor is built.
	 */
	public static int[] xSpeeds;

	public static int[] ySpeeds;

	public static int[] maxSpeedX;

	public static int[] maxSpeedY;

	public static int[] heights;

	/**
	 * Starting power per kind, also the cap that powerUp(4) refills to; with 16 entries, kind must
	 * lie in 0..15.
	 */
	public static final int[] initialPower = {
			200, 200, 30,
			30, 200, 200,
			5, 1, 200,
			30, 15, 30,
			30, 30, 30,
			10 // 15
	};

	/**
	 * Power that applyInput takes away when it sees flag 10 or 11 while held.
	 */
	public static final int[] recoil = {
			40, 40, 30,
			30, 40, 80,
			10, 0, 25,
			1, 0, 1,
			30, 30, 30, 0
	};

	/**
	 * Per-kind multiplier for hits in updatePunch: damage is bounceForce[kind] * (attempts + 1),
	 * so a kind 2 actor hit on the third attempt loses 5 * 3 = 15.
	 */
	private final static int[] bounceForce = new int[] {
			0, 4, 5,
			5, 4, 4,
			4, 0, 4,
			0, 0, 4,
			5, 5, 5, 0
	};
	/**
	 * Shot height above posY in cells; fire shifts it left by 9, so 20 becomes 10240 units.
	 */
	private final static int[] offsetY = new int[]{
			20, 20, 36,
			20, 20, 10,
			0, 0, 20,
			0, 0, 0,
			10, 6, 3, 0
	};
	/**
	 * Each table has one row, so the pick randomBelow(10) / 10 selects row 0 whenever
	 * randomBelow(10) returns a value below 10; entry n is added to 22 for attempt n+1.
	 */
	private final int randomOffsetsA[][] = new int[][]{{5, 6, 4}};
	private final int randomOffsetsB[][] = new int[][]{{3, 2, 1}};
	private int previousState;
	private int state;
	/**
	 * posX/posY are the committed position; nextX/nextY are the proposal built by interpolate and
	 * adopted only by applyInput(0).
	 */
	public int posX;
	public int posY;
	public int velocityX;
	public int velocityY;
	public int inputX;
	public int inputY;
	private int targetDistX;
	private int targetDistY;
	/**
	 * 0 when still, 1 for negative and 2 for positive velocityX; facing uses the same 1 and 2 for
	 * left and right.
	 */
	private int direction;
	private int facing;
	private int kind;
	public int starTimer;
	public int flashTimer;
	public int power;
	public int layer;
	public boolean isBig;
	private boolean active;
	private Level world;
	/**
	 * Last flags from applyInput: bits 2 and 4 snap X to homeX, bits 8 and 16 snap Y to homeY, and
	 * bit 16 also settles the state and jumpCount.
	 */
	private int inputFlags;
	public int nextX;
	public int nextY;
	private int homeX;
	private int homeY;
	private boolean solid;
	public int unusedU;
	public int unusedV;
	public int unusedW;
	public int unusedX;
	/**
	 * Set when a press arrives during state 13 in the current direction; update then zeroes
	 * horizontal motion unless left or right is still held.
	 */
	private boolean hitPending;
	/**
	 * Compared in handleRelease so that a tap shorter than 250 ms stops the actor at once.
	 */
	private long lastPressTime;
	public boolean pressedLeft;
	public boolean pressedRight;
	private boolean steered;
	public Animation[] animations;
	public int animationIndex;
	public int startFrame;
	public Animation attachedAnimation;
	public int jumpCount;
	private int targetX;
	public long stateStartTime;
	public long stateElapsed;
	/**
	 * Blocks new attempts and firing for kind 0; updatePunch clears it 1000 ms after
	 * stateStartTime.
	 */
	private boolean recovering;
	private int[] chosenOffsets;
	public int attempts;
	public int attemptIndex;
	private int targetIndex;
	/**
	 * Three rows of {value, status}. Status goes 0 to 1 in updatePunch, then 2 (no target) or 4
	 * (target found), 4 back to 2 once the focused actor takes the hit, 2 to 3 in updateState, and
	 * 3 moves on to the next row.
	 */
	public int[][] attemptTable;
	public int lastInput;


	public boolean hurt;
	public boolean grabbed;

	public Actor(int x, int y, int kind, Level world, int layer) {
		stateStartTime = 0;
		stateElapsed = 0;
		recovering = false;
		attempts = 0;
		attemptIndex = 0;
		targetIndex = -1;
		attemptTable = new int[][] {
				new int[]{
						0, 0
				},
				new int[]{
						0, 0
				},
				new int[]{
						0, 0
				}
		};

		hurt = false;

		this.world = world;
		// For kinds 9 and 11, init also calls handleKey, so every field it reads must already be
		// set here.
		init(x, y, kind, layer);
	}

	private final void init(int x, int y, int kind, int layer) {
		this.layer = layer;
		posX = x;
		nextX = posX;
		posY = y;
		nextY = posY;
		velocityX = 0;
		velocityY = 0;
		this.kind = kind;
		state = 4;
		previousState = 4;
		inputFlags = 0;
		// Power is only filled when it is zero, so reset keeps the power left from an earlier use.
		if (power == 0) {
			power = initialPower[this.kind];
		}

		// Kinds 0, 1, 4, 5 and 8 start awake and solid, facing right; the rest start asleep, and
		// all but 9 and 11 go into state 8.
		if (kind != 0 && kind != 5 && kind != 1 && kind != 8 && kind != 4) {
			setAwake(false);
			if (this.kind != 9 && this.kind != 11) {
				facing = 1;
			} else {
				solid = true;
				facing = 2;
				handleKey(2, 0);
			}
		} else {
			facing = 2;
			solid = true;
			if (kind != 0) {
				// flashTimer only counts down while in state 14 (see decayFlash), so these kinds
				// keep the full 8000 until then.
				flashTimer = 8000;
				addVelocity(maxSpeedX[kind], 0);
			} else {
				active = true;
			}
		}

		if(kind == 7){
			startFrame = GameUtils.randomBelow(3);
		} else if (kind == 15) {
			// Waking restores previousState, so kind 15 wakes into state 20, which clears solid;
			// setAwake then leaves solid false for this kind.
			previousState = 20;
		} else if (kind == 6) {
			startFrame = GameUtils.randomBelow(2);
		}
	}

	public final void reset(int x, int y, int kind, int layer) {
		init(x, y, kind, layer);
	}

	/**
	 * Waking returns to the state saved before sleeping; sleeping puts most kinds in state 8,
	 * where update and animate do nothing.
	 */
	public final void setAwake(boolean awake) {
		if(awake){
			setState(previousState);
			if (kind != 6 && kind != 7 && kind != 9 && kind != 11 && kind != 10) {
				steered = true;
			}
			if (kind != 6 && kind != 7 && kind != 10 && kind != 14 && kind != 15 && kind != 13 && kind != 3) {
				active = true;
			}
			if (kind != 15) {
				solid = true;
			}
		} else {
			if (kind != 9 && kind != 11) {
				setState(8);
				solid = false;
			}
			steered = false;
			active = false;
		}
	}

	public final boolean isSteered() {
		return steered;
	}

	public final void powerUp(int n) {
		// Case 4 adds 500 and then caps, so it refills power to initialPower. Case 6 tops
		// flashTimer up to 8000. Cases 3, 5 and 20 add 9999 to starTimer with no cap.
		switch(n){
			case 4:
				power += 500;
				if (power > initialPower[kind]) {
					power = initialPower[kind];
				}
				break;
			case 8:
			case 9:
			case 10:
				// For kind 0, cases 8 to 10 count one jump and enter state 1 at once.
				if(kind == 0){
					jumpCount++;
					setState(1);
					return;
				}
				break;
			case 6:
				flashTimer += 8000;
				if(flashTimer > 8000){
					flashTimer = 8000;
				}
				break;
			case 3:
			case 5:
			case 20:
				starTimer += 9999;
				break;
		}
	}

	/**
	 * The cap takes the sign of each delta, and the velocity is clamped to it: with maxSpeedX 100,
	 * velocityX 90 and dx 30, the sum 120 becomes 100.
	 */
	public final void addVelocity(int dx, int dy) {
		velocityX += dx;
		velocityY += dy;
		int maxX = maxSpeedX[kind];
		int maxY = maxSpeedY[kind];
		if (dx < 0) {
			maxX *= -1;
		}
		if (dy < 0) {
			maxY *= -1;
		}
		// State 14 forces velocity to the capped values, with the X cap raised by half: maxSpeedX
		// 100 and dx > 0 give velocityX 150. State 16 allows three times the normal X cap.
		if (state == 14) {
			if (kind != 8) {
				maxX += maxSpeedX[kind] >> 1;
				velocityX = maxX;
				velocityY = maxY;
			}
		} else if (state == 16) {
			maxX = maxSpeedX[kind] * 3;
		}

		if (kind != 8 || state != 14) {
			if (abs(velocityX) > abs(maxX)) {
				velocityX = maxX;
			}
			if (abs(velocityY) > abs(maxY)) {
				velocityY = maxY;
			}
		}

			// These kinds lose vertical velocity whenever no vertical input is held.
			if((kind == 4 || kind == 1 || kind == 5 || kind == 8) && inputY == 0){
					velocityY = 0;
			}

			if(velocityX > 0){
					direction = 2;
			}else if(velocityX < 0){
					direction = 1;
			}else{
					direction = 0;
			}

			if(kind == 6 || kind == 7){
					if(velocityX < 0){
							facing = 1;
					}else{
							facing = 2;
					}
			}
	}

	public final void addInput(int dx, int dy) {
		inputX += dx;
		inputY += dy;
	}

	public final void animate(int ms) {
		// States 7 and 8 freeze both the main and the attached animation.
		if (state != 7 && state != 8) {
			if ((animations != null)
					&& (animationIndex < animations.length)) {
				animations[animationIndex].update(ms);
			}

			if (attachedAnimation != null) {
				attachedAnimation.update(ms);
			}
		}
	}

	public final void setInputFlags(int flags) {
		applyInput(flags, true);
	}

	/**
	 * Flags 0 commit the predicted position. Flags 10 or 11 with held set are contact handling.
	 * Any other value snaps the flagged axes back to the home coordinates.
	 */
	public final void applyInput(int flags, boolean held) {
		inputFlags = flags;
		if(flags == 0){
			posX = nextX;
			posY = nextY;
		}else if((flags != 11 && flags != 10) || !held){
			if((flags & 8) != 0 || (flags & 16) != 0){
				posY = homeY;
				nextY = posY;
				if((flags & 16) != 0){
					if(velocityY >= 0){
						if(velocityX == 0 && inputX == 0){
							// On landing, an actor without horizontal motion goes idle (4) and a
							// moving one goes to 0, unless it is in one of the listed action
							// states; jumpCount resets so double jumps start over.
							if(state != 4 && state != 9 && state != 2 && state != 18 && state != 11 && state != 12 && state != 13 && state != 22 && state != 29 && (state != 17 || kind == 0)){
								setState(4);
							}
						}else if(state != 0 && state != 9 && state != 2 && state != 12 && state != 13 && state != 22 && state != 29 && (state != 17 || kind == 0)){
							hitPending = false;
							setState(0);
						}

						jumpCount = 0;
					}

					// Kind 0 leaves state 17 as soon as it lands.
					if(state == 17 && kind == 0){
						setState(previousState);
					}
				}
			}
			if((flags & 4) != 0 || (flags & 2) != 0){
				posX = homeX;
				nextX = posX;
			}
		}else{
			// Kinds 9 and 11 keep flags 10 and 11 in inputFlags; all others clear them.
			if(kind != 9 && kind != 11 ){
				inputFlags = 0;
			}

			if(kind == 10){
				solid = false;
				SoundManager.setPending(6, false);
			}else if(kind == 7){
				solid = false;
				setState(6);
			}else if(flags != 10 || kind != 11 && kind != 9){
				damage(recoil[kind], false);
			}
		}
		updateTargetDistance();
	}

	/**
	 * X distance is signed in cells (positive when the player sprite lies to the right); Y
	 * distance is absolute. Skipped in states 7 and 8, so the old values remain.
	 */
	private final void updateTargetDistance() {
		Actor target = world.sprites[Level.playerIndex];
		if (state != 8 && state != 7) {
			targetDistX = target.getCellX() - getCellX();
			targetDistY = GameUtils.abs(target.getCellY() - getCellY());
		}
	}

	public final int getTargetDistX() {
		return targetDistX;
	}

	public final int getTargetDistY() {
		return targetDistY;
	}

	public final int getInputFlags() {
		return inputFlags;
	}

	public final int getHeight() {
		return heights[kind];
	}

	/**
	 * Stops a state 16 move once posX passes targetX in the direction of travel, snaps to targetX
	 * and restores the earlier state; inputX is reset from the xSpeeds entry at Level.playerIndex.
	 */
	public final void checkReachedTarget(){
		if(direction == 2){
			if(posX >= targetX){
				inputX = xSpeeds[Level.playerIndex];
				posX = targetX;
				setState(previousState);
			}
		}else if(posX <= targetX){
			inputX = xSpeeds[Level.playerIndex];
			posX = targetX;
			setState(previousState);
		}
	}

	/**
	 * setState(16) runs first so that addVelocity applies the tripled state 16 cap, letting the
	 * push reach 3 * maxSpeedX; all motion is zeroed before the push.
	 */
	public final void startMove(int destX, int unusedArg) {
		setState(16);
		targetX = destX;
		inputY = 0;
		inputX = inputY;
		velocityY = inputX;
		velocityX = velocityY;
		if(destX > posX){
			addVelocity(maxSpeedX[kind] * 3, 0);
		}else{
			addVelocity(-(maxSpeedX[kind] * 3), 0);
		}
	}

	/**
	 * Only the first element of the array is kept.
	 */
	public final void setAttached(Animation[] overlay){
		attachedAnimation = overlay[0];
	}

	/**
	 * Moves out of transient states: 2 fires, 6 to 7, 9 to 1, 12 to 13, 13 to 4 with grabbed set,
	 * 18 and 17 back to previousState, 19 to 20.
	 */
	public final void updateState(){
		if(state == 2){
			fire();
		}else if(state == 6){
			setState(7);
		}else if(state == 9){
			setState(1);
		}else if(state == 12){
			setState(13);
		}else if(state == 13){
			grabbed = true;
			setState(4);
			if(!hitPending){
				inputX = 0;
			}
		}else if(state == 18){
			setState(previousState);
		}else if(state == 19){
			setState(20);
		}else if(state == 22){
			// A missed attempt (status 2) becomes finished (3), and its time is stamped so
			// stateElapsed counts from here.
			if(attemptTable[attemptIndex][1] == 2){
				attemptTable[attemptIndex][1] = 3;
				stateStartTime = System.currentTimeMillis();
			}
		}else if(state == 17){
			setState(previousState);
		}
	}

	/**
	 * During the attempt sequence, callers see attemptState (22 plus the chosen offset, for
	 * example 27) instead of 22.
	 */
	public final int getState() {
		if (state == 22) {
			return attemptState;
		}

		return state;
	}

	public final int getFacing(){
		return facing;
	}

	public final void setFacing(int facing) {
		this.facing = facing;
	}

	public final int getDirection(){
		return direction;
	}

	/**
	 * Drops the 9 fractional bits: 5120 gives cell 10.
	 */
	public final int getCellX(){
		return posX >> 9;
	}

	public final int getCellY(){
		return posY >> 9;
	}

	public final int getKind(){
		return kind;
	}

	/**
	 * Needs at least eight animations; restarts the eighth and pushes the actor in its facing
	 * direction through state 13.
	 */
	public final void launch(){
		animations[7].reset();
		setState(13);
		if(facing == 2){
			addVelocity(maxSpeedX[kind], 0);
			addInput(xSpeeds[kind], 0);
		}else{
			addVelocity(-maxSpeedX[kind], 0);
			addInput(-xSpeeds[kind], 0);
		}
	}

	/**
	 * Sets the state directly, so previousState and the side effects of setState are left alone.
	 */
	public final void resetToIdle() {
		state = 4;
	}

	/**
	 * Kinds 13 and 3 always pass the gate. Others are blocked in states 16, 13 and 12, in 2 and 18
	 * except on levels 5 and 8, and in 22 for every key except 16. A blocked press only records
	 * pressedLeft/pressedRight and hitPending.
	 */
	public final void handleKey(int dir, int key) {
		this.lastPressTime = System.currentTimeMillis();
		if (kind == 13 || kind == 3 || (state != 16 && state != 13 && state != 12 && (state != 2 && state != 18 || GameUtils.currentLevel == 5 || GameUtils.currentLevel == 8) && (state != 22 || dir == 16))) {
			switch (dir) {
				case 1: {
					if ((state != 29) && (state != 22)) {
						facing = 1;
						if ((kind == 3) || (kind == 13)) {
							return;
						}

						addInput(-xSpeeds[kind], 0);
						if (state != 1 && state != 9 && (state != 17 || kind == 0) && state != 29 && state != 22) {
							setState(0);
						}
							break;
					}
					return;
				}
				case 2: {
					if ((state != 29) && (state != 22)) {
						facing = 2;
						if ((kind == 3) || (kind == 13)) {
							return;
						}

						addInput(xSpeeds[kind], 0);
						if (state != 1 && state != 9 && (state != 17 || kind == 0)) {
							setState(0);
						}
							return;
					}
					return;
				}
				case 4:
					// Kind 0 jumps through state 9; while airborne, a jumpCount of 2 refuses more,
					// so a ground jump followed by one air jump is the limit.
					if (kind == 0) {
						if (grabbed) {
							return;
						}
						if ((state == 1 || state == 9 || state == 12 || state == 13) && jumpCount >= 2) {
							return;
						}
						setState(9);
						nextY = posY;
						jumpCount++;
					} else {
						addInput(0, -ySpeeds[kind]);
					}
					return;
				case 8:
					if ((state != 9) && (state != 1) && (state != 10)) {
						if (kind != 0) {
							addInput(0, ySpeeds[kind]);
							return;
						} else {
							// For kind 0, pressing down while falling straight gives state 11;
							// otherwise it gives 12, unless the actor is already in 13.
							if ((velocityX == 0) && (velocityY > 0)) {
								setState(11);
							} else if (state != 13) {
								setState(12);
							}
						}
							return;
					}
					return;
				case 16:
					if (kind == 5 || kind == 8) {
						return;
					}
					// Without a star, kind 0 starts or extends the attempt sequence (state 22) up
					// to three times; with a star it fires through state 2. Neither happens while
					// recovering.
					if (kind == 0) {
						if (starTimer <= 0) {
							if (!recovering && attempts < 3) {
								setState(22);
							}
						} else if (!recovering) {
							setState(2);
							SoundManager.setPending(7, false);
						}
					} else if (kind == 1 || kind == 4) {
						if (starTimer > 0) {
							setState(2);
						}
					} else if (kind == 14) {
						fire();
					} else if (kind == 15) {
						setState(19);
					} else if (state != 17) {
						setState(2);
					}
					return;
				default:
					// Other keys act only outside levels 3, 4, 6 and 7: keys 1 and 3 jump
					// diagonally, keys 7 and 9 enter state 12 facing left or right, and key 7 is
					// ignored on levels 5 and 8.
					if ((GameUtils.currentLevel != 3) && (GameUtils.currentLevel != 4) && (GameUtils.currentLevel != 6)) {
						if (GameUtils.currentLevel == 7) {
							return;
						}
						// key codes of '1', '3', '7' and '9'
						switch (key) {
							case Canvas.KEY_NUM1:
							case Canvas.KEY_NUM3:
								// Allowed when not airborne, or when fewer than two jumps have
								// been used.
								if (((state != 1) && (state != 9) && (state != 10)) || (jumpCount < 2)) {
									setState(9);
									nextY = posY;
									jumpCount++;
									if (key == Canvas.KEY_NUM3) {
										addVelocity(maxSpeedX[getKind()], 0);
										facing = 2;
										return;
									} else {
										addVelocity(-maxSpeedX[getKind()], 0);
										facing = 1;
										return;
									}
								}
								break;
							case Canvas.KEY_NUM7:
								if (GameUtils.currentLevel != 5) {
									if (GameUtils.currentLevel == 8) {
										return;
									}
									if (state != 13) {
										facing = 1;
										setState(12);
									}
								}
								break;
							case Canvas.KEY_NUM9:
								if (state != 13) {
									facing = 2;
									setState(12);
								}
								break;
						}
					}
					break;
			}
		} else {
			if (dir == 1) {
				pressedLeft = true;
			} else if (dir == 2) {
				pressedRight = true;
			}
			if ((state == 13) && (dir == direction)) {
				hitPending = true;
			}
		}
	}

	/**
	 * Empties all three attempt rows and puts back the starting values that the constructor sets,
	 * then marks the actor active.
	 */
	private final void resetAttempts() {
		attempts = 0;
		attemptIndex = 0;
		stateElapsed = 0;
		stateStartTime = 0;
		attemptState = 22;
		targetIndex = -1;
		for(int i = 2; i >= 0; i--){
			attemptTable[i][0] = 0;
			attemptTable[i][1] = 0;
		}
		setActive(true);
	}

	/**
	 * Ignored during a state 16 move.
	 */
	public final void handleRelease(int dir) {
		if (state == 16) {
			return;
		}

		switch (dir) {
			case 1:
			case 2: {
				if (state != 29 && state != 22) {
					pressedLeft = false;
					pressedRight = false;
					if (state != 13 && state != 12) {
						inputX = 0;
						if (kind == 0) {
							// A tap shorter than 250 ms stops kind 0 dead; a longer hold only
							// drops inputX, so the current velocity remains.
							if ((System.currentTimeMillis() - lastPressTime) < 250) {
								velocityX = 0;
								direction = 0;
								setState(4);
							}
						}
					} else if (hitPending && (dir == direction)) {
						hitPending = false;
					}
				}
				break;
			}
			case 4:
				if ((kind == 0) || (kind == 3)) {
					return;
				} else {
					// Releasing up removes one step of upward input: with ySpeeds 4 and inputY -8
					// it becomes -4, while inputY above -4, or level 3 or later, zeroes it.
					if ((inputY > -ySpeeds[kind]) || (GameUtils.currentLevel >= 3)) {
						inputY = 0;
						return;
					} else {
						addInput(0, ySpeeds[kind]);
						return;
					}
				}
			case 8:
				if ((kind == 0) || (kind == 3)) {
					if (state == 11) {
						setState(previousState);
					}
				} else {
					// The same for down: inputY 8 with ySpeeds 4 becomes 4.
					if ((inputY <= ySpeeds[kind]) || (GameUtils.currentLevel >= 3)) {
						inputY = 0;
						return;
					} else {
						addInput(0, -ySpeeds[kind]);
						return;
					}
				}
			default:
				break;
		}
	}

	public final void update(int n) {
		// Order matters: timers decay, input becomes velocity, interpolate predicts nextX/nextY
		// from that velocity, then the attempt logic runs; the position only changes when
		// applyInput commits it.
		if (state == 7 || state == 8) {
			return;
		}

		if (state == 16) {
			checkReachedTarget();
		}

		decayStar(n);
		decayFlash(n);
		if (state != 22 && (state != 17 || kind == 0)) {
			if (hitPending && state != 13 && state != 12 && (GameUtils.currentLevel != 5) && (GameUtils.currentLevel != 8)) {
				if (!pressedLeft && !pressedRight) {
					inputX = 0;
					velocityX = 0;
				}
				hitPending = false;
			}
			moveByInput(n);
			interpolate(n);
		}
		if (state != 8) {
			updatePunch();
		}
	}

	public final boolean isSolid() {
		return solid;
	}

	public final void setHomeX(int x) {
		homeX = x;
	}

	public final void setHomeY(int y) {
		homeY = y;
	}

	public final void setActive(boolean value) {
		active = value;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Lead and trail give the bounds of the span swept this tick: getLeadX is the smaller X,
	 * getTrailX the larger, getLeadY the larger Y and getTrailY the smaller.
	 */
	public final int getLeadX() {
		if (velocityX >= 0) {
			return posX;
		} else {
			return nextX;
		}
	}

	public final int getLeadY() {
		if (velocityY > 0) {
			return nextY;
		} else {
			return posY;
		}
	}

	public final int getTrailX() {
		if (velocityX > 0) {
			return nextX;
		} else {
			return posX;
		}
	}

	public final int getTrailY() {
		if (velocityY > 0) {
			return posY;
		} else {
			return nextY;
		}
	}

	public final int getPreviousState() {
		return previousState;
	}

	public final int getAttemptStatus() {
		return attemptTable[attemptIndex][1];
	}

	public final void setAttemptStatus(int val) {
		attemptTable[attemptIndex][1] = val;
	}

	/**
	 * Clamps only at zero; no upper bound is applied here.
	 */
	private final void setNextPos(int newX, int newY) {
		if (newX < 0) {
			newX = 0;
		}
		if (newY < 0) {
			newY = 0;
		}
		this.nextX = newX;
		this.nextY = newY;
	}

	/**
	 * Velocity is scaled down by 128 before use: velocityX 256 with n 16 moves 2 * 16 = 32 units.
	 * The arithmetic shift rounds down, so -1 still gives a step of -1.
	 */
	private final void interpolate(int n) {
		int stepX = velocityX >> 7;
		int stepY = velocityY >> 7;
		setNextPos(posX + n * stepX, posY + n * stepY);
	}

	/**
	 * Releases all four directions; kind 0 then also stops and goes idle.
	 */
	public final void resetFlags() {
		handleRelease(2);
		handleRelease(1);
		handleRelease(4);
		handleRelease(8);
		pressedRight = false;
		pressedLeft = false;
		if (kind == 0) {
			velocityX = 0;
			velocityY = 0;
			direction = 0;
			setState(4);
		}
	}

	private final int abs(int i) {
		if (i < 0) {
			i *= -1;
		}
		return i;
	}

	/**
	 * A shot starts one unit past the swept span on the facing side, raised by offsetY cells; for
	 * kinds 0 and 2 the layout cell width moves it 10 cells down or up.
	 */
	private final void fire() {
		int x;
		if (facing == 2) {
			x = getTrailX() + 1;

		} else {
			x = getLeadX() - 1;
		}
		int y = 0;
		if (LayoutConstants.cellWidth == 11) {
			if (kind == 0 || kind == 2) {
				y = 5120;
			}
		} else if (LayoutConstants.cellWidth == 21 && (kind == 0 || kind == 2)) {
			y = -5120;
		}

		world.spawnShot(x, (posY - (offsetY[kind] << 9)) + y, facing, velocityX, layer, kind);
		// Kind 0 then passes through state 18, which updateState leaves again; other kinds return
		// at once unless in state 17.
		if (kind == 0) {
			setState(18);
		} else if (state != 17 || kind == 0) {
			setState(previousState);
		}
	}

	private final void moveByInput(int t) {
		addVelocity(t * inputX, t * inputY);
	}

	/**
	 * starTimer may go below zero; callers only test it against zero.
	 */
	private final void decayStar(int t) {
		if (starTimer > 0) {
			starTimer -= t;
		}
	}

	/**
	 * Counts down only in state 14; when it runs out the earlier state returns and kind 8 loses
	 * half its speed.
	 */
	private final void decayFlash(int t) {
		if (state != 14) {
			return;
		}
		if (flashTimer > 0) {
			flashTimer -= t;
		}
		if (flashTimer <= 0) {
			flashTimer = 0;
			setState(previousState);
			if (getKind() == 8) {
				velocityX /= 2;
				velocityY /= 2;
			}
		}
	}

	public final void damage(int n, boolean force) {
		power -= n;
		if (kind == 0) {
			SoundManager.setPending(5, false);
		}
		// Kinds 0, 1, 4, 5 and 8 go to state 17 and set lives to 3, also ending the level when big
		// or not kind 0. Other kinds die through state 6 or 7, or for kind 11 through
		// onPlayerLost. When power stays above zero, force only hurts.
		if (power <= 0) {
			if (kind != 0 && kind != 5 && kind != 8 && kind != 4 && kind != 1) {
				if (kind == 9) {
					setState(6);
				} else if (kind == 11) {
					world.onPlayerLost();
				} else if (kind == 7) {
					setState(7);
				} else {
					setState(6);
				}
			} else {
				if (isBig || (kind != 0)) {
					world.levelOver = true;
				}
				setState(17);
				world.lives = 3;
			}
		} else if (force) {
			setState(17);
		}
	}

	public final void setState(int newState) {
		// Leaving the transient states 12, 9, 2, 18, 22 and 17 keeps the older previousState, so
		// returns skip them: 4 to 9 to 1 leaves previousState at 4.
		if ((state != 12) && (state != 9) && (state != 2) && (state != 18) && (state != 22) && (state != 17)) {
			previousState = state;
		}
		state = newState;

		// After a state 16 move, the first state change snaps to targetX and restores active and
		// solid.
		if (previousState == 16) {
			posX = targetX;
			active = true;
			solid = true;
		}

		if (state == 7) {
			active = false;
			if (kind == 9) {
				world.onPlayerLost();
				return;
			}
		} else {
			if (state == 6) {
				SoundManager.setPending(6, false);
				solid = false;
				steered = false;
			} else if (state == 9) {
				velocityY = 0;
				addVelocity(0, -ySpeeds[kind]);
				return;
			} else if (state == 12) {
				if (facing == 2) {
					addVelocity(maxSpeedX[kind], 0);
					addInput(xSpeeds[kind], 0);
				} else {
					addVelocity(-maxSpeedX[kind], 0);
					addInput(-xSpeeds[kind], 0);
				}
			} else if (state == 16) {
				active = false;
				solid = false;
			} else if (state == 22) {
				// Each entry counts one attempt. The first picks an offset row from inputFlags and
				// keeps the flags in lastInput. A fresh row gets 22 plus its offset: the second
				// attempt with row B gives 24.
				attempts++;

				if (attempts == 1) {
					if (inputFlags == 16) {
						final int pick = GameUtils.randomBelow(randomOffsetsA.length * 10) / 10;
						chosenOffsets = randomOffsetsA[pick];
					} else {
						final int pick = GameUtils.randomBelow(randomOffsetsB.length * 10) / 10;
						chosenOffsets = randomOffsetsB[pick];
					}
					lastInput = inputFlags;
				}
				switch (attemptTable[attempts-1][1]) {
					default:
						break;
					case 0:
						attemptTable[attempts - 1][0] = 22 + chosenOffsets[attempts - 1];
				}
				return;
			}else if(state == 29){
				stateStartTime = System.currentTimeMillis();
				world.respawnPlayer();

				if(lastInput != 16 && kind == 0){
					setState(1);
				}else{
					setState(previousState);
				}

				return;
			}else if(state == 20){
				solid = false;
				return;
			}else if(state == 19){
				solid = true;
				return;
			}else{
				if (state == 2){
					if(kind == 1 || kind == 4) {
						fire();
						SoundManager.setPending(7, false);
					}
					return;
				}else if (state == 17){
					hurt = true;
					return;
				}
			}
			return;
		}
	}

	private final void updatePunch() {
		stateElapsed = System.currentTimeMillis() - stateStartTime;
		// In state 22 this drives the status of the current attempt row; otherwise it times
		// recovery and applies hits to the focused actor.
		if (state == 22) {
			switch (attemptTable[attemptIndex][1]) {
				default:
					break;
				case 0:
					attemptTable[attemptIndex][1] = 1;
					break;
				case 1:
					if(inputFlags == 16) {
						final int pick = GameUtils.randomBelow(randomOffsetsA.length * 10) / 10;
						chosenOffsets = randomOffsetsA[pick];
					} else {
						final int pick = GameUtils.randomBelow(randomOffsetsB.length * 10) / 10;
						chosenOffsets = randomOffsetsB[pick];
					}

					// A value below 22 means setState did not fill the row, so it is filled here.
					if (attemptTable[attemptIndex][0] < 22 && chosenOffsets != null) {
						attemptTable[attemptIndex][0] = 22 + chosenOffsets[attemptIndex];
					}

					attemptState = attemptTable[attemptIndex][0];

					// With no target the attempt is marked missed (2); otherwise the target
					// becomes world.focusActor and the attempt is marked hit (4).
					targetIndex = world.findFocusTarget();
					if (targetIndex == -1) {
						attemptTable[attemptIndex][1] = 2;
						SoundManager.setPending(4, false);
					} else {
						world.focusActor = world.sprites[targetIndex];
						attemptTable[attemptIndex][1] = 4;
						SoundManager.setPending(5, false);
					}
					break;
				case 3:
					// Finished rows step on to the next queued attempt; after the last one the
					// sequence ends, with a third attempt leading into recovery through state 29.
					if(attemptIndex < attempts - 1) {
						attemptIndex++;
						break;
					}

					setActive(true);
					if (attemptIndex == 2) {
						resetAttempts();
						recovering = true;
						setState(29);
					} else {
						resetAttempts();
						world.respawnPlayer();
						if (inputFlags != 16) {
							setState(1);
						} else {
							setState(previousState);
							break;
						}
					}
					break;
			}
			return;
		}

		Actor other;
		if (recovering) {
			// Recovery lasts 1000 ms from the stamp that state 29 set in stateStartTime.
			if (stateElapsed > 1000) {
				recovering = false;
				stateStartTime = 0;
				world.focusActor = null;
				return;
			}
		} else {
			// The focused actor reads the player sprite's attempt status; status 4 applies one
			// hit, and switching it to 2 stops it from repeating. A kind 12 actor hit on the
			// second attempt loses 5 * 3 = 15.
			if (world.focusActor != null && world.focusActor == this) {
				other = world.sprites[Level.playerIndex];
				switch (other.getAttemptStatus()) {
					default:
						return;
					case 4:
						setState(17);
						damage(bounceForce[kind] * (other.attempts + 1), false);
						other.setAttemptStatus(2);
						return;
				}
			} else {
				// Other hurt actors of kinds not listed here enter recovery.
				if (state != 17 || (kind == 2 || kind == 13 || kind == 12 || kind == 3 || kind == 14 || kind == 1)) {
					return;
				}
				recovering = true;
				setState(29);
			}
		}
	}
}
