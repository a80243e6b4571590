import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that joins the menus, the road and the car. Out of play it paints and
 * keys through GameMenu; in play it ticks, paints and keys RoadLevel and PlayerCar. It is also the
 * saved run that RecordStoreUtil writes.
 */
public class Game extends Canvas implements Persistable {
	/**
	 * The map chosen in level select, 0 to 4.
	 */
	public static class LevelState {
		public int selectedLevel;
	}

	public PlayerCar player;
	public RoadLevel level;
	public LevelState levelState = new LevelState();
	/**
	 * Set by GameMenu's sound setting; starts on, as its option 0.
	 */
	public boolean soundOn = true;
	private boolean musicOn;
	private SoundPlayer sound = new SoundPlayer();
	private GameMenu menu;
	private boolean running = true;
	private boolean playing = false;
	private String message;
	private int messageTimer = 0;

	public Game() {
		this.setFullScreenMode(true);
		this.player = new PlayerCar(this);
		this.level = new RoadLevel(this);
		this.menu = new GameMenu(this);
	}

	/**
	 * Ticks, repaints and sleeps until exit is chosen.
	 */
	public void runGame() {
		while (this.running) {
			this.tick();
			this.repaint();
			this.serviceRepaints();
			GameUtil.sleep(80);
		}
		this.sound.stop();
	}

	synchronized void tick() {
		if (this.messageTimer > 0) {
			this.messageTimer -= 1;
		}
		// The sound setting changes soundOn directly; the music follows it here.
		if (this.soundOn != this.musicOn) {
			if (this.soundOn) {
				this.onMenuReady();
			} else {
				this.musicOn = false;
				this.sound.stop();
			}
		}
		if (this.playing) {
			this.level.scroll();
			this.level.spawnObjects();
			this.level.moveSprites();
			this.player.updateMovement();
			this.player.updateProjectiles();
			this.player.checkCollisions();
		}
	}

	public synchronized void paint(Graphics g) {
		if (this.playing) {
			this.level.paint(g);
			// RoadLevel leaves its translation for the car, which is drawn in road coordinates.
			this.player.render(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			this.menu.drawMenuLabel(g);
			this.menu.drawSaveLabel(g);
		} else {
			this.menu.render(g);
		}
		if (this.messageTimer > 0) {
			int w = GameUtil.smallFont.stringWidth(this.message) + 8;
			int h = GameUtil.smallFont.getHeight() + 8;
			g.setColor(0);
			g.fillRect((240 - w) / 2, (320 - h) / 2, w, h);
			g.setColor(16711680);
			g.drawRect((240 - w) / 2, (320 - h) / 2, w, h);
			g.setFont(GameUtil.smallFont);
			g.drawString(this.message, 120, (320 - h) / 2 + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Soft keys and digits go on as key codes, the rest as game actions, the values GameMenu and
	 * the play keys switch on.
	 */
	protected synchronized void keyPressed(int keyCode) {
		int key = keyCode;
		if (keyCode != -6 && keyCode != -7 && (keyCode < KEY_NUM0 || keyCode > KEY_NUM9)) {
			key = this.getGameAction(keyCode);
		}
		if (!this.playing) {
			this.menu.handleKey(key);
			this.repaint();
			return;
		}
		switch (key) {
		case -6:
			this.playing = false;
			this.menu.handleAction("游戏菜单");
			break;
		case -7:
			this.showMessage(RecordStoreUtil.save(this) ? "保存成功" : "保存失败");
			break;
		case UP:
		case KEY_NUM1:
			// No long jump while invincible.
			if (this.player.state != 1) {
				this.jump(0);
			}
			break;
		case DOWN:
		case KEY_NUM3:
			this.jump(1);
			break;
		case LEFT:
		case KEY_NUM4:
			this.turn(1, 4);
			break;
		case RIGHT:
		case KEY_NUM6:
			this.turn(0, 5);
			break;
		case FIRE:
		case KEY_NUM5:
			this.player.fireProjectile();
			break;
		}
	}

	private boolean driving() {
		return this.player.action == 0 && !this.player.spinning;
	}

	private void jump(int shortJump) {
		if (this.driving()) {
			this.player.action = 1;
			this.player.shortJump = shortJump;
			this.player.active = true;
		}
	}

	/**
	 * Turns the car round from the given facing (1 right, 0 left); not while invincible.
	 */
	private void turn(int facing, int action) {
		if (this.driving() && this.player.state != 1 && this.player.facing == facing) {
			this.player.action = action;
			this.player.active = true;
		}
	}

	public void requestRepaint() {
		this.repaint();
	}

	public void redraw() {
		this.repaint();
	}

	public void onMenuReady() {
		if (this.soundOn) {
			this.musicOn = true;
			this.sound.play("music", -1);
		}
	}

	public void showMessage(String text) {
		this.message = text;
		this.messageTimer = 20;
		this.repaint();
	}

	public void onAction(String action) {
		if (action.equals("新游戏")) {
			this.player.reset();
			this.startMap(this.levelState.selectedLevel);
		}
		if (action.equals("继续游戏")) {
			this.playing = true;
		}
		if (action.equals("退出游戏")) {
			this.running = false;
		}
	}

	/**
	 * Loads the map's background and road and plays it.
	 */
	private void startMap(int map) {
		this.levelState.selectedLevel = map;
		this.level.stage = map;
		RoadLevel.background = null;
		this.level.loadLevel(map + 1);
		this.playing = true;
	}

	/**
	 * Called by the car once the sweat is over; it has already taken the life.
	 */
	public void onCrash() {
		if (this.player.lives > 0) {
			this.player.restart();
			this.level.clearSprites();
			// the car starts again facing right, so the road scrolls left
			this.level.scrollDirection = 0;
		} else {
			this.endRun();
		}
	}

	/**
	 * Called by the car once every road cell is painted: the next map if it is open.
	 */
	public void onMapCleared() {
		int next = this.levelState.selectedLevel + 1;
		if (next < 5 && (next <= 1 || GameMIDlet.unlocker.isUnlocked(50 + next))) {
			this.player.restart();
			this.startMap(next);
		} else {
			this.endRun();
		}
	}

	/**
	 * The run's coins go into the high scores, and the main menu shows.
	 */
	private void endRun() {
		ScoreStore store = new ScoreStore();
		// saveScores moves the last entry up to its rank; readScores keeps the first five.
		int[] scores = new int[6];
		System.arraycopy(store.readScores(), 0, scores, 0, 5);
		scores[5] = this.player.coins;
		store.saveScores(scores);
		this.playing = false;
		this.menu.handleAction("主菜单");
	}

	public boolean hasSavedGame() {
		return RecordStoreUtil.exists(this);
	}

	public void continueGame() {
		RecordStoreUtil.load(this);
		RoadLevel.background = null;
		this.playing = true;
	}

	public String getName() {
		return "flay_car_run";
	}

	public void save(DataOutputStream out) throws Exception {
		out.writeInt(this.levelState.selectedLevel);
		this.player.save(out);
		this.level.saveState(out);
	}

	public void load(DataInputStream in) throws Exception {
		this.levelState.selectedLevel = in.readInt();
		this.player.load(in);
		this.player.resetState();
		// loadLevel resets the offsets, so it goes before loadState.
		this.level.loadLevel(this.levelState.selectedLevel + 1);
		this.level.loadState(in);
		// The car faces the way the road was going.
		if (this.level.scrollDirection == 1) {
			this.player.facing = 0;
			this.player.lastFacing = 0;
			this.player.x = 80;
		}
	}
}
