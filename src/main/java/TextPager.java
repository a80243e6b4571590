/*
 * Shows a string array page by page on a 240x320 screen, with a centred page counter at the
 * bottom. setLines must be called before paint. The up and down keys move between pages and ask
 * the Game to repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
	private int currentPage = 0;
	private String[] lines;
	private int linesPerPage;
	private int pageCount;
	private Game listener;

	public TextPager(Game listener) {
		this.listener = listener;
		// The height left after one footer line and 20 pixels is divided by the line height. With
		// a 16-pixel font, (320 - 16 - 20) / 16 gives 17 lines.
		this.linesPerPage = ((320 - GameUtil.smallFont.getHeight() - 20) / GameUtil.smallFont.getHeight());
	}

	public void paint(Graphics g) {
		GameUtil.drawText(g, this.lines, this.currentPage * this.linesPerPage, this.currentPage * this.linesPerPage
				+ this.linesPerPage, 20);

		String pageInfo = "(" + (this.currentPage + 1) + "/" + this.pageCount + ")";
		Font f = g.getFont();
		g.drawString(pageInfo, (240 - f.stringWidth(pageInfo)) / 2, 320 - f.getHeight() - 1, 0);
	}

	public void setLines(String[] lines) {
		this.lines = lines;
		this.currentPage = 0;
		// This is ceiling division: 35 lines at 17 per page gives 2 full pages plus 1 partial
		// page.
		this.pageCount = (this.lines.length / this.linesPerPage);
		if (this.lines.length % this.linesPerPage != 0) {
			this.pageCount += 1;
		}
	}

	public void handleKey(int key) {
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			if (this.currentPage > 0) {
				this.currentPage -= 1;
				this.listener.requestRepaint();
			}
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			if (this.currentPage >= this.pageCount - 1)
				return;
			this.currentPage += 1;
			this.listener.requestRepaint();
		}
	}
}
