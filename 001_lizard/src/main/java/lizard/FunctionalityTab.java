package lizard;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JTabbedPane;

import se.dradedex.component.ControlPanel;

class FunctionalityTab extends ControlPanel {
		JTabbedPane functionalityTabs;
		final SkinControls ui;
		
		/**
		 * The manager must be a BorderLayout, or the casts below throw a ClassCastException.
		 */
		FunctionalityTab(SkinControls ui, LayoutManager manager) {
			super(manager);
			this.ui = ui;
			// The tabs read the panels of ui, so they are built once it is set
			functionalityTabs = new FunctionalityTabs(this);
			((BorderLayout)getLayout()).setVgap(0);
			((BorderLayout)getLayout()).setHgap(0);
			
			functionalityTabs.setBorder(ui.gui.emptyBorder);
			add(functionalityTabs); 
		}
	}
