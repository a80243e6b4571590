/*
 * Starts the game. The constructor creates the SMS unlocker and the Game canvas and shows the
 * canvas. It then starts a thread that plays the game and destroys the MIDlet when the game
 * returns.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	public static SmsUnlocker unlocker;
	private Game game;

	public GameMIDlet() {
		unlocker = new SmsUnlocker(this);
		this.game = new Game();
		Display.getDisplay(this).setCurrent(this.game);
		new Thread(this).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	public void startApp() {
	}

	public void run() {
		// runs the game until it ends, then exits the MIDlet
		this.game.runGame();
		destroyApp(true);
	}
}
