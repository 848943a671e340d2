package net.milenix.filters;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.Transient;

import javax.swing.JPanel;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.StatefulFilter;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * Light and colour adjustments. Ten settings from -100 to 100, where 0 leaves the image as it
 * is. Each pixel first gets the white balance (warmth, tint), then one tone curve on each channel
 * (brightness, contrast, shadows, highlights, blacks, whites), then saturation and vibrance.
 * Neither step moves a grey pixel off grey, so the eyedropper only has to neutralise the white
 * balance.
 *
 * @see AdjustControl
 */
public class AdjustPlugin extends BasicFilter implements StatefulFilter {

	private static final long serialVersionUID = 1L;

	/** Strength of warmth (red against blue) and tint (green against red and blue) in log gain. */
	private static final double WARMTH_GAIN = 0.4, TINT_GAIN = 0.2;

	/** The settings stored last, offered to every later instance. */
	private static int[] last;

	protected int brightness, contrast, highlights, shadows, saturation, vibrance, warmth, tint,
			whites, blacks;

	/** Whether a click on the preview picks the colour that should turn grey. */
	private transient boolean picking;

	protected transient AdjustControl control;

	public AdjustPlugin() {
		name = Msg.getString(this, "filters.adjust.name");
		shortName = Msg.getString(this, "filters.adjust.shortName");
		icon = Icons.small("adjust");
		author = "Alex Sample";
		version = "1.0";
		description = Msg.getString(this, "filters.adjust.description");
		category = FilterProperties.FilterCategory.BASIC;
		prescale = false;
		postscale = true;
	}

	@Override
	public JPanel getControls() {
		if (control == null)
			control = new AdjustControl(this);
		return control;
	}

	/** Applies a change of the settings and renders the preview again. */
	public void adjust(Runnable change) {
		change.run();
		renderImage();
	}

	public void reset() {
		adjust(() -> restore(new int[10]));
	}

	public static boolean hasLast() {
		return last != null;
	}

	/** Takes the settings stored last, if any. */
	public void useLast() {
		if (last != null)
			adjust(() -> restore(last));
	}

	@Override
	public void stored() {
		last = (int[]) state();
	}

	/**
	 * Sets the light from the preview's luminance histogram: brightness centres the range between
	 * the darkest and the brightest half percent, contrast spreads that range over all tones. The
	 * other light settings go back to 0; the colour settings stay.
	 */
	public void auto() {
		if (inputImage == null)
			return;
		int[] histogram = new int[256];
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			inputImage.getRGB(0, y, width, 1, row, 0, width);
			for (int rgb : row)
				histogram[(int) Math.round(luminance(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff))]++;
		}
		double lo = percentile(histogram, 0.005), hi = percentile(histogram, 0.995);
		double mid = Math.max(0.02, Math.min(0.98, (lo + hi) / 2));
		// Brightness raises tones to the power 2^-b, so the middle of the range lands on 0.5.
		double exponent = Math.log(0.5) / Math.log(mid);
		double l = Math.pow(lo, exponent), h = Math.pow(hi, exponent);
		// Contrast multiplies the distance from 0.5 by 2^c; the wider side of the range sets it.
		double spread = Math.min(0.5 / Math.max(1e-6, 0.5 - l), 0.5 / Math.max(1e-6, h - 0.5));
		adjust(() -> {
			brightness = clamp(-100 * Math.log(exponent) / Math.log(2), -100, 100);
			contrast = clamp(100 * Math.log(spread) / Math.log(2), 0, 100);
			highlights = shadows = whites = blacks = 0;
		});
	}

	/** The tone (0..1) below which the given fraction of the pixels lies. */
	private static double percentile(int[] histogram, double fraction) {
		long total = 0;
		for (int n : histogram)
			total += n;
		long count = 0;
		for (int i = 0; i < 256; i++) {
			count += histogram[i];
			if (count > fraction * total)
				return i / 255.0;
		}
		return 1;
	}

	/** Marked transient so that the eyedropper is not saved with the settings. */
	@Transient
	public boolean isPicking() {
		return picking;
	}

	/** Turns the eyedropper on or off; the pointer shows a cross hair while it is on. */
	public void setPicking(boolean picking) {
		this.picking = picking;
		if (filterManager != null)
			filterManager.setCursor(Cursor.getPredefinedCursor(picking ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
		if (control != null)
			control.pickingChanged();
	}

	/**
	 * While picking, sets warmth and tint so that the clicked pixel of the preview turns grey, and
	 * ends the picking.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (!picking || inputImage == null || e.getX() < 0 || e.getY() < 0 || e.getX() >= width || e.getY() >= height)
			return;
		int rgb = inputImage.getRGB(e.getX(), e.getY());
		double r = Math.log(Math.max(1, rgb >> 16 & 0xff)), g = Math.log(Math.max(1, rgb >> 8 & 0xff)),
				b = Math.log(Math.max(1, rgb & 0xff));
		// Solves r + wW + tT = g - 2tT = b - wW + tT for W and T (logs of the channels and gains).
		adjust(() -> {
			warmth = clamp(100 * (b - r) / (2 * WARMTH_GAIN), -100, 100);
			tint = clamp(100 * (g - (r + b) / 2) / (3 * TINT_GAIN), -100, 100);
		});
		setPicking(false);
		if (control != null)
			control.sync();
	}

	@Override
	public void dispose() {
		if (picking)
			setPicking(false);
		super.dispose();
	}

	/** Adjusts the image in place and returns it. */
	@Override
	public BufferedImage renderImage(BufferedImage bi) {
		if (isNeutral())
			return bi;
		double w = warmth / 100.0 * WARMTH_GAIN, t = tint / 100.0 * TINT_GAIN;
		double rGain = Math.exp(w + t), gGain = Math.exp(-2 * t), bGain = Math.exp(-w + t);
		// A common factor keeps the brightness of grey; it cannot move a pixel off grey.
		double norm = luminance(rGain, gGain, bGain);
		rGain /= norm;
		gGain /= norm;
		bGain /= norm;
		int[] curve = toneCurve();
		double sat = 1 + saturation / 100.0, vib = vibrance / 100.0;
		int w1 = bi.getWidth();
		int[] row = new int[w1];
		for (int y = 0; y < bi.getHeight(); y++) {
			bi.getRGB(0, y, w1, 1, row, 0, w1);
			for (int x = 0; x < w1; x++) {
				int rgb = row[x];
				int r = curve[clamp((rgb >> 16 & 0xff) * rGain, 0, 255)];
				int g = curve[clamp((rgb >> 8 & 0xff) * gGain, 0, 255)];
				int b = curve[clamp((rgb & 0xff) * bGain, 0, 255)];
				// Vibrance weighs in more the duller the colour is.
				double chroma = (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b))) / 255.0;
				double factor = sat * (1 + vib * (1 - chroma));
				double l = luminance(r, g, b);
				row[x] = rgb & 0xff000000 | clamp(l + (r - l) * factor, 0, 255) << 16
						| clamp(l + (g - l) * factor, 0, 255) << 8 | clamp(l + (b - l) * factor, 0, 255);
			}
			bi.setRGB(0, y, w1, 1, row, 0, w1);
		}
		return bi;
	}

	/** The light settings as one curve from 0..255 to 0..255. */
	private int[] toneCurve() {
		int[] curve = new int[256];
		for (int i = 0; i < 256; i++) {
			// Brightness bends all tones up or down; contrast spreads them around the middle.
			double v = Math.pow(i / 255.0, Math.pow(2, -brightness / 100.0));
			v = unit(0.5 + (v - 0.5) * Math.pow(2, contrast / 100.0));
			// Shadows move the tones around a third, highlights those around two thirds.
			v = unit(v + 0.15 * 6.75 * (shadows / 100.0 * v * (1 - v) * (1 - v) + highlights / 100.0 * v * v * (1 - v)));
			// Blacks and whites move the ends most.
			v = v + 0.25 * (blacks / 100.0 * Math.pow(1 - v, 3) + whites / 100.0 * Math.pow(v, 3));
			curve[i] = clamp(v * 255, 0, 255);
		}
		return curve;
	}

	private static double unit(double v) {
		return Math.max(0, Math.min(1, v));
	}

	private static double luminance(double r, double g, double b) {
		return 0.299 * r + 0.587 * g + 0.114 * b;
	}

	private static int clamp(double v, int min, int max) {
		return (int) Math.max(min, Math.min(max, Math.round(v)));
	}

	public boolean isNeutral() {
		return brightness == 0 && contrast == 0 && highlights == 0 && shadows == 0 && saturation == 0
				&& vibrance == 0 && warmth == 0 && tint == 0 && whites == 0 && blacks == 0;
	}

	/** The ten settings as an int[] in the order of the sliders. */
	public Object state() {
		return new int[] { brightness, contrast, highlights, shadows, saturation, vibrance, warmth, tint,
				whites, blacks };
	}

	/** Expects the int[] that state() returns. */
	public void restore(Object state) {
		int[] s = (int[]) state;
		brightness = s[0];
		contrast = s[1];
		highlights = s[2];
		shadows = s[3];
		saturation = s[4];
		vibrance = s[5];
		warmth = s[6];
		tint = s[7];
		whites = s[8];
		blacks = s[9];
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getHighlights() {
		return highlights;
	}

	public void setHighlights(int highlights) {
		this.highlights = highlights;
	}

	public int getShadows() {
		return shadows;
	}

	public void setShadows(int shadows) {
		this.shadows = shadows;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public int getVibrance() {
		return vibrance;
	}

	public void setVibrance(int vibrance) {
		this.vibrance = vibrance;
	}

	public int getWarmth() {
		return warmth;
	}

	public void setWarmth(int warmth) {
		this.warmth = warmth;
	}

	public int getTint() {
		return tint;
	}

	public void setTint(int tint) {
		this.tint = tint;
	}

	public int getWhites() {
		return whites;
	}

	public void setWhites(int whites) {
		this.whites = whites;
	}

	public int getBlacks() {
		return blacks;
	}

	public void setBlacks(int blacks) {
		this.blacks = blacks;
	}
}
