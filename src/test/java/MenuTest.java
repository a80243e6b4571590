/*
 * Walks the menus as a player does, from the splash to the main menu and through help, high scores
 * and level select, checking the menu's state number, cursor and pager fields and a few painted
 * pixels. State 1 is the splash, 2 the main menu, 4 help, 6 high scores and 7 level select.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
	/**
	 * Negative soft-key codes pass through Emulator.press unchanged.
	 */
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private int selected(Game game) {
		return ((Integer) Emulator.get(Emulator.menu(game), "selectedIndex")).intValue();
	}

	@Test
	public void startShowsTheSplashBehindFadingBarsThenTheMainMenu() {
		Game game = Emulator.newGame();
		Image first = Emulator.frame(game);
		// the bars cover the white around the splash at first, then fade away
		assertEquals(0x000000, Emulator.pixel(first, 20, 160));
		// Frames 1 to 8, so the next frame is the tenth since start.
		for (int i = 1; i < 9; i++) {
			Emulator.frame(game);
		}
		Image faded = Emulator.frame(game);
		assertEquals(0xffffff, Emulator.pixel(faded, 20, 160));
		assertEquals(0xc08020, Emulator.pixel(faded, 120, 160));
		assertEquals(1, Emulator.state(game));
		// Thirty-six frames in all, the count atMainMenu uses.
		for (int i = 10; i < 36; i++) {
			Emulator.frame(game);
		}
		assertEquals(2, Emulator.state(game));
		// the main menu rows, drawn from main.png
		int top = ((Integer) Emulator.get(Emulator.menu(game), "menuY")).intValue();
		assertEquals(0x602020, Emulator.pixel(Emulator.frame(game), 200, top + 6));
	}

	@Test
	public void mainMenuCursorWrapsAndLeftSoftOrFireOpensTheRow() {
		Game game = Emulator.atMainMenu();
		Emulator.press(game, Canvas.UP);
		assertEquals(4, selected(game));
		Emulator.press(game, Canvas.DOWN);
		assertEquals(0, selected(game));
		// In the main menu KEY_NUM8 steps like DOWN and KEY_NUM2 like UP: 0, 1, 2, 3, then back to
		// 2.
		Emulator.press(game, 56, 56, 56, 50);
		assertEquals(2, selected(game));
		Emulator.press(game, Canvas.FIRE);
		assertEquals(4, Emulator.state(game));
		// The cursor is still on row 2 after returning, so DOWN reaches row 3, which the left soft
		// key opens as FIRE would.
		Emulator.press(game, RIGHT_SOFT, Canvas.DOWN, LEFT_SOFT);
		assertEquals(6, Emulator.state(game));
	}

	@Test
	public void helpPagesForwardAndBackAndRightSoftReturns() {
		Game game = Emulator.atMainMenu();
		Emulator.press(game, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		TextPager pager = (TextPager) Emulator.get(Emulator.menu(game), "helpView");
		// The test expects paging to stop at the ends: three steps forward end on page 2, three
		// back on page 0.
		Emulator.press(game, Canvas.DOWN, 56, Canvas.DOWN);
		assertEquals(2, Emulator.get(pager, "currentPage"));
		Emulator.press(game, Canvas.UP, 50, 50);
		assertEquals(0, Emulator.get(pager, "currentPage"));
		Emulator.press(game, RIGHT_SOFT);
		assertEquals(2, Emulator.state(game));
	}

	@Test
	public void highScoresShowTheFiveBest() {
		Game game = Emulator.atMainMenu();
		new ScoreStore().saveScores(new int[] { 9, 7, 5, 3, 1 });
		Emulator.press(game, Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertEquals(6, Emulator.state(game));
		assertArrayEquals(new int[] { 9, 7, 5, 3, 1 }, (int[]) Emulator.get(Emulator.menu(game), "scores"));
		Emulator.frame(game);
		Emulator.press(game, RIGHT_SOFT);
		assertEquals(2, Emulator.state(game));
	}

	@Test
	public void levelSelectWrapsBothWays() {
		Game game = Emulator.atMainMenu();
		Emulator.press(game, Canvas.FIRE);
		assertEquals(7, Emulator.state(game));
		Emulator.press(game, Canvas.LEFT);
		assertEquals(4, game.levelState.selectedLevel);
		Emulator.press(game, Canvas.RIGHT);
		assertEquals(0, game.levelState.selectedLevel);
		// In level select UP and KEY_NUM4 step back like LEFT, 0 to 4 to 3 to 2; DOWN, KEY_NUM6
		// and KEY_NUM8 step forward, 2 to 3 to 4 to 0.
		Emulator.press(game, Canvas.UP, 52, 52);
		assertEquals(2, game.levelState.selectedLevel);
		Emulator.press(game, Canvas.DOWN, 54, 56);
		assertEquals(0, game.levelState.selectedLevel);
		Emulator.frame(game);
		Emulator.press(game, RIGHT_SOFT);
		assertEquals(2, Emulator.state(game));
	}

	@Test
	public void aLockedMapShowsTheOfferAndStaysOnLevelSelect() {
		Game game = Emulator.atMainMenu();
		Display display = Display.getDisplay(Emulator.midlet);
		// Map 2 needs unlocking and the stub unlocker never grants it, so its offer alert shows
		// over the canvas.
		Emulator.press(game, Canvas.FIRE, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
		assertTrue(display.getCurrent() instanceof Alert);
		assertTrue(((Alert) display.getCurrent()).getString().startsWith(Messages.lockedMessages[0]));
		assertEquals(7, Emulator.state(game));
		assertFalse(Emulator.playing(game));
	}
}
