/*
 * Plays MIDI or WAV resources through one MIDP Player at a time. play normalizes the name and
 * restarts the held player when the same sound is asked for again. For a different sound it loads
 * a new player, but only if the current one is not playing. stop closes the player and clears the
 * current name, so the next play reloads the sound.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	private Hashtable cache;
	private Player player;
	private String currentSound;

	public void play(String sound, int loop) {
		// For example, "boom" becomes "/boom.mid".
		sound = normalizePath(sound);
		if (sound.equals(this.currentSound)) {
			startPlayer(loop, sound);
		} else {
			loadAndPlay(sound, loop, true);
		}
	}

	private void loadAndPlay(String sound, int loop, boolean startRightNow) {
		if (this.player != null) {
			// While a sound is still playing, a request for a different sound is dropped and does
			// not interrupt it.
			if (this.player.getState() == Player.STARTED) {
				return;
			}
		}
		if (this.cache != null) {
			this.player = ((Player) this.cache.get(sound));
			if (this.player == null) {
				this.player = createPlayer(sound);
			}
		} else {
			// The old player is closed before the next one is created, because only one player is
			// held at a time.
			stop();
			this.player = createPlayer(sound);
		}
		startPlayer(loop, sound);
	}

	private Player createPlayer(String sound) {
		try {
			InputStream in = getClass().getResourceAsStream(sound);
			if (in != null) {
				Player p = Manager.createPlayer(in, mimeType(sound));
				// Realizing and prefetching here let start begin with less delay. Any failure
				// returns null, and startPlayer then does nothing.
				p.realize();
				p.prefetch();
				return p;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private void startPlayer(int loopCount, String sound) {
		if (this.player != null) {
			try {
				// A count of -1 loops without end. Any other count of 0 or below skips
				// setLoopCount, so the player keeps its previous count.
				if ((loopCount >= 1) || (loopCount == -1)) {
					this.player.setLoopCount(loopCount);
				}
				this.player.start();
				// The name is recorded only after start succeeds.
				this.currentSound = sound;
			} catch (Exception e) {
			}
		}
	}

	public void stop() {
		if (this.player != null) {
			try {
				this.player.stop();
				this.player.close();
				this.player = null;
			} catch (MediaException e) {
			}
		}
		this.currentSound = null;
	}

	private String normalizePath(String sound) {
		String s = sound;
		if (!s.startsWith("/")) {
			s = "/" + s;
		}
		if (s.indexOf(".") == -1) {
			s = s + ".mid";
		}
		return s;
	}

	private String mimeType(String sound) {
		String s = "audio/midi";
		if (sound.endsWith(".wav")) {
			s = "audio/x-wav";
		}
		return s;
	}
}
