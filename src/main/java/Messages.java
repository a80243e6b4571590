/*
 * Holds the fixed payment strings: a product code, a service code prefix, the price and a site
 * URL. The price is spliced into the lines of the Chinese prompts. A static initializer reads
 * three ints from the /w.w resource. When the read succeeds they form a key that is appended to
 * codePrefix; otherwise both the stored id and the key become NOFILE.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Messages {
	public static String productCode = "1060000000";
	public static String codePrefix = "YOUR_SERVICE_CODE";
    public static int price = 2;
    public static String siteUrl = "http://wap.portal.example/game/home.do?fr=yxzx";
	/**
	 * Each array holds one short line per screen row. The price is joined in when the class loads,
	 * so a later change to price does not reach these lines.
	 */
	public static final String[] lockedMessages = { "该赛场尚未开启，", "发送1条短信秘籍", "开启该赛场，(" + price + "元",
			"/条，不含通信费)，", "本号码一次开启永", "久有效。客服电话", "000-00000000" };
	public static final String[] carMessages = { "汽油桶用完，发送", "1条短信秘籍获得",
			"30枚汽油桶(" + price + "元/条，", "不含通信费)，客服", "000-00000000" };
	public static final String[] permanentMessages = { "本号码终身永久享", "受游戏乐趣需开启", "本游戏正版，只需",
			"连续发送3条短信", "秘籍，(" + price + "元/条，", "不含通信费)，客服",
			"000-00000000" };
	public static final String[] activatedMessages = { "游戏已经激活，系", "统已经保存您的激",
			"活信息，请注意适", "时保存游戏。" };
	public static final String[] successMessages = { "操作成功，谢谢您", "的支持！请注意适",
			"时保存游戏。" };
	public static final String[] resetMessages = { "是否厌倦重新开始",
			"游戏？发送1条短", "信秘籍(" + price + "元/条，不含",
			"通信费)就能原地复", "活，保留当前积分", "和游戏进度。客服",
			"000-00000000" };
	public static final String[] diskMessages = { "尚未开启刻录硬盘，",
			"无法保存游戏。发", "送1条短信秘籍(" + price,
			"元/条，不含通信费)开", "启刻录硬盘，本号", "码永久有效。客服",
			"000-00000000" };
	private static String channelPrefix = "ZFM";

	private static String storedId = null;
	private static String storedKey = null;

	static {
		String skey = readStoredKey();

		if (skey != null) {
			storedKey = skey + "PM";
			codePrefix += storedKey;
		} else
			storedId = storedKey = "NOFILE";
	}

	private static String readStoredKey() {
		String result = null;
		InputStream in = "".getClass().getResourceAsStream("/w.w");
		DataInputStream din = new DataInputStream(in);
		// When the resource is missing, nothing is read and result stays null.
		if (in != null) {
			try {
				// The first int also becomes storedId, as a side effect, before the key is built.
				storedId = String.valueOf(din.readInt());

				// Ints 1, 2 and 3 give "G1W2PS3", which the initializer extends to "G1W2PS3PM".
				result = "G" + storedId + "W" + din.readInt() + "PS" + din.readInt();
			} catch (IOException e) {
				// After a failed read, result stays null and the initializer sets both stored
				// fields to NOFILE.
				e.printStackTrace();
			} finally {
				try {
					din.close();
					din = null;
					in = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
