package lizard;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JTabbedPane;

import se.dradedex.component.ControlPanel;

class TopbarTab extends ControlPanel {
		JTabbedPane topBarTabs;
		final SkinControls ui;

		/**
		 * The manager must be a BorderLayout, or the casts below throw a ClassCastException.
		 */
		TopbarTab(SkinControls ui, LayoutManager manager) {
			super(manager);
			this.ui = ui;
			// The tabs read the panels of ui, so they are built once it is set
			topBarTabs = new OverlayTabs(this);
			((BorderLayout)getLayout()).setVgap(0);
			((BorderLayout)getLayout()).setHgap(0);
			
			topBarTabs.setBorder(ui.gui.emptyBorder);
			add(topBarTabs);
		}
	}
