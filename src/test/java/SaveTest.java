/*
 * Saves a run in play with the right soft key, continues it from the main menu's second row in a
 * fresh Game and checks what came back, then checks the message when nothing is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
	private static final int RIGHT_SOFT = -7;

	@Test
	public void aSavedRunContinuesFromTheMainMenu() {
		Game game = Emulator.atMainMenu();
		Emulator.press(game, Canvas.FIRE, Canvas.RIGHT, Canvas.FIRE);
		game.player.coins = 3;
		game.player.lives = 2;
		game.player.shots = 8;
		Emulator.run(game, 5);
		// A road going the other way, so continuing must turn the car to face it.
		game.level.scrollDirection = 1;
		int offsetA = game.level.offsetA, offsetB = game.level.offsetB;
		Emulator.press(game, RIGHT_SOFT);
		// RecordStoreUtil.save reported success, so the message holds that branch's text.
		assertEquals("保存成功", Emulator.get(game, "message"));

		Game again = Emulator.atMainMenu();
		Emulator.press(again, Canvas.DOWN, Canvas.FIRE);
		assertTrue(Emulator.playing(again));
		assertEquals(1, again.levelState.selectedLevel);
		assertEquals(1, again.level.stage);
		assertEquals(3, again.player.coins);
		assertEquals(2, again.player.lives);
		assertEquals(8, again.player.shots);
		assertEquals(offsetA, again.level.offsetA);
		assertEquals(offsetB, again.level.offsetB);
		assertEquals("the car faces the way the road goes", 0, again.player.facing);
		assertEquals(0xc0a060, Emulator.pixel(Emulator.frame(again), 200, 300));
	}

	@Test
	public void continueWithNothingSavedSaysSo() throws Exception {
		Game game = Emulator.atMainMenu();
		try {
			// Deleting the store named by getName leaves nothing to continue; the catch covers a
			// store that was never made.
			RecordStore.deleteRecordStore(game.getName());
		} catch (Exception e) {
			// nothing saved yet
		}
		Emulator.press(game, Canvas.DOWN, Canvas.FIRE);
		assertFalse(Emulator.playing(game));
		assertEquals(2, Emulator.state(game));
		assertEquals("没有记录", Emulator.get(game, "message"));
	}
}
