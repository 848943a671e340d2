/*
 * Gives the skin a free-form, monospaced text area for custom keys inside a titled scroll pane,
 * with an explanatory label below it.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;

class CustomKeysTab extends ControlPanel {
		JTextArea customKeys = new JSmartTextArea(7, 20);
		JScrollPane customKeysPane = new JScrollPane(customKeys);
		final SkinControls ui;
		
		CustomKeysTab(SkinControls ui) {
			this.ui = ui;
			Gui gui = ui.gui;
			customKeys.setEditable(true);
			// Line wrap is off and tabs are two columns wide, so indented entries keep their
			// layout and long lines scroll sideways.
			customKeys.setLineWrap(false);
			customKeys.setFont(gui.mono);
			customKeys.setTabSize(2);
			customKeysPane.setBorder(BorderFactory.createTitledBorder(gui.getText("ui.customKeys")));			
			add("hfill vfill", customKeysPane); add("br", new JLabel(gui.getText("ui.customKeysInfo")));
		}
	}
