/*
 * Turns the sound setting off and on again from the in-game menu's settings and checks the music
 * player inside SoundPlayer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
	private static Player music(Game game) {
		return (Player) Emulator.get(Emulator.get(game, "sound"), "player");
	}

	@Test
	public void theSoundSettingStopsAndRestartsTheMusic() {
		Game game = Emulator.atMainMenu();
		assertEquals(Player.STARTED, music(game).getState());
		Emulator.press(game, Canvas.FIRE, Canvas.FIRE, -6, Canvas.DOWN, Canvas.FIRE);
		assertEquals(3, Emulator.state(game));
		Emulator.press(game, Canvas.DOWN, Canvas.FIRE);
		// The music follows the setting only on the next tick, which stops it and leaves the
		// player null.
		Emulator.run(game, 1);
		assertNull(music(game));
		Emulator.press(game, Canvas.FIRE);
		Emulator.frame(game);
		Emulator.press(game, Canvas.UP, Canvas.FIRE);
		Emulator.run(game, 1);
		assertEquals(Player.STARTED, music(game).getState());
	}
}
