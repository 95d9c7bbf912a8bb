/*
 * Simulates and draws every actor of a tank game on a 120-pixel square board laid over
 * MapData.grid, a 20 by 20 map of 6-pixel cells. The low four bits of each cell hold its type, and
 * the high four bits hold marks that updateBounds clears under an actor. One Tank class serves
 * every kind: handle dispatches an event by kind (0 player, 1 to 4 enemies, 5 a static target, 6
 * bullet, 7 power-up), and each kind's update runs a state machine on mode before explode frees
 * the object. The shown code uses fixed GameScreen.actors slots: 0 for the player, 1 to 5 for
 * enemies, 6 for the static target, 7 to 13 for bullets and 14 for the power-up. Movement combines
 * tryMove grid checks, hasTankAhead actor checks and the alignment helpers, and the player's ice
 * slide is split between extra flags 4 and 8 and GameScreen.slideLimit and slideSteps. The static
 * arrays tmpBoxA, tmpBoxB, rows and cols are shared by all instances, so their contents last only
 * until the next call that fills them.
 */
package unnamed;

/**
 * 所有坦克、道具等“可移动单位”的通用表示：包含位置、包围盒、AI状态与绘制逻辑。
 */
public final class Tank implements ExtendedTable, LevelData, Sprite, ResourcePaths {
    /** -- 移动方向 -- */
    private static final int DIR_UP = 0;
    private static final int DIR_LEFT = 1;
    private static final int DIR_DOWN = 2;
    private static final int DIR_RIGHT = 3;

	/** -- 基本常量 -- */
	private static final int MODE_EXPLODING = 99;

	/** -- 成员 -- */
	private int hitPoints = 1;
	/**
	 * Pixels per step for move and moveAndCheckEdge; it also stretches the box fillBounds builds
	 * and is the alignToGrid limit after a blocked player step. It is zeroed when an actor starts
	 * exploding or is freed.
	 */
	private int speed = 0;
	/**
	 * Side length in pixels: event 0 sets 12 for static targets and power-ups and 2 for bullets.
	 * The right and bottom limits are computed as 120 - size.
	 */
	private int size = 12;
	private int posX = 0;
	private int posY = 0;
    /**
     * Position before the last step. Blocked moves restore it, tryMove reads it for the leading
     * edge when moving down or right, and snapToGridIfNear puts the travel axis back to it.
     */
    private int prevX = 0;
    private int prevY = 0;
	/**
	 * Bit set that other actors also read: bit 2 hides the actor in draw, bit 4 marks an enemy
	 * that drops a power-up when a player's bullet hits it and blinks the red overlay, and bit 16
	 * makes the player immune while attributes[1] counts down.
	 */
	private int flags = 0;
	/**
	 * Private bit set whose meaning depends on kind. For the player, 2 lets it pass type-3 cells
	 * in isFree, 4 arms a slide and 8 means sliding. For bullets, 2 marks a player's bullet and 1
	 * one that also clears type-1 cells. For an enemy, 1 asks for a quick shot. For a power-up, 1
	 * marks it collected.
	 */
	private int extraFlags = 0;

	/**
	 * -1 marks an unused object, and explode resets it to -1. The player gets 0, bullets 22 to 28
	 * and the power-up 29, so this is not the actors index.
	 */
	public int slotIndex = -1;
	/**
	 * 0 is the spawn phase for tanks but the live phase for bullets and power-ups, 1 is active
	 * play for tanks, and MODE_EXPLODING is the end phase; change it through setMode so timer and
	 * phase restart.
	 */
	public int mode = 0;
	/**
	 * Ticks in the current mode, zeroed by setMode. Spawn delays, firing cadence, blinking and
	 * explosion frames are all keyed off it.
	 */
	public int timer = 0;
	public int phase = 0;
	/**
	 * Selects the handler in handle; -1 marks a free object, which is what fireBullet and the
	 * collision scans test.
	 */
	public int kind = -1;
	public int direction = DIR_UP;

	/**
	 * Direction at the start of the player's tick; the player's grid snap runs only when direction
	 * has changed from it.
	 */
	private int lastDirection = -1;
	/**
	 * Box {left, top, right, bottom}, written only by updateBounds, so other actors see this one
	 * where it stood at its last refresh.
	 */
	private int[] bounds;

	/** -- 公开属性 -- */
	public int[] attributes;

	/** 临时碰撞盒 */
	private static int[] tmpBoxA = new int[4];
	/**
	 * Static scratch boxes shared by all actors. tmpBoxA holds the spawn point in fireBullet, this
	 * actor's stretched box in collideWith, and the open-direction table that
	 * computeOpenDirections fills and chooseDirection(…, true) reads, so those two calls must run
	 * with nothing in between that refills it.
	 */
	private static int[] tmpBoxB = new int[4];

    /**
     * Shooter of a bullet. Its live-bullet count, attributes[2], is lowered once through
     * releaseOwner, which then nulls this field.
     */
    private Tank owner;
    /**
     * Whether the player stepped this tick; a tick without a step turns an armed slide (extra flag
     * 4) into sliding (flag 8).
     */
    private boolean moved = false;
    /**
     * Cell indices around the last actor passed to updateBounds, which fills them and hands them
     * to clearCellFlags; cols[3] is only filled for an exploding power-up.
     */
    private static int[] rows = { -1, -1, -1 };
    private static int[] cols = { -1, -1, -1, -1 };

    /**
     * Creates a free object; kind stays -1 until spawn, so the scans over actors skip it.
     */
    public Tank() {
        bounds = new int[4];
        slotIndex = -1;
    }

    /**
     * Same as the five-argument spawn without the spawn-effect flag, followed by a bounds refresh
     * so the actor shows up in collision scans at once.
     */
    public final void spawn(int x, int y, int kind, int slotIndex) {
        spawn(x, y, kind, slotIndex, false);
        updateBounds();
    }

    /**
     * Resets flags, mode and timer so the object can be reused, places it, and sends event 0 so
     * the kind can set its size or hit points. Direction, speed and attributes are not touched, so
     * callers such as fireBullet set them afterwards.
     */
    public final void spawn(int x, int y, int kind, int slotIndex, boolean showSpawnEffect) {
        extraFlags = 0;
        flags = 0;

        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.slotIndex = slotIndex;

        mode = 0;
        timer = 0;

        // Flag 4 is set before event 0; on an enemy it means a player's bullet drops a power-up,
        // and draw blinks the red overlay.
        if (showSpawnEffect) {
			addFlag(4);
        }
        handle(0, 0);
    }

    private int getPosX() {
        return posX;
    }

    /**
     * Moves along x and keeps the old value in prevX; collideWith uses this on the other actor so
     * the other actor's prevX stays meaningful.
     */
    private void setPosX(int x) {
        prevX = posX;
        posX = x;
    }

    private int getPosY() {
        return posY;
    }

    private void setPosY(int y) {
        prevY = posY;
        posY = y;
    }

    /**
     * True if any bit of flag is set.
     */
    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void addFlag(int flag) {
        if ((flags & flag) == 0) {
            flags |= flag;
        }
    }

	private void removeFlag(int flag) {
		if ((flags & flag) != 0) {
			flags &= ~flag;
		}
	}

	private boolean hasExtraFlag(int flag) {
		return (extraFlags & flag) != 0;
	}

	private void addExtraFlag(int flag) {
		if ((extraFlags & flag) == 0) {
			extraFlags |= flag;
		}
	}

	private void removeExtraFlag(int flag) {
		if ((extraFlags & flag) != 0) {
			extraFlags &= ~flag;
		}
	}

    /**
     * Dispatches by kind. The events handled here are 0 for init after spawn, 1 for the per-tick
     * update and 2 for drawing (kinds 0, 5, 6 and 7 only). It returns 1 when the kind handles the
     * event and 0 otherwise. For enemies, event 5 returns 1 only while GameScreen.spawnTimer is
     * positive.
     */
    public final byte handle(int event, int params) {
		switch (kind) {
			case 0:
				return handlePlayer(event);
			case 1:
				return handleBasicEnemy(event);
			case 2:
				return handleRapidEnemy(event);
			case 3:
				return handleFastEnemy(event);
			case 4:
				return handleArmoredEnemy(event);
			case 5:
				return handleStatic(event);
			case 6:
				return handleBullet(event);
			case 7:
				return handlePowerUp(event);
			default:
				return 0;
		}
    }

	/**
	 * Event 0 also resets the global slide state, so every spawn or respawn of the player ends any
	 * slide.
	 */
	private byte handlePlayer(int event) {
		switch (event) {
			case 0:
				GameScreen.resetSlide();
				return 1;
			case 1:
				handlePlayerUpdate();
				return 1;
			case 2:
				handlePlayerRender();
				return 1;
			case 3:
				return 1;
			case 5:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Mode 0 lasts 15 ticks for the spawn effect; MODE_EXPLODING respawns after 6 explosion ticks.
	 */
	private void handlePlayerUpdate() {
		switch (mode) {
			case 0:
				if (timer > 15) {
					setMode(1);
				}
				break;
			case 1:
				// Recorded before input so the grid snap further down fires only on a turn.
				lastDirection = direction;
				moved = false;
				// Immunity countdown: attributes[1] is set to 200 by the power-up and to 100 on
				// respawn, and flag 16 is dropped when it reaches 0.
				if (hasFlag(16)) {
					attributes[1]--;
					if (attributes[1] == 0) {
						removeFlag(16);
					}
				}
				// attributes[4] counts down the time extra flag 2 stays set; once it is 0, the
				// flag is removed every tick.
				if (attributes[4] > 0) {
					attributes[4]--;
				} else {
					removeExtraFlag(2);
				}
				// Input is read only while fightStarted is false or gameMode is 0.
				if (!GameScreen.fightStarted || GameScreen.gameMode == 0) {
					if ((GameScreen.keysHeld & 0x20) != 0 || (GameScreen.keysHeld & 0x4020) != 0) {
						// Level 0 fires speed-4 bullets and levels 1 to 3 fire speed-5 bullets.
						// fireBullet enforces the live-bullet cap, so holding fire simply retries
						// every tick.
						int bulletSpeed = 4;
						switch (attributes[0]) {
							case 1:
								bulletSpeed = 5;
								break;
							case 2:
								bulletSpeed = 5;
								break;
							case 3:
								bulletSpeed = 5;
								break;
							default:
								break;
						}
						fireBullet(true, bulletSpeed);
					}
					// Each held direction is applied in turn, so two keys can both move the tank
					// in one tick, and the last one applied sets direction. A key moves one pixel
					// whatever speed is.
					if (GameScreen.isUpHeld(false) || GameScreen.isUpAltHeld(false)) {
						// Unless a slide is armed, any key zeroes slideLimit, so a slide already
						// running (flag 8) ends at its next advanceSlide step.
						if (!hasExtraFlag(4)) {
							GameScreen.slideLimit = 0;
						}
						// On slide cells (flag 4 or 8), a key for a new direction only turns the
						// tank. It rearms flag 4 and zeroes slideLimit, so a slide in progress ends
						// on its next advanceSlide() step.
						if (direction != DIR_UP && (hasExtraFlag(4) || hasExtraFlag(8))) {
							removeExtraFlag(8);
							addExtraFlag(4);
							GameScreen.slideLimit = 0;
						} else {
							moved = true;
							// While sliding (flag 8) the key adds no step; advanceSlide() moves.
							if (!hasExtraFlag(8)) {
								prevY = posY;
								posY--;
							}
							direction = DIR_UP;
							// Keeps the tank on the board; the bottom and right limits are 120 -
							// size.
							if (posY < 0) {
								posY = 0;
							}
						}
					}
					if (GameScreen.isDownHeld(false) || GameScreen.isDownAltHeld(false)) {
						if (!hasExtraFlag(4)) {
							GameScreen.slideLimit = 0;
						}
						if (direction != DIR_DOWN && (hasExtraFlag(4) || hasExtraFlag(8))) {
							removeExtraFlag(8);
							addExtraFlag(4);
							GameScreen.slideLimit = 0;
						} else {
							moved = true;
							if (!hasExtraFlag(8)) {
								prevY = posY;
								posY++;
							}
							direction = DIR_DOWN;
							if (posY > 120 - size) {
								posY = 120 - size;
							}
						}
					}
					if (GameScreen.isLeftHeld(false) || GameScreen.isLeftAltHeld(false)) {
						if (!hasExtraFlag(4)) {
							GameScreen.slideLimit = 0;
						}
						if (direction != DIR_LEFT && (hasExtraFlag(4) || hasExtraFlag(8))) {
							removeExtraFlag(8);
							addExtraFlag(4);
							GameScreen.slideLimit = 0;
						} else {
							moved = true;
							if (!hasExtraFlag(8)) {
								prevX = posX;
								posX--;
							}
							direction = DIR_LEFT;
							if (posX < 0) {
								posX = 0;
							}
						}
					}
					if (GameScreen.isRightHeld(false) || GameScreen.isRightAltHeld(false)) {
						if (!hasExtraFlag(4)) {
							GameScreen.slideLimit = 0;
						}
						if (direction != DIR_RIGHT && (hasExtraFlag(4) || hasExtraFlag(8))) {
							removeExtraFlag(8);
							addExtraFlag(4);
							GameScreen.slideLimit = 0;
						} else {
							moved = true;
							if (!hasExtraFlag(8)) {
								prevX = posX;
								posX++;
							}
							direction = DIR_RIGHT;
							if (posX > 120 - size) {
								posX = 120 - size;
							}
						}
					}
				}
				// Bounds must be current before hasTankAhead, because inRangeOf compares this
				// actor's bounds with the others'.
				updateBounds();
				// A step into another actor is undone on its axis, and the tank is nudged to a
				// grid line within speed pixels. While sliding this is skipped, and the slide-stop
				// block below handles the collision.
				if (hasTankAhead(direction) && !hasExtraFlag(8) && moved) {
					switch (direction) {
						case DIR_UP:
							posY = prevY;
							alignToGrid(speed);
							break;
						case DIR_LEFT:
							posX = prevX;
							alignToGrid(speed);
							break;
						case DIR_DOWN:
							posY = prevY;
							alignToGrid(speed);
							break;
						case DIR_RIGHT:
							posX = prevX;
							alignToGrid(speed);
							break;
						default:
							break;
					}
					moved = false;
				}
				// tryMove returns true when the leading edge enters a blocked cell, and
				// alignToGrid(1) then undoes the one-pixel step. Example moving up from y 12 to
				// 11: 6 - 11 % 6 = 1, so y returns to 12. tryMove may already have shifted the
				// tank sideways past a corner.
				if (tryMove(direction, false) && !hasExtraFlag(8)) {
					alignToGrid(1);
					moved = false;
				}
				// With gridSnap on, a turn made off a grid line snaps the cross axis to the nearer
				// line and undoes the step; the break then skips the slide handling for this tick.
				if (GameScreen.gridSnap && direction != lastDirection && snapToGridIfNear()) {
					break;
				}
				// A tick without a step while a slide is armed starts the slide: flag 4 becomes
				// flag 8.
				if (!moved && hasExtraFlag(4)) {
					removeExtraFlag(4);
					addExtraFlag(8);
				}
				// 冰面滑行
				if (hasExtraFlag(8)) {
					// A sliding tick counts as moved, so the prev copy below is skipped unless the
					// slide stops.
					moved = true;
					advanceSlide();
					// If the slide step meets a tank, a wall or the board edge, the tank is backed
					// off one pixel against its direction, realigned, and the slide is cleared.
					if (hasTankAhead(direction) || tryMove(direction, false) || isOutOfBounds()) {
						GameUtil.log("===滑冰时撞墙了===", 3);
						switch (direction) {
							case DIR_UP:
								prevY = posY;
								posY++;
								alignToGrid(1);
								moved = false;
								removeExtraFlag(4);
								removeExtraFlag(8);
								GameScreen.resetSlide();
								break;
							case DIR_LEFT:
								prevX = posX;
								posX++;
								alignToGrid(1);
								moved = false;
								removeExtraFlag(4);
								removeExtraFlag(8);
								GameScreen.resetSlide();
								break;
							case DIR_DOWN:
								prevY = posY;
								posY--;
								alignToGrid(1);
								moved = false;
								removeExtraFlag(4);
								removeExtraFlag(8);
								GameScreen.resetSlide();
								break;
							case DIR_RIGHT:
								prevX = posX;
								posX--;
								alignToGrid(1);
								moved = false;
								removeExtraFlag(4);
								removeExtraFlag(8);
								GameScreen.resetSlide();
								break;
							default:
								break;
						}
					}
					// Once stopped, prev equals the current position, so later restores from prevX
					// and prevY do not move the tank.
					if (!moved) {
						prevX = posX;
						prevY = posY;
					}
				}
				break;
			case MODE_EXPLODING:
				// After 6 explosion ticks the player respawns; the lost life was already counted
				// in handleBulletCollisions.
				if (timer >= 6) {
					respawnPlayer();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the tank's frame column chosen by level attributes[0], and flag 16 adds a shield
	 * overlay that alternates between two frames each tick. The spawn and explosion phases go
	 * through drawSpawn.
	 */
	private void handlePlayerRender() {
		if (mode != 0 && mode != MODE_EXPLODING) {
			DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.actorImages[kind], attributes[0] * size, 0, size, size, IndexTable.indices[direction], posX, posY, 20);
			if (hasFlag(16)) {
				if (timer % 2 == 0) {
					DrawUtil.drawImageInClip(GameScreen.graphics, GameScreen.gameImages[6], 0, 0, size, size, posX, posY, 20);
				} else {
					DrawUtil.drawImageInClip(GameScreen.graphics, GameScreen.gameImages[6], 0, size, size, size, posX, posY, 20);
				}
			}
			return;
		}
		drawSpawn();
	}

	/**
	 * Event 0 gives one hit point.
	 */
	private byte handleBasicEnemy(int event) {
		switch (event) {
			case 0:
				hitPoints = 1;
				return 1;
			case 1:
				handleBasicEnemyUpdate();
				return 1;
			case 3:
				return 1;
			case 5:
				return GameScreen.spawnTimer > 0 ? (byte) 1 : 0;
			default:
				return 0;
		}
	}

	/**
	 * After spawning it waits until timer passes 40, then starts at speed 1 in a random direction.
	 * While spawnTimer is positive it neither turns nor fires. Movement itself is not done in this
	 * method.
	 */
	private void handleBasicEnemyUpdate() {
		switch (mode) {
			case 0:
				if (timer > 40) {
					setMode(1);
					speed = 1;
					direction = GameUtil.randomInt(4);
				}
				break;
			case 1:
				if (GameScreen.spawnTimer <= 0) {
					direction = chooseDirection(false, false);
					// Extra flag 1, set when this enemy's bullet was cancelled by a player's
					// bullet, replaces the regular cadence. On the next multiple of 5 ticks it
					// tries a 60% shot, then clears the flag whether or not the shot fired.
					if (hasExtraFlag(1)) {
						if (timer % 5 == 0) {
							maybeFire(4, 60);
							removeExtraFlag(1);
						}
						break;
					}
					// Every 30 ticks there is a 70% chance of a speed-4 bullet; fireBullet still
					// refuses while one of this enemy's bullets is live.
					if (timer % 30 == 0) {
						maybeFire(4, 70);
					}
				}
				break;
			case MODE_EXPLODING:
				// After 6 explosion ticks, explode frees the object and counts the defeat.
				if (timer >= 6) {
					explode();
				}
				break;
			default:
				break;
		}
	}

	private byte handleRapidEnemy(int event) {
		switch (event) {
			case 0:
				hitPoints = 1;
				return 1;
			case 1:
				handleRapidEnemyUpdate();
				return 1;
			case 3:
				return 1;
			case 5:
				return GameScreen.spawnTimer > 0 ? (byte) 1 : 0;
			default:
				return 0;
		}
	}

	/**
	 * Same flow as the basic enemy, but with speed-6 bullets tried every 25 ticks.
	 */
	private void handleRapidEnemyUpdate() {
		switch (mode) {
			case 0:
				if (timer > 40) {
					setMode(1);
					speed = 1;
					direction = GameUtil.randomInt(4);
				}
				break;
			case 1:
				if (GameScreen.spawnTimer <= 0) {
					direction = chooseDirection(false, false);
					if (hasExtraFlag(1)) {
						if (timer % 5 == 0) {
							maybeFire(6, 60);
							removeExtraFlag(1);
						}
						break;
					}
					if (timer % 25 == 0) {
						maybeFire(6, 70);
					}
				}
				break;
			case MODE_EXPLODING:
				if (timer >= 6) {
					explode();
				}
				break;
			default:
				break;
		}
	}

    private byte handlePowerUp(int event) {
		switch (event) {
			case 0:
				size = 12;
				return 1;
			case 1:
				handlePowerUpUpdate();
				return 1;
			case 2:
				handlePowerUpRender();
				return 1;
			case 3:
				return 1;
			case 5:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * In mode 0 the item blinks and checks for pickup by the player; in MODE_EXPLODING it shows
	 * the score, then frees itself.
	 */
	private void handlePowerUpUpdate() {
		switch (mode) {
			case 0:
				// 闪烁显示
				if (timer % 4 == 0) {
					if (hasFlag(2)) {
						removeFlag(2);
					}
				} else if (!hasFlag(2)) {
					addFlag(2);
				}
				// By attributes[0]: 0 destroys active enemies; 1 sets spawnTimer to 200, and enemy
				// updates skip turning and firing while it is positive; 2 starts effectTimer; 3
				// raises the player level up to 3; 4 gives 200 ticks of flag 16; 5 sets level 3; 6
				// adds a life, up to 7.
				if (intersects(bounds, GameScreen.player.bounds)) {
					switch (attributes[0]) {
						case 0:
							// Walks GameScreen.enemies 0 to 4 and skips free entries and those
							// still spawning or already exploding.
							for (int i = 0; i < 5; i++) {
								Tank enemy = GameScreen.enemies[i];
								if (enemy.slotIndex != -1 && enemy.mode != 0 && enemy.mode != MODE_EXPLODING) {
									// Goes straight to MODE_EXPLODING without onHit, so enemyKills is
									// not updated; explode still counts kinds 1..4.
									enemy.speed = 0;
									enemy.setMode(MODE_EXPLODING);
								}
							}
							break;
						case 1:
							GameScreen.spawnTimer = 200;
							break;
						case 2:
							GameScreen.effectTimer = 300;
							GameScreen.setProtectedBlocks((byte) 1);
							break;
						case 3:
							// The level is capped at 3, so a pickup at level 3 leaves it at 3.
							if (++GameScreen.player.attributes[0] > 3) {
								GameScreen.player.attributes[0] = 3;
							}
							GameUtil.log(new StringBuffer().append("主角类型为： ").append(GameScreen.player.attributes[0]).toString(), 5);
							break;
						case 4:
							GameScreen.player.addFlag(16);
							GameScreen.player.attributes[1] = 200;
							GameUtil.log("主角无敌了~~~~~~~", 5);
							break;
						case 5:
							GameScreen.player.attributes[0] = 3;
							GameUtil.log(new StringBuffer().append("主角类型为： ").append(GameScreen.player.attributes[0]).toString(), 5);
							break;
						case 6:
							// Lives are capped at 7.
							if (++GameScreen.player.attributes[3] > 7) {
								GameScreen.player.attributes[3] = 7;
							}
							GameUtil.log("生命加1------------", 5);
							break;
						default:
							break;
					}
					GameScreen.comboCount++;
					// Extra flag 1 marks the item as collected, so MODE_EXPLODING shows the score for
					// 15 ticks before it is freed.
					addExtraFlag(1);
					setMode(MODE_EXPLODING);
					break;
				}
				// An item not picked up ends once timer passes 150; without extra flag 1 it is
				// freed on the next tick and shows no score.
				if (timer > 150) {
					setMode(MODE_EXPLODING);
				}
				break;
			case MODE_EXPLODING:
				if (hasFlag(2)) {
					removeFlag(2);
				}
				// A collected item stays until timer passes 15, while an expired one is freed at
				// once.
				if (timer <= 15 && hasExtraFlag(1)) {
					break;
				}
				explode();
				break;
			default:
				break;
		}
	}

	/**
	 * A collected item draws the number 500 at its spot instead of the sprite; otherwise the frame
	 * column is attributes[0] times size.
	 */
	private void handlePowerUpRender() {
		if (mode == MODE_EXPLODING && hasExtraFlag(1)) {
			DrawUtil.drawNumber(GameScreen.graphics, GameScreen.uiImages[0], 6, 7, 500, 1, posX, posY, 3, false);
		} else {
			DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.actorImages[kind], attributes[0] * size, 0, size, size, 0, posX, posY, 20);
		}
	}

    /**
     * Update does nothing, so a kind 5 actor in MODE_EXPLODING keeps its slot and, after the 6
     * explosion frames, is drawn from the second frame column.
     */
    private byte handleStatic(int event) {
		switch (event) {
			case 0:
				// Event 0 sets the 12-pixel size used for drawing and for the bounds of the
				// target.
				size = 12;
				return 1;
			case 1:
				return 1;
			case 2:
				if (mode == MODE_EXPLODING && timer < 6) {
					drawCentered();
					return 1;
				}
				DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.actorImages[kind], mode == MODE_EXPLODING ? size : 0, 0, size, size, 0, posX, posY, 20);
				return 1;
			case 3:
				return 1;
			case 5:
				return 1;
			default:
				return 0;
		}
	}

    private byte handleFastEnemy(int event) {
		switch (event) {
			case 0:
				hitPoints = 1;
				return 1;
			case 1:
				handleFastEnemyUpdate();
				return 1;
			case 3:
				return 1;
			case 5:
				return GameScreen.spawnTimer > 0 ? (byte) 1 : 0;
			default:
				return 0;
		}
	}

    private byte handleArmoredEnemy(int event) {
		switch (event) {
			case 0:
				// Four hit points; draw picks the frame column from hitPoints - 1, so damage shows
				// on the sprite.
				hitPoints = 4;
				return 1;
			case 1:
				handleArmoredEnemyUpdate();
				return 1;
			case 3:
				return 1;
			case 5:
				return GameScreen.spawnTimer > 0 ? (byte) 1 : 0;
			default:
				return 0;
		}
	}

	/**
	 * Moves at speed 2 and tries a 60% speed-4 shot every 14 ticks; after a cancelled shot it
	 * retries at 100%.
	 */
	private void handleFastEnemyUpdate() {
		switch (mode) {
			case 0:
				if (timer > 40) {
					setMode(1);
					speed = 2;
					direction = GameUtil.randomInt(4);
				}
				break;
			case 1:
				if (GameScreen.spawnTimer <= 0) {
					direction = chooseDirection(false, false);
					if (hasExtraFlag(1)) {
						if (timer % 5 == 0) {
							maybeFire(4, 100);
							removeExtraFlag(1);
						}
						break;
					}
					if (timer % 14 == 0) {
						maybeFire(4, 60);
					}
				}
				break;
			case MODE_EXPLODING:
				if (timer >= 6) {
					explode();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Speed 1, with an 80% speed-4 shot every 26 ticks.
	 */
	private void handleArmoredEnemyUpdate() {
		switch (mode) {
			case 0:
				if (timer > 40) {
					setMode(1);
					speed = 1;
					direction = GameUtil.randomInt(4);
				}
				break;
			case 1:
				if (GameScreen.spawnTimer <= 0) {
					direction = chooseDirection(false, false);
					if (hasExtraFlag(1)) {
						if (timer % 5 == 0) {
							maybeFire(4, 60);
							removeExtraFlag(1);
						}
						break;
					}
					if (timer % 26 == 0) {
						maybeFire(4, 80);
					}
				}
				break;
			case MODE_EXPLODING:
				if (timer >= 6) {
					explode();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The owner's bullet count is released at tick 5 so it can fire before the slot frees at tick
	 * 6. The second releaseOwner does nothing because owner is already null.
	 */
	private void handleBulletExplosion() {
		if (timer == 5) {
			releaseOwner();
		}
		if (timer >= 6) {
			explode();
			releaseOwner();
		}
	}

	/**
	 * Checks the cells under the bullet's leading edge now and after this step of speed pixels,
	 * over two rows (or columns) and one or two lanes across. Cell types 1 and 2 stop it: type 2
	 * is cleared, and type 1 only by a bullet with extra flag 1. On a hit the bullet is placed on
	 * that cell's edge, clamped, aligned and set exploding; otherwise moveAndCheckEdge advances
	 * it, and crossing the edge also sets it exploding.
	 */
	private void handleBulletMovement() {
		boolean hitFirst = false;
		boolean hitSecond = false;
		boolean blocked = false;
		int[] cellRows = new int[] { -1, -1 };
		int[] cellCols = new int[] { -1, -1 };
		int count;
		switch (direction) {
			case DIR_UP:
				// Example: posY 30 and speed 4 check rows 5 and 4; at posX 31, (31 + 2) / 6 is
				// also 5, so count is 1 and only column 5 is read.
				cellRows[0] = posY / 6;
				cellRows[1] = (posY - speed) / 6;
				if (cellRows[1] < 0) {
					cellRows[1] = 0;
				}
				cellCols[0] = posX / 6;
				cellCols[1] = posX / 6 + 1;
				count = posX / 6 == (posX + size) / 6 ? 1 : 2;
				for (int row = 0; row < 2; ++row) {
					for (int col = 0; col < count; ++col) {
						// The low four bits hold the cell type.
						int cell = MapData.grid[cellRows[row]][cellCols[col]] & 0xF;
						if (cell == 1 || cell == 2) {
							if (col == 0) {
								hitFirst = true;
							} else {
								hitSecond = true;
							}
							if (cell == 2) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							} else if (hasExtraFlag(1)) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							}
							// Puts the bullet's top on the lower edge of the hit row, (row + 1) ×
							// 6.
							setGridCoord(cellRows[row] + 1);
						}
					}
					// Stops at the first row with a hit, so the farther row is neither checked nor
					// cleared.
					if (hitFirst || hitSecond) {
						blocked = true;
						break;
					}
				}
				break;
			case DIR_LEFT:
				cellCols[0] = posX / 6;
				cellCols[1] = (posX - speed) / 6;
				if (cellCols[1] < 0) {
					cellCols[1] = 0;
				}
				cellRows[0] = posY / 6;
				cellRows[1] = posY / 6 + 1;
				count = posY / 6 == (posY + size) / 6 ? 1 : 2;
				for (int col = 0; col < 2; ++col) {
					for (int row = 0; row < count; ++row) {
						int cell = MapData.grid[cellRows[row]][cellCols[col]] & 0xF;
						if (cell == 1 || cell == 2) {
							if (row == 0) {
								hitFirst = true;
							} else {
								hitSecond = true;
							}
							if (cell == 2) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							} else if (hasExtraFlag(1)) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							}
							setGridCoord(cellCols[col] + 1);
						}
					}
					if (hitFirst || hitSecond) {
						blocked = true;
						break;
					}
				}
				break;
			case DIR_DOWN:
				cellRows[0] = (posY + size) / 6;
				cellRows[1] = (posY + size + speed) / 6;
				// A leading edge already at row 20 is at y 120, past the board, so the bullet is
				// blocked without reading the grid.
				if (cellRows[0] >= 20) {
					blocked = true;
					break;
				}
				if (cellRows[1] >= 20) {
					cellRows[1] = 19;
				}
				cellCols[0] = posX / 6;
				cellCols[1] = posX / 6 + 1;
				count = posX / 6 == (posX + size) / 6 ? 1 : 2;
				for (int row = 0; row < 2; ++row) {
					for (int col = 0; col < count; ++col) {
						int cell = MapData.grid[cellRows[row]][cellCols[col]] & 0xF;
						if (cell == 1 || cell == 2) {
							if (col == 0) {
								hitFirst = true;
							} else {
								hitSecond = true;
							}
							if (cell == 2) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							} else if (hasExtraFlag(1)) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							}
							// Moving down or right, the hit index itself is used, so the bullet's
							// leading coordinate becomes that cell's near edge before the clamp
							// and alignToGrid.
							setGridCoord(cellRows[row]);
						}
					}
					if (hitFirst || hitSecond) {
						blocked = true;
						break;
					}
				}
				break;
			case DIR_RIGHT:
				cellCols[0] = (posX + size) / 6;
				cellCols[1] = (posX + size + speed) / 6;
				if (cellCols[0] >= 20) {
					blocked = true;
					break;
				}
				if (cellCols[1] >= 20) {
					cellCols[1] = 19;
				}
				cellRows[0] = posY / 6;
				cellRows[1] = posY / 6 + 1;
				count = posY / 6 == (posY + size) / 6 ? 1 : 2;
				for (int col = 0; col < 2; ++col) {
					for (int row = 0; row < count; ++row) {
						int cell = MapData.grid[cellRows[row]][cellCols[col]] & 0xF;
						if (cell == 1 || cell == 2) {
							if (row == 0) {
								hitFirst = true;
							} else {
								hitSecond = true;
							}
							if (cell == 2) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							} else if (hasExtraFlag(1)) {
								MapData.grid[cellRows[row]][cellCols[col]] = 0;
							}
							setGridCoord(cellCols[col]);
						}
					}
					if (hitFirst || hitSecond) {
						blocked = true;
						break;
					}
				}
				break;
			default:
				break;
		}
		// Because || short-circuits, the step and edge check run only when no cell blocked, so a
		// blocked bullet does not advance this tick.
		if (blocked || moveAndCheckEdge()) {
			clampToBoard();
			alignToGrid(this.speed);
			setMode(MODE_EXPLODING);
		}
	}

	/**
	 * Runs after movement and returns as soon as the bullet is spent: first tank hits, then the
	 * static target in actor slot 6, then bullet-on-bullet hits in slots 7 to 13. A player's
	 * bullet (extra flag 2) tests slots 1 to 5, and an enemy bullet tests slot 0 only.
	 */
	private void handleBulletCollisions() {
		boolean friendlyFire = hasExtraFlag(2);
		int startSlot = friendlyFire ? 1 : 0;
		int endSlot = friendlyFire ? 6 : 1;
		updateBounds();
		for (int slot = startSlot; slot < endSlot; ++slot) {
			Tank target = GameScreen.actors[slot];
			// Skips free, spawning and exploding targets; overlapsBox uses inclusive edges, so
			// touching counts as a hit.
			if (target.kind == -1 || target.mode == 0 || target.mode == MODE_EXPLODING || !overlapsBox(target.bounds)) {
				continue;
			}
			// A player's bullet hitting a flag-4 enemy drops a power-up in actor slot 14 at a
			// random multiple of 6 on each axis, then clears the flag so that enemy drops only
			// once.
			if (friendlyFire && target.hasFlag(4)) {
				Tank item = GameScreen.actors[14];
				// A fresh one-entry array holds the item type that pickup and rendering read as
				// attributes[0].
				item.attributes = new int[1];
				item.attributes[0] = GameUtil.randomInt(7);
				item.updateBounds();
				item.spawn(GameUtil.randomInt(19) * 6, GameUtil.randomInt(19) * 6, 7, 29);
                GameUtil.log(new StringBuffer().append("生成道具： ").append(GameScreen.actors[14].attributes[0]).append("位置： x: ").append(posX).append(" y: ").append(posY).toString(), 3);
				target.removeFlag(4);
			}
			// Moves the bullet back to the target's facing edge.
			switch (direction) {
				case DIR_UP:
					posY = target.getPosY() + target.size;
					break;
				case DIR_LEFT:
					posX = target.getPosX() + target.size;
					break;
				case DIR_DOWN:
					posY = target.getPosY() - size;
					break;
				case DIR_RIGHT:
					posX = target.getPosX() - size;
					break;
				default:
					break;
			}
			// Invulnerable targets (flag 16) take no damage but still stop the bullet. A player
			// that dies (not one at level 3) loses a life; when its lives (attributes[3]) drop
			// below 0, the fight ends with gameMode 1. Either way the spent bullet checks no more.
			if (!target.hasFlag(16)) {
				target.onHit(1);
				// Tank has no equals of its own, so this is an identity check against the player;
				// lives drop only when the hit made the player explode.
				if (target.equals(GameScreen.player) && target.mode == MODE_EXPLODING && --target.attributes[3] < 0) {
					GameScreen.fightStarted = true;
					GameScreen.frameCount = 0;
					GameScreen.gameMode = 1;
					return;
				}
			}
			// stopAndExplode frees the bullet at once, with no explosion phase, and hands the
			// owner its bullet count back.
			stopAndExplode(false);
			return;
		}
		updateBounds();
		// Any bullet, from either side, that touches the active static target ends the fight with
		// gameMode 1 and sets the target exploding.
		Tank base = GameScreen.actors[6];
		if (base.kind != -1 && base.mode != 0 && base.mode != MODE_EXPLODING && overlapsBox(base.bounds)) {
			GameScreen.fightStarted = true;
			GameScreen.gameMode = 1;
			GameScreen.frameCount = 0;
			base.setMode(MODE_EXPLODING);
			stopAndExplode(false);
			return;
		}
		updateBounds();
		for (int slot = 7; slot < 14; ++slot) {
			Tank other = GameScreen.actors[slot];
			// Bullets only meet bullets of the other side: friendly ones test those without extra
			// flag 2 and enemy ones test those with it. collideWith may move both bullets before
			// it returns true.
			if (other.kind != -1 && other != this && other.mode != MODE_EXPLODING
					&& (friendlyFire ? !other.hasExtraFlag(2) : other.hasExtraFlag(2)) && collideWith(other)) {
				other.speed = 0;
				if (friendlyFire) {
					// Whichever of the two bullets is the enemy's, its owner gets extra flag 1 and
					// so tries a quick shot.
					other.owner.addExtraFlag(1);
				} else {
					owner.addExtraFlag(1);
				}
				// The other bullet's owner count is released before explode frees it.
				other.releaseOwner();
				other.explode();
				stopAndExplode(false);
				return;
			}
		}
	}

	/**
	 * Event 0 sets size 2. Mode 0 is the flying state (move, then collide), and a freed bullet
	 * (slotIndex -1) is not drawn.
	 */
	private byte handleBullet(int event) {
		switch (event) {
			case 0:
				size = 2;
				return 1;
			case 1:
				switch (mode) {
					case 0:
						handleBulletMovement();
						handleBulletCollisions();
						break;
					case MODE_EXPLODING:
						handleBulletExplosion();
						break;
					default:
						break;
				}
				return 1;
			case 2:
				if (slotIndex != -1) {
					if (mode == MODE_EXPLODING) {
						drawCentered();
					} else {
						DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.actorImages[kind], 0, 0, size, size, IndexTable.indices[direction], posX, posY, 20);
					}
				}
				return 1;
			case 3:
				return 1;
			case 5:
				return 1;
			default:
				return 0;
		}
	}

    /**
     * Floors the count at 0, then detaches the owner so a second call does nothing.
     */
    private void releaseOwner() {
        if (owner != null) {
            owner.attributes[2]--;
            if (owner.attributes[2] < 0) {
                owner.attributes[2] = 0;
            }
            owner = null;
        }
    }

    /**
     * Fires a bullet into the first free slot among actors 7..13. Returns 0 when the shooter is at
     * its live-bullet cap or no slot is free. attributes[2] counts live bullets and is lowered
     * again through releaseOwner.
     */
    private byte fireBullet(boolean friendly, int speed) {
		// Player cap: two live bullets at level 2 or 3 and one at lower levels.
		if (friendly && attributes != null) {
			if (attributes[0] >= 2) {
				if (attributes[2] >= 2) {
					return 0;
				}
			} else if (attributes[2] > 0) {
				return 0;
			}
		}
		// An enemy keeps at most one live bullet.
		if (!friendly && attributes[2] >= 1) {
			return 0;
		}
        for (int i = 7; i < 14; ++i) {
            if (GameScreen.actors[i].kind != -1) {
                continue;
            }
			// The count rises before spawning, and releaseOwner lowers it when the bullet ends.
			attributes[2]++;
            Tank bullet = GameScreen.actors[i];
			switch (direction) {
				case DIR_UP:
					// Muzzle point: 5 pixels in from the near edge on the cross axis and on the
					// leading edge along the travel axis; only tmpBoxA[0] and [1] become the
					// bullet's position. Example: a tank at x 36 facing up fires from x 41 at its
					// own y.
					tmpBoxA[0] = posX + 6 - 1;
					tmpBoxA[1] = posY;
					tmpBoxA[2] = posX + 6 - 1;
					tmpBoxA[3] = posY + 1;
					break;
				case DIR_LEFT:
					tmpBoxA[0] = posX;
					tmpBoxA[1] = posY + 6 - 1;
					tmpBoxA[2] = posX + 1;
					tmpBoxA[3] = posY + 6 - 1;
					break;
				case DIR_DOWN:
					tmpBoxA[0] = posX + 6 - 1;
					tmpBoxA[1] = posY + size;
					tmpBoxA[2] = posX + 6 - 1;
					tmpBoxA[3] = posY + size - 1;
					break;
				case DIR_RIGHT:
					tmpBoxA[0] = posX + size;
					tmpBoxA[1] = posY + 6 - 1;
					tmpBoxA[2] = posX + size - 1;
					tmpBoxA[3] = posY + 6 - 1;
					break;
				default:
					break;
			}
            // Actor slot i gets slotIndex i + 15, so 22 to 28.
            bullet.spawn(tmpBoxA[0], tmpBoxA[1], 6, i + 22 - 7);
            bullet.direction = direction;
            bullet.owner = this;
            bullet.speed = speed;
			// Player bullets get extra flag 2, and at level 3 also flag 1, which lets them clear
			// type-1 cells.
			if (friendly) {
				bullet.addExtraFlag(2);
				if (attributes[0] == 3) {
					bullet.addExtraFlag(1);
				}
			}
            return 1;
        }
        return 0;
    }

    /**
     * Fires with the given chance: with percent 70, randomInt(100) must come out below 70.
     */
    private byte maybeFire(int speed, int percent) {
        return GameUtil.randomInt(100) < percent ? fireBullet(false, speed) : 0;
    }

    /**
     * Advances an AI tank speed pixels along direction and picks a new direction when it stops: at
     * the board edge, on a wall, or when a tank is ahead, which reverses it. With gridSnap on, a
     * step that leaves the cross axis off a grid line is replaced by a snap, and nothing else runs
     * this tick.
     */
    public final void move() {
        lastDirection = direction;
		switch (direction) {
			case DIR_UP:
				prevY = posY;
				posY -= speed;
				if (GameScreen.gridSnap && snapToGridIfNear()) {
					updateBounds();
					return;
				}
				updateBounds();
				// At the edge the tank is clamped, the open directions are listed, and one is
				// chosen with preferClear.
				if (posY < 0) {
					posY = 0;
					computeOpenDirections(true);
					direction = chooseDirection(false, true);
					updateBounds();
					return;
				}
				// A tank ahead undoes the step and reverses direction; for non-players
				// hasTankAhead has also refilled tmpBoxA.
				if (hasTankAhead(direction)) {
					posY = prevY;
					direction = DIR_DOWN;
				}
				// tryMove returns true on a wall; the tank is pulled back to the cell edge within
				// speed pixels and a new open direction is chosen.
				if (!tryMove(direction, false)) {
					break;
				}
				alignToGrid(speed);
				computeOpenDirections(true);
				direction = chooseDirection(false, true);
				break;
			case DIR_LEFT:
				prevX = posX;
				posX -= speed;
				if (GameScreen.gridSnap && snapToGridIfNear()) {
					updateBounds();
					return;
				}
				updateBounds();
				if (posX < 0) {
					posX = 0;
					computeOpenDirections(true);
					direction = chooseDirection(false, true);
					updateBounds();
					return;
				}
				if (hasTankAhead(1)) {
					posX = prevX;
					direction = DIR_RIGHT;
				}
				if (!tryMove(direction, false)) {
					break;
				}
				alignToGrid(speed);
				computeOpenDirections(true);
				direction = chooseDirection(false, true);
				break;
			case DIR_DOWN:
				prevY = posY;
				posY += speed;
				if (GameScreen.gridSnap && snapToGridIfNear()) {
					updateBounds();
					return;
				}
				updateBounds();
				if (posY > 120 - size) {
					posY = 120 - size;
					computeOpenDirections(true);
					direction = chooseDirection(false, true);
					updateBounds();
					return;
				}
				if (hasTankAhead(direction)) {
					posY = prevY;
					direction = DIR_UP;
				}
				if (!tryMove(direction, false)) {
					break;
				}
				alignToGrid(speed);
				computeOpenDirections(true);
				direction = chooseDirection(false, true);
				break;
			case DIR_RIGHT:
				prevX = posX;
				posX += speed;
				if (GameScreen.gridSnap && snapToGridIfNear()) {
					updateBounds();
					return;
				}
				updateBounds();
				if (posX > 120 - size) {
					posX = 120 - size;
					computeOpenDirections(true);
					direction = chooseDirection(false, true);
					updateBounds();
					return;
				}
				if (hasTankAhead(direction)) {
					posX = prevX;
					direction = DIR_LEFT;
				}
				if (!tryMove(direction, false)) {
					break;
				}
				alignToGrid(speed);
				computeOpenDirections(true);
				direction = chooseDirection(false, true);
				break;
			default:
				break;
		}
    }

    /**
     * Moves speed pixels and reports leaving the board; it neither clamps nor reads the grid.
     * Example: a bullet at y 2 with speed 4 going up reaches -2 and returns true.
     */
    private boolean moveAndCheckEdge() {
        switch (direction) {
			case DIR_UP:
				prevY = posY;
				posY -= speed;
				return posY < 0;
			case DIR_LEFT:
				prevX = posX;
				posX -= speed;
				return posX < 0;
			case DIR_DOWN:
				prevY = posY;
				posY += speed;
				return posY > 120 - size;
			case DIR_RIGHT:
				prevX = posX;
				posX += speed;
				return posX > 120 - size;
			default:
				return false;
        }
    }

    /**
     * Includes size on the right and bottom, so x 109 with size 12 is out.
     */
    private boolean isOutOfBounds() {
        return posX < 0 || posX + size > 120 || posY < 0 || posY + size > 120;
    }

    /**
     * A player at level 3 loses the level and survives; below that it starts exploding. An enemy
     * loses one hit point per call, and at 0 it starts exploding and records its kind in
     * enemyKills at enemyIndex.
     */
    private void onHit(int damage) {
		if (kind == 0) {
			if (attributes[0] == 3) {
				attributes[0] = 0;
			} else {
				speed = 0;
				setMode(MODE_EXPLODING);
			}
		} else {
			--hitPoints;
			if (hitPoints < 1) {
				speed = 0;
				setMode(MODE_EXPLODING);
				GameScreen.enemyKills[GameScreen.enemyIndex] = kind;
				++GameScreen.enemyIndex;
			}
		}
    }

    /**
     * Inclusive test against this actor's bounds: boxes that share an edge count, unlike with
     * intersects.
     */
    private boolean overlapsBox(int[] boxB) {
        return bounds[2] >= boxB[0] && bounds[0] <= boxB[2]
                && bounds[3] >= boxB[1] && bounds[1] <= boxB[3];
    }

    /**
     * Strict test on {left, top, right, bottom} boxes, so a right edge of 12 against a left edge
     * of 12 does not intersect.
     */
    private static boolean intersects(int[] boxA, int[] boxB) {
        return boxA[2] > boxB[0] && boxA[0] < boxB[2]
                && boxA[3] > boxB[1] && boxA[1] < boxB[3];
    }

    /**
     * Tests this actor and other using boxes stretched by speed (fillBounds). On a hit it moves
     * both to a meeting point: on the same axis it averages the travel coordinate, and on crossing
     * axes it lines them up on each other's coordinate. It overwrites the shared tmpBoxA and
     * tmpBoxB.
     */
    private boolean collideWith(Tank other) {
        fillBounds(tmpBoxA);
        other.fillBounds(tmpBoxB);
        if (!intersects(tmpBoxA, tmpBoxB)) {
            return false;
        }
        switch (direction) {
			case DIR_UP:
			case DIR_DOWN:
				if (other.direction == DIR_UP || other.direction == DIR_DOWN) {
					// + binds tighter than >>, so this is (posY + other.posY) >> 1: 40 and 50 give
					// 45.
					posY = posY + other.posY >> 1;
					other.setPosY(posY);
				} else {
					posY = other.posY;
					other.setPosX(posX);
				}
				break;
			case DIR_LEFT:
			case DIR_RIGHT:
				if (other.direction == DIR_UP || other.direction == DIR_DOWN) {
					posX = other.posX;
					other.setPosY(posY);
				} else {
					posX = posX + other.posX >> 1;
					other.setPosX(posX);
				}
				break;
			default:
				break;
        }
        return true;
    }

    /**
     * Refreshes the box and clears the high-nibble marks of a 3 by 3 block of cells around the
     * actor, or 3 by 4 for an exploding power-up. For an exploding bullet the block is centred on
     * the cell at its far corner, stepped back one when heading down or right.
     */
    public final void updateBounds() {
        bounds[0] = posX;
        bounds[1] = posY;
        bounds[2] = posX + size;
        bounds[3] = posY + size;
        if (kind == 6 && mode == MODE_EXPLODING) {
            rows[0] = (posY + size) / 6 >= 20 ? 19 : (posY + size) / 6;
			if (direction == DIR_DOWN || direction == DIR_RIGHT) {
				rows[0] = rows[0] - 1 < 0 ? 0 : rows[0] - 1;
			}
            rows[1] = rows[0] - 1 < 0 ? 0 : rows[0] - 1;
            rows[2] = rows[0] + 1 >= 20 ? 19 : rows[0] + 1;
            cols[0] = (posX + size) / 6 >= 20 ? 19 : (posX + size) / 6;
			if (direction == DIR_DOWN || direction == DIR_RIGHT) {
				cols[0] = cols[0] - 1 < 0 ? 0 : cols[0] - 1;
			}
            cols[1] = cols[0] - 1 < 0 ? 0 : cols[0] - 1;
            cols[2] = cols[0] + 1 >= 20 ? 19 : cols[0] + 1;
        } else {
            // Indices are clamped to 19: an actor at y 114 uses rows 19, 19 and 19.
            rows[0] = posY / 6 >= 20 ? 19 : posY / 6;
            rows[1] = rows[0] + 1 >= 20 ? 19 : rows[0] + 1;
            rows[2] = rows[1] + 1 >= 20 ? 19 : rows[1] + 1;
            cols[0] = posX / 6 >= 20 ? 19 : posX / 6;
            cols[1] = cols[0] + 1 >= 20 ? 19 : cols[0] + 1;
            cols[2] = cols[1] + 1 >= 20 ? 19 : cols[1] + 1;
            if (kind == 7 && mode == MODE_EXPLODING) {
                cols[3] = cols[2] + 1 >= 20 ? 19 : cols[2] + 1;
                clearCellFlags(rows, 3, cols, 4);
                return;
            }
        }
        clearCellFlags(rows, 3, cols, 3);
    }

    /**
     * The box is stretched by speed on the trailing side; for example, moving up it extends speed
     * pixels below. For any other direction value the box is left as it was.
     */
    private void fillBounds(int[] box) {
        switch (direction) {
			case DIR_UP:
				box[0] = posX;
				box[1] = posY;
				box[2] = posX + size;
				box[3] = posY + speed + size;
				return;
			case DIR_LEFT:
				box[0] = posX;
				box[1] = posY;
				box[2] = posX + speed + size;
				box[3] = posY + size;
				return;
			case DIR_DOWN:
				box[0] = posX;
				box[1] = posY - speed;
				box[2] = posX + size;
				box[3] = posY + size;
				return;
			case DIR_RIGHT:
				box[0] = posX - speed;
				box[1] = posY;
				box[2] = posX + size;
				box[3] = posY + size;
				return;
			default:
				break;
        }
    }

    /**
     * Use this to change mode so that timed phases restart from 0.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        phase = timer = 0;
    }

    /**
     * Respawns at 36,108 facing up at level 0 with 100 ticks of immunity; lives and the bullet
     * count in attributes are kept.
     */
    public final void respawnPlayer() {
        spawn(36, 108, 0, 0);
        direction = 0;
        addFlag(16);
        attributes[0] = 0;
        attributes[1] = 100;
    }

    /**
     * Frees the object for reuse. For enemy kinds 1 to 4 it counts the defeat and lowers
     * enemiesOnField. owner is not released here, so bullet paths call releaseOwner themselves.
     */
    private void explode() {
		if (kind > 0 && kind < 5) {
			++GameScreen.defeatedCount;
			--GameScreen.enemiesOnField;
            GameUtil.log(new StringBuffer().append("销毁了").append(kind).append("号坦克, ID: ").append(slotIndex).toString(), 5);
			// Because the check is == 20, the fight ends with gameMode 0 only at the twentieth
			// defeat and not again after it.
			if (GameScreen.defeatedCount == 20) {
				GameScreen.fightStarted = true;
				GameScreen.frameCount = 0;
				GameScreen.gameMode = 0;
			}
		}
        mode = 0;
        speed = 0;
        slotIndex = -1;
        kind = -1;
        direction = 0;
        timer = 0;
        extraFlags = 0;
        flags = 0;
    }

    /**
     * Draws nothing while flag 2 is set. The armored enemy shows damage through the frame column,
     * (hitPoints - 1) × size, so 4 hit points give 36, unless it has flag 4. A flag-4 actor
     * overlays the red sprite while bit 4 of timer is clear: on for 4 ticks, off for 4.
     */
    public final void draw() {
		if (!hasFlag(2)) {
			int frameColumn = 0;
			if (kind == 4 && !hasFlag(4)) {
				frameColumn = (hitPoints - 1) * size;
			}
			DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.actorImages[kind], frameColumn, 0, size, size, IndexTable.indices[direction], posX, posY, 20);
			if (mode > 0 && GameScreen.redActorImages[kind - 1] != null && hasFlag(4) && (timer & 4) == 0) {
				DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.redActorImages[kind - 1], 0, 0, size, size, IndexTable.indices[direction], posX, posY, 20);
			}
		}
	}

    /**
     * Shows explosion frames early in MODE_EXPLODING, the spawn effect in mode 0, and the normal
     * sprite otherwise.
     */
    public final void drawSpawn() {
        if (mode == MODE_EXPLODING && timer <= 6) {
            drawCentered();
            return;
        }
        if (mode == 0) {
            // The spawn effect cycles every 8 ticks through three 12-pixel frames, going up and
            // back down.
            final int[] SPAWN_FX_FRAMES = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
            DrawUtil.drawImageInClip(GameScreen.graphics, GameScreen.gameImages[5], 0, SPAWN_FX_FRAMES[timer % SPAWN_FX_FRAMES.length] * 12, 12, 12, posX, posY, 20);
        } else {
            draw();
        }
    }

    /**
     * Draws frame frameIndices[timer] of the explosion from frameTable, four entries per frame,
     * using the last two as width and height to centre the clip on the actor's centre. Nothing is
     * drawn from timer 6 on.
     */
    private void drawCentered() {
        if (timer >= 6) {
            return;
        }
        int[] frameIndices = new int[]{0, 1, 2, 2, 1, 0};
		int frameIndex = frameIndices[timer];
		DrawUtil.drawTransformedSprite(GameScreen.graphics, GameScreen.gameImages[0], frameTable[frameIndex << 2], frameTable[(frameIndex << 2) + 1], frameTable[(frameIndex << 2) + 2],
				frameTable[(frameIndex << 2) + 3], 0, posX + (size >> 1) - (frameTable[(frameIndex << 2) + 2] >> 1),
				posY + (size >> 1) - (frameTable[(frameIndex << 2) + 3] >> 1), 20);
    }

    /**
     * Tests the grid cells along the leading edge for direction dir; a cell blocks unless isFree.
     * When the tank spans three cells and only an outer one blocks with at most 4 pixels of
     * overlap, it is shifted onto the grid line to slip past the corner. With checkOnly the
     * position is kept and the result is whether dir is open; otherwise the result is whether the
     * edge hit a wall. For the player it also arms or cancels the ice slide.
     */
    private boolean tryMove(int dir, boolean checkOnly) {
        // Out-of-range coordinates are only logged, and the check carries on.
        if (posX < 0 || posX > 120 || posY < 0 || posY > 120) {
            GameUtil.log(new StringBuffer().append("【坦克坐标异常】 --- ").append(kind).append("号坦克,当前坐标X: ").append(posX).append(",Y: ").append(posY).toString(), 1);
        }
		boolean collided = false;
		boolean canMove = true;
        int width = 0;
        int[] cellRows = new int[]{-1, -1, -1};
        int[] cellCols = new int[]{-1, -1, -1};
		switch (dir) {
			case DIR_UP:
				// Moving up, the leading row holds the top edge, for example row 5 at y 31; the
				// two rows below are read only by the ice check.
				cellRows[0] = posY / 6;
				if (cellRows[0] >= 20) {
					cellRows[0] = 19;
				}
				cellRows[1] = cellRows[0] + 1;
				cellRows[2] = cellRows[1] + 1;
				if (cellRows[2] >= 20) {
					cellRows[2] = 19;
				}
				// On a grid line a 12-pixel tank covers two columns, otherwise three: x 30 gives 5
				// and 6, and x 31 gives 5, 6 and 7. A flying bullet uses two, and an exploding
				// bullet checks none.
				if (posX % 6 == 0 || kind == 6 && mode != MODE_EXPLODING) {
					cellCols[0] = posX / 6;
					cellCols[1] = cellCols[0] + 1;
					width = 2;
				} else if (kind != 6) {
					cellCols[0] = posX / 6;
					cellCols[1] = cellCols[0] + 1;
					cellCols[2] = cellCols[1] + 1 >= 20 ? 19 : cellCols[1] + 1;
					width = 3;
				}
				for (int i = 0; i < width; ++i) {
					if (!isFree(cellRows[0], cellCols[i])) {
						collided = true;
						canMove = false;
						removeExtraFlag(4);
						removeExtraFlag(8);
						break;
					}
				}
				// Only the player reacts to cells of value 4. Standing on one arms the slide
				// (extra flag 4) with GameScreen.slideLimit set to 5, 10 or 15 and slideSteps reset;
				// leaving them cancels it.
				if (!collided && kind == 0) {
					// A new slide is armed only if slideLimit is not negative.
					if (containsIce(cellRows, 3, cellCols, width) && !hasExtraFlag(8)) {
						if (!hasExtraFlag(4) && GameScreen.slideLimit >= 0) {
							GameScreen.slideLimit = (GameUtil.randomInt(3) + 1) * 5;
							GameScreen.slideSteps = 0;
							addExtraFlag(4);
						}
						advanceSlide();
					} else if (!containsIce(cellRows, 3, cellCols, width)) {
						removeExtraFlag(4);
						removeExtraFlag(8);
						GameScreen.resetSlide();
					}
				}
				// 只差一点就能通过时，自动对齐到格子
				if (collided && kind != 6 && width == 3 && (isFree(cellRows[0], cellCols[1]) && isFree(cellRows[0], cellCols[2])
						|| isFree(cellRows[0], cellCols[1]) && isFree(cellRows[0], cellCols[0]))) {
					if (!isFree(cellRows[0], cellCols[0]) && 6 - posX % 6 <= 4) {
						if (!checkOnly) {
							posX = posX + (6 - posX % 6);
							prevX = posX - speed;
						}
						canMove = true;
					}
					if (!isFree(cellRows[0], cellCols[2]) && posX % 6 <= 4) {
						if (!checkOnly) {
							posX = posX - posX % 6;
							prevX = posX + speed;
						}
						canMove = true;
					}
				}
				if (!canMove && kind == 0) {
					removeExtraFlag(4);
					removeExtraFlag(8);
					GameScreen.resetSlide();
				}
				break;
			case DIR_LEFT:
				cellCols[0] = posX / 6;
				if (cellCols[0] >= 20) {
					cellCols[0] = 19;
				}
				cellCols[1] = cellCols[0] + 1;
				cellCols[2] = cellCols[1] + 1;
				if (cellCols[2] >= 20) {
					cellCols[2] = 19;
				}
				if (posY % 6 == 0) {
					cellRows[0] = posY / 6;
					cellRows[1] = cellRows[0] + 1;
					width = 2;
				} else {
					cellRows[0] = posY / 6;
					cellRows[1] = cellRows[0] + 1;
					cellRows[2] = cellRows[1] + 1 >= 20 ? 19 : cellRows[1] + 1;
					width = 3;
				}
				for (int i = 0; i < width; ++i) {
					if (!isFree(cellRows[i], cellCols[0])) {
						collided = true;
						canMove = false;
						removeExtraFlag(4);
						removeExtraFlag(8);
						break;
					}
				}
				if (!collided && kind == 0) {
					if (containsIce(cellRows, width, cellCols, 3) && !hasExtraFlag(8)) {
						if (!hasExtraFlag(4) && GameScreen.slideLimit >= 0) {
							GameScreen.slideLimit = (GameUtil.randomInt(3) + 1) * 5;
							GameScreen.slideSteps = 0;
							addExtraFlag(4);
						}
						attributes[5] = 4112;
						advanceSlide();
					} else if (!containsIce(cellRows, width, cellCols, 3)) {
						removeExtraFlag(4);
						removeExtraFlag(8);
						GameScreen.resetSlide();
					}
				}
				if (collided && width == 3 && (isFree(cellRows[1], cellCols[0]) && isFree(cellRows[2], cellCols[0])
						|| isFree(cellRows[1], cellCols[0]) && isFree(cellRows[0], cellCols[0]))) {
					if (!isFree(cellRows[0], cellCols[0]) && 6 - posY % 6 <= 4) {
						if (!checkOnly) {
							posY = posY + (6 - posY % 6);
							prevY = posY - speed;
						}
						canMove = true;
					}
					if (!isFree(cellRows[2], cellCols[0]) && posY % 6 <= 4) {
						if (!checkOnly) {
							posY = posY - posY % 6;
							prevY = posY + speed;
						}
						canMove = true;
					}
				}
				if (!canMove && kind == 0) {
					removeExtraFlag(4);
					removeExtraFlag(8);
					GameScreen.resetSlide();
				}
				break;
			case DIR_DOWN:
				// Moving down, the leading row comes from prevY + size, plus one when the step
				// crossed into a new row off a grid line. Example: prevY 5, posY 7, size 12: 7/6 >
				// 5/6 and 7 % 6 ≠ 0, so the row is 17/6 + 1 = 3.
				if (posY / 6 > prevY / 6 && posY % 6 != 0) {
					cellRows[0] = (prevY + size) / 6 + 1;
				} else {
					cellRows[0] = (prevY + size) / 6;
				}
				if (cellRows[0] >= 20) {
					cellRows[0] = 19;
				}
				cellRows[1] = cellRows[0] - 1;
				cellRows[2] = cellRows[1] - 1;
				if (posX % 6 == 0) {
					cellCols[0] = posX / 6;
					cellCols[1] = cellCols[0] + 1;
					width = 2;
				} else {
					cellCols[0] = posX / 6;
					cellCols[1] = cellCols[0] + 1;
					cellCols[2] = cellCols[1] + 1 >= 20 ? 19 : cellCols[1] + 1;
					width = 3;
				}
				for (int i = 0; i < width; ++i) {
					if (!isFree(cellRows[0], cellCols[i])) {
						collided = true;
						canMove = false;
						removeExtraFlag(4);
						removeExtraFlag(8);
						break;
					}
				}
				if (!collided && kind == 0) {
					if (containsIce(cellRows, 3, cellCols, width) && !hasExtraFlag(8)) {
						if (!hasExtraFlag(4) && GameScreen.slideLimit >= 0) {
							GameScreen.slideLimit = (GameUtil.randomInt(3) + 1) * 5;
							GameScreen.slideSteps = 0;
							addExtraFlag(4);
						}
						attributes[5] = 2304;
						advanceSlide();
					} else if (!containsIce(cellRows, 3, cellCols, width)) {
						removeExtraFlag(4);
						removeExtraFlag(8);
						GameScreen.resetSlide();
					}
				}
				if (collided && width == 3 && (isFree(cellRows[0], cellCols[1]) && isFree(cellRows[0], cellCols[2])
						|| isFree(cellRows[0], cellCols[1]) && isFree(cellRows[0], cellCols[0]))) {
					if (!isFree(cellRows[0], cellCols[0]) && 6 - posX % 6 <= 4) {
						if (!checkOnly) {
							posX = posX + (6 - posX % 6);
							prevX = posX - speed;
						}
						canMove = true;
					}
					if (!isFree(cellRows[0], cellCols[2]) && posX % 6 <= 4) {
						if (!checkOnly) {
							posX = posX - posX % 6;
							prevX = posX + speed;
						}
						canMove = true;
					}
				}
				if (!canMove && kind == 0) {
					removeExtraFlag(4);
					removeExtraFlag(8);
					GameScreen.resetSlide();
				}
				break;
			case DIR_RIGHT:
				// Same leading-edge rule as moving down, applied to x.
				if (posX / 6 > prevX / 6 && posX % 6 != 0) {
					cellCols[0] = (prevX + size) / 6 + 1;
				} else {
					cellCols[0] = (prevX + size) / 6;
				}
				cellCols[1] = cellCols[0] - 1;
				cellCols[2] = cellCols[1] - 1;
				if (cellCols[0] >= 20) {
					cellCols[0] = 19;
				}
				if (posY % 6 == 0) {
					cellRows[0] = posY / 6;
					cellRows[1] = cellRows[0] + 1;
					width = 2;
				} else {
					cellRows[0] = posY / 6;
					cellRows[1] = cellRows[0] + 1;
					cellRows[2] = cellRows[1] + 1 >= 20 ? 19 : cellRows[1] + 1;
					width = 3;
				}
				for (int i = 0; i < width; ++i) {
					if (!isFree(cellRows[i], cellCols[0])) {
						collided = true;
						canMove = false;
						removeExtraFlag(4);
						removeExtraFlag(8);
						break;
					}
				}
				if (!collided && kind == 0) {
					if (containsIce(cellRows, width, cellCols, 3) && !hasExtraFlag(8)) {
						if (!hasExtraFlag(4) && GameScreen.slideLimit >= 0) {
							GameScreen.slideLimit = (GameUtil.randomInt(3) + 1) * 5;
							GameScreen.slideSteps = 0;
							addExtraFlag(4);
						}
						attributes[5] = 8256;
						advanceSlide();
					} else if (!containsIce(cellRows, width, cellCols, 3)) {
						removeExtraFlag(4);
						removeExtraFlag(8);
						GameScreen.resetSlide();
					}
				}
				if (collided && width == 3 && (isFree(cellRows[1], cellCols[0]) && isFree(cellRows[2], cellCols[0])
						|| isFree(cellRows[1], cellCols[0]) && isFree(cellRows[0], cellCols[0]))) {
					if (!isFree(cellRows[0], cellCols[0]) && 6 - posY % 6 <= 4) {
						if (!checkOnly) {
							posY = posY + (6 - posY % 6);
							prevY = posY - speed;
						}
						canMove = true;
					}
					if (!isFree(cellRows[2], cellCols[0]) && posY % 6 <= 4) {
						if (!checkOnly) {
							posY = posY - posY % 6;
							prevY = posY + speed;
						}
						canMove = true;
					}
				}
				if (!canMove && kind == 0) {
					removeExtraFlag(4);
					removeExtraFlag(8);
					GameScreen.resetSlide();
				}
				break;
			default:
				break;
        }
        // checkOnly callers want whether the way is open, and moving callers want whether a wall
        // was hit.
        return checkOnly ? canMove : collided;
    }

    /**
     * Types 1 to 3 block, except type 3 when this actor has extra flag 2; types 0 and 4 and above
     * are free, so ice never blocks.
     */
    private boolean isFree(int row, int col) {
		return (MapData.grid[row][col] & 0xF) < 1
				|| (MapData.grid[row][col] & 0xF) > 3
				|| ((MapData.grid[row][col] & 0xF) == 3 && hasExtraFlag(2));
    }

    /**
     * Scans actor slots 0 to 6 for a live actor on the far side in direction dir that inRangeOf,
     * which uses the direction field, finds near. The strict position comparison excludes this
     * actor itself. For non-players a match also refills the open-direction table in tmpBoxA.
     */
    private boolean hasTankAhead(int dir) {
        boolean ok = false;
		switch (dir) {
			case DIR_UP:
				for (int i = 0; i < 7; ++i) {
					if (GameScreen.actors[i].kind != -1 && GameScreen.actors[i].mode != MODE_EXPLODING && posY > GameScreen.actors[i].posY && inRangeOf(GameScreen.actors[i].bounds)) {
						ok = true;
					}
				}
				break;
			case DIR_LEFT:
				for (int i = 0; i < 7; ++i) {
					if (GameScreen.actors[i].kind != -1 && GameScreen.actors[i].mode != MODE_EXPLODING && posX > GameScreen.actors[i].posX && inRangeOf(GameScreen.actors[i].bounds)) {
						ok = true;
					}
				}
				break;
			case DIR_DOWN:
				for (int i = 0; i < 7; ++i) {
					if (GameScreen.actors[i].kind != -1 && GameScreen.actors[i].mode != MODE_EXPLODING && posY < GameScreen.actors[i].posY && inRangeOf(GameScreen.actors[i].bounds)) {
						ok = true;
					}
				}
				break;
			case DIR_RIGHT:
				for (int i = 0; i < 7; ++i) {
					if (GameScreen.actors[i].kind != -1 && GameScreen.actors[i].mode != MODE_EXPLODING && posX < GameScreen.actors[i].posX && inRangeOf(GameScreen.actors[i].bounds)) {
						ok = true;
					}
				}
				break;
			default:
				break;
        }
        if (ok && kind != 0) {
            computeOpenDirections(true);
        }
        return ok;
    }

    /**
     * Near means the gap along the travel axis between top-left corners is at most size and the
     * cross-axis offset is under size. Example moving up: this at y 30 and the other at y 20, 3
     * apart in x, gives 10 ≤ 12 and 3 < 12, so close.
     */
    private boolean inRangeOf(int[] target) {
        boolean close = false;
		switch (direction) {
			case DIR_UP:
				if (bounds[1] - target[1] <= size && Math.abs(bounds[0] - target[0]) < size) {
					close = true;
				}
				break;
			case DIR_LEFT:
				if (bounds[0] - target[0] <= size && Math.abs(bounds[1] - target[1]) < size) {
					close = true;
				}
				break;
			case DIR_DOWN:
				if (target[1] - bounds[1] <= size && Math.abs(bounds[0] - target[0]) < size) {
					close = true;
				}
				break;
			case DIR_RIGHT:
				if (target[0] - bounds[0] <= size && Math.abs(bounds[1] - target[1]) < size) {
					close = true;
				}
				break;
			default:
				break;
        }
        return close;
    }

    /**
     * Sets tmpBoxA[i] to 1 for each direction other than the current one that tryMove(i, true)
     * finds open. The current direction stays 0, so chooseDirection with preferClear keeps it only
     * when no other is open.
     */
    private void computeOpenDirections(boolean clear) {
        tmpBoxA[0] = 0;
        tmpBoxA[1] = 0;
        tmpBoxA[2] = 0;
        tmpBoxA[3] = 0;
        for (int i = 0; i < 4; ++i) {
			if (i != direction) {
				tmpBoxA[i] = tryMove(i, true) ? 1 : 0;
			}
        }
    }

    /**
     * Frees the object at once, with no explosion phase. releaseOwner runs before explode so the
     * owner gets its bullet count back.
     */
    private void stopAndExplode(boolean force) {
        speed = 0;
        if (owner != null) {
            releaseOwner();
        }
        explode();
    }

    /**
     * With preferClear it walks the open directions 0 to 3, returning each with a 1-in-3 roll and
     * otherwise the last open one. Without it the tank turns only on multiples of 20 ticks: values
     * 0 to 3 pick that direction, 4 to 7 keep the course (or roll again when heading up), 8 to 10
     * go down, and 11 and above go right if posX < 120, else left.
     */
    private int chooseDirection(boolean preferSide, boolean preferClear) {
		int dir = direction;
		if (preferClear) {
			for (int i = 0; i < 4; ++i) {
				if (tmpBoxA[i] == 1) {
					dir = i;
					if (GameUtil.randomInt(3) == 1) {
						return dir;
					}
				}
			}
			return dir;
		}
		if (timer % 20 == 0) {
			int choice = dir != -1 ? GameUtil.randomInt(13) : GameUtil.randomInt(4);
			if (choice >= 4 && choice <= 7) {
				choice = direction == DIR_UP ? GameUtil.randomInt(4) : direction;
			} else if (choice >= 8 && choice <= 10) {
				choice = DIR_DOWN;
			} else if (choice >= 11) {
				choice = posX < 120 ? DIR_RIGHT : DIR_LEFT;
			}
			switch (choice) {
				case DIR_UP:
				case DIR_DOWN:
					// A turn is taken only when the cross-axis remainder is 4 or 5: at x 34, |4 -
					// 6| = 2, so the new choice stands.
					if (Math.abs(posX % 6 - 6) > 2) {
						return direction;
					}
					break;
				case DIR_LEFT:
				case DIR_RIGHT:
					if (Math.abs(posY % 6 - 6) > 2) {
						return direction;
					}
					break;
				default:
					break;
			}
			return choice;
		}
		return dir;
	}

    /**
     * Sets the travel-axis coordinate to index × 6 along the current direction.
     */
    private void setGridCoord(int row) {
		switch (direction) {
			case DIR_UP:
				posY = row * 6;
				break;
			case DIR_LEFT:
				posX = row * 6;
				break;
			case DIR_DOWN:
				posY = row * 6;
				break;
			case DIR_RIGHT:
				posX = row * 6;
				break;
			default:
				break;
		}
	}

	/**
	 * Snaps the leading edge to the grid line when it is within limit pixels. Moving up, y 11 with
	 * limit 1 becomes 12. Moving down, the bottom edge is trimmed back: y 13 with size 12 gives 25
	 * % 6 = 1, so y becomes 12.
	 */
	private void alignToGrid(int limit) {
		switch (direction) {
			case DIR_UP:
				if (6 - posY % 6 <= limit) {
					posY = posY + (6 - posY % 6);
				}
				break;
			case DIR_LEFT:
				if (6 - posX % 6 <= limit) {
					posX = posX + (6 - posX % 6);
				}
				break;
			case DIR_DOWN:
				if ((posY + size) % 6 <= limit) {
					posY = posY - (posY + size) % 6;
				}
				break;
			case DIR_RIGHT:
				if ((posX + size) % 6 <= limit) {
					posX = posX - (posX + size) % 6;
				}
				break;
			default:
				break;
        }
    }

    /**
     * Clamps only on the side the actor faces.
     */
    private void clampToBoard() {
		switch (direction) {
			case DIR_UP:
				if (posY <= 0) {
					posY = 0;
				}
				break;
			case DIR_LEFT:
				if (posX <= 0) {
					posX = 0;
				}
				break;
			case DIR_DOWN:
				if (posY >= 120 - size) {
					posY = 120 - size;
				}
				break;
			case DIR_RIGHT:
				if (posX >= 120 - size) {
					posX = 120 - size;
				}
				break;
			default:
				break;
        }
    }

    /**
     * Strips the high nibble from each listed cell and keeps the type bits, walking three rows and
     * colCount columns from copies of the index arrays.
     */
    private static void clearCellFlags(int[] rowsIn, int rowCount, int[] colsIn, int colCount) {
        int[] rowsTmp = new int[3];
        int[] colsTmp = new int[colCount];
        int i;
        int j;
        for (i = 0; i < 3; ++i) {
            rowsTmp[i] = rowsIn[i];
        }
        for (i = 0; i < colCount; ++i) {
            colsTmp[i] = colsIn[i];
        }
        for (i = 0; i < 3; ++i) {
            for (j = 0; j < colCount; ++j) {
                if ((MapData.grid[rowsTmp[i]][colsTmp[j]] & 0xF0) != 0) {
                    MapData.grid[rowsTmp[i]][colsTmp[j]] &= 0xF;
                }
            }
        }
    }

    /**
     * True if any of the first rowCount rows by colCount columns is type 4. tryMove passes every
     * row or column the tank covers, so ice anywhere under the tank counts, not only at the
     * leading edge.
     */
    private static boolean containsIce(int[] rowsIn, int rowCount, int[] colsIn, int colCount) {
        int[] rowsTmp = new int[3];
        int[] colsTmp = new int[3];
        int i;
        int j;
        for (i = 0; i < 3; ++i) {
            rowsTmp[i] = rowsIn[i];
            colsTmp[i] = colsIn[i];
        }
        for (i = 0; i < rowCount; ++i) {
            for (j = 0; j < colCount; ++j) {
                if ((MapData.grid[rowsTmp[i]][colsTmp[j]] & 0xF) == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Advances a slide by one pixel per call while extra flag 8 is set. With slideLimit 10 the
     * first nine calls move and the tenth ends the slide. Off the board, the tank is clamped and
     * the slide stops.
     */
    private void advanceSlide() {
		// The bounds check runs even without flag 8, so any call clamps a tank that is off the
		// board.
		if (isOutOfBounds()) {
			removeExtraFlag(4);
			removeExtraFlag(8);
			GameScreen.resetSlide();
			clampToBoard();
		} else if (hasExtraFlag(8)) {
            ++GameScreen.slideSteps;
			if (GameScreen.slideSteps >= GameScreen.slideLimit) {
				GameScreen.resetSlide();
				removeExtraFlag(4);
				removeExtraFlag(8);
			} else {
				switch (direction) {
					case DIR_UP:
						prevY = posY;
						--posY;
						break;
					case DIR_LEFT:
						prevX = posX;
						--posX;
						break;
					case DIR_DOWN:
						prevY = posY;
						++posY;
						break;
					case DIR_RIGHT:
						prevX = posX;
						++posX;
						break;
					default:
						break;
				}
			}
		}
	}

    /**
     * If the cross axis is off the grid, it is rounded to the nearer line (remainder under 3 down,
     * else up) and the travel axis is put back to prev, cancelling the step. Example moving up at
     * x 32: 32 % 6 = 2 < 3, so x becomes 30.
     */
    private boolean snapToGridIfNear() {
        boolean snapped = false;
		switch (direction) {
			case DIR_UP:
			case DIR_DOWN:
				if (posX % 6 == 0) {
					return false;
				}
				if (posX % 6 < 3) {
					posX = posX - posX % 6;
					snapped = true;
					posY = prevY;
				} else {
					posX = posX + (6 - posX % 6);
					snapped = true;
					posY = prevY;
				}
				break;
			case DIR_LEFT:
			case DIR_RIGHT:
				if (posY % 6 == 0) {
					return false;
				}
				if (posY % 6 < 3) {
					posY = posY - posY % 6;
					snapped = true;
					posX = prevX;
				} else {
					posY = posY + (6 - posY % 6);
					snapped = true;
					posX = prevX;
				}
				break;
			default:
				break;
        }
        return snapped;
    }

    /**
     * Tests a 12-pixel box at x on the top row against live actors in slots 0 to 6, ignoring
     * bullets and items. Because it uses intersects, an actor that only touches at x + 12 does not
     * block.
     */
    public static boolean isSpawnBlocked(int x) {
        int[] box = {x, 0, x + 12, 12};
        for (int i = 0; i < 7; ++i) {
			if (GameScreen.actors[i].kind != -1 && GameScreen.actors[i].mode != MODE_EXPLODING
                    && intersects(box, GameScreen.actors[i].bounds)) {
                return true;
            }
        }
        return false;
    }
}
