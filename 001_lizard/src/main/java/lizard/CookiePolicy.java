/*
 * Builds the titled panel for tracking consent and the cookie policy notice, with two checkboxes,
 * a stay duration field and a policy URL field with a note below it. Its texts and info icon come
 * from webTab.ui, so that must be set before this panel is created.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextField;
import se.dradedex.component.WrappableJLabel;

/** Cookie policy settings. */
	class CookiePolicy extends ControlPanel {
		JCheckBox askTrackingConsent;
		JCheckBox showCookiePolicy;
		JTextField cookiePolicyStay;
		JTextField cookiePolicyUrl;
		WrappableJLabel cookiePolicyUrlInfo;
		final WebTab webTab;
		
		CookiePolicy(WebTab webTab, String name) {
			super(name);
			this.webTab = webTab;
			Gui gui = webTab.ui.gui;
			askTrackingConsent = new JCheckBox(gui.getText("ui.askTrackingConsent"), false);
			showCookiePolicy = new JCheckBox(gui.getText("ui.showCookiePolicy"), false);
			// Starts with 8 and is three columns wide, and the label added after it shows the unit
			// as s.
			cookiePolicyStay = new JSmartTextField("8", 3);
			cookiePolicyUrl = new JSmartTextField(20);
			// The note is wrapped in HTML so it renders in italics.
			cookiePolicyUrlInfo = new WrappableJLabel("<html><i>" + gui.getText("ui.cookiePolicyUrlInfo") + " </i></html>");
			
			askTrackingConsent.setToolTipText(gui.getText("ui.askTrackingConsentInfo"));
			showCookiePolicy.setToolTipText(gui.getText("ui.showCookiePolicyInfo"));
			cookiePolicyUrlInfo.setPreferredWidth(320);

			add(askTrackingConsent); add("br", showCookiePolicy);
			add(" ", new JLabel(gui.getText("ui.stay"))); add("", cookiePolicyStay);
			add("", new JLabel("s")); 			
			add("br", new JLabel("URL")); add("tab", cookiePolicyUrl);
			add("br", new JLabel(webTab.ui.infoIcon)); add("tab", cookiePolicyUrlInfo);
		}
	}
