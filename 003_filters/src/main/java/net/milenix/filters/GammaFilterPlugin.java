/*
 * Applies a separate gamma curve to bands 0, 1 and 2 of an image, in place, through a lookup
 * table. renderImage builds one 256-entry table each from gammaR, gammaG and gammaB. It then runs
 * a LookupOp with the same image as source and destination and returns that image. The setters
 * only store values, so a change takes effect at the next render.
 */
package net.milenix.filters;

import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.LookupOp;

import net.milenix.filterManager.FilterProperties;
import net.milenix.util.Profiler;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

@Deprecated
public class GammaFilterPlugin extends BasicFilter {
	private static final long serialVersionUID = 7863546541947760848L;

	protected double gammaAlpha = 1.0d;
	protected double gammaR = 1.0d;
	protected double gammaG = 1.0d;
	protected double gammaB = 1.0d;

	public GammaFilterPlugin() {
		name = Msg.getString(this, "filters.gamma.name");
		shortName = Msg.getString(this, "filters.gamma.shortName");
		icon  = Icons.small("levels");
		author = "Alex Sample";
		version = "1.0";
		description = Msg.getString(this, "filters.gamma.description");
		category = FilterProperties.FilterCategory.ADVANCED;
		prescale = false;
		postscale = true;
	}

	@Override
	public BufferedImage renderImage(BufferedImage bi) {
		try (Profiler.Sample _s = Profiler.profile("Gamma filter")) {
		byte[][] lookup = new byte[3][256];
		for (int i=0; i<3; i++)
			lookup[i] = new byte[256];
		for (int i=0; i<256; i++) {
			// Each entry is 255 * (i/255)^(1/gamma), truncated: with gamma 2.0, i = 64 gives 255 *
			// 0.251^0.5 ≈ 127.7, stored as 127, so a gamma above 1 brightens midtones. Results
			// above 127 wrap to negative bytes, but ByteLookupTable reads them back as unsigned.
			lookup[0][i] = (byte)(Math.pow((double)i/255d, 1/gammaR)*255d);
			lookup[1][i] = (byte)(Math.pow((double)i/255d, 1/gammaG)*255d);
			lookup[2][i] = (byte)(Math.pow((double)i/255d, 1/gammaB)*255d);
		}
		ByteLookupTable lookuptable = new ByteLookupTable(0, lookup);
		LookupOp lookupop = new LookupOp(lookuptable, null);
		// Using the input as the destination overwrites the caller's image instead of producing a
		// copy.
		lookupop.filter(bi, bi);
		return bi;
		}
	}

	public double getGammaAlpha() {
		return gammaAlpha;
	}

	public void setGammaAlpha(double gammaAlpha) {
		this.gammaAlpha = gammaAlpha;
	}

	public double getGammaR() {
		return gammaR;
	}

	public void setGammaR(double gammaR) {
		this.gammaR = gammaR;
	}

	
	public double getGammaG() {
		return gammaG;
	}

	public void setGammaG(double gammaG) {
		this.gammaG = gammaG;
	}

	public double getGammaB() {
		return gammaB;
	}

	public void setGammaB(double gammaB) {
		this.gammaB = gammaB;
	}
}
