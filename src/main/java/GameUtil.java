/*
 * Helpers shared across the game: loading images from the jar root, drawing centered or
 * left-aligned text lines in the small font, drawing a clipped sub-rectangle of a sprite sheet,
 * and sleeping.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Random random = new Random();

	public static Image loadImage(String path) {
		// Resources are packaged without the "/images" folder
		if(path.indexOf("/images") != -1) {
			// Cutting the 7 characters of "/images" turns "/images/main.png" into "/main.png".
			path = path.substring(7);
		}

		Image image;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			// On a failed load this returns null after printing the trace, so callers get null
			// rather than an exception.
			image = null;
			e.printStackTrace();
		}

		return image;
	}

	// Lines containing "T" are drawn centered without their first character
	public static void drawText(Graphics graphics, String[] lines, int start, int end, int y) {
		// Untagged lines share one left edge, chosen so the widest of them is centered.
		int left = (240 - maxWidth(lines, start, end, smallFont)) / 2;
		int height = smallFont.getHeight();
		graphics.setColor(16711680);
		graphics.setFont(smallFont);
		int i = start;
		int row = 0;

		while(i < end && i < lines.length) {
			if(lines[i].indexOf("T") != -1) {
				String text = lines[i].substring(1, lines[i].length());
				graphics.drawString(text, (240 - smallFont.stringWidth(text)) / 2, y + row * height, 0);
			} else {
				graphics.drawString(lines[i], left, y + row * height, 0);
			}

			++i;
			++row;
		}

	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			// Interruption is ignored, so the sleep can end early.
			;
		}

	}

	public static void drawClipped(Graphics graphics, Image image, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
		// The clip limits drawing to the destination rectangle, and offsetting the image puts
		// source (clipX, clipY) at (x, y).
		graphics.setClip(x, y, clipWidth, clipHeight);
		graphics.drawImage(image, x - clipX, y - clipY, 0);
		// The clip is then reset to the full 240x320 screen, replacing any clip the caller had
		// set.
		graphics.setClip(0, 0, 240, 320);
	}

	private static int maxWidth(String[] lines, int start, int end, Font font) {
		int width = 0;

		for(int i = start; i < end && i < lines.length; ++i) {
			// Tagged lines are centered by themselves and so do not count; the result is 0 when no
			// untagged line is in range.
			if(lines[i].indexOf("T") == -1 && width < font.stringWidth(lines[i])) {
				width = font.stringWidth(lines[i]);
			}
		}

		return width;
	}
}
