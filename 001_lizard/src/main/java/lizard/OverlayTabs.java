/*
 * Builds the left-side tab strip for the top bar settings from seven panels held by the shared
 * SkinControls, reached through topbarTab.ui, which TopbarTab assigns before creating this strip.
 * Unlike the appearance and functionality strips, no panel here is wrapped in a scroll pane.
 */
package lizard;

import javax.swing.JTabbedPane;

class OverlayTabs extends JTabbedPane {
		final TopbarTab topbarTab;

		OverlayTabs(TopbarTab topbarTab) {
			super();
			this.topbarTab = topbarTab;
			SkinControls ui = topbarTab.ui;
			Gui gui = ui.gui;
			setTabPlacement(LEFT);
			// Titles are HTML so the h4 style can pad them, and the tab order follows the order of
			// these calls.
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.navigationMenu") + "</h4></html>", Gui.icon("menu"), ui.navigation);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.sharing") + "</h4></html>", Gui.icon("connect"), ui.social);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.search") + "</h4></html>", Gui.icon("search"), ui.search);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.searchNew") + "</h4></html>", Gui.icon("new"), ui.searchNew);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.download") + "</h4></html>", Gui.icon("download"), ui.download);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.albumInfo") + "</h4></html>", Gui.icon("info"), ui.albumInfo);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.backgroundMusic") + "</h4></html>", Gui.icon("audio"), ui.backgroundMusic);
		}
	}
