/*
 * Moves, collides and draws the player's car on a looping track, and shares most of its state with
 * Game and game.level. updateMovement steps jumps, hangs, falls and turns against the road
 * segments in levelData. checkCollisions marks gap-map cells, applies the items and obstacles in
 * level.sprites, and then tests the car's projectiles against knockable obstacles.
 * updateProjectiles culls and moves the car's shots, while render advances the effects that count
 * renders (spin, invincibility, hit flash, transform, crash) and draws everything, so those
 * effects last a number of renders, not update calls. Results flow back through fields such as
 * state, action and lives and through game.onCrash and game.onMapCleared, and save and load carry
 * only lives, coins and shots.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's car. It keeps its lane and position on a 640-pixel looping track read from
 * game.level, draws itself and its projectiles, and tracks lives, coins and shots. A track
 * position is (|offsetA| + x) % 640 while offsetA <= 0, and uses offsetB otherwise.
 */
public class PlayerCar {

    // Car sprites
    private static Image imageNormal;   // carNormal.png
    /**
     * All sprite images are static, so every PlayerCar shares one set, and each constructor call
     * loads the set again and replaces the previous images.
     */
    private static Image imageInvincible; // carWD.png
    private static Image imageTurn;     // carZS.png
    private static Image imageJump;     // carJump.png
    private static Image imageFall;     // carFall.png
    private static Image imageHit1;     // hit1.png
    private static Image imageHit2;     // hit2.png
    private static Image imageTrail1;   // carT1.png
    private static Image imageTrail2;   // carT2.png
    private static Image imageSweat;    // sweat.png

    /**
     * Shared game whose level supplies the scroll offsets, road segments, gap maps, sprites and
     * counters that this class reads and writes, and whose onCrash and onMapCleared are called
     * back from render and checkCollisions.
     */
    private Game game;

    // Car state
    public int state = 0;        // 0=normal, 1=invincible, 2=transforming, 3=crashed
    /**
     * Actions 1 to 5 advance only while active is true in updateMovement; action 6 is set only by
     * the invincible branch of checkCollisions and ended by render.
     */
    public int action = 0;       // 0=drive, 1=jump up, 2=hang, 3=fall, 4/5=turn, 6=hit flash
    /**
     * Carries two meanings: during a fall it picks the path (2 or 3 lands from a jump, 0 drops
     * from a road edge), and during the hit flash it holds the action to resume.
     */
    public int nextAction = 0;
    /**
     * Counts updateMovement calls while a turn action waits; the second call starts the spin and
     * sets it back to 0.
     */
    private int timer;

    public int facing = 1;       // 1=right, 0=left
    /**
     * render's spin advances only while facing differs from lastFacing, and it copies facing here
     * when the spin ends.
     */
    public int lastFacing = 1;
    public int shortJump;        // 1=short jump, 0=long jump

    /**
     * Screen x of the car; adding |offsetA| or |offsetB| gives its track position. The spin in
     * render steps it between the two resting values.
     */
    public int x = 48;           // Car X position (48=right, 80=left)
    /**
     * Bottom edge of the car, because every car sprite is drawn bottom-anchored; while jumping or
     * falling it takes in-between values.
     */
    public int y = 40;           // Car Y (40, 82, 124 lanes)
    /**
     * Changes only on landing or on rising into the lane above, so during a jump it lags y and the
     * climb and fall steps switch on it.
     */
    public int lane = 40;        // Current lane

    /**
     * Counts hang calls at the top of a jump and is set back to 0 when the fall starts.
     */
    public int hangCounter;
    /**
     * Renders left in the invincible state; it is refilled to 100 when it runs out, and by reset
     * and restart.
     */
    public int invincibleTimer = 100;
    /**
     * Gates the jump, hang, fall and turn steps in updateMovement. It is set here when the car
     * drives off a road and cleared on landing and when render finishes a spin.
     */
    public boolean active = false;
    /**
     * Set when a turn completes. render uses it to swap the draw anchor and step x, and
     * checkCollisions uses it to place the car's collision span.
     */
    public boolean spinning = false;
    /**
     * Spin progress in render, from 0 to 56 in steps of 8.
     */
    public int animFrame = 0;
    /**
     * Chooses the trail image the transform shows next: 0 draws carT1, and 1 draws carT2 and ends
     * the transform.
     */
    public int toggle = 0;
    /**
     * Renders spent in the crash state; once it reaches 20, each render calls game.onCrash.
     */
    public int frameCount = 0;
    public int hitFlag = 0;      // Hit flash frame toggle

    /**
     * Type 0 items add one life and each crash takes one; save and load carry it.
     */
    public int lives = 3;
    public int coins = 0;        // Coins
    /**
     * Set at the start of render and used by drawSprite, so drawSprite needs render to have run
     * first.
     */
    private Graphics graphics;

    public boolean cleared = false;
    /**
     * Owned by this class and emptied by resetState and restart.
     */
    public Vector projectiles = new Vector();   // Vector of Item

    /**
     * Ammunition for fireProjectile; type 4 items add one.
     */
    public int shots = 10;

    /**
     * Scratch flag for updateMovement: each block that sets it true also sets it false again
     * before leaving.
     */
    private boolean crashed = false;
    /**
     * Cleared when road in the lane above blocks a long jump. The hang step sets it back, and it
     * runs in the same call because the blocked branch also sets action 2.
     */
    private boolean canMove = true;

    // RMS Save/Load
    // Layout: lives(int), coins(int), shots(int)

    public void save(DataOutputStream out) throws Exception {
        // Writes three ints (12 bytes) in the order load reads them.
        out.writeInt(lives);
        out.writeInt(coins);
        out.writeInt(shots);
    }

    public void load(DataInputStream in) throws Exception {
        // Reads the ints in the order save wrote them. A stream shorter than 12 bytes makes
        // readInt throw EOFException, which propagates to the caller.
        lives = in.readInt();
        coins = in.readInt();
        shots = in.readInt();
    }

    // Reset
    public void reset() {
        // resetState runs first, and then the counters that survive a restart go back to their
        // start values: 100 invincible renders, no coins, 3 lives and 10 shots. spinning, active,
        // hangCounter, timer, toggle and cleared are not touched.
        resetState();
        invincibleTimer = 100;
        coins = 0;
        lives = 3;
        frameCount = 0;
        hitFlag = 0;
        animFrame = 0;
        frameCount = 0;
        x = 48;
        y = 40;
        lane = 40;
        action = 0;
        nextAction = 0;
        shots = 10;
    }

    /**
     * Keeps the game for level access and callbacks, and loads the ten sprite images by path into
     * the static fields.
     */
    public PlayerCar(Game g) {
        game = g;
        imageNormal = GameUtil.loadImage("/carNormal.png");
        imageInvincible = GameUtil.loadImage("/carWD.png");
        imageTurn = GameUtil.loadImage("/carZS.png");
        imageJump = GameUtil.loadImage("/carJump.png");
        imageFall = GameUtil.loadImage("/carFall.png");
        imageHit1 = GameUtil.loadImage("/hit1.png");
        imageHit2 = GameUtil.loadImage("/hit2.png");
        imageTrail1 = GameUtil.loadImage("/carT1.png");
        imageTrail2 = GameUtil.loadImage("/carT2.png");
        imageSweat = GameUtil.loadImage("/sweat.png");
    }

    // Render

    public void render(Graphics g) {
        int a;
        Item item;
        // drawSprite draws through this field, so it has to be set before any drawing below.
        graphics = g;

        // Spin animation
        if (spinning) {
            // Facing right, keep adjusting x slightly
            if ((facing == 1) && (facing != lastFacing)) {
                // Eight renders make a spin. The first only raises animFrame to 8, the next six
                // move x 8 pixels left each, and the eighth, at animFrame 56, sets x to 48, ends
                // the spin and clears active. From x 80 the car reaches 32 before it is set to 48.
                if (animFrame >= 56) {
                    animFrame = 0;
                    x = 48;
                    spinning = false;
                    lastFacing = facing;
                    active = false;
                } else {
                    if (animFrame >= 8) {
                        x = x - 8;
                    }
                    animFrame += 8;
                }
            }
            // Facing left, keep adjusting x
            if ((facing == 0) && (facing != lastFacing)) {
                // Mirrors the right turn: from x 48 the six steps reach 96, and the last render
                // sets x to 80.
                if (animFrame >= 56) {
                    animFrame = 0;
                    x = 80;
                    spinning = false;
                    lastFacing = facing;
                    active = false;
                } else {
                    if (animFrame >= 8) {
                        x = x + 8;
                    }
                    animFrame += 8;
                }
            }
        }

        // Draw projectiles
        if (projectiles != null) {
            // Each projectile is drawn once at each of the two offsets, so its track position
            // shows in both copies of the 640-pixel track. Direction 1 draws it with mirror 1.
            a = 0;
            while (a < projectiles.size()) {
                item = (Item) projectiles.elementAt(a);
                if (item.direction == 0) {
                    drawSprite(item.image, item.x + game.level.offsetA, item.y, 33, 0);
                    drawSprite(item.image, item.x + game.level.offsetB, item.y, 33, 0);
                } else {
                    drawSprite(item.image, item.x + game.level.offsetA, item.y, 33, 1);
                    drawSprite(item.image, item.x + game.level.offsetB, item.y, 33, 1);
                }
                a++;
            }
        }

        // Anchors are the MIDP Graphics flags: 33 is BOTTOM|HCENTER, 36 is BOTTOM|LEFT and 40 is
        // BOTTOM|RIGHT, so y is the car's bottom in every case. Mirror 1 draws through ImageDrawer
        // and does not use the anchor.
        switch (state) {

            case 0:
                // Normal state
                switch (action) {

                    case 0:
                        // While spinning, facing right uses anchor 36 instead of 40, so the sprite
                        // sits on the other side of x as x steps toward its end value. Facing left
                        // passes 40, which the mirror path ignores.
                        if (!spinning) {
                            if (facing == 0) {
                                // Facing left
                                drawSprite(imageNormal, x, y, 36, 1);
                            } else {
                                drawSprite(imageNormal, x, y, 40, 0);
                            }
                        } else {
                            // Spinning
                            if (facing == 0) {
                                drawSprite(imageNormal, x, y, 40, 1);
                            } else {
                                drawSprite(imageNormal, x, y, 36, 0);
                            }
                        }
                        break;

                    case 1: // Jumping up
                        if (facing == 0) {
                            drawSprite(imageJump, x, y, 36, 1);
                        } else {
                            drawSprite(imageJump, x, y, 40, 0);
                        }
                        break;

                    case 2: // Hanging at the top
                        if (facing == 0) {
                            drawSprite(imageNormal, x, y, 36, 1);
                        } else {
                            drawSprite(imageNormal, x, y, 40, 0);
                        }
                        break;

                    case 3: // Falling
                        if (facing == 0) {
                            drawSprite(imageFall, x, y, 36, 1);
                        } else {
                            drawSprite(imageFall, x, y, 40, 0);
                        }
                        break;

                    case 4: // Turning left
                        // Turn sprites are centred on x; action 4 draws with mirror 1 and action 5
                        // with mirror 0, whatever facing holds.
                        drawSprite(imageTurn, x, y, 33, 1);
                        break;

                    case 5: // Turning right
                        drawSprite(imageTurn, x, y, 33, 0);
                        break;
                }
                break;

            case 1:                           // Invincible state
                // Every invincible action draws carWD and counts down invincibleTimer, so the
                // jump, hang and fall sprites are not shown in this state.
                switch (action) {

                    case 0:
                        // In state 1, invincibleTimer drops by one per render,
                        // giving 100 renders from a full count. At 0 the car returns to state 0
                        // and the count is refilled for next time.
                        if (invincibleTimer > 0) {
                            invincibleTimer--;
                            if (facing == 1) {
                                // Facing right
                                drawSprite(imageInvincible, x, y, 40, 0);
                            } else {
                                drawSprite(imageInvincible, x, y, 36, 1);
                            }
                        } else {
                            state = 0;
                            invincibleTimer = 100;
                        }
                        break;

                    case 1: // Jump up
                        if (invincibleTimer > 0) {
                            invincibleTimer--;
                            if (facing == 1) {
                                // Facing right
                                drawSprite(imageInvincible, x, y, 40, 0);
                            } else {
                                drawSprite(imageInvincible, x, y, 36, 1);
                            }
                        } else {
                            state = 0;
                            invincibleTimer = 100;
                        }
                        break;

                    case 2: // Hang
                        if (invincibleTimer > 0) {
                            invincibleTimer--;
                            if (facing == 1) {
                                drawSprite(imageInvincible, x, y, 40, 0);
                            } else {
                                drawSprite(imageInvincible, x, y, 36, 1);
                            }
                        } else {
                            state = 0;
                            invincibleTimer = 100;
                        }
                        break;

                    case 3: // Fall
                        if (invincibleTimer > 0) {
                            invincibleTimer--;
                            if (facing == 1) {
                                drawSprite(imageInvincible, x, y, 40, 0);
                            } else {
                                drawSprite(imageInvincible, x, y, 36, 1);
                            }
                        } else {
                            state = 0;
                            invincibleTimer = 100;
                        }
                        break;

                    case 6: // Hit an obstacle while invincible - flashing
                        if (invincibleTimer > 0) {
                            invincibleTimer--;
                            // The flash takes two renders: hit1 with hitFlag 0, then hit2, after
                            // which hitFlag is 0 again and action returns to nextAction, the
                            // action saved when the hit began.
                            if (hitFlag == 0) {
                                if (facing == 1) {
                                    drawSprite(imageInvincible, x, y, 40, 0);
                                    drawSprite(imageHit1, x, y, 36, 0);
                                } else {
                                    drawSprite(imageInvincible, x, y, 36, 1);
                                    drawSprite(imageHit1, x, y, 40, 1);
                                }
                                hitFlag = 1;
                            } else if (hitFlag == 1) {
                                if (facing == 1) {
                                    drawSprite(imageInvincible, x, y, 40, 0);
                                    drawSprite(imageHit2, x, y, 36, 0);
                                } else {
                                    drawSprite(imageInvincible, x, y, 36, 1);
                                    drawSprite(imageHit2, x, y, 40, 1);
                                }
                                hitFlag = 0;
                                action = nextAction;
                            }
                        } else {
                            state = 0;
                            invincibleTimer = 100;
                        }
                        break;
                }
                break;

            case 2:                  // Transforming state
                // The transform lasts two renders, one per trail image, and then hands over to
                // state 1 with invincibleTimer at the value it holds, which is 100 after any
                // refill.
                if (toggle == 0) {
                    if (facing == 1) {
                        drawSprite(imageTrail1, x, y, 33, 0);
                    } else {
                        drawSprite(imageTrail1, x, y, 33, 1);
                    }
                    toggle = 1;
                } else {
                    if (facing == 1) {
                        drawSprite(imageTrail2, x, y, 33, 0);
                    } else {
                        drawSprite(imageTrail2, x, y, 33, 1);
                    }
                    toggle = 0;
                    state = 1;
                }
                break;

            case 3:                  // Crashed state (sweat animation, then crash)
                // The first render shows only the sweat sprite 14 pixels above the car's bottom,
                // and the next 19 draw the car and the sweat. From the 21st render on, each render
                // calls game.onCrash until state or frameCount changes, as restart and resetState
                // do.
                if (frameCount == 0) {
                    drawSprite(imageSweat, x, y - 14, 33, 0);
                    frameCount++;
                } else if (frameCount < 20) {
                    if (facing == 1) {
                        drawSprite(imageNormal, x, y, 40, 0);
                        drawSprite(imageSweat, x, y - 14, 40, 0);
                    } else {
                        drawSprite(imageNormal, x, y, 36, 1);
                        drawSprite(imageSweat, x, y - 14, 36, 1);
                    }
                    frameCount++;
                } else {
                    game.onCrash();
                }
                break;
        }
    }

    public void restart() {
        // This does the same as resetState and also refills invincibleTimer. Coins, lives and shots
        // are kept.
        invincibleTimer = 100;
        frameCount = 0;
        x = 48;
        y = 40;
        lane = 40;
        facing = 1;
        lastFacing = 1;
        state = 0;
        action = 0;
        nextAction = 0;
        projectiles.removeAllElements();
    }

    public void resetState() {
        // Puts the car back at x 48 in lane 40, facing right, in the normal state, and drops every
        // projectile. Lives, coins, shots and invincibleTimer keep their values, as do spinning,
        // active and hangCounter.
        frameCount = 0;
        x = 48;
        y = 40;
        lane = 40;
        facing = 1;
        lastFacing = 1;
        state = 0;
        action = 0;
        nextAction = 0;
        projectiles.removeAllElements();
    }

    // Collision detection

    public void checkCollisions() {

        // Check whether every gap map cell has been marked; stop at the first unmarked one
        byte[][] gapMap = null;
        // cleared ends true only if every cell of every gap map is 1; the first 0 stops the scan
        // with it false. It is assigned only inside the loop, so with no gap maps, or only empty
        // rows, it keeps its value from the last call.
        int a = 0;
        outer:while (a < game.level.gapMaps.size()) {
            gapMap = (byte[][]) game.level.gapMaps.elementAt(a);
            // Only row 0 of each map is scanned. Each cell there stands for one 8-pixel column of
            // the matching road segment, as the marking code below computes.
            for (int i = 0; i < gapMap[0].length; i++) {
                cleared = gapMap[0][i] == 1;
                if (!cleared) {
                    break outer;
                }
            }
            a++;
        }
        // Runs on every call in which the scan leaves cleared true, so the callback repeats on
        // later calls for as long as no unmarked cell is found.
        if (cleared) {
            game.onMapCleared();
        }

        int p = 0, rx;
        // Mark the gap map cells the car passes over
        if ((action != 4) && (action != 5)) {
            // levelData[0] holds one triple per road segment (start x, lane y, width), and gapMaps
            // holds the matching cell map at the same index. A segment is matched only when its y
            // equals the car's y exactly, so nothing is marked while the car is between lanes.
            for (int i = 0; i < game.level.levelData[0].length; i++) {
                if (game.level.levelData[0][i][1] == y) {
                    // Wraps the car's track position into 0 to 639. Example: offsetA -600 and x 48
                    // give 648 % 640 = 8.
                    if (game.level.offsetA <= 0) {
                        rx = (Math.abs(game.level.offsetA) + x) % 640;
                    } else {
                        rx = (Math.abs(game.level.offsetB) + x) % 640;
                    }
                    // If the car is over this segment, mark the cell it is on
                    if (rx >= game.level.levelData[0][i][0]) {
                        // Both ends are inclusive, so rx equal to start + width still counts as
                        // being on the segment.
                        if (rx <= (game.level.levelData[0][i][0] + game.level.levelData[0][i][2])) {
                            byte[][] cells = (byte[][]) game.level.gapMaps.elementAt(i);
                            if (cells.length == 160) {
                                p = rx - (game.level.levelData[0][i][0] / 8);
                                cells[0][p] = 1;
                            } else {
                                // Segment ends at the right edge
                                if (game.level.levelData[0][i][0] + game.level.levelData[0][i][2] == 640) {
                                    // Floor division: rx stays below 640, so with start 560 the
                                    // positions 560 to 639 mark cells 0 to 9.
                                    p = (rx - game.level.levelData[0][i][0]) / 8;
                                    cells[0][p] = 1;
                                } else {
                                    // rx min
                                    if (rx == game.level.levelData[0][i][0]) {
                                        p = (rx - game.level.levelData[0][i][0]) / 8;
                                        cells[0][p] = 1;
                                    } else {
                                        // Rounded up, so rx just past the start marks cell 0 and
                                        // the segment's end marks its last cell.
                                        p = (rx - game.level.levelData[0][i][0] + 7) / 8;
                                        // With start 100 and width 80, rx 101 and rx 108 give p 1
                                        // and mark cell 0, rx 109 marks cell 1, and rx 180 gives p
                                        // 10 and marks cell 9.
                                        cells[0][p - 1] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Gather items
        int bA, tA, bR, tR;
        Item item = null;
        if (game.level.sprites != null) {
            for (int k = 0; k < game.level.sprites.size(); k++) {
                // An item's span is x ± width / 2 across and item.y - height to item.y down, with
                // item.y as its bottom. The car is a 25-pixel span at its track position, and the
                // overlap tests only ask whether either car edge lies strictly inside the item's
                // span.
                item = (Item) game.level.sprites.elementAt(k);

                // Normal state
                if (state == 0) {
                    // In the normal state the car counts as 14 pixels tall above y; a hit needs y
                    // - 14 or y strictly inside the item's height, or item.y equal to y.
                    if (facing == 1) {

                        // Collect items - car moving to the right
                        bA = item.x - (item.width / 2);
                        tA = item.x + (item.width / 2);

                        // Not spinning, the car's right edge is at its position (anchor 40), so
                        // the span runs from 25 pixels left of it to the position itself. While
                        // spinning it runs from the position to 25 pixels right of it, matching
                        // render's swapped anchor.
                        if (!spinning) {
                            if (game.level.offsetA <= 0) {
                                bR = Math.abs(game.level.offsetA) + x;
                                tR = Math.abs(game.level.offsetA) + x - 25;
                            } else {
                                bR = Math.abs(game.level.offsetB) + x;
                                tR = Math.abs(game.level.offsetB) + x - 25;
                            }
                        } else {
                            if (game.level.offsetA <= 0) {
                                tR = Math.abs(game.level.offsetA) + x;
                                bR = Math.abs(game.level.offsetA) + x + 25;
                            } else {
                                tR = Math.abs(game.level.offsetB) + x;
                                bR = Math.abs(game.level.offsetB) + x + 25;
                            }
                        }

                        // Example: an item at x 200 with width 20 spans 190 to 210, so a car with
                        // bR 205 and tR 180 overlaps because 205 lies strictly between.
                        if (((bA < bR && tA > bR) || (tA > tR && bA < tR)) && (((y - 14) < item.y && (y - 14) > (item.y - item.height)) || (y > (item.y - item.height) && y < item.y) || item.y == y)) {
                            switch (item.type) {

                                case 0:
                                    lives += 1;
                                    // type0Count is set to 1 rather than increased, so it records
                                    // only that an extra-life item was taken.
                                    game.level.type0Count = 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 1:
                                case 2:
                                    // speed 16 marks an obstacle that has already been knocked
                                    // out, so driving into it again does nothing.
                                    if (item.speed != 16) {
                                        lives -= 1;
                                        // State 3 starts the sweat animation in render and ends
                                        // item handling for the rest of this call, since only
                                        // states 0 and 1 are tested.
                                        state = 3;
                                    }
                                    break;
                                case 3:
                                    // A type 3 obstacle already hit by a projectile is
                                    // knocked out on contact. Otherwise it crashes the car like
                                    // types 1 and 2.
                                    if (item.hit) {
                                        item.speed = 16;
                                    } else {
                                        lives -= 1;
                                        state = 3;
                                    }
                                    break;
                                case 4:
                                    shots += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 5:
                                    // Starts the transform: render shows two trail frames and then
                                    // switches the car to the invincible state.
                                    state = 2;
                                    game.level.type5Count += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 6:
                                    coins += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                            }
                        }
                    } else {

                        // Collect items - car moving to the left
                        bA = item.x - (item.width / 2);
                        tA = item.x + (item.width / 2);

                        // Facing left, the span runs from the position to 25 pixels right of it
                        // when not spinning, and from 25 pixels left of the position to the
                        // position while spinning.
                        if (!spinning) {
                            if (game.level.offsetA <= 0) {
                                bR = Math.abs(game.level.offsetA) + x;
                                tR = Math.abs(game.level.offsetA) + x + 25;
                            } else {
                                bR = Math.abs(game.level.offsetB) + x;
                                tR = Math.abs(game.level.offsetB) + x + 25;
                            }
                        } else {
                            if (game.level.offsetA <= 0) {
                                tR = Math.abs(game.level.offsetA) + x;
                                bR = Math.abs(game.level.offsetA) + x - 25;
                            } else {
                                tR = Math.abs(game.level.offsetB) + x;
                                bR = Math.abs(game.level.offsetB) + x - 25;
                            }
                        }
                        // Same edge test as facing right: either bR or tR strictly inside the
                        // item's span, combined with the same 14-pixel height test.
                        if ((((bR < tA) && (bR > bA)) || (tR > bA && tR < tA)) && (((y - 14) < item.y && (y - 14) > (item.y - item.height)) || (y > (item.y - item.height) && y < item.y) || item.y == y)) {
                            switch (item.type) {

                                case 0:
                                    lives += 1;
                                    game.level.type0Count = 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 1:
                                case 2:
                                    if (item.speed != 16) {
                                        lives -= 1;
                                        state = 3;
                                    }
                                    break;
                                case 3:
                                    if (item.hit) {
                                        item.speed = 16;
                                    } else {
                                        lives -= 1;
                                        state = 3;
                                    }
                                    break;
                                case 4:
                                    shots += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 5:
                                    game.level.type5Count += 1;
                                    state = 2;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 6:
                                    coins += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                            }
                        }
                    }
                }
                // Invincible state: obstacles are knocked out instead of crashing the car
                if (state == 1) {
                    // The invincible test ignores spinning and treats the car as 20 pixels tall
                    // instead of 14.
                    if (facing == 1) {
                        // Collect items - car moving to the right
                        if (game.level.offsetA <= 0) {
                            bR = Math.abs(game.level.offsetA) + x;
                            tR = Math.abs(game.level.offsetA) + x - 25;
                        } else {
                            bR = Math.abs(game.level.offsetB) + x;
                            tR = Math.abs(game.level.offsetB) + x - 25;
                        }
                        bA = item.x - (item.width / 2);
                        tA = item.x + (item.width / 2);
                        if (((bA < bR && tA > bR) || (tA > tR && bA < tR)) && (((y - 20) < item.y && (y - 20) > (item.y - item.height)) || (y > (item.y - item.height) && y < item.y) || item.y == y)) {
                            switch (item.type) {

                                case 0:
                                    lives += 1;
                                    game.level.type0Count = 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    // Obstacles of types 1 to 3 are knocked out instead of
                                    // crashing the car. The current action is saved in nextAction,
                                    // and action 6 plays the hit flash in render. One met during
                                    // the flash waits for it to end.
                                    if (item.speed != 16 && action != 6) {
                                        nextAction = action;
                                        action = 6;
                                        // Speed 16 marks the obstacle as knocked out, so later
                                        // contacts in this state skip it. While action is 6, none
                                        // of updateMovement's action blocks run, so a jump or fall
                                        // pauses until render restores nextAction.
                                        item.speed = 16;
                                    }
                                    break;
                                case 4:
                                    shots += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 5:
                                    // Already invincible, a transform item is only counted: the
                                    // state stays 1 and invincibleTimer is not refilled.
                                    game.level.type5Count += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 6:
                                    coins += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                            }
                        }
                    } else {
                        // Collect items, car moving to the left
                        if (game.level.offsetA <= 0) {
                            bR = Math.abs(game.level.offsetA) + x;
                            tR = Math.abs(game.level.offsetA) + x + 25;
                        } else {
                            bR = Math.abs(game.level.offsetB) + x;
                            tR = Math.abs(game.level.offsetB) + x + 25;
                        }
                        bA = item.x - (item.width / 2);
                        tA = item.x + (item.width / 2);
                        if (((bR < tA && bR > bA) || (tR > bA && tR < tA)) && (((y - 20) < item.y && (y - 20) > (item.y - item.height)) || (y > (item.y - item.height) && y < item.y) || item.y == y)) {
                            switch (item.type) {
                                case 0:
                                    lives += 1;
                                    game.level.type0Count = 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    if (item.speed != 16 && action != 6) {
                                        nextAction = action;
                                        action = 6;
                                        item.speed = 16;
                                    }
                                    break;
                                case 4:
                                    shots += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 5:
                                    game.level.type5Count += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                                case 6:
                                    coins += 1;
                                    game.level.sprites.removeElementAt(k);
                                    break;
                            }
                        }
                    }
                }
            }
        }
        /*
         * item.type interpretation: 0 = +1 life, 1 and 2 = obstacle,
         * 3 = obstacle that projectiles can knock out, 4 = +1 shot,
         * 5 = transform, 6 = +1 coins, 20 = fired object
         */
        checkProjectileHits();
    }

    /**
     * Only type 3 obstacles not yet hit are tested, and only against projectiles travelling the
     * same direction. Both use x ± width / 2 across and y - height to y down. A hit removes the
     * projectile and sets the item's hit, which lets the car knock the obstacle out on contact.
     */
    private void checkProjectileHits() {
        Item item;
        for (int k = 0; k < game.level.sprites.size(); k++) {
            item = (Item) game.level.sprites.elementAt(k);
            if (item.type == 3) {
                // An obstacle is tested only against projectiles with its own direction value, and
                // once hit it is skipped on later calls.
                if (item.direction == 0 && item.hit == false) {
                    for (int kk = 0; kk < projectiles.size(); kk++) {
                        Item bullet = (Item) projectiles.elementAt(kk);
                        if (bullet.direction == 0) {
                            // Horizontal test: either edge of the bullet lies strictly inside the
                            // item's span. Example: an item at 300 with width 20 spans 290 to 310,
                            // and a bullet at 290 with width 8 has its right edge, 294, inside.
                            if ((bullet.x + bullet.width / 2) > (item.x - item.width / 2) && (bullet.x + bullet.width / 2) < (item.x + item.width / 2)
                                    || ((bullet.x - bullet.width / 2) < (item.x + item.width / 2) && (bullet.x - bullet.width / 2) > (item.x - item.width / 2))) {
                                // Vertical test: the bullet's bottom, bullet.y, or its top,
                                // bullet.y - height, lies strictly inside the item's height range.
                                if ((bullet.y > item.y - item.height && bullet.y < item.y) || ((bullet.y - bullet.height) < item.y && (bullet.y - bullet.height) > item.y - item.height)) {
                                    projectiles.removeElementAt(kk);
                                    item.hit = true;
                                }
                            }
                        }
                    }
                }
                if (item.direction == 1 && item.hit == false) {
                    for (int kk = 0; kk < projectiles.size(); kk++) {
                        Item bullet = (Item) projectiles.elementAt(kk);
                        if (bullet.direction == 1) {
                            // Same pair of tests for obstacles and bullets whose direction is 1.
                            if ((bullet.x + bullet.width / 2) > (item.x - item.width / 2) && (bullet.x + bullet.width / 2) < (item.x + item.width / 2)
                                    || ((bullet.x - bullet.width / 2) < (item.x + item.width / 2) && (bullet.x - bullet.width / 2) > (item.x - item.width / 2))) {
                                if ((bullet.y > item.y - item.height && bullet.y < item.y) || ((bullet.y - bullet.height) < item.y && (bullet.y - bullet.height) > item.y - item.height)) {
                                    projectiles.removeElementAt(kk);
                                    item.hit = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fire a projectile

    public void fireProjectile() {
        // Nothing is fired at 0 shots. The shot starts 50 track pixels in
        // (70 when scrolling in reverse) and 5 pixels above the car's bottom. It has type 20 and
        // direction equal to scrollDirection. Example: offsetA = -620 gives (620 + 50) % 640 = 30.
        if (shots > 0) {
            if (game.level.scrollDirection == 0) {
                // Forward scroll - fire forward
                int rx;
                Item item;
                if (game.level.offsetA <= 0) {
                    rx = (Math.abs(game.level.offsetA) + 50) % 640;
                } else {
                    rx = (Math.abs(game.level.offsetB) + 50) % 640;
                }
                item = new Item((byte) 20, rx, y - 5, (byte) 0);
                // A shot is spent only when a projectile is created, so this method never takes
                // shots below 0.
                shots -= 1;
                projectiles.addElement(item);
            } else {
                // Reverse scroll - fire backward
                int rx;
                Item item;
                if (game.level.offsetA <= 0) {
                    // When offsetA is positive the position comes from offsetB, as everywhere in
                    // this class. Example: offsetA -600 gives (600 + 70) % 640 = 30.
                    rx = (Math.abs(game.level.offsetA) + 70) % 640;
                } else {
                    rx = (Math.abs(game.level.offsetB) + 70) % 640;
                }
                item = new Item((byte) 20, rx, y - 5, (byte) 1);
                shots -= 1;
                projectiles.addElement(item);
            }
        }
    }

    // Update projectiles

    public void updateProjectiles() {
        Item item;
        if (projectiles != null) {
            // Each projectile is checked against each offset that is 0 or below, and all
            // projectiles are then moved in one pass.
            for (int i = 0; i < projectiles.size(); i++) {
                item = (Item) projectiles.elementAt(i);
                if (game.level.offsetA <= 0) {
                    removeOffscreen(game.level.offsetA, item, i);
                }
                if (game.level.offsetB <= 0) {
                    removeOffscreen(game.level.offsetB, item, i);
                }
            }
        }
        moveProjectiles();
    }

    /**
     * Removes the projectile when its x lies in one of two 17-value bands measured from |offset|:
     * |offset| - 36 to |offset| - 20 behind, and |offset| + 148 to |offset| + 164 ahead. The three
     * branches cover these bands wrapping around either end of the track, and offsets of -640 or
     * lower, or above 0, remove nothing.
     */
    private void removeOffscreen(int offset, Item item, int i) {
        if (offset <= 0 && offset > -36) {
            // With offset -10 the ahead band is 158 to 174, and the behind band wraps to 614 to
            // 630.
            if (item.x >= Math.abs(offset) + 148 && item.x <= Math.abs(offset) + 164 || item.x <= Math.abs(offset) - 20 && item.x >= 0 || item.x <= 640 - (20 - Math.abs(offset)) && item.x >= 640 - (36 - Math.abs(offset))) {
                projectiles.removeElementAt(i);
            }
        } else if (offset <= -36 && offset >= -476) {
            // With offset -100 the behind band is 64 to 80 and the ahead band 248 to 264, and
            // neither wraps.
            if (item.x <= Math.abs(offset) - 20 && item.x >= Math.abs(offset) - 36 || item.x >= Math.abs(offset) + 148 && item.x <= Math.abs(offset) + 164) {
                projectiles.removeElementAt(i);
            }
        } else if (offset < -476 && offset > -640) {
            // With offset -600 the behind band is 564 to 580, and the ahead band wraps through the
            // modulo to 108 to 124.
            if (item.x >= Math.abs(offset) - 36 && item.x <= Math.abs(offset) - 20 || item.x >= Math.abs(offset) + 148 && item.x <= 640 || item.x >= (Math.abs(offset) + 148) % 640 && item.x <= (Math.abs(offset) + 164) % 640) {
                projectiles.removeElementAt(i);
            }
        }
    }

    private void moveProjectiles() {
        // Move right
        if (game.level.scrollDirection == 0) {
            // Only projectiles whose direction matches level.scrollDirection move; the others keep
            // their x until the scroll turns back.
            for (int k = 0; k < projectiles.size(); k++) {
                Item item = (Item) projectiles.elementAt(k);
                if (item.direction == 0) {
                    item.x += item.speed;
                    if (item.x >= 640) {
                        // Forward wrap: x 636 at speed 8 becomes 644 and then 4.
                        item.x = (item.x % 640);
                    }
                }
            }
        } else {
            // Move left
            for (int k = 0; k < projectiles.size(); k++) {
                Item item = (Item) projectiles.elementAt(k);
                if (item.direction == 1) {
                    item.x -= item.speed;
                    if (item.x <= 0) {
                        // Backward wrap adds 640: x 4 at speed 8 becomes -4 and then 636, and x 8
                        // becomes 0 and then 640, so x can equal 640 on this side.
                        item.x = 640 + item.x;
                    }
                }
            }
        }
    }
    // Movement logic
public void updateMovement() {

    // Start falling when there is no road under the car
    if (action == 0) {

        // Only lanes 40 and 82 can lose their road; lane 124 has no case, so the car never starts
        // falling from it here. crashed ends true only if the lane has at least one segment and
        // none spans the car's track position: a covering segment sets it false and stops the
        // scan, and a lane with no segments leaves it false.
        switch (lane) {

            case 40:

                if (game.level.offsetA <= 0) {
                    for (int i = 0; i < game.level.levelData[0].length; i++) {
                        if (game.level.levelData[0][i][1] == 40) {
                            // Inclusive at both ends: for a segment starting at 100 with width 60,
                            // track positions 100 to 160 keep the car on the road.
                            if (game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                    && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                crashed = false;
                                break;
                            }
                            crashed = true;
                        }
                    }
                } else {
                    for (int i = 0; i < game.level.levelData[0].length; i++) {
                        if (game.level.levelData[0][i][1] == 40) {
                            if (game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                    && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                crashed = false;
                                break;
                            }
                            crashed = true;
                        }
                    }
                }

                if (crashed) {
                    // Driving off a road edge takes the drop path, nextAction 0, which moves 8 per
                    // call. From lane 40 it lands on lane 82 if road is there and otherwise at
                    // 124.
                    action = 3;
                    nextAction = 0;
                    active = true;
                    crashed = false;
                }
                break;

            case 82:

                if (game.level.offsetA <= 0) {
                    for (int i = 0; i < game.level.levelData[0].length; i++) {
                        // Same test as lane 40, made against the segments of lane 82.
                        if (game.level.levelData[0][i][1] == 82) {
                            if (game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                    && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                crashed = false;
                                break;
                            }
                            crashed = true;
                        }
                    }
                } else {
                    for (int i = 0; i < game.level.levelData[0].length; i++) {
                        if (game.level.levelData[0][i][1] == 82) {
                            if (game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                    && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                crashed = false;
                                break;
                            }
                            crashed = true;
                        }
                    }
                }

                if (crashed) {
                    action = 3;
                    nextAction = 0;
                    active = true;
                    crashed = false;
                }
                break;
        }
    }

    // Movement logic

    if (active) {

        // Turn left

        if (action == 4) {

            // The turn pose lasts two calls. The first only raises timer to 1, and the second
            // starts the spin, returns to driving, flips facing and reverses the level's scroll,
            // while active stays true until render finishes the spin.
            if (timer < 1) {
                timer += 1;
            } else {
                timer = 0;
                spinning = true;
                action = 0;
                facing = 0;

                // scrollDirection also decides which way fireProjectile aims and which projectiles
                // moveProjectiles advances.
                game.level.scrollDirection = 1;
                game.level.scrollPhase = 0;
            }
        }

        // Turn right

        if (action == 5) {

            if (timer < 1) {
                timer += 1;
            } else {
                timer = 0;
                spinning = true;
                action = 0;
                facing = 1;

                game.level.scrollDirection = 0;
                game.level.scrollPhase = 1;
            }
        }

        // Move up

        if (action == 1) {

            // The action blocks below are separate ifs in the order turn, climb, hang, fall, so an
            // action set by an earlier block is handled by the later ones in the same call.
            if (shortJump == 1) {

                // Short jump in the normal state rises 8 per call up to 24 above the lane. Lane 40
                // goes 40, 32, 24, 16 over three calls, and the fourth sets action 2, whose hang
                // step runs in the same call.
                if (state == 0) {

                    switch (lane) {

                        case 40:
                            if (y > 16) {
                                y -= 8;
                            } else {
                                y = 16;
                                action = 2;
                            }
                            break;

                        case 82:
                            if (y > 58) {
                                y -= 8;
                            } else {
                                y = 58;
                                action = 2;
                            }
                            break;

                        case 124:
                            if (y > 100) {
                                y -= 8;
                            } else {
                                y = 100;
                                action = 2;
                            }
                            break;
                    }

                } else if (state == 1) {

                    // On a short jump while invincible, only the bottom lane climbs, and only to
                    // 108, 16 above the lane. In lanes 40 and 82 this branch leaves y and action
                    // unchanged.
                    switch (lane) {

                        case 124:
                            if (y > 108) {
                                y -= 8;
                                nextAction = 1;
                            } else {
                                y = 108;
                                action = 2;
                                nextAction = action;
                            }
                            break;
                    }
                }

            } else {

                switch (lane) {

                    // Lane 40 is the top lane, so a long jump there rises only as far as a short
                    // one.
                    case 40:
                        if (y > 16) {
                            y -= 8;
                        } else {
                            y = 16;
                            action = 2;
                        }
                        break;

                    case 82:
                        // From lane 82 the car climbs to 58 in three steps. At 58 it rises further
                        // only where lane 40 has no road over it, then climbs through 50, 42 and
                        // 34 and takes lane 40 as its lane at 34, 6 above it, which the 6-pixel
                        // landing step closes.
                        if (y > 58) {
                            y -= 8;
                        } else if (y == 58) {

                          // Check to see if blocked

                            if (game.level.offsetA <= 0) {

                                // A lane-40 segment spanning the car's track position blocks the
                                // climb: the car hangs at 58, and canMove stops the step below.
                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 40
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 58;
                                        action = 2;
                                        canMove = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 40
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 58;
                                        action = 2;
                                        canMove = false;
                                        break;
                                    }
                                }
                            }
                            // Not blocked by the lane above

                            if (canMove) {
                                y -= 8;
                            }
                        } else if (canMove) {

                            // Continue up into the lane above
                            if (y > 34) {
                                y -= 8;
                            } else {
                                y = 34;
                                lane = 40;
                                action = 2;
                            }
                        }
                        break;

                    case 124:
                        // Lane 124 works the same way one lane down: it climbs to 100, checks lane
                        // 82 for road above, then rises through 92, 84 and 76 and takes lane 82.
                        if (y > 100) {
                            y -= 8;
                        } else if (y == 100) {

                            // Check to see if blocked

                            if (game.level.offsetA <= 0) {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        action = 2;
                                        canMove = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        action = 2;
                                        canMove = false;
                                        break;
                                    }
                                }
                            }
                            // Not blocked by the lane above
                            if (canMove) {
                                y -= 8;
                            }
                        } else if (canMove) {
                            // Continue up into the lane above
                            if (y > 76) {
                                y -= 8;
                            } else {
                                y = 76;
                                lane = 82;
                                action = 2;
                            }
                        }
                        break;
                }
            }
        }

        // Move levelling off after a move up

        if (action == 2) {
            // Reset the move check flag
            canMove = true;
            // The car hangs while hangCounter goes 0→1→2→3, and the fourth call switches to
            // falling. nextAction 3 sends the fall through the jump-landing branch below.
            if (shortJump == 1) {
                // All three branches apply the same count. With shortJump 1 and a state other than
                // 0 or 1 nothing here changes, so the hang lasts until the state is 0 or 1 again.
                if (state == 0) {
                    if (hangCounter > 2) {
                        action = 3;
                        nextAction = action;
                        hangCounter = 0;
                    } else {
                        hangCounter += 1;
                        nextAction = 2;
                    }
                } else if (state == 1) {
                    if (hangCounter > 2) {
                        action = 3;
                        nextAction = action;
                        hangCounter = 0;
                    } else {
                        hangCounter += 1;
                        nextAction = 2;
                    }
                }
            } else {
                if (hangCounter > 2) {
                    action = 3;
                    nextAction = action;
                    hangCounter = 0;
                } else {
                    hangCounter += 1;
                    nextAction = 2;
                }
            }
        }

        // Move down

        if (action == 3) {

            // Coming down from a jump

            if (nextAction == 2 || nextAction == 3) {

                // Jump landing: above the lane the car drops 6 per call, which lands exactly
                // because every climb stops a multiple of 6 above its lane (16 and 34 for lane 40,
                // 58 and 76 for lane 82). On the lane it lands only if a segment spans its
                // position, and otherwise it is pushed 8 below and keeps dropping.
                switch (lane) {

                    case 40:
                        // Trace without road from 40: 48, 56, 64, 72, 80. At 80 lane 82 is
                        // checked, and with road y snaps to 82; without it y goes on to 128 and is
                        // then set to 124.
                        if (y < 40) {
                            y += 6;
                        } else if (y == 40) {

                            // Check to see if blocked

                            if (game.level.offsetA <= 0) {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 40
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 40;
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 40
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 40;
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            }
                            // action is still 3 only if no segment matched, so crashed here means
                            // the lane has no road under the car.
                            if (action == 3) {
                                crashed = true;
                            }
                            if (crashed) {
                                y += 8;
                                crashed = false;
                            }
                        } else if (y == 80) {

                            // Check to see if blocked

                            if (game.level.offsetA <= 0) {
                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 82;
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 82;
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            }
                            if (action == 3) {
                                crashed = true;
                            }
                            if (crashed) {
                                y += 8;
                                crashed = false;
                            }
                        } else if (y < 124) {
                            y += 8;
                        } else {
                            y = 124;
                            lane = y;
                            nextAction = 3;
                            action = 0;
                            active = false;
                        }
                        break;

                    case 82:
                        // Trace without road from 82: 90, 98, 106, 114, 122, 130, and the next
                        // call sets y to 124.
                        if (y < 82) {
                            y += 6;
                        } else if (y == 82) {

                            // Check to see if blocked

                            if (game.level.offsetA <= 0) {
                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        // y is already 82 here, so only the lane and the actions
                                        // change.
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        lane = y;
                                        nextAction = 3;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            }
                            if (action == 3) {
                                crashed = true;
                            }
                            if (crashed) {
                                y += 8;
                                crashed = false;
                            }
                        } else if (y < 124) {
                            y += 8;
                        } else {
                            y = 124;
                            lane = y;
                            nextAction = 0;
                            action = 0;
                            active = false;
                        }
                        break;

                    case 124:
                        // Landing on lane 124 needs no road check.
                        if (y < 124) {
                            y += 8;
                            nextAction = 3;
                        } else {
                            y = 124;
                            lane = y;
                            nextAction = 0;
                            action = 0;
                            active = false;
                        }
                        break;
                }

            } else if (nextAction == 0) {

                switch (lane) {

                    // Drop from a road edge: 8 per call from 40 through 48 to 80, a road check for
                    // lane 82 there, then on to 124. From lane 82 the car drops straight to 124
                    // without a check.
                    case 40:
                        if (y < 80) {
                            y += 8;
                        } else if (y == 80) {

                            // Check to see if blocked

                            if (game.level.offsetA <= 0) {
                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetA) + x) % 640
                                            && (Math.abs(game.level.offsetA) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 82;
                                        lane = y;
                                        nextAction = 0;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            } else {

                                for (int i = 0; i < game.level.levelData[0].length; i++) {
                                    if (game.level.levelData[0][i][1] == 82
                                            && game.level.levelData[0][i][0] + game.level.levelData[0][i][2] >= (Math.abs(game.level.offsetB) + x) % 640
                                            && (Math.abs(game.level.offsetB) + x) % 640 >= game.level.levelData[0][i][0]) {
                                        y = 82;
                                        lane = y;
                                        nextAction = 0;
                                        action = 0;
                                        active = false;
                                        break;
                                    }
                                }
                            }
                            // action is still 3 only when lane 82 had no road under the car; the
                            // extra 8 moves y off 80, so later calls continue with the y < 124
                            // step.
                            if (action == 3) {
                                y += 8;
                            }
                        } else if (y < 124) {
                            y += 8;
                        } else {
                            y = 124;
                            lane = 124;
                            action = 0;
                            nextAction = 0;
                            active = false;
                        }
                        break;

                    case 82:
                        if (y < 124) {
                            y += 8;
                        } else {
                            y = 124;
                            lane = y;
                            action = 0;
                            nextAction = 0;
                            active = false;
                        }
                        break;
                }
            }
        }
    }
}

    /**
     * With mirror 0 the image is drawn with the given anchor through Graphics.drawImage. With
     * mirror 1 the whole image goes to ImageDrawer.drawRegionClipped with its top at y minus the
     * image height, so y stays the bottom edge and anchor is not used.
     */
    private void drawSprite(Image img, int x, int y, int anchor, int mirror) {
    if(mirror == 0) {
        graphics.drawImage(img, x, y, anchor);
    } else {
        // mirrored drawing
        ImageDrawer.drawRegionClipped(
            graphics,
            img,
            x,
            y - img.getHeight(),
            0,
            0,
            img.getWidth(),
            img.getHeight()
        );
    }
}
}
