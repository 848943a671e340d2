package net.milenix.filters;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

import javax.swing.JPanel;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.StatefulFilter;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * This filter provides box blur of the images.
 */
public class BlurFilterPlugin extends BasicFilter implements StatefulFilter {

	private static final long serialVersionUID = -2608721221010747854L;

	protected transient SliderControl control;

	/**
	 * Holds the pixel data of an image while it is blurred
	 */
	private static class Pixels {
		private int width;
		private int height;
		private int[] pixels;
		private int[] newPixels;
		private BufferedImage img;

		/**
		 * @param alwaysCopy
		 *            set this to true if you don't want us to sometimes directly use
		 *            'in' when its data buffer is a DataBufferInt.
		 *            <p>
		 *            That's when we'll modify the image in place, so if you want it
		 *            unchanged, set this to true.
		 */
		public Pixels(BufferedImage in, boolean alwaysCopy) {
			width = in.getWidth();
			height = in.getHeight();
			// Rotation swaps width and height but keeps their product, so this buffer keeps
			// fitting on every pass.
			newPixels = new int[width * height];
			DataBuffer db = in.getRaster().getDataBuffer();
			// Only here is the caller's image written in place. renderImage passes true, so it
			// always works on a copy.
			if ((db instanceof DataBufferInt) && (!alwaysCopy))
				img = in;
			else {
				// Create a new one
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				// Draw the original image into it
				Graphics g = img.getGraphics();
				g.drawImage(in, 0, 0, null);
				g.dispose();
				db = img.getRaster().getDataBuffer();
			}
			DataBufferInt dbi = (DataBufferInt) db;
			pixels = dbi.getData();
		}

		/**
		 * @return the image that contains the result of any operations done with
		 *         this object
		 */
		public BufferedImage getImage() {
			return img;
		}

		/**
		 * One-dimensional blur.
		 * <p>
		 * Note that after calling this, the pixels from the original image will be
		 * transposed (rotated by 90 degrees and mirrored)! You should fix that by
		 * calling this twice.
		 */
		private void blurAlongXAndRotate(int radius) {
			// These hold per-row prefix sums, with index 0 left at 0, so r[x] is the sum of the
			// first x pixels. The window average is then (r[to] - r[from]) / n.
			int[] r = new int[width + 1];
			int[] g = new int[width + 1];
			int[] b = new int[width + 1];
			for (int y = 0; y < height; y++) {
				int rSum = 0;
				int gSum = 0;
				int bSum = 0;
				int x = 0;
				while (x < width) {
					int col = pixels[y * width + (x++)];
					r[x] = rSum += (col >> 16) & 0xff;
					g[x] = gSum += (col >> 8) & 0xff;
					b[x] = bSum += (col) & 0xff;
				}
				for (x = 0; x < width; x++) {
					int from = x - radius;
					int to = x + radius + 1;
					if (from < 0)
						from = 0;
					if (to > width)
						to = width;
					// Windows are cut at the row ends, so n shrinks there. With radius 1 and x =
					// 0, from = 0, to = 2 and n = 2.
					int n = to - from;
					rSum = (r[to] - r[from]) / n;
					gSum = (g[to] - g[from]) / n;
					bSum = (b[to] - b[from]) / n;
					// Each result is written at the transposed index, and alpha is dropped.
					newPixels[x * height + y] = (rSum << 16) | (gSum << 8) | (bSum);
				}
			}
			// The two arrays swap roles. After an even number of calls, pixels is again the array
			// behind img, which is why boxBlur calls this twice.
			int[] tmp = pixels;
			pixels = newPixels;
			newPixels = tmp;
			int itmp = height;
			height = width;
			width = itmp;
		}

		/**
		 * One pass of box blur.
		 * <p>
		 * radius should be a float between 0 and 1, where 0 means no blurring at all,
		 * and 1 means that the one dimension of the image will be completely blurred;
		 * the new pixel value will be the average of all of those pixels.
		 * <p>
		 * Normally, to do a blur you'd do both horizontal and vertical blurs, and to
		 * get a high-quality result you should do that several times.
		 * <p>
		 * By using blurAlongXAndRotate, we can do both horizontal and vertical blurs
		 * with the same function, making this routine very small and compact.
		 */
		public void boxBlur(float radius) {
			int size = width < height ? width : height;
			// The radius scales with the shorter side, and the same r is used for both directions.
			// A 1000×600 image with radius 0.01 gives r = 6.
			int r = (int) (radius * size);
			blurAlongXAndRotate(r);
			blurAlongXAndRotate(r);
		}
	}

	public BlurFilterPlugin() {
		name = Msg.getString(this, "filters.blur.name"); //$NON-NLS-1$
		shortName = Msg.getString(this, "filters.blur.shortName"); //$NON-NLS-1$
		icon = Icons.small("blur"); //$NON-NLS-1$
		author = "Alex Sample"; //$NON-NLS-1$
		version = "1.0"; //$NON-NLS-1$
		category = FilterProperties.FilterCategory.OTHER;
		description = Msg.getString(this, "filters.blur.description"); //$NON-NLS-1$
		prescale = false;
		postscale = true;
	}

	/**
	 * A value between 0 and 100
	 */
	protected int strength = DEFAULT_STRENGTH;
	public static final int DEFAULT_STRENGTH = 5;

	/**
	 * Three passes of box blur approximate a gaussian blur.
	 */
	protected int passes = 3;

	@Override
	public BufferedImage renderImage(BufferedImage bi) {
		Pixels pixels = new Pixels(bi, true);
		float r = (strength) / 100f;
		// Cubing the strength gives the slider finer resolution at low values.
		r = r * r * r;
		for (int pass = 0; pass < passes; pass++)
			pixels.boxBlur(r * 0.1f);
		return pixels.getImage();
	}

	@Override
	public JPanel getControls() {
		if (control == null)
			control = new SliderControl(this, "filters.blur.strength", 0, 100, DEFAULT_STRENGTH, //$NON-NLS-1$
					this::getStrength, this::adjustStrength);
		return control;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	/**
	 * Clamps to 0..100 and re-renders. setStrength does neither.
	 */
	public void adjustStrength(int strength) {
		if (strength > 100)
			strength = 100;
		else if (strength < 0)
			strength = 0;
		this.strength = strength;
		renderImage();
	}

	public boolean isNeutral() {
		// Zero, or any negative value stored through setStrength, counts as no blur.
		return strength <= 0;
	}

	public Object state() {
		return strength;
	}

	public void restore(Object state) {
		// Expects the Integer that state() returns.
		strength = (Integer) state;
	}
}
