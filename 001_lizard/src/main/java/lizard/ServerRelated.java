/*
 * Builds the titled panel of server related options, with an upload path field and its note and
 * checkboxes for the favicon, the server type, expiry, robots.txt, avoiding CDNs and font
 * handling. Its texts and info icon come from webTab.ui, so WebTab must set ui before creating
 * this panel.
 */
package lizard;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextField;
import se.dradedex.component.WrappableJLabel;

/** Server related: upload path, favicon, server and font options. */
	class ServerRelated extends ControlPanel {
		JTextField uploadPath = new JSmartTextField(20);
		JCheckBox useFavicon;		
		JCheckBox useMsServer;


		JCheckBox useExpiry;
		JCheckBox useRobotsTxt;

		JCheckBox avoidCDNs;
		JCheckBox copyGoogleFonts;
		JCheckBox addLatinExt;
		WrappableJLabel uploadPathInfo;
		final WebTab webTab;
		
		ServerRelated(WebTab webTab, String name) {
			super(name);
			this.webTab = webTab;
			Gui gui = webTab.ui.gui;
			// Only the favicon and Latin Extended options start selected, and the server option
			// uses the constructor without a state, so it also starts unselected.
			useFavicon = new JCheckBox(gui.getText("ui.useTheSkinsFavicon"), true);
			useMsServer = new JCheckBox(gui.getText("ui.useMsServer"));
			useExpiry = new JCheckBox(gui.getText("ui.useExpiry"), false);
			useRobotsTxt = new JCheckBox(gui.getText("ui.useRobotsTxt"), false);
			avoidCDNs = new JCheckBox(gui.getText("ui.avoidCDNs"), false);
			copyGoogleFonts = new JCheckBox(gui.getText("ui.copyGoogleFonts"), false);
			addLatinExt = new JCheckBox(gui.getText("ui.addLatinExtended"), true);
			// The note is wrapped in HTML so it renders in italics, and it is given a preferred
			// width of 360 below.
			uploadPathInfo = new WrappableJLabel("<html><i>" + gui.getText("ui.copyPasteAlbumURLHere") + "</i></html>");
			
			uploadPath.setToolTipText(gui.getText("ui.uploadPathInfo"));
			uploadPathInfo.setPreferredWidth(360);
			useFavicon.setToolTipText(gui.getText("ui.useFaviconInfo")); 
			useMsServer.setToolTipText(gui.getText("ui.useMsServerInfo"));
			
			useExpiry.setToolTipText(gui.getText("ui.useExpiryInfo")); 
			useRobotsTxt.setToolTipText(gui.getText("ui.useRobotsTxtInfo")); 
			avoidCDNs.setToolTipText(gui.getText("ui.avoidCDNsInfo")); 
			copyGoogleFonts.setToolTipText(gui.getText("ui.copyGoogleFontsInfo"));
			addLatinExt.setToolTipText(gui.getText("ui.addLatinExtendedInfo"));
			
			add(new JLabel(gui.getText("ui.uploadPath"))); add("", uploadPath);
			add("br", new JLabel(webTab.ui.infoIcon)); add("", uploadPathInfo);
			// A 20 by 20 favicon SVG icon is added right after the favicon checkbox.
			add("br", useFavicon); add(" ", new JLabel(Gui.svgIcon("favicon", new Dimension(20, 20))));
			add("br", useMsServer);
			
			add("br", useExpiry); add("br", useRobotsTxt); add("br", avoidCDNs);
			add("br", copyGoogleFonts);
			add("br", addLatinExt);
		}
	}
