import javax.microedition.lcdui.Image;

public class Item {
	// 类型
	public byte type;

	// 位置
	public int x = -1;
	public int y = -1;
	public int startY = -1;

	// 宽度
	public byte width;
	// 高度
	public byte height;

	// 显示图片
	public Image image;

	// 移动方向
	public byte direction;
	/**
	 * Pixels moved per tick. Stays 0 unless the constructor's type sets it: 4 for types 1 and 3,
	 * 16 for type 20.
	 */
	public byte speed;
	// 是否正在下落
	public boolean falling = false;

	// 是否被汽油桶击中
	public boolean hit = false;

	// 帧计数
	public byte frame = 0;

	// 生命
	private static Image lifeImage = GameUtil.loadImage("/life.png");
	// 卡车
	private static Image truckImage = GameUtil.loadImage("/truck.png");
	private static Image truck1Image = GameUtil.loadImage("/truck1.png");
	// 信箱
	private static Image mailboxImage = GameUtil.loadImage("/mailbox.png");
	// 警车
	private static Image policeWagonImage = GameUtil.loadImage("/policewagon.png");
	// 油桶
	private static Image gasboxImage = GameUtil.loadImage("/gasbox.png");
	// 超级
	private static Image superImage = GameUtil.loadImage("/super.png");
	// 子弹
	private static Image shootImage = GameUtil.loadImage("/shoot.png");
	// 美元
	private static Image dollarImage = GameUtil.loadImage("/dollar1.png");

	/**
	 * Image, size and speed depend only on type; a type not listed leaves image null and width,
	 * height and speed at 0.
	 */
	public Item(byte type, int x, int y, byte direction) {
		this.type = type;

		this.x = x;
		this.y = y;
		this.startY = y;
		this.direction = direction;
		switch (type) {
		case 0:
			this.image = lifeImage;
			this.width = 17;
			this.height = 7;
			break;
		case 1:
			// Direction 0 takes truck.png and any other direction takes truck1.png; both use the
			// 37x20 size.
			if (direction == 0) {
				this.image = truckImage;
			} else {
				this.image = truck1Image;
			}
			this.height = 20;
			this.width = 37;
			this.speed = 4;
			break;
		case 2:
			this.image = mailboxImage;
			this.width = 13;
			this.height = 16;
			break;
		case 3:
			this.image = policeWagonImage;
			this.width = 26;
			this.height = 16;
			this.speed = 4;
			break;
		case 4:
			this.image = gasboxImage;
			this.width = 10;
			this.height = 10;
			break;
		case 5:
			this.image = superImage;
			this.width = 18;
			this.height = 14;
			break;
		// Type 20 lies outside the 0-6 range and has the largest speed.
		case 20:
			this.image = shootImage;
			this.width = 6;
			this.height = 6;
			this.speed = 16;
			break;
		case 6:
			this.image = dollarImage;
			this.width = 17;
			this.height = 7;
			break;
		}
	}
}
