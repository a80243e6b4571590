/*
 * Static helpers that draw one rectangular region of an image at a destination point. Each one
 * clips to the region's size there and then restores the caller's clip. drawTransformed transforms
 * the whole image and offsets it so that the chosen region lands on the destination.
 * drawRegionClipped draws the region straight from the source image, mirrored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageDrawer {
	private ImageDrawer() {
	}

	public static void drawTransformed(Graphics g, Image src, int dstX, int dstY, int regionX, int regionY,
			int regionWidth, int regionHeight, int transform) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();

		int regionX2 = regionX;
		int regionY2 = regionY;
		int imageW = src.getWidth();
		int imageH = src.getHeight();

		int effectRegionW = regionWidth;
		int effectRegionH = regionHeight;
		// Maps the region into the transformed image's coordinates; the quarter turns swap width and
		// height. Mirrored, on a 100-wide image, region x 10 and width 20 moves to 70.
		switch (transform) {
		case Sprite.TRANS_ROT90:
			effectRegionW = regionHeight;
			effectRegionH = regionWidth;
			// Rotated 90 on an image 50 pixels high, a region at y 10 with height 20 moves to x
			// 20, because 50 - (10 + 20) = 20.
			regionX = imageH - (regionY2 + regionHeight);
			regionY = regionX2;
			break;
		case Sprite.TRANS_ROT270:
			effectRegionW = regionHeight;
			effectRegionH = regionWidth;
			regionX = regionY2;
			regionY = imageW - (regionX2 + regionWidth);
			break;
		case Sprite.TRANS_MIRROR:
			regionX = imageW - (regionX2 + regionWidth);
			break;
		case Sprite.TRANS_MIRROR_ROT180:
			regionY = imageH - (regionY2 + regionHeight);
			break;
		case Sprite.TRANS_ROT180:
			regionX = imageW - (regionX2 + regionWidth);
			regionY = imageH - (regionY2 + regionHeight);
			break;
		}
		// The clip uses the region's size after the transform, so only that region of the offset
		// full image is visible.
		g.setClip(dstX, dstY, effectRegionW, effectRegionH);

		if (transform == Sprite.TRANS_NONE) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is placed
			// at the destination minus the region's offset.
			g.drawImage(src, dstX - regionX, dstY - regionY, 20);
		} else {
			g.drawRegion(src, 0, 0, imageW, imageH, transform, dstX - regionX, dstY - regionY, 20);
		}

		// Putting the saved clip back keeps the caller's later drawing from being cut to this
		// region.
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	public static void drawRegionClipped(Graphics g, Image image, int dstX, int dstY, int regionX, int regionY,
			int regionWidth, int regionHeight) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();
		g.setClip(dstX, dstY, regionWidth, regionHeight);
		// The region is always drawn with TRANS_MIRROR, so it appears flipped left to right.
		g.drawRegion(image, regionX, regionY, regionWidth, regionHeight, Sprite.TRANS_MIRROR, dstX, dstY, 20);
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}
}
