/*
 * Lays out the WebTab's server related panel, Google panel and debug checkbox, which must already
 * exist.
 */
package lizard;

import se.dradedex.component.ControlPanel;

class LeftTab extends ControlPanel {
		final WebTab webTab;

		LeftTab(WebTab webTab) { 
			this.webTab = webTab;
			add("hfill", webTab.serverRelatedPanel);
			add("br hfill", webTab.googlePanel);
			add("br", webTab.debugMode);
		}
	}
