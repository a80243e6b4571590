/*
 * Plays maps through the real Game: play starts a map from level select, at and onGround pin the
 * road offset and lane, and place puts an item where the car will meet it, so each test steps
 * ticks and frames and reads the car's and road's fields. The road scrolls 8 pixels a tick; the
 * car's state is 1 while invincible and 3 while crashed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
	private static final int LEFT_SOFT = -6;

	/** A road that spawns only the given item type, or nothing for -1. */
	private static Random only(final int type) {
		// Every nextInt() call returns the same value, so the road's spawn roll never varies.
		return new Random() {
			public int nextInt() {
				return type < 0 ? 11 : type;
			}
		};
	}

	/** Starts the map from level select, as the player does. */
	private static Game play(int map) {
		Game game = Emulator.atMainMenu();
		Emulator.press(game, Canvas.FIRE);
		for (int i = 0; i < map; i++) {
			Emulator.press(game, Canvas.RIGHT);
		}
		Emulator.press(game, Canvas.FIRE);
		Emulator.frame(game);
		// Installed after the first frame, so from here nothing spawns unless a test swaps in
		// another only().
		Emulator.set(game.level, "random", only(-1));
		return game;
	}

	/** Puts the road's first copy at offsetA and the car in the lane, with nothing else changed. */
	private static Game at(Game game, int offsetA, int lane) {
		game.level.offsetA = offsetA;
		game.level.offsetB = offsetA + 640;
		game.player.y = lane;
		game.player.lane = lane;
		return game;
	}

	/** Map 1 with the car driving right on the ground lane, mid-road. */
	private static Game onGround() {
		return at(play(0), -320, 124);
	}

	/** Puts an item of the type where the car's front will be after the next tick. */
	private static Item place(Game game, int type) {
		PlayerCar car = game.player;
		// The road moves 8 pixels a tick with the car's facing, so this is where the front lands
		// after the scroll; onGround facing right gives |-320 - 8| + x = 328 + x.
		int front = Math.abs(game.level.offsetA + (car.facing == 1 ? -8 : 8)) + car.x;
		Item item = new Item((byte) type, 0, car.y, (byte) (1 - car.facing));
		// The item's own speed is allowed for its move in the same tick, and 2 more pixels put it
		// just inside the car.
		item.x = car.facing == 1 ? front + 2 - item.speed : front - 2 + item.speed;
		game.level.sprites.addElement(item);
		return item;
	}

	private static void faceLeft(Game game) {
		game.player.facing = 0;
		game.player.lastFacing = 0;
		// The same facing, x and road direction Game.load sets when the saved road was going the
		// other way.
		game.player.x = 80;
		game.level.scrollDirection = 1;
	}

	@Test
	public void aMapShowsItsBackgroundRoadAndHudThenScrollsWithItems() {
		Game game = play(0);
		assertTrue(Emulator.playing(game));
		assertEquals(0, game.level.stage);
		assertArrayEquals(new short[] { 0, 40, 56 }, game.level.levelData[0][1]);
		Image frame = Emulator.frame(game);
		assertEquals(0x8090a0, Emulator.pixel(frame, 200, 300));
		assertEquals(0xe04040, Emulator.pixel(frame, 5, 5));
		assertEquals(14643456, Emulator.pixel(frame, 100, 50 + 124));
		Emulator.set(game.level, "random", only(1));
		// Twelve ticks at 8 pixels from offset 0 give -96, and the spawned truck moves 4 pixels a
		// tick.
		Emulator.run(game, 12);
		assertEquals(-96, game.level.offsetA);
		Item truck = (Item) game.level.sprites.firstElement();
		int x = truck.x;
		Emulator.run(game, 1);
		assertEquals(x + 4, truck.x);
		int painted = 0;
		// The car marks the gap-map cells it drives over, so some are set by now.
		for (int i = 0; i < game.level.gapMaps.size(); i++) {
			byte[] cells = ((byte[][]) game.level.gapMaps.elementAt(i))[0];
			for (int j = 0; j < cells.length; j++) {
				painted += cells[j];
			}
		}
		assertTrue(painted > 0);
	}

	@Test
	public void keysJumpTurnAndThrow() {
		Game game = onGround();
		Emulator.press(game, Canvas.UP);
		assertEquals(1, game.player.action);
		assertEquals(0, game.player.shortJump);
		assertTrue(game.player.active);
		game.player.action = 0;
		Emulator.press(game, 51);
		assertEquals(1, game.player.action);
		assertEquals(1, game.player.shortJump);
		game.player.action = 0;
		// RIGHT turns only from facing left, so while facing right it does nothing.
		Emulator.press(game, Canvas.RIGHT);
		assertEquals(0, game.player.action);
		// KEY_NUM4 turns from facing right; two ticks later the car faces left and the road
		// scrolls the other way.
		Emulator.press(game, 52);
		Emulator.run(game, 2);
		assertEquals(0, game.player.facing);
		assertEquals(1, game.level.scrollDirection);
		Emulator.press(game, Canvas.UP);
		assertEquals("no jump while spinning", 0, game.player.action);
		Emulator.run(game, 8);
		Emulator.press(game, Canvas.RIGHT);
		Emulator.run(game, 2);
		assertEquals(1, game.player.facing);
		assertEquals(0, game.level.scrollDirection);
		// Firing leaves 9 shots; with none left KEY_NUM5 adds nothing while the first projectile
		// is still out.
		Emulator.press(game, Canvas.FIRE);
		assertEquals(1, game.player.projectiles.size());
		assertEquals(9, game.player.shots);
		game.player.shots = 0;
		Emulator.press(game, 53);
		assertEquals(1, game.player.projectiles.size());
	}

	@Test
	public void whileInvincibleTheCarNeitherTurnsNorLongJumps() {
		Game game = onGround();
		// State 1 blocks the long jump and the turn, but not the short jump on DOWN.
		game.player.state = 1;
		Emulator.press(game, Canvas.UP, Canvas.LEFT);
		assertEquals(0, game.player.action);
		Emulator.press(game, Canvas.DOWN);
		assertEquals(1, game.player.action);
	}

	@Test
	public void itemsChangeTheHudOrTheCarFacingEitherWay() {
		Game game = onGround();
		// Types 0 and 4 between them raise lives to 4 and shots to 11.
		place(game, 0);
		Emulator.run(game, 1);
		place(game, 4);
		Emulator.run(game, 1);
		assertEquals(4, game.player.lives);
		assertEquals(11, game.player.shots);
		place(game, 6);
		Emulator.run(game, 1);
		// The second coin is met facing left, so both branches of place are used; each coin taken
		// leaves the road.
		faceLeft(game);
		place(game, 6);
		Emulator.run(game, 1);
		assertEquals(2, game.player.coins);
		assertEquals(0, game.level.sprites.size());
		place(game, 5);
		Emulator.run(game, 2);
		assertEquals(1, game.player.state);
		// Types 1 to 3 each crash the car from a clean road and normal state.
		for (int type = 1; type <= 3; type++) {
			game.player.state = 0;
			game.level.clearSprites();
			place(game, type);
			Emulator.run(game, 1);
			assertEquals(3, game.player.state);
		}
	}

	@Test
	public void whileInvincibleObstaclesAreKnockedOut() {
		Game game = onGround();
		game.player.state = 1;
		Item truck = place(game, 1);
		game.player.lives = 1;
		Emulator.run(game, 1);
		// The obstacle is sent off at speed 16 instead of taking the last life.
		assertEquals(16, truck.speed);
		assertEquals(1, game.player.state);
		assertEquals(1, game.player.lives);
		faceLeft(game);
		place(game, 6);
		Emulator.run(game, 1);
		assertEquals(1, game.player.coins);
	}

	@Test
	public void aGasCanMarksAPoliceCarThatTheCarThenRamsAway() {
		Game game = onGround();
		Item police = new Item((byte) 3, Math.abs(game.level.offsetA) + 100, 124, (byte) 0);
		game.level.sprites.addElement(police);
		// The police car is 100 pixels ahead in the car's lane; the shot marks it within four
		// ticks and is removed.
		Emulator.press(game, Canvas.FIRE);
		Emulator.run(game, 4);
		assertTrue(police.hit);
		assertEquals(0, game.player.projectiles.size());
		// Ramming the marked car knocks it away at speed 16 with no crash or lost life.
		Emulator.run(game, 10);
		assertEquals(16, police.speed);
		assertEquals(0, game.player.state);
		assertEquals(3, game.player.lives);
	}

	@Test
	public void aCrashCostsALifeAndTheCarStartsAgain() {
		Game game = onGround();
		faceLeft(game);
		Item truck = place(game, 1);
		Emulator.run(game, 1);
		assertEquals(3, game.player.state);
		assertEquals(2, game.player.lives);
		// The crash runs on frames, not ticks: 19 more frames keep state 3 and the 20th restarts
		// the car, whose life went at the moment of the crash.
		for (int i = 0; i < 19; i++) {
			Emulator.frame(game);
		}
		assertEquals(3, game.player.state);
		Emulator.frame(game);
		assertEquals(0, game.player.state);
		assertEquals(2, game.player.lives);
		assertEquals(40, game.player.y);
		assertEquals(1, game.player.facing);
		assertEquals(0, game.level.scrollDirection);
		assertEquals(0, game.level.sprites.size());
		assertTrue(Emulator.playing(game));
	}

	@Test
	public void aCrashWithTheLastLifeRecordsTheCoinsInOrder() {
		Game game = onGround();
		new ScoreStore().saveScores(new int[] { 9, 7, 3, 0, 0 });
		game.player.lives = 1;
		game.player.coins = 5;
		place(game, 2);
		// Enough turns for the crash tick and its frames, after which endRun runs.
		Emulator.run(game, 22);
		assertFalse(Emulator.playing(game));
		assertEquals(2, Emulator.state(game));
		// endRun ranks the 5 coins between 7 and 3, and the last 0 drops out.
		assertArrayEquals(new int[] { 9, 7, 5, 3, 0 }, new ScoreStore().readScores());
	}

	/** Paints every cell but the one the car paints on the next tick. */
	private static void paintAllButOne(Game game) {
		for (int i = 0; i < game.level.gapMaps.size(); i++) {
			byte[][] cells = (byte[][]) game.level.gapMaps.elementAt(i);
			java.util.Arrays.fill(cells[0], (byte) 1);
		}
		((byte[][]) game.level.gapMaps.firstElement())[0][(Math.abs(game.level.offsetA - 8) + game.player.x) / 8] = 0;
	}

	@Test
	public void theLastPaintedCellClearsTheMapAndTheNextOneFollows() {
		Game game = onGround();
		game.player.coins = 4;
		game.player.shots = 7;
		game.player.lives = 2;
		paintAllButOne(game);
		// The first tick paints the last cell; the map change comes on the next tick, with coins,
		// shots and lives carried over.
		Emulator.run(game, 1);
		assertEquals(0, game.levelState.selectedLevel);
		Emulator.run(game, 1);
		assertEquals(1, game.levelState.selectedLevel);
		assertEquals(1, game.level.stage);
		assertArrayEquals(new short[] { 0, 82, 80 }, game.level.levelData[0][2]);
		assertEquals(4, game.player.coins);
		assertEquals(7, game.player.shots);
		assertEquals(2, game.player.lives);
		assertEquals(0xc0a060, Emulator.pixel(Emulator.frame(game), 200, 300));
		assertTrue(Emulator.playing(game));
	}

	@Test
	public void clearingTheLastOpenMapEndsTheRunUnlessTheNextIsPaidFor() {
		Game game = onGround();
		// From map 1 the next map, 2, needs unlock id 52, which the stub refuses, so the run ends
		// and its 6 coins top the scores.
		game.levelState.selectedLevel = 1;
		game.player.coins = 6;
		paintAllButOne(game);
		Emulator.run(game, 2);
		assertFalse(Emulator.playing(game));
		assertEquals(6, new ScoreStore().readScores()[0]);

		game = onGround();
		game.levelState.selectedLevel = 1;
		SmsUnlocker unpaid = GameMIDlet.unlocker;
		// A paid-for unlocker lets map 2 follow instead; finally restores the static field so
		// later tests see the stub.
		GameMIDlet.unlocker = new SmsUnlocker(Emulator.midlet) {
			public boolean isUnlocked(int id) {
				return id == 52;
			}
		};
		try {
			paintAllButOne(game);
			Emulator.run(game, 2);
			assertTrue(Emulator.playing(game));
			assertEquals(2, game.levelState.selectedLevel);
		} finally {
			GameMIDlet.unlocker = unpaid;
		}
	}

	private static void assertLandedOn(int lane, Game game) {
		assertEquals(lane, game.player.lane);
		assertEquals(lane, game.player.y);
		assertEquals(0, game.player.action);
	}

	@Test
	public void aLongJumpGoesUpThroughAGapAndStopsUnderRoad() {
		// On map 1 at offset 0 a long jump from lane 82 goes up through a gap and lands on lane
		// 40.
		Game game = at(play(1), 0, 82);
		Emulator.press(game, Canvas.UP);
		Emulator.run(game, 11);
		assertLandedOn(40, game);

		// At offset -96 there is road overhead, so the car stops at y 58 under it and falls back
		// to 82.
		game = at(play(1), -96, 82);
		Emulator.press(game, 49);
		Emulator.run(game, 3);
		assertEquals(58, game.player.y);
		Emulator.run(game, 1);
		assertEquals(58, game.player.y);
		Emulator.run(game, 7);
		assertLandedOn(82, game);
	}

	@Test
	public void drivingOffARoadEndFallsToTheLaneBelow() {
		Game game = play(0);
		// Road data 3 is map 2's road, placed so that it ends ahead of the car on lane 40.
		game.level.loadLevel(3);
		at(game, -64, 40);
		Emulator.run(game, 1);
		assertEquals(0, game.player.action);
		Emulator.run(game, 1);
		// Action 3 is the fall, which lands on lane 82 five ticks later.
		assertEquals(3, game.player.action);
		Emulator.run(game, 5);
		assertLandedOn(82, game);
	}

	@Test
	public void theGameMenuPausesPlayAndOffersItsRows() {
		Game game = play(0);
		Emulator.press(game, LEFT_SOFT);
		assertFalse(Emulator.playing(game));
		assertEquals(5, Emulator.state(game));
		int offset = game.level.offsetA;
		// tick moves nothing while not playing, so the offset holds.
		Emulator.run(game, 3);
		assertEquals(offset, game.level.offsetA);
		Emulator.press(game, Canvas.FIRE);
		assertTrue(Emulator.playing(game));

		// Row 2 opens help, from which the right soft key returns to the game menu; row 3 goes to
		// the main menu.
		Emulator.press(game, LEFT_SOFT, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		assertEquals(4, Emulator.state(game));
		Emulator.press(game, -7);
		assertEquals(5, Emulator.state(game));
		Emulator.press(game, Canvas.DOWN, Canvas.FIRE);
		assertEquals(2, Emulator.state(game));
		assertFalse(Emulator.playing(game));

		game = play(0);
		// UP from the first row wraps to the exit row, which ends the game loop.
		Emulator.press(game, LEFT_SOFT, Canvas.UP, Canvas.FIRE);
		assertFalse(((Boolean) Emulator.get(game, "running")).booleanValue());
	}
}
