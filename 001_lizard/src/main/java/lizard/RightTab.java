/*
 * Lays out the WebTab's image related, SEO and cookie policy panels, which must already exist.
 */
package lizard;

import se.dradedex.component.ControlPanel;

class RightTab extends ControlPanel {
		final WebTab webTab;

		RightTab(WebTab webTab) {
			this.webTab = webTab;
			add("hfill", webTab.imageRelatedPanel);
			add("br hfill", webTab.seoPanel);
			add("br hfill", webTab.cookiePolicyPanel);
		}
	}
