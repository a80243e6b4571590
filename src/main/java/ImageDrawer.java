import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawer {
	private ImageDrawer() {
	}

	/**
	 * Clips to the destination and draws the whole transformed image, offset so that only the
	 * requested region lands at dstX,dstY.
	 */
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
		// Maps the region into the transformed image's coordinates; rotations 5 and 6 swap width
		// and height. With mirror 2 on a 100-wide image, region x 10 and width 20 moves to 70.
		switch (transform) {
		case 5:
			effectRegionW = regionHeight;
			effectRegionH = regionWidth;
			regionX = imageH - (regionY2 + regionHeight);
			regionY = regionX2;
			break;
		case 6:
			effectRegionW = regionHeight;
			effectRegionH = regionWidth;
			regionX = regionY2;
			regionY = imageW - (regionX2 + regionWidth);
			break;
		case 2:
			regionX = imageW - (regionX2 + regionWidth);
			break;
		case 1:
			regionY = imageH - (regionY2 + regionHeight);
			break;
		case 3:
			regionX = imageW - (regionX2 + regionWidth);
			regionY = imageH - (regionY2 + regionHeight);
			break;
		}
		g.setClip(dstX, dstY, effectRegionW, effectRegionH);

		if (transform == 0) {
			g.drawImage(src, dstX - regionX, dstY - regionY, 20);
		} else {
			g.drawRegion(src, 0, 0, imageW, imageH, transform, dstX - regionX, dstY - regionY, 20);
		}

		// Restores the caller's clip so later drawing is not cut to this region.
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	public static void drawRegionClipped(Graphics g, Image image, int dstX, int dstY, int regionx, int regiony,
			int regionWidth, int regionHeight) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();
		g.setClip(dstX, dstY, regionWidth, regionHeight);
		g.drawRegion(image, regionx, regiony, regionWidth, regionHeight, 2, dstX, dstY, 20);
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}
}
