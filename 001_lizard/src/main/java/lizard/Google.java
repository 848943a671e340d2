/*
 * Builds the titled Google Analytics panel, with a version selector, a site ID field marked by the
 * mandatory icon, a sign-up link and a DoubleClick checkbox. Its texts come from the Gui of
 * webTab.ui.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;
import se.dradedex.component.JLinkLabel;
import se.dradedex.component.JSmartTextField;
import se.dradedex.util.Item;

/** Google settings. */
	class Google extends ControlPanel {
		JComboBox googleAnalytics;
		JTextField googleSiteID;
		JLabel mandatoryInfo;		
		JCheckBox supportDoubleclick;
		final WebTab webTab;

		Google(WebTab webTab, String name) {
			super(name);
			this.webTab = webTab;
			Gui gui = webTab.ui.gui;
			// Each Item pairs a stored key (none, gtag or universal) with the text shown, and the
			// combo box starts with the first one, none, selected.
			googleAnalytics = new JComboBox(new Object[] {
				new Item("none", gui.getText("ui.none")),
				new Item("gtag", "Global Site Tag (gtag.js)"),
				new Item("universal", "Universal (analytics.js)"), } );
			googleSiteID = new JSmartTextField(20);		
			mandatoryInfo = new JLabel(webTab.ui.mandatory);
			supportDoubleclick = new JCheckBox(gui.getText("ui.supportDoubleclick"), false);
			
			googleSiteID.setToolTipText(gui.getText("ui.googleSiteIDInfo"));
			mandatoryInfo.setToolTipText(gui.getText("ui.mandatory"));
			
			add("", new JLabelFor(gui.getText("ui.version"), googleAnalytics)); add(" ", googleAnalytics);
			add(" ", new JLinkLabel("https://www.google.com/analytics/", gui.getText("ui.signUp")));
			add("br", new JLabelFor(gui.getText("ui.googleSiteID"), googleSiteID));
			// The mandatory icon sits between the site ID label and its field, and its tooltip
			// marks the field as required.
			add(mandatoryInfo); add("", googleSiteID);
			add("br", supportDoubleclick);
		}
	}
