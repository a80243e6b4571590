/*
 * Runs the MIDlet's own game, waits for its main menu, picks the last row by wrapping up from the
 * first, and expects both the game loop and the MIDlet to end.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** Here the MIDlet's own loop runs, so the test waits on the clock for it. */
	private static void await(Game game, int menuState) throws InterruptedException {
		// Polls at most 200 times 50 ms and returns quietly on timeout, leaving the assertions to
		// fail.
		for (int i = 0; i < 200 && Emulator.state(game) != menuState; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void exitFromTheMainMenuEndsTheLoopAndTheMidlet() throws InterruptedException {
		Emulator.newGame();
		Game game = (Game) Emulator.get(Emulator.midlet, "game");
		await(game, 2);
		Emulator.press(game, Canvas.UP, Canvas.FIRE);
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == Emulator.midlet; i++) {
			Thread.sleep(50);
		}
		assertFalse(((Boolean) Emulator.get(game, "running")).booleanValue());
		assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
