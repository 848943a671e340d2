/*
 * Mirrors an image across its vertical and/or horizontal centre line, chosen by two flags that
 * renderImage, toInput and reorient all read. renderImage draws the input into a fresh image from
 * GraphicsUtilities.createEmptyImage, with the source rectangle's corners swapped on each flipped
 * axis. toInput applies the same mirror to a single point, and inputSize reports an unchanged
 * size. reorient exchanges the two flags when the image's sides are swapped.
 */
package net.milenix.filters;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.MapsPoints;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;
import se.dradedex.util.GraphicsUtilities;

/**
 * Flips the image horizontally and/or vertically.
 */
@Deprecated
public class FlipFilterPlugin extends BasicFilter implements MapsPoints,
        Reorientable {
	private static final long serialVersionUID = -7157802824057671770L;

	protected boolean flipVertically = false;
	protected boolean flipHorizontally = false;

	public FlipFilterPlugin() {
		name = Msg.getString(this, "filters.flip.name");
		shortName = Msg.getString(this, "filters.flip.shortName");
		icon  = Icons.small("flip-horizontal");
		author = "Alex Sample";
		version = "1.0";
		description = Msg.getString(this, "filters.flip.description");
		category = FilterProperties.FilterCategory.OTHER;
		prescale = false;
		postscale = true;
	}

	@Override
	public BufferedImage renderImage(BufferedImage input) {
		BufferedImage out = GraphicsUtilities.createEmptyImage(input);
		Graphics g = out.createGraphics();
		int w = input.getWidth();
		int h = input.getHeight();
		int srcX1 = 0;
		int srcY1 = 0;
		int srcX2 = w;
		int srcY2 = h;
		// Swapping the source x coordinates makes drawImage read right to left while it writes
		// left to right, which mirrors horizontally; for a width of 100 the source span becomes
		// 100 to 0.
		if (flipHorizontally){
			int tmp = srcX1;
			srcX1 = srcX2;
			srcX2 = tmp;
		}
		if (flipVertically){
			int tmp = srcY1;
			srcY1 = srcY2;
			srcY2 = tmp;
		}
		g.drawImage(input, 0,0,w,h,
				srcX1,srcY1,srcX2,srcY2,
				null);
		g.dispose();
		return out;
	}

	public boolean isFlipVertically() {
		return flipVertically;
	}

	public void setFlipVertically(boolean flip) {
		this.flipVertically = flip;
	}

	public boolean isFlipHorizontally() {
		return flipHorizontally;
	}

	public void setFlipHorizontally(boolean flip) {
		this.flipHorizontally = flip;
	}
	
	/**
	 * Flipping keeps the size, so the input is exactly as large as the output.
	 */
	public Dimension inputSize(Dimension outputSize) {
		return outputSize;
	}

	/**
	 * The mirror is its own inverse, so mapping an output point back uses the same formula: with a
	 * width of 100, x = 30 maps to 70.
	 */
	public Point2D toInput(double x, double y, Dimension outputSize) {
		return new Point2D.Double(flipHorizontally ? outputSize.width - x : x,
				flipVertically ? outputSize.height - y : y);
	}

	/**
	 * When Reorientation.swapsSides(t) holds, the flags are exchanged, so that each mirror stays
	 * on the same axis of the reoriented picture.
	 */
	public void reorient(AffineTransform t, Dimension before) {
		if (Reorientation.swapsSides(t)) {
			boolean f = flipHorizontally;
			flipHorizontally = flipVertically;
			flipVertically = f;
		}
	}

}
