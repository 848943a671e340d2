/*
 * Drives AdjustPlugin through a BaseHost on tiny one-row images. Each test opens the filter, moves
 * sliders or clicks header buttons, and judges the result by simple measures of the row the host
 * was last given: luminance, the spread between the strongest and weakest channel, or differences
 * of single channels.
 */
package net.milenix.filters;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.function.ToDoubleFunction;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.junit.Test;

import net.milenix.filters.components.ExtendedSlider;

public class AdjustPluginTest {

	// dark, mid, bright, near black, near white, dull, vivid, grey
	static final int[] PIXELS = { 0x28323c, 0x786458, 0xd7cdc8, 0x0a0a0c, 0xf5f5f0, 0x80786e, 0xa05040, 0x808080 };

	final BaseHost host = new BaseHost();
	AdjustPlugin filter = new AdjustPlugin();

	/**
	 * Each argument becomes one column of a one-pixel-high image. The calls keep the host's order,
	 * manager before init and preview before controls, and the method returns the controls panel.
	 */
	JPanel open(int... pixels) {
		BufferedImage img = new BufferedImage(pixels.length, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, pixels.length, 1, pixels, 0, pixels.length);
		filter.setFilterManager(host);
		filter.init();
		filter.setPreviewImage(img);
		return filter.getControls();
	}

	int[] shown() {
		return host.shown.getRGB(0, 0, host.shown.getWidth(), 1, null, 0, host.shown.getWidth());
	}

	/**
	 * Gives one 8-bit channel: shift 16 is red, 8 is green and 0 is blue, so c(0x786458, 16) is
	 * 0x78, which is 120.
	 */
	static int c(int rgb, int shift) {
		return rgb >> shift & 0xff;
	}

	static double lum(int rgb) {
		return 0.299 * c(rgb, 16) + 0.587 * c(rgb, 8) + 0.114 * c(rgb, 0);
	}

	/**
	 * Largest channel minus smallest, which is zero for any grey: 0xa05040 gives 160 - 64 = 96.
	 */
	static int chroma(int rgb) {
		return Math.max(c(rgb, 16), Math.max(c(rgb, 8), c(rgb, 0))) - Math.min(c(rgb, 16), Math.min(c(rgb, 8), c(rgb, 0)));
	}

	/** Use last, Auto, Reset. */
	static AbstractButton header(JPanel controls, int i) {
		return (AbstractButton) ((JPanel) controls.getClientProperty("JCollapsiblePanel.headerComponent")).getComponent(i);
	}

	@Test
	public void eachSliderMovesTheImageItsWayAndZeroLeavesIt() {
		List<ExtendedSlider> s = BaseHost.find(open(PIXELS), ExtendedSlider.class);
		// Measure i goes with slider i, so this list must follow the order in which find walks the
		// controls.
		List<ToDoubleFunction<int[]>> measures = List.of(
				p -> lum(p[1]) + lum(p[2]), // brightness
				p -> lum(p[2]) - lum(p[0]), // contrast
				p -> lum(p[2]), // highlights
				p -> lum(p[0]), // shadows
				p -> chroma(p[1]), // saturation
				p -> chroma(p[5]), // vibrance
				p -> c(p[7], 16) - c(p[7], 0), // warmth: red against blue
				p -> c(p[7], 16) + c(p[7], 0) - 2 * c(p[7], 8), // tint: magenta against green
				p -> lum(p[4]), // whites
				p -> lum(p[3])); // blacks
		assertEquals(10, s.size());
		int[] original = shown();
		// Setting zero last must bring back the exact original pixels, so every slider starts from
		// a neutral image.
		for (int i = 0; i < 10; i++) {
			double before = measures.get(i).applyAsDouble(original);
			s.get(i).getSlider().setValue(60);
			assertTrue("slider " + i + " up", measures.get(i).applyAsDouble(shown()) > before);
			s.get(i).getSlider().setValue(-60);
			assertTrue("slider " + i + " down", measures.get(i).applyAsDouble(shown()) < before);
			s.get(i).getSlider().setValue(0);
			assertArrayEquals(original, shown());
		}
		// Vibrance lifts the dull colour more than the vivid one.
		s.get(5).getSlider().setValue(80);
		int[] p = shown();
		// The dull pixel starts with chroma 0x80 - 0x6e = 18 and the vivid one with 96. The dull
		// pixel's gain ratio must beat the vivid pixel's by more than 0.1.
		assertTrue((double) chroma(p[5]) / chroma(original[5]) > (double) chroma(p[6]) / chroma(original[6]) + 0.1);
	}

	@Test
	public void autoSpreadsTheTonesOfADullPhoto() {
		// Fifty-one greys from 100 to 150, because multiplying by 0x010101 copies one value into
		// all three channels. Auto must stretch this 50-level spread past 90 and show its contrast
		// on slider 1.
		int[] dull = new int[51];
		for (int i = 0; i < dull.length; i++)
			dull[i] = (100 + i) * 0x010101;
		JPanel controls = open(dull);
		header(controls, 1).doClick();
		int[] p = shown();
		assertTrue(filter.getContrast() > 0);
		assertTrue(lum(p[50]) - lum(p[0]) > 90);
		List<ExtendedSlider> s = BaseHost.find(controls, ExtendedSlider.class);
		assertEquals(filter.getContrast(), s.get(1).getValue());
	}

	@Test
	public void resetReturnsToNeutral() {
		JPanel controls = open(PIXELS);
		int[] original = shown();
		List<ExtendedSlider> s = BaseHost.find(controls, ExtendedSlider.class);
		s.get(1).getSlider().setValue(40);
		s.get(6).getSlider().setValue(-30);
		assertTrue(header(controls, 2).isEnabled());
		header(controls, 2).doClick();
		assertTrue(filter.isNeutral());
		assertFalse(header(controls, 2).isEnabled());
		assertArrayEquals(original, shown());
		assertEquals(0, s.get(6).getValue());
	}

	@Test
	public void eyedropperMakesTheClickedColourGrey() {
		open(0x404040, 0xc89664, 0x202020);
		filter.setPicking(true);
		assertEquals(Cursor.CROSSHAIR_CURSOR, host.cursor.getType());
		// A press at x 1, y 0 hits the warm middle pixel 0xc89664. Picking it must bring its red
		// and blue within 3 of its green.
		filter.mousePressed(new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 0, 1, false));
		int picked = shown()[1];
		assertEquals(c(picked, 16), c(picked, 8), 3);
		assertEquals(c(picked, 0), c(picked, 8), 3);
		assertTrue(filter.getWarmth() < 0 && filter.getTint() != 0);
		assertFalse(filter.isPicking());
		assertEquals(Cursor.DEFAULT_CURSOR, host.cursor.getType());
	}

	@Test
	public void useLastBringsBackTheStoredSettings() {
		open(PIXELS);
		// These two changes become the stored settings. A fresh plugin opened afterwards must
		// offer them through Use last, with highlights at index 2 and saturation at index 4 of
		// state().
		filter.adjust(() -> {
			filter.setSaturation(-50);
			filter.setHighlights(25);
		});
		filter.stored();
		filter = new AdjustPlugin();
		JPanel controls = open(PIXELS);
		int[] original = shown();
		assertTrue(header(controls, 0).isEnabled());
		header(controls, 0).doClick();
		assertArrayEquals(new int[] { 0, 0, 25, 0, -50, 0, 0, 0, 0, 0 }, (int[]) filter.state());
		assertNotEquals(original[1], shown()[1]);
	}

	@Test
	public void settingsRoundTripThroughXml() {
		// The values are set without opening the filter, so the XML round trip covers the settings
		// alone.
		filter.setBrightness(12);
		filter.setTint(-7);
		filter.setWhites(100);
		AdjustPlugin read = BaseHost.xml(filter);
		assertArrayEquals((int[]) filter.state(), (int[]) read.state());
	}
}
