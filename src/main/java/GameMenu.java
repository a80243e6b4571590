/*
 * Runs the menu screens as a frame-driven state machine: the host calls render once per frame and
 * handleKey on input, and both switch on the integer state (1 splash fade, 2 main menu, 3 sound
 * setting, 4 help, 5 in-game menu, 6 scores, 7 level picker, 10 and 11 timed splash returns).
 * Before drawing, render calls updateImages so that only the menu strip needed by the current
 * state stays loaded. All menu screens share one panel layout, which the constructor computes once
 * from the size of main.png and keeps in static fields. Choices that leave the menu pass through
 * handleAction to host.onAction. The timer field is shared by the splash, scores and return
 * states.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
	/**
	 * Starts at 1, so the first rendered frame is the splash fade.
	 */
	private int state = 1;
	/**
	 * Shared by the main menu and the in-game menu; handleAction resets it to 0 on each switch
	 * between them.
	 */
	private int selectedIndex;
	private Image mainImage;
	private Image gameImage;
	private Image splashImage;
	private Image setImage;
	/**
	 * 0 means sound on and 1 means off, matching how handleKey reads and writes host.soundOn.
	 */
	private int soundOption;
	/**
	 * Help screen content, one entry per display line, handed to helpView each time state 4 is
	 * entered.
	 */
	private String[] helpTexts = new String[]{"T《游戏简介》", "极品飞车隆重上市，", "掀起赛车狂热风暴，", "游戏设有五种不同", "风格的赛场供选择。", "这是一场生死相搏", "的竞速游戏，如何", "才能生存下去？小", "伙子记住我们的忠", "告，比你的对手飞", "得更高、跑得更快、", "撞击更狠吧，向你", "的对手投掷汽油炸", "弹制造交通事故吧，", "忽视所有的交通规", "则和警车吧。如果", "您是酷爱赛车的飞", "车一族，一定不要", "错过哦！", "T《游戏攻略》", "主角汽车跑完所有", "路程即为过关，邮", "箱可以跳过，可以", "使用汽油桶攻击，", "待警车打转时用主", "角汽车将其撞出屏", "幕，卡车不能跳过，", "数字键1为超级跳", "跃，可以跳至上一", "层路面，数字键3", "则为同层跳跃，得", "到汽油桶为增加手", "中汽油桶数量，得", "到红蓝相间“S”标", "志为无敌，此时车", "辆不受攻击可以撞", "击任何物体，但也", "无法转弯和跳跃至", "上层。得到金钱符", "号为分数增加，得", "到1up为增加一次", "游戏机会。", "T《游戏操作》", "T1/上键:长跳", "T3/下键:短跳", "T4/左键:左转弯", "T6/右键:右转弯", "T5/确定键:攻击", "T左软键:确认", "T右软键:返回", "T《关于信息》", "T发行:示例游戏", "T客服电话:", "T010-55550123"};
	private Game host;
	/**
	 * The state the sound and help screens return to on the right soft key.
	 */
	private int previousState;
	private TextPager helpView;
	/**
	 * Panel layout for every menu screen, derived in the constructor.
	 */
	private static int menuY;
	private static int menuX;
	private static int itemHeight;
	/**
	 * Rows in the panel drawn last; the draw methods set it to 5 or 2, and handleKey wraps the
	 * selection with it.
	 */
	private int itemCount = 5;
	private int animFrame = 0;
	private Image headImage;
	private String okLabel = "确定";
	private String backLabel = "返回";
	private String menuLabel = "菜单";
	private String saveLabel = "保存";
	private int[] scores;
	/**
	 * Frame counter reused by states 1, 6, 10 and 11; each reset puts it back to 0 before the next
	 * state counts.
	 */
	private int timer = 0;
	/**
	 * At 8 the fade bars are 240*8/128 = 15 px wide, which equals the 15 px bar spacing, so the
	 * first fade frame is fully black.
	 */
	private int slideCounter = 8;
	private Image roadBgImage;
	private Image roadImage;
	/**
	 * Indexed by host.levelState.selectedLevel, 0 to 4.
	 */
	private String[] mapNames = new String[]{"1 《沙漠绿洲》", "2 《南国风光》", "3 《海域火岛》", "4 《都市风光》", "5 《不夜之城》"};

	public GameMenu(Game game) {
		this.host = game;
		this.helpView = new TextPager(game);
		this.updateImages();
		if(this.mainImage == null) {
			this.mainImage = GameUtil.loadImage("/images/main.png");
		}

		// The panel is right-aligned with a 2 px margin, e.g. a 100 px wide main.png gives menuX =
		// 138.
		menuX = 240 - this.mainImage.getWidth() - 2;
		// main.png stacks five 13 px rows, so a 65 px image gives itemHeight = 14, one spare pixel
		// per row.
		itemHeight = this.mainImage.getHeight() / 5 + 1;
		// The five rows sit just above the soft-key label line, e.g. a 14 px font gives 320 - 14 -
		// 70 = 236.
		menuY = 320 - GameUtil.smallFont.getHeight() - itemCount * itemHeight;
		this.splashImage = GameUtil.loadImage("/images/splash.png");
		// The host is told only after the layout and the splash image are ready.
		this.host.onMenuReady();
	}

	private void clearImages() {
		this.mainImage = null;
		this.gameImage = null;
		this.setImage = null;
	}

	/**
	 * Keeps only the menu strip image the current state draws and nulls the others; images are
	 * reloaded lazily the next time they are needed.
	 */
	private void updateImages() {
		// The level picker drops all three menu strips, and every other state drops the road
		// images.
		if(7 != this.state) {
			this.roadBgImage = null;
			this.roadImage = null;
			switch(this.state) {
			case 2:
				this.gameImage = null;
				this.setImage = null;
				if(this.mainImage == null) {
					this.mainImage = GameUtil.loadImage("/images/main.png");
				}
				break;
			case 3:
				this.gameImage = null;
				this.mainImage = null;
				if(this.setImage == null) {
					this.setImage = GameUtil.loadImage("/images/set.png");
				}
				break;
			// States 1, 4, 6 and others leave the loaded images untouched.
			case 4:
			default:
				break;
			case 5:
				this.mainImage = null;
				this.setImage = null;
				if(this.gameImage == null) {
					this.gameImage = GameUtil.loadImage("/images/game.png");
				}
			}
		} else {
			this.gameImage = null;
			this.setImage = null;
			this.mainImage = null;
		}

	}

	/**
	 * Draws the shared backdrop: a black screen with the splash centered (anchor 3 is
	 * HCENTER|VCENTER), then a black, red-bordered panel and the cursor beside the selected row.
	 */
	private void drawMenuPanel(Graphics graphics, int xOffs, int yOffs, int rowHeight, int rowCount, int selected) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		if(this.splashImage == null) {
			this.splashImage = GameUtil.loadImage("/images/splash.png");
		}

		graphics.drawImage(this.splashImage, 120, 160, 3);
		graphics.setColor(0);
		// The box height comes from the itemCount field rather than rowCount, so callers set
		// itemCount before calling.
		graphics.fillRect(xOffs, yOffs - 1, 240 - xOffs, itemHeight * itemCount + 2);
		graphics.setColor(16711680);
		graphics.drawRect(xOffs, yOffs - 1, 239 - xOffs, itemHeight * itemCount + 1);
		// The cursor sits 26 px left of the panel edge, level with the selected row.
		this.drawHead(graphics, xOffs - 25 - 1, yOffs + rowHeight * selected, this.animFrame);
		// animFrame cycles 0..20, one step per drawn frame.
		if(this.animFrame >= 20) {
			this.animFrame = 0;
		} else {
			++this.animFrame;
		}

	}

	private void drawHead(Graphics graphics, int xOffs, int yOffs, int frame) {
		if(this.headImage == null) {
			this.headImage = GameUtil.loadImage("/images/head.png");
		}

		// Draws the 19x16 cell at the top left of head.png, shifted 4 px right and 1 px up.
		GameUtil.drawClipped(graphics, this.headImage, xOffs + 4, yOffs - 1, 0, 0, 19, 16);
	}

	private void drawOkLabel(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString(this.okLabel, 2, 320 - GameUtil.smallFont.getHeight(), 0);
	}

	public void drawMenuLabel(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString(this.menuLabel, 2, 320 - GameUtil.smallFont.getHeight(), 0);
	}

	public void drawSaveLabel(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString(this.saveLabel, 238 - GameUtil.smallFont.stringWidth(this.saveLabel), 320 - GameUtil.smallFont.getHeight(), 0);
	}

	private void drawBackLabel(Graphics graphics) {
		graphics.setColor(16711680);
		graphics.drawString(this.backLabel, 238 - GameUtil.smallFont.stringWidth(this.backLabel), 320 - GameUtil.smallFont.getHeight(), 0);
	}

	private void drawMainMenu(Graphics graphics) {
		itemCount = 5;
		this.drawMenuPanel(graphics, menuX - 2, menuY, itemHeight, itemCount, selectedIndex);

		for(int i = 0; i < itemCount; ++i) {
			// Row i shows the 13 px slice starting at i*13 of main.png, e.g. row 2 draws source y
			// 26 at menuY + 2*itemHeight.
			GameUtil.drawClipped(graphics, this.mainImage, menuX, menuY + i * itemHeight, 0, i * 13, this.mainImage.getWidth(), 13);
		}

		this.drawOkLabel(graphics);
	}

	private void drawGameMenu(Graphics graphics) {
		itemCount = 5;
		this.drawMenuPanel(graphics, menuX - 2, menuY, itemHeight, itemCount, selectedIndex);

		for(int i = 0; i < itemCount; ++i) {
			GameUtil.drawClipped(graphics, this.gameImage, menuX, menuY + i * itemHeight, 0, i * 13, this.gameImage.getWidth(), 13);
		}

		this.drawOkLabel(graphics);
	}

	private void drawSetMenu(Graphics graphics) {
		itemCount = 2;
		// Shifting down two rows puts the two-item panel where rows 2 and 3 of the five-row panel
		// would be.
		int menuY = this.menuY + itemHeight * 2;
		this.drawMenuPanel(graphics, menuX - 2, menuY, itemHeight, itemCount, soundOption);

		for(int i = 0; i < itemCount; ++i) {
			GameUtil.drawClipped(graphics, this.setImage, menuX, menuY + i * itemHeight, 0, i * 13, this.setImage.getWidth(), 13);
		}

		this.drawOkLabel(graphics);
		this.drawBackLabel(graphics);
	}

	private void drawHelp(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawRect(0, 0, 239, 319);
		this.helpView.paint(graphics);
		this.drawBackLabel(graphics);
	}

	private void loadScores() {
		ScoreStore scoreStore = new ScoreStore();
		this.scores = scoreStore.readScores();
	}

	private void drawScores(Graphics graphics, int left, int top, int margin) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawRect(0, 0, 239, 319);
		graphics.setColor(16711680);
		// Five score rows share the height between the top and bottom margins, e.g. top 30 gives
		// (320 - 60) / 5 = 52 px per row.
		int h = (320 - 2 * top) / 5;

		for(int i = 0; i < this.scores.length; ++i) {
			int score = this.scores[i];
			int width = GameUtil.smallFont.stringWidth(Integer.toString(score));
			graphics.drawString(i + 1 + ".", left, top + h * i, 0);
			// The score is right-aligned to the same margin as the rank on the left.
			graphics.drawString(Integer.toString(score), 240 - left - width, top + h * i, 0);
		}

		this.drawBackLabel(graphics);
		// timer cycles 0..21 while the scores stay on screen.
		if(this.timer > 20) {
			this.timer = 0;
		} else {
			++this.timer;
		}

	}

	// Black vertical bars that shrink a little every frame
	private void drawFadeTransition(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);

		for(int i = 0; i <= 16; ++i) {
			graphics.setColor(0);
			// Seventeen bars start every 15 px; their width shrinks 15, 13, 11 ... as slideCounter
			// falls, which opens gaps onto the splash.
			graphics.fillRect(240 * i / 16, 0, 240 * this.slideCounter / 128, 320);
		}

		// slideCounter is decremented only here and never reset, so the fade plays once per
		// GameMenu.
		if(this.slideCounter > 0) {
			--this.slideCounter;
		}

	}

	public void render(Graphics graphics) {
		// The image loading and freeing must run before the switch so the strip the state draws is
		// in memory.
		this.updateImages();
		switch(this.state) {
		case 1:
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(this.splashImage, 120, 160, 3);
			this.drawFadeTransition(graphics);
			// The splash holds for 36 frames (timer 0 to 35) before the main menu appears.
			if(this.timer >= 35) {
				this.state = 2;
				this.timer = 0;
			} else {
				++this.timer;
			}
			break;
		case 2:
			this.drawMainMenu(graphics);
			break;
		case 3:
			this.drawSetMenu(graphics);
			break;
		case 4:
			this.drawHelp(graphics);
			break;
		case 5:
			this.drawGameMenu(graphics);
			break;
		case 6:
			this.drawScores(graphics, 25, 30, 30);
			break;
		case 7:
			this.drawRoad(graphics);
			break;
		// States 10 and 11 show the splash for 16 frames, reload it, then restart the fade state;
		// only 10 also notifies the host.
		case 10:
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(this.splashImage, 120, 160, 3);
			if(this.timer >= 15) {
				this.splashImage = null;
				this.splashImage = GameUtil.loadImage("/images/splash.png");
				this.timer = 0;
				this.state = 1;
				this.host.onMenuReady();
			} else {
				++this.timer;
			}
			break;
		case 11:
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 240, 320);
			graphics.drawImage(this.splashImage, 120, 160, 3);
			if(this.timer >= 15) {
				this.splashImage = null;
				this.splashImage = GameUtil.loadImage("/images/splash.png");
				this.timer = 0;
				this.state = 1;
			} else {
				++this.timer;
			}
		}

	}

	private void drawRoad(Graphics g) {
		if(this.roadBgImage == null) {
			this.roadBgImage = GameUtil.loadImage("/images/roadBg.png");
		}

		if(this.roadImage == null) {
			this.roadImage = GameUtil.loadImage("/images/road.png");
		}

		g.drawImage(this.roadBgImage, 0, 0, 0);
		// road.png holds five level previews side by side, e.g. 500 px wide gives 100 px each, and
		// level 2 is cut from source x 200 and drawn at x 70, y 62.
		int unitWidth = this.roadImage.getWidth() / 5;
		GameUtil.drawClipped(g, this.roadImage, (240 - unitWidth) / 2, 62, this.host.levelState.selectedLevel * unitWidth, 0, unitWidth, this.roadImage.getHeight());
		int startY = 62 + this.roadImage.getHeight() + 4;
		g.setColor(16711680);
		// The level name is centered 4 px below the preview.
		g.drawString(this.mapNames[this.host.levelState.selectedLevel], (240 - g.getFont().stringWidth(this.mapNames[this.host.levelState.selectedLevel])) / 2, startY, 0);
		this.drawOkLabel(g);
		this.drawBackLabel(g);
	}

	/**
	 * Takes game actions and digit key codes; -6 and -7 are the left and right soft keys.
	 */
	public void handleKey(int keyCode) {
		// Each state reads its own keys; keys that a state does not list are ignored.
		switch(this.state) {
		case 2:
			switch(keyCode) {
			case -6:
			case Canvas.FIRE:
				switch(selectedIndex) {
				case 0:
					this.host.levelState.selectedLevel = 0;
					this.state = 7;
					break;
				case 1:
					// Continuing works only when the host reports a saved game; otherwise it shows
					// a message and the menu stays.
					if(this.host.hasSavedGame()) {
						this.host.continueGame();
					} else {
						this.host.showMessage("没有记录");
					}
					break;
				case 2:
					this.previousState = this.state;
					this.state = 4;
					this.helpView.setLines(this.helpTexts);
					break;
				case 3:
					// Scores are reread from storage each time the scores screen opens.
					this.loadScores();
					this.state = 6;
					break;
				case 4:
				case 5:
					this.handleAction("退出游戏");
				}
				break;
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				// Adding itemCount keeps the operand non-negative, since Java's % keeps the sign,
				// e.g. from 0: (5 - 1) % 5 = 4 wraps to the last row.
				this.selectedIndex = (itemCount + (selectedIndex - 1)) % itemCount;
				this.host.redraw();
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				this.selectedIndex = (selectedIndex + 1) % itemCount;
				this.host.redraw();
			}
			break;
		case 3:
			switch(keyCode) {
			case -7:
				// Cancel discards the pending choice by resyncing soundOption from the current
				// host setting.
				if(this.host.soundOn) {
					this.soundOption = 0;
				} else {
					this.soundOption = 1;
				}

				this.state = this.previousState;
				break;
			case -6:
			case Canvas.FIRE:
				// Confirm commits the choice to host.soundOn.
				if(this.soundOption == 0) {
					this.host.soundOn = true;
				} else {
					this.host.soundOn = false;
				}

				this.state = this.previousState;
				break;
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				this.soundOption = (itemCount + (soundOption - 1)) % 2;
				this.host.redraw();
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				this.soundOption = (soundOption + 1) % 2;
				this.host.redraw();
			}
			break;
		case 4:
			if(keyCode == -7) {
				this.state = this.previousState;
			} else {
				this.helpView.handleKey(keyCode);
			}
			break;
		case 5:
			switch(keyCode) {
			case -6:
			case Canvas.FIRE:
				switch(selectedIndex) {
				case 0:
					this.handleAction("继续游戏");
					break;
				case 1:
					this.previousState = this.state;
					this.state = 3;
					break;
				case 2:
					this.previousState = this.state;
					this.state = 4;
					this.helpView.setLines(this.helpTexts);
					break;
				case 3:
					this.handleAction("主菜单");
					break;
				case 4:
					this.handleAction("退出游戏");
				}
				break;
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				this.selectedIndex = (itemCount + (selectedIndex - 1)) % itemCount;
				this.host.redraw();
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				this.selectedIndex = (selectedIndex + 1) % itemCount;
				this.host.redraw();
			}
			break;
		case 6:
			if(keyCode == -7) {
				this.state = 2;
			}
			break;
		case 7:
			switch (keyCode) {
			case -7:
				this.state = 2;
				break;
			case -6:
			case Canvas.FIRE:
				// Levels above the second one must be unlocked before they can be played
				if ((this.host.levelState.selectedLevel <= 1) || (GameMIDlet.unlocker.isUnlocked((50 + this.host.levelState.selectedLevel)))) {
					this.handleAction("新游戏");
				} else {
					GameMIDlet.unlocker.requestUnlock(Messages.lockedMessages, (50 + this.host.levelState.selectedLevel));
				}
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				// Adding 5 before subtracting wraps level 0 back to 4.
				this.host.levelState.selectedLevel = (((this.host.levelState.selectedLevel + 5) - 1) % 5);
				this.host.redraw();
				break;
			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
			case Canvas.KEY_NUM6:
			case Canvas.RIGHT:
				this.host.levelState.selectedLevel = ((this.host.levelState.selectedLevel + 1) % 5);
				this.host.redraw();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The checks are separate ifs on distinct strings, so at most one matches and any unknown name
	 * does nothing.
	 */
	public void handleAction(String actionName) {
		if(actionName.equals("新游戏")) {
			// The menu strips are released before control passes to the host.
			this.clearImages();
			RoadLevel.background = null;
			this.host.onAction(actionName);
		}

		if(actionName.equals("继续游戏")) {
			this.clearImages();
			this.host.onAction(actionName);
		}

		if(actionName.equals("主菜单")) {
			this.selectedIndex = 0;
			this.state = 2;
		}

		if(actionName.equals("游戏菜单")) {
			this.selectedIndex = 0;
			this.state = 5;
		}

		if(actionName.equals("退出游戏")) {
			this.host.onAction(actionName);
		}

	}
}
