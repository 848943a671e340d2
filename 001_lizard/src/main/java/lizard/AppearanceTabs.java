/*
 * Builds the left-side tab strip of the appearance settings from eight panels held by the shared
 * SkinControls. It reaches those panels through appearanceTab.ui, so that field must be assigned
 * before this constructor runs. Three of the panels are wrapped in scroll panes and the other five
 * are added as they are.
 */
package lizard;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class AppearanceTabs extends JTabbedPane {
		JScrollPane designPanel, topbarPanel, thumbnailsPanel;
		final AppearanceTab appearanceTab;
		
		AppearanceTabs(AppearanceTab appearanceTab) {
			super();
			this.appearanceTab = appearanceTab;
			SkinControls ui = appearanceTab.ui;
			Gui gui = ui.gui;
			
			// The general, top bar and thumbnail panels get scroll bars in either direction only
			// when their content outgrows the viewport, and the empty border set below keeps each
			// pane from drawing a frame.
			designPanel = new JScrollPane(ui.generalDesign, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			topbarPanel = new JScrollPane(ui.topbar, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			thumbnailsPanel = new JScrollPane(ui.thumbnails, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			designPanel.setBorder(gui.emptyBorder);
			topbarPanel.setBorder(gui.emptyBorder);
			thumbnailsPanel.setBorder(gui.emptyBorder);
			
			setTabPlacement(LEFT);
			// Each title is HTML so the h4 style can pad the label, and tabs appear in the order
			// of these calls.
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.general") + "</h4></html>", Gui.icon("settings"), designPanel);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.typography") + "</h4></html>", Gui.icon("font"), ui.typography);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.topBar") + "</h4></html>", Gui.icon("header"), topbarPanel);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.thumbnails") + "</h4></html>", Gui.icon("thumbnails"), thumbnailsPanel);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.captions") + "</h4></html>", Gui.icon("caption"), ui.thumbnailCaptions);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.markNewFiles") + "</h4></html>", Gui.icon("new"), ui.markNew);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.neighboringFolders") + "</h4></html>", Gui.icon("prev-next-page"), ui.neighboringFolders);
			addTab("<html><h4 style='padding:3px 4px;margin:3px 4px;'>" + gui.getText("ui.footer") + "</h4></html>", Gui.icon("footer"), ui.footerSettings);
		}
	}
