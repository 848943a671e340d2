/*
 * Builds the left-side tab strip of the functionality settings from seven panels held by the
 * shared SkinControls, reached through functionalityTab.ui, which must be assigned before this
 * constructor runs. Only the shopping cart panel is wrapped in a scroll pane, and the rest are
 * added directly.
 */
package lizard;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class FunctionalityTabs extends JTabbedPane {
		JScrollPane shoppingCartPanel;
		final FunctionalityTab functionalityTab;
		
		FunctionalityTabs(FunctionalityTab functionalityTab) {
			super();
			this.functionalityTab = functionalityTab;
			SkinControls ui = functionalityTab.ui;
			Gui gui = ui.gui;
			
			// A vertical scroll bar appears only when needed and a horizontal one never does, so
			// content wider than the tab is not scrolled into view.
			shoppingCartPanel = new JScrollPane(ui.shoppingCart, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			setTabPlacement(LEFT);			
			shoppingCartPanel.setBorder(gui.emptyBorder);
			
			// Tabs appear in the order added, each with an HTML title padded by the h4 style.
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.rating") + "</h4></html>", Gui.icon("star"), ui.rating);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.tagCloud") + "</h4></html>", Gui.icon("tag"), ui.tagCloud);			
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.map") + "</h4></html>", Gui.icon("location"), ui.map);			
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.shoppingCart") + "</h4></html>", Gui.icon("shopping-cart"), shoppingCartPanel);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.feedback") + "</h4></html>", Gui.icon("email-send"), ui.feedback);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.audioClips") + "</h4></html>", Gui.icon("volume-up"), ui.audioClips);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.customSection") + "</h4></html>", Gui.icon("edit-document"), ui.customSection);
		}
	}
