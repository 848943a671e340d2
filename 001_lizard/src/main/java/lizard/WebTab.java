/*
 * Assembles the web tab from five titled sub-panels and a debug mode checkbox, arranged in a left
 * and a right panel. Each sub-panel receives this WebTab and reads its texts through ui, so ui is
 * assigned first.
 */
package lizard;

import javax.swing.JCheckBox;

import se.dradedex.component.ControlPanel;

/** The web tab. */
	class WebTab extends ControlPanel {
		ControlPanel serverRelatedPanel;
		ControlPanel imageRelatedPanel;
		ControlPanel googlePanel;
		ControlPanel seoPanel;
		ControlPanel cookiePolicyPanel;

		JCheckBox debugMode;

		ControlPanel leftPanel;
		ControlPanel rightPanel;
		final SkinControls ui;
		
		WebTab(SkinControls ui) {
			this.ui = ui;
			Gui gui = ui.gui;
			serverRelatedPanel = new ServerRelated(this, gui.getText("ui.serverRelated"));
			imageRelatedPanel = new ImageRelated(this, gui.getText("ui.images")); 
			googlePanel = new Google(this, gui.getText("ui.googleAnalytics")); 
			seoPanel = new Seo(this, gui.getText("ui.searchEngineOptimization"));
			cookiePolicyPanel = new CookiePolicy(this, gui.getText("ui.trackingConsentAndCookiePolicy"));
			
			debugMode = new JCheckBox(gui.getText("ui.debugMode"));
			
			// The two column panels read the sub-panel fields and debugMode from this WebTab, so
			// they must be built after them or they would add null components.
			leftPanel = new LeftTab(this);
			rightPanel = new RightTab(this);
			
			add(leftPanel); add(rightPanel);
		}
	}
