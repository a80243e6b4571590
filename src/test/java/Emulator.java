import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the emulator in-process with the game's MIDlet, then drives a Game frame by frame and
 * key by key, as runGame and the phone do, without sleeping.
 */
class Emulator {
	static GameMIDlet midlet;

	static synchronized Game newGame() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240",
					"320", "GameMIDlet" });
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return new Game();
	}

	static Image frame(Game game) {
		Image image = Image.createImage(240, 320);
		game.paint(image.getGraphics());
		return image;
	}

	/** n turns of runGame's loop: a tick, then a frame. */
	static void run(Game game, int n) {
		for (int i = 0; i < n; i++) {
			game.tick();
			frame(game);
		}
	}

	/** Paints the splash away, to the main menu. */
	static Game atMainMenu() {
		Game game = newGame();
		for (int i = 0; i < 36; i++) {
			frame(game);
		}
		return game;
	}

	/** Presses a key as the phone sends it; game actions go as the device's key code. */
	static void press(Game game, int... keys) {
		for (int i = 0; i < keys.length; i++) {
			game.keyPressed(keys[i] > 0 && keys[i] < 48 ? game.getKeyCode(keys[i]) : keys[i]);
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static GameMenu menu(Game game) {
		return (GameMenu) get(game, "menu");
	}

	static int state(Game game) {
		return ((Integer) get(menu(game), "state")).intValue();
	}

	static boolean playing(Game game) {
		return ((Boolean) get(game, "playing")).booleanValue();
	}
}
