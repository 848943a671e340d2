/*
 * Plugin entry point: init builds the location panel and registers it as an edit listener; onExit
 * saves the undocked dialog's bounds.
 */
package net.milenix.locationeditor;

import se.dradedex.milenix.MileNixPlugin;
import se.dradedex.milenix.PluginContext;

public class LocationPlugin implements MileNixPlugin {

	private JLocationPanel panel;

	public void init(PluginContext context) {
		this.panel = new JLocationPanel(context);
		context.getEditPanel().addEditListener(panel);
	}

	public boolean onExit() {
		if (panel != null) {
			panel.saveState();
		}
		return true;
	}

}
