/*
 * Builds the titled panel for search engine optimization, with title and description texts, a
 * thumbnail preload count, alt tag and slide redirect options, and sitemap options. The two
 * sitemap checkboxes belong to the shared SkinControls, not to this panel. This constructor only
 * sets their tooltips, links them and places them here, so they must exist in webTab.ui before it
 * runs.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;
import se.dradedex.component.JSmartTextField;

/** SEO settings. */
	class Seo extends ControlPanel {
		JTextField titleSEOText = new JSmartTextField(20);
		JTextField descriptionSEOText = new JSmartTextField(20);
		/**
		 * Starts at 20, allows 0 to 1000 and steps by 10, so one arrow click up from 20 gives 30.
		 */
		JSpinner preloadThumbs = new JSpinner(new SpinnerNumberModel(20, 0, 1000, 10));
		JCheckBox addAltTags;
		JCheckBox slideRedirect;
		final WebTab webTab;
		
		Seo(WebTab webTab, String name) {
			super(name);
			this.webTab = webTab;
			SkinControls ui = webTab.ui;
			Gui gui = ui.gui;
			addAltTags = new JCheckBox(gui.getText("ui.addAltTags"), true);
			slideRedirect = new JCheckBox(gui.getText("ui.redirectSlidePages"), true);
			
			titleSEOText.setToolTipText(gui.getText("ui.titleSEOTextInfo"));
			descriptionSEOText.setToolTipText(gui.getText("ui.descriptionSEOTextInfo"));
			addAltTags.setToolTipText(gui.getText("ui.addAltTagsInfo")); 
			ui.writeSitemapXml.setToolTipText(gui.getText("ui.createSitemapXmlInfo")); 
			// Ties the enabled state of the include-slides checkbox to the sitemap checkbox
			// through ComponentUtilities.
			ComponentUtilities.whenSelectedEnable(ui.writeSitemapXml, new JComponent[] { ui.sitemapIncludeSlides });
			ui.sitemapIncludeSlides.setToolTipText(gui.getText("ui.sitemapIncludeSlidesInfo")); 
			slideRedirect.setToolTipText(gui.getText("ui.redirectSlidePagesInfo")); 
			
			add("", new JLabelFor(gui.getText("ui.titleSEOText"), titleSEOText)); add("tab", titleSEOText);
			add("br", new JLabelFor(gui.getText("ui.descriptionSEOText"), descriptionSEOText)); add("tab", descriptionSEOText);
			add("br", new JLabel(gui.getText("ui.preloadThumbs"))); add("", preloadThumbs);
			add("br", addAltTags); 
			add("br", ui.writeSitemapXml); add("", ui.sitemapIncludeSlides);
			add("br", slideRedirect);
		}
	}
