package lizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JTabbedPane;

import se.dradedex.component.ControlPanel;

class AppearanceTab extends ControlPanel {
		JTabbedPane designTabs;
		final SkinControls ui;
		
		/**
		 * The manager must be a BorderLayout, or the casts below throw a ClassCastException.
		 */
		AppearanceTab(SkinControls ui, LayoutManager manager) {
			super(manager);
			this.ui = ui;
			// The tabs read the panels of ui, so they are built once it is set
			designTabs = new AppearanceTabs(this);
			Gui gui = ui.gui;
			((BorderLayout)getLayout()).setVgap(0);
			((BorderLayout)getLayout()).setHgap(0);
			
			designTabs.setBorder(gui.emptyBorder);
			// Preferred size 600x600, with width capped at 700.
			designTabs.setPreferredSize(new Dimension(600, 600));
			designTabs.setMaximumSize(new Dimension(700, 600));
			add(designTabs); 
		}
	}
