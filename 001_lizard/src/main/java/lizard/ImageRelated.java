/*
 * Offers a combo box of preset image dimensions for sharing, written as width x height, which is
 * editable so any other size can be typed in; the first preset, 640x480, is selected initially.
 */
package lizard;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import se.dradedex.component.ControlPanel;

/** Image related: share image dimensions. */
	class ImageRelated extends ControlPanel {
		JComboBox shareImageDims = new JComboBox(
			new Object[] { "640x480", "1024x768", "1200x900", "1600x1200" });
		final WebTab webTab;
		ImageRelated(WebTab webTab, String name) {
			super(name);
			this.webTab = webTab;
			Gui gui = webTab.ui.gui;
			shareImageDims.setEditable(true);
			add(new JLabel(gui.getText("ui.shareImageDimensions")));
			add("", shareImageDims);
		}
	}
