/*
 * Runs one side-scrolling road level: a 640-pixel strip of rail segments drawn as two copies that
 * wrap around, items that ride the rails and drop between them, and a HUD row of lives, shots and
 * coins. Item positions are road coordinates from 0 to 640, and every draw or removal test adds
 * one of the two copy offsets to get a screen x. scroll, spawnObjects, moveSprites and paint all
 * share offsetA, offsetB, levelData and the sprites vector. loadLevel must run before any of them
 * reads levelData, which is null until then. saveState and loadState write and read the scroll
 * state in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RoadLevel {
    /**
     * These images are static, so all instances share them, and each constructor call loads them
     * again.
     */
    private static Image lifeImage;
    private static Image bulletImage;
    private static Image dollarImage;
    /**
     * Loaded by loadBackground only while null, so once set it is not replaced when stage changes
     * unless the field is set back to null.
     */
    public static Image background;
    private static Image tailImage;
    private static Image policeWagonImage;
    private Game game;
    private Graphics graphics;
    /**
     * drawDigit cuts 8 by 10 pixel cells from this image at source x digit*8.
     */
    private Image digitImage;
    /**
     * Left edge of the middle background tile. scroll moves it 8 pixels per call and resets it to
     * 0 after one full image width.
     */
    private int backgroundX;
    /**
     * Indexed as [0][segment][x, y, length]. Only plane 0 is read.
     */
    public short[][][] levelData;
    /**
     * Counts of live type 0 and type 5 items. spawnObjects raises them and removeOffscreen lowers
     * them, which caps type 0 at one and type 5 at two.
     */
    public byte type0Count;
    public byte type5Count;
    /**
     * Counts calls between spawn attempts.
     */
    private int spawnTimer = 0;
    /**
     * 0 scrolls the road left (offsets fall); any other value scrolls it right.
     */
    public byte scrollDirection = 0;
    public byte scrollPhase = 0;
    /**
     * Screen x of the two road copies. They start 640 apart, so one copy follows the other across
     * the screen.
     */
    public int offsetA = 0;
    public int offsetB = 640;
    private Random random = new Random();
    /**
     * Item objects placed in road coordinates. spawnObjects stops adding at 5.
     */
    public Vector sprites = new Vector();
    /**
     * One byte[1][length/8] per segment, in the same order as levelData[0]. paint draws a zero
     * cell as a tick and a non-zero cell as a solid fill.
     */
    public Vector gapMaps = new Vector();
    /**
     * Chooses the background image in loadBackground and is written by saveState. loadLevel does
     * not reset it.
     */
    public int stage = 0;

    /**
     * Loads the HUD and sprite images. The background waits for the first paint, because it
     * depends on stage.
     */
    public RoadLevel(Game game) {
        this.backgroundX = 0;
        this.type0Count = 0;
        this.type5Count = 0;
        this.game = game;
        lifeImage = GameUtil.loadImage("/lifes.png");
        bulletImage = GameUtil.loadImage("/bullets.png");
        dollarImage = GameUtil.loadImage("/dollar.png");
        tailImage = GameUtil.loadImage("/tail.png");
        policeWagonImage = GameUtil.loadImage("/policewagon1.png");
        this.digitImage = GameUtil.loadImage("/rednumber.png");
    }

    public void clearSprites() {
        this.sprites.removeAllElements();
    }

    /**
     * Clears sprites, gap maps, counters and scroll state, then builds the segment table for
     * levelId 1 to 6. Each of those tables starts with a ground segment {0, 124, 640} spanning the
     * whole road, followed by segments on rails at y 40 and 82. Because offsets are reset here,
     * calling this after loadState discards the loaded offsets.
     */
    public void loadLevel(int levelId) {
        this.gapMaps.removeAllElements();
        this.sprites.removeAllElements();
        this.offsetA = 0;
        this.offsetB = 640;
        this.backgroundX = 0;
        this.type5Count = 0;
        this.type0Count = 0;
        this.scrollDirection = 0;
        this.scrollPhase = 0;
        this.levelData = null;
        // each segment is {x, y, length}
        switch (levelId) {
            case 1:
                this.levelData = new short[][][]{{{0, 124, 640}, {0, 40, 56}, {0, 82, 56}, {96, 40, 104}, {96, 82, 104},
                        {264, 40, 104}, {264, 82, 104}, {416, 40, 112}, {416, 82, 112}, {576, 40, 64}, {576, 82, 64}}};
                break;
            case 2:
                this.levelData = new short[][][]{{{0, 124, 640}, {0, 40, 56}, {0, 82, 80}, {96, 40, 120}, {120, 82, 120},
                        {264, 40, 120}, {280, 82, 120}, {424, 40, 120}, {440, 82, 120}, {584, 40, 56}, {600, 82, 40}}};
                break;
            case 3:
                this.levelData = new short[][][]{{{0, 124, 640}, {40, 40, 80}, {0, 82, 40}, {160, 40, 120}, {80, 82, 120},
                        {320, 40, 80}, {240, 82, 120}, {440, 40, 80}, {400, 82, 80}, {560, 40, 80}, {520, 82, 120}}};
                break;
            case 4:
                this.levelData = new short[][][]{{{0, 124, 640}, {0, 40, 120}, {40, 82, 120}, {160, 40, 80}, {200, 82, 80},
                        {280, 40, 120}, {320, 82, 80}, {440, 40, 64}, {440, 82, 80}, {544, 40, 64}, {560, 82, 80}}};
                break;
            case 5:
                this.levelData = new short[][][]{{{0, 124, 640}, {0, 40, 56}, {0, 82, 40}, {80, 40, 120}, {80, 82, 80},
                        {240, 40, 100}, {200, 82, 120}, {384, 40, 120}, {360, 82, 80}, {544, 40, 40}, {480, 82, 56},
                        {576, 40, 64}}};
                break;
            case 6:
                this.levelData = new short[][][]{{{0, 124, 640}, {40, 40, 120}, {0, 82, 80}, {200, 40, 80}, {120, 82, 80},
                        {240, 82, 40}, {320, 40, 80}, {320, 82, 120}, {440, 40, 80}, {480, 82, 120}, {560, 40, 80}}};
                break;
            default:
                break;
        }
        // Cell counts truncate. For example, length 104 gives 13 cells, and {240, 40, 100} in
        // level 5 gives 12 cells, which leaves its last 4 pixels without a cell. New Java arrays
        // are zero-filled, so each cell draws as a tick until it is set non-zero.
        int l = this.levelData[0].length;
        for (int i = 0; i < l; i++) {
            // one cell per 8 pixels of the segment
            byte[][] gapMap = new byte[1][this.levelData[0][i][2] / 8];
            this.gapMaps.addElement(gapMap);
        }
    }

    /**
     * Called from every paint, but it loads only while background is null, so after the first
     * frame it costs one check.
     */
    private void loadBackground() {
        if (background == null) {
            switch (this.stage) {
                case 0:
                    background = GameUtil.loadImage("/greatwall.png");
                    return;
                case 1:
                    background = GameUtil.loadImage("/egypt.png");
                    return;
                case 2:
                    background = GameUtil.loadImage("/easter.png");
                    return;
                case 3:
                    background = GameUtil.loadImage("/bg4.png");
                    return;
                case 4:
                    background = GameUtil.loadImage("/bg5.png");
                    return;
                default:
                    return;
            }
        }
    }

    public void paint(Graphics g) {
        loadBackground();
        this.graphics = g;
        // Anchor 20 is TOP|LEFT. Tiles at backgroundX minus the width, at backgroundX, and at
        // backgroundX plus the width keep the screen covered while scroll moves backgroundX within
        // one width of 0 in either direction.
        g.drawImage(background, this.backgroundX - background.getWidth(), 0, 20);
        g.drawImage(background, this.backgroundX, 0, 20);
        g.drawImage(background, this.backgroundX + background.getWidth(), 0, 20);
        // HUD row: lives as 2 digits at x 23, shots as 2 digits at x 61, and coins as 4 digits at
        // x 110, all at y 7.
        g.drawImage(lifeImage, 0, 2, 20);
        drawNumber(g, this.game.player.lives, 2, 23, 7);
        g.drawImage(bulletImage, 42, 2, 20);
        drawNumber(g, this.game.player.shots, 2, 61, 7);
        g.drawImage(dollarImage, 92, 2, 20);
        drawNumber(g, this.game.player.coins, 4, 110, 7);
        // Shifts the playfield 50 pixels down, below the HUD, so rail y values count from there.
        // The translation stays on g after paint returns.
        g.translate(0, 50);
        g.setColor(14643456);
        // the road is drawn twice, once at each offset, so it wraps around
        for (int i = 0; i < this.levelData[0].length; i++) {
            // Each segment becomes two 1-pixel lines at y and y+3. The 2-pixel channel at y+1 and
            // y+2 between them is filled by the gap cells below.
            g.fillRect(this.levelData[0][i][0] + this.offsetA, this.levelData[0][i][1], this.levelData[0][i][2], 1);
            g.fillRect(this.levelData[0][i][0] + this.offsetA, this.levelData[0][i][1] + 3, this.levelData[0][i][2], 1);
            g.fillRect(this.levelData[0][i][0] + this.offsetB, this.levelData[0][i][1], this.levelData[0][i][2], 1);
            g.fillRect(this.levelData[0][i][0] + this.offsetB, this.levelData[0][i][1] + 3, this.levelData[0][i][2], 1);
        }
        // Cell c of a segment starts at road x segmentX + 8*c. For example, cell 3 of {96, 40,
        // 104} is at road x 120. A zero cell draws a 1 by 2 tick there; a non-zero cell fills all
        // 8 by 2 pixels.
        for (int i2 = 0; i2 < this.gapMaps.size(); i2++) {
            byte[][] gapMap = (byte[][]) this.gapMaps.elementAt(i2);
            int l = gapMap[0].length;
            for (int cell = 0; cell < l; cell++) {
                if (gapMap[0][cell] == 0) {
                    g.fillRect((8 * cell) + this.offsetA + this.levelData[0][i2][0], this.levelData[0][i2][1] + 1, 1, 2);
                    g.fillRect((8 * cell) + this.offsetB + this.levelData[0][i2][0], this.levelData[0][i2][1] + 1, 1, 2);
                } else {
                    g.fillRect((8 * cell) + this.offsetA + this.levelData[0][i2][0], this.levelData[0][i2][1] + 1, 8, 2);
                    g.fillRect((8 * cell) + this.offsetB + this.levelData[0][i2][0], this.levelData[0][i2][1] + 1, 8, 2);
                }
            }
        }
        // Anchor 33 is HCENTER|BOTTOM, so (s.x, s.y) is the bottom centre and the item stands on
        // the rail line at y. Like the road, each item is drawn at both offsets.
        if (this.sprites != null && this.sprites.size() > 0) {
            for (int i3 = 0; i3 < this.sprites.size(); i3++) {
                Item s = (Item) this.sprites.elementAt(i3);
                // Direction 0 items are never mirrored. A falling type 3 item swaps its own image
                // for the police wagon image.
                if (s.direction == 0) {
                    if (!s.hit) {
                        if (!s.falling) {
                            drawSprite(s.image, this.offsetA + s.x, s.y, 33, 0);
                            drawSprite(s.image, this.offsetB + s.x, s.y, 33, 0);
                        } else if (s.type == 3) {
                            drawSprite(policeWagonImage, s.x + this.offsetA, s.y, 33, 0);
                            drawSprite(policeWagonImage, s.x + this.offsetB, s.y, 33, 0);
                        } else {
                            drawSprite(s.image, s.x + this.offsetA, s.y, 33, 0);
                            drawSprite(s.image, s.x + this.offsetB, s.y, 33, 0);
                        }
                    } else if (s.frame == 0) {
                        drawSprite(s.image, s.x + this.offsetA, s.y, 33, 0);
                        drawSprite(s.image, s.x + this.offsetB, s.y, 33, 0);
                        s.frame = 1;
                    } else {
                        drawSprite(tailImage, s.x + this.offsetA, s.y, 33, 0);
                        drawSprite(tailImage, s.x + this.offsetB, s.y, 33, 0);
                        s.frame = 0;
                    }
                } else if (!s.hit) {
                    if (!s.falling) {
                        if (s.type == 3) {
                            drawSprite(s.image, s.x + this.offsetA, s.y, 33, 1);
                            drawSprite(s.image, s.x + this.offsetB, s.y, 33, 1);
                        } else {
                            drawSprite(s.image, s.x + this.offsetA, s.y, 33, 0);
                            drawSprite(s.image, s.x + this.offsetB, s.y, 33, 0);
                        }
                    } else if (s.type == 3) {
                        drawSprite(policeWagonImage, s.x + this.offsetA, s.y, 33, 1);
                        drawSprite(policeWagonImage, s.x + this.offsetB, s.y, 33, 1);
                    } else {
                        drawSprite(s.image, s.x + this.offsetA, s.y, 33, 0);
                        drawSprite(s.image, s.x + this.offsetB, s.y, 33, 0);
                    }
                } else if (s.frame == 0) {
                    drawSprite(s.image, s.x + this.offsetA, s.y, 33, 0);
                    drawSprite(s.image, s.x + this.offsetB, s.y, 33, 0);
                    s.frame = 1;
                } else {
                    drawSprite(tailImage, s.x + this.offsetA, s.y, 33, 0);
                    drawSprite(tailImage, s.x + this.offsetB, s.y, 33, 0);
                    s.frame = 0;
                }
            }
        }
    }

    /**
     * Copies the 8 by 10 source cell at x digit*8 to (xPos, yPos). For example, digit 4 reads
     * source x 32.
     */
    private void drawDigit(Graphics g, int xPos, int yPos, int digit) {
        GameUtil.drawClipped(g, this.digitImage, xPos, yPos, digit * 8, 0, 8, 10);
    }

    /**
     * Splits val into len decimal digits, least significant first, then draws them left to right
     * with zero padding. For example, val 7 with len 2 gives digit {7, 0} and draws "07" at xPos
     * and xPos+8.
     */
    private void drawNumber(Graphics g, int val, int len, int xPos, int yPos) {
        int[] digit = new int[len];
        int n = 0;
        for (int i = digit.length - 1; i >= 0; i--) {
            digit[i] = 0;
        }
        int v = val;
        // Stops when v reaches 0 or all len slots are filled, so extra high digits are dropped.
        // For example, 123 with len 2 stores {3, 2} and shows "23".
        while (v != 0 && n < digit.length) {
            digit[n] = v % 10;
            n++;
            v /= 10;
        }
        // The highest index is the most significant digit and goes leftmost, at xPos.
        for (int i2 = digit.length - 1; i2 >= 0; i2--) {
            drawDigit(g, (8 * ((digit.length - 1) - i2)) + xPos, yPos, digit[i2]);
        }
    }

    /**
     * Writes 13 bytes: the direction byte, then offsetA, offsetB and stage as ints. loadState must
     * read them in the same order. levelData, sprites, counters and backgroundX are not included.
     */
    public void saveState(DataOutputStream out) throws Exception {
        out.writeByte(this.scrollDirection);
        out.writeInt(this.offsetA);
        out.writeInt(this.offsetB);
        out.writeInt(this.stage);
    }

    public void loadState(DataInputStream in) throws Exception {
        this.scrollDirection = in.readByte();
        this.offsetA = in.readInt();
        this.offsetB = in.readInt();
        this.stage = in.readInt();
    }

    /**
     * Does nothing while background is null, that is, before the first paint has loaded it. Each
     * call moves the background and both road copies 8 pixels.
     */
    public void scroll() {
        if (background != null) {
            if (this.scrollDirection == 0) {
                // The reset check comes before the step. For example, with a width of 100 the
                // sequence is 0, -8, ..., -96, -104, then back to 0 and on to -8.
                if (this.backgroundX <= (-background.getWidth())) {
                    this.backgroundX = 0;
                }
                this.backgroundX -= 8;
                // The copy that has moved fully off the left edge jumps to 640 before the step.
                // For example, A 0 and B 640 become A -640 and B 0 after 80 calls; the next call
                // sets A to 640, then both step to A 632 and B -8. The == tests depend on offsets
                // staying multiples of 8, as the starting values 0 and 640 and the 8-pixel steps
                // keep them.
                if (this.offsetA == -640) {
                    this.offsetA = 640;
                } else if (this.offsetB == -640) {
                    this.offsetB = 640;
                }
                this.offsetA -= 8;
                this.offsetB -= 8;
                return;
            }
            if (this.backgroundX >= background.getWidth()) {
                this.backgroundX = 0;
            }
            this.backgroundX += 8;
            // Scrolling right, when one copy sits at screen x 0 the other is placed at -640, to
            // its left. For example, A 0 and B 640 become B -640, then A 8 and B -632 after the
            // step.
            if (this.offsetA == 0) {
                this.offsetB = -640;
            } else if (this.offsetB == 0) {
                this.offsetA = -640;
            }
            this.offsetA += 8;
            this.offsetB += 8;
        }
    }

    /**
     * A spawn attempt runs on one call in 12 and only while fewer than 5 items exist. The
     * off-screen removal pass runs on every call.
     */
    public void spawnObjects() {
        // Timer trace: calls with spawnTimer 0 through 10 only increment it. The call that finds
        // 11 spawns and resets it to 0, making 12 calls per attempt.
        if (this.spawnTimer > 10) {
            if (this.sprites.size() < 5) {
                int spawnX = 0;
                // spawnX is a road x, where screen x = road x + offset. When scrolling left, it is
                // the point at screen x 128 on whichever copy has offset at most 0. For example,
                // offset -600 gives (600 + 128) % 640 = 88. If neither copy qualifies,
                // spawnX stays 0.
                if (this.scrollDirection == 0) {
                    if (this.offsetA <= 0) {
                        if (this.offsetA >= -512) {
                            spawnX = Math.abs(this.offsetA) + 128;
                        } else {
                            spawnX = (Math.abs(this.offsetA) + 128) % 640;
                        }
                    }
                    if (this.offsetB <= 0) {
                        if (this.offsetB >= -512) {
                            spawnX = Math.abs(this.offsetB) + 128;
                        } else {
                            spawnX = (Math.abs(this.offsetB) + 128) % 640;
                        }
                    }
                } else {
                    // When scrolling right, spawnX is the road x at screen x 0 of the copy lying
                    // left of the screen.
                    if (this.offsetA >= 0) {
                        spawnX = Math.abs(this.offsetB);
                    }
                    if (this.offsetB >= 0) {
                        spawnX = Math.abs(this.offsetA);
                    }
                }
                segments:
                for (int i = 0; i < this.levelData[0].length; i++) {
                    // A spawn needs at least 15 pixels of segment on both sides. For example,
                    // segment {96, 40, 104} accepts spawnX from 111 to 185. Every matching segment
                    // may get an item in the same call, until 5 sprites exist.
                    if (spawnX <= (this.levelData[0][i][0] + this.levelData[0][i][2]) - 15 && spawnX >= this.levelData[0][i][0] + 15) {
                        // nextInt may return a negative value, so the remainder ranges from -11 to
                        // 11. Only 0 to 6 match a case below; every other value adds nothing for
                        // this segment.
                        byte type = (byte) (this.random.nextInt() % 12);
                        // Only one type 0 item may be live at a time; a further type 0 becomes
                        // type 2.
                        if (type == 0) {
                            if (this.type0Count >= 1) {
                                type = 2;
                            } else {
                                this.type0Count = (byte) (this.type0Count + 1);
                            }
                        }
                        // At most two type 5, and only on the ground rail at y 124; otherwise it
                        // becomes type 3. removeOffscreen decrements both counters when it removes
                        // such an item.
                        if (type == 5) {
                            if (this.type5Count >= 2) {
                                type = 3;
                            } else if (this.levelData[0][i][1] == 124) {
                                this.type5Count = (byte) (this.type5Count + 1);
                            } else {
                                type = 3;
                            }
                        }
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // The new item takes the current scroll direction. moveSprites
                                // moves only items whose direction matches scrollDirection.
                                if (this.scrollDirection == 0) {
                                    this.sprites.addElement(new Item(type, spawnX, this.levelData[0][i][1], (byte) 0));
                                    System.gc();
                                } else {
                                    this.sprites.addElement(new Item(type, spawnX, this.levelData[0][i][1], (byte) 1));
                                    System.gc();
                                }
                                if (this.sprites.size() >= 5) {
                                    break segments;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            this.spawnTimer = 0;
        } else {
            this.spawnTimer++;
        }
        // Only a copy at or left of screen x 0 is tested. The index is passed so
        // removeOffscreen can remove the sprite.
        for (int s = 0; s < this.sprites.size(); s++) {
            Item sprite = (Item) this.sprites.elementAt(s);
            if (this.offsetA <= 0) {
                removeOffscreen(this.offsetA, sprite, s);
            }
            if (this.offsetB <= 0) {
                removeOffscreen(this.offsetB, sprite, s);
            }
        }
    }

    /**
     * Removes item i when its road x falls in one of two 16-pixel bands relative to the copy at
     * off: screen x -36 to -20, just past the left edge, or screen x 148 to 164. For example, with
     * off -100 it removes road x 64 to 80 or 248 to 264, and it lowers the matching type counter
     * first.
     */
    private void removeOffscreen(int off, Item s, int i) {
        if (off <= 0 && off > -36) {
            // For off above -36 the left window would start below 0, so that part is taken from
            // the far end, 640-(36-|off|) to 640-(20-|off|).
            if ((s.x >= Math.abs(off) + 148 && s.x <= Math.abs(off) + 164) || (s.x <= Math.abs(off) - 20 && s.x >= 0)
                    || (s.x <= 640 - (20 - Math.abs(off)) && s.x >= 640 - (36 - Math.abs(off)))) {
                if (s.type == 0) {
                    this.type0Count = (byte) (this.type0Count - 1);
                } else if (s.type == 5) {
                    this.type5Count = (byte) (this.type5Count - 1);
                }
                this.sprites.removeElementAt(i);
            }
        } else if (off <= -36 && off >= -476) {
            if ((s.x <= Math.abs(off) - 20 && s.x >= Math.abs(off) - 36) || (s.x >= Math.abs(off) + 148 && s.x <= Math.abs(off) + 164)) {
                if (s.type == 0) {
                    this.type0Count = (byte) (this.type0Count - 1);
                } else if (s.type == 5) {
                    this.type5Count = (byte) (this.type5Count - 1);
                }
                this.sprites.removeElementAt(i);
            }
        } else if (off < -476 && off > -640) {
            if ((s.x >= Math.abs(off) - 36 && s.x <= Math.abs(off) - 20) || ((s.x >= Math.abs(off) + 148 && s.x <= 640) || (s.x >= (Math.abs(off) + 148) % 640 && s.x <= (Math.abs(off) + 164) % 640))) {
                if (s.type == 0) {
                    this.type0Count = (byte) (this.type0Count - 1);
                } else if (s.type == 5) {
                    this.type5Count = (byte) (this.type5Count - 1);
                }
                this.sprites.removeElementAt(i);
            }
        }
    }

    /**
     * Moves only the items whose direction equals scrollDirection. Others keep their road x and so
     * move only with the road scroll. Walking items step speed pixels along x and wrap at 640;
     * falling items also drop 3 pixels per call until they land on a lower rail.
     */
    public void moveSprites() {
        if (this.sprites != null) {
            if (this.scrollDirection == 0) {
                for (int s2 = 0; s2 < this.sprites.size(); s2++) {
                    Item sprite = (Item) this.sprites.elementAt(s2);
                    if (sprite.direction == 0) {
                        if (!sprite.falling) {
                            // Wrap example: x 636 with speed 8 gives 644, then 644 % 640 = 4.
                            sprite.x += sprite.speed;
                            if (sprite.x >= 640) {
                                sprite.x %= 640;
                            }
                            // Only types 1 and 3 get the support test, and only on rails 40 and
                            // 82.
                            switch (sprite.type) {
                                case 1:
                                case 3:
                                    switch (sprite.startY) {
                                        case 40:
                                        case 82: {
                                            int l = this.levelData[0].length;
                                            // Walks the segments on the item's rail. Containment
                                            // is inclusive of both ends, and the first segment
                                            // that contains x clears falling and stops the loop; a
                                            // miss sets falling and continues. So falling ends
                                            // true only when no segment on that rail holds x. For
                                            // example, on level 1 rail 40, x 70 lies in neither
                                            // {0, 56} nor {96, 104}, so the item starts to fall.
                                            for (int i = 0; i < l; i++) {
                                                if (this.levelData[0][i][1] == sprite.startY) {
                                                    if (sprite.x >= this.levelData[0][i][0] && sprite.x <= this.levelData[0][i][0] + this.levelData[0][i][2]) {
                                                        sprite.falling = false;
                                                        break;
                                                    }
                                                    sprite.falling = true;
                                                }
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A falling item keeps its horizontal movement while y drops.
                            sprite.x += sprite.speed;
                            if (sprite.x >= 640) {
                                sprite.x %= 640;
                            }
                            switch (sprite.startY) {
                                case 40:
                                    // From rail 40, y goes 43, 46, and so on, reaching 82 exactly
                                    // after 14 steps because 42 is a multiple of 3. There it is
                                    // tested against rail 82.
                                    if (sprite.y < 82) {
                                        sprite.y += 3;
                                        break;
                                    } else if (sprite.y == 82) {
                                        // Lands on the first rail 82 segment that holds x and
                                        // takes it as the new startY. If none holds x, it drops 3
                                        // more pixels in this same call and continues toward the
                                        // ground.
                                        int l2 = this.levelData[0].length;
                                        for (int i2 = 0; i2 < l2; i2++) {
                                            if (this.levelData[0][i2][1] == 82) {
                                                if (sprite.x >= this.levelData[0][i2][0] && sprite.x <= this.levelData[0][i2][0] + this.levelData[0][i2][2]) {
                                                    sprite.y = 82;
                                                    sprite.startY = 82;
                                                    sprite.falling = false;
                                                    break;
                                                }
                                                sprite.falling = true;
                                            }
                                        }
                                        if (sprite.falling) {
                                            sprite.y += 3;
                                        }
                                        break;
                                    } else if (sprite.y < 124) {
                                        sprite.y += 3;
                                        break;
                                    } else {
                                        sprite.y = 124;
                                        sprite.startY = 124;
                                        sprite.falling = false;
                                        break;
                                    }
                                case 82:
                                    if (sprite.y < 124) {
                                        sprite.y += 3;
                                        break;
                                    } else {
                                        sprite.y = 124;
                                        sprite.startY = 124;
                                        sprite.falling = false;
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                }
                return;
            }
            // Right-moving branch, mirroring the left one. Wrap example: x 4 with speed 6 gives
            // -2, then 638. An x of exactly 0 also wraps, to 640.
            for (int s3 = 0; s3 < this.sprites.size(); s3++) {
                Item sprite2 = (Item) this.sprites.elementAt(s3);
                if (sprite2.direction == 1) {
                    if (!sprite2.falling) {
                        sprite2.x -= sprite2.speed;
                        if (sprite2.x <= 0) {
                            sprite2.x = 640 + sprite2.x;
                        }
                        switch (sprite2.type) {
                            case 1:
                            case 3:
                                switch (sprite2.startY) {
                                    case 40:
                                    case 82: {
                                        int l3 = this.levelData[0].length;
                                        for (int i3 = 0; i3 < l3; i3++) {
                                            if (this.levelData[0][i3][1] == sprite2.startY) {
                                                if (sprite2.x >= this.levelData[0][i3][0] && sprite2.x <= this.levelData[0][i3][0] + this.levelData[0][i3][2]) {
                                                    sprite2.falling = false;
                                                    break;
                                                }
                                                sprite2.falling = true;
                                            }
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        sprite2.x -= sprite2.speed;
                        if (sprite2.x <= 0) {
                            sprite2.x = 640 + sprite2.x;
                        }
                        // Same drop and landing steps as the left-moving branch, using sprite2.
                        switch (sprite2.startY) {
                            case 40:
                                if (sprite2.y < 82) {
                                    sprite2.y += 3;
                                    break;
                                } else if (sprite2.y == 82) {
                                    int l4 = this.levelData[0].length;
                                    for (int i4 = 0; i4 < l4; i4++) {
                                        if (this.levelData[0][i4][1] == 82) {
                                            if (sprite2.x >= this.levelData[0][i4][0] && sprite2.x <= this.levelData[0][i4][0] + this.levelData[0][i4][2]) {
                                                sprite2.y = 82;
                                                sprite2.startY = 82;
                                                sprite2.falling = false;
                                                break;
                                            }
                                            sprite2.falling = true;
                                        }
                                    }
                                    if (sprite2.falling) {
                                        sprite2.y += 3;
                                    }
                                    break;
                                } else if (sprite2.y < 124) {
                                    sprite2.y += 3;
                                    break;
                                } else {
                                    sprite2.y = 124;
                                    sprite2.startY = 124;
                                    sprite2.falling = false;
                                    break;
                                }
                            case 82:
                                if (sprite2.y < 124) {
                                    sprite2.y += 3;
                                    break;
                                } else {
                                    sprite2.y = 124;
                                    sprite2.startY = 124;
                                    sprite2.falling = false;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws on the Graphics object stored by paint, so it works only after paint has set that
     * field. The mirrored path ignores anchor and passes yPos minus the image height, lifting the
     * image by its height so its bottom sits at yPos, as anchor 33 does for the unmirrored path.
     */
    private void drawSprite(Image img, int xPos, int yPos, int anchor, int flip) {
        if (flip == 0) {
            this.graphics.drawImage(img, xPos, yPos, anchor);
        } else {
            ImageDrawer.drawTransformed(this.graphics, img, xPos, yPos - img.getHeight(), 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
        }
    }
}
