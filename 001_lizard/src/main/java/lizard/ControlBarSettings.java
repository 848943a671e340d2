/*
 * Builds the control bar panel: rows for the fit toggle with its nested fit settings, for
 * start/stop with its timing control, and for fullscreen, each headed by an icon that is linked to
 * its toggle. Most toggles belong to SkinControls; this panel adds tooltips, linking and layout.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;

class ControlBarSettings extends ControlPanel {
    /**
     * The icons are kept as fields because whenSelectedEnable and the zoom listener below act on
     * them after construction.
     */
    private JLabel iconFit = new JLabel(Gui.icon("expand"));
    private JLabel iconPlay = new JLabel(Gui.icon("play"));
    private JLabel iconFullscr = new JLabel(Gui.icon("fullscreen"));
    
    JCheckBox slideshowTimingControl;
    ControlPanel fitImageSettings;
    final SkinControls owner;

    ControlBarSettings(SkinControls owner) {
        super();
        this.owner = owner;
        slideshowTimingControl = new JCheckBox(owner.gui
                .getText("ui.canChangeSlideshowTiming"));
        // FitImageSettings reads owner through this object, so owner must be assigned before this line.
        fitImageSettings = new FitImageSettings(this);
        
        owner.showFitToggle.setToolTipText(owner.gui.getText("ui.showFitToggleInfo"));
        owner.showStartStop.setToolTipText(owner.gui.getText("ui.showStartStopInfo"));
        owner.fitImage.setToolTipText(owner.gui.getText("ui.fitImagesInfo"));
        ((JSpinner.DefaultEditor)owner.maxZoom.getEditor()).getTextField().setColumns(4);
        ComponentUtilities.whenSelectedEnable(owner.showFitToggle, new JComponent[] {iconFit, owner.zoomSlider});
        // The fit icon shows whether the toggle acts as a zoom slider
        owner.zoomSlider.addActionListener(e -> {
            // Runs only on action events, so until the first one iconFit keeps the expand icon it
            // was created with, whatever zoomSlider's initial state is.
            if (owner.zoomSlider.isSelected()) {
                iconFit.setIcon(Gui.icon("zoom-level"));
            } else {
                iconFit.setIcon(Gui.icon("expand"));
            }
        });

        ComponentUtilities.whenSelectedEnable(owner.showStartStop, new JComponent[] {iconPlay, slideshowTimingControl});
        ComponentUtilities.whenSelectedEnable(owner.showFullscreen, new JComponent[] {iconFullscr});
        slideshowTimingControl.setToolTipText(owner.gui.getText("ui.slideshowTimingControlInfo"));
        // The nested fit settings get the gui's empty border and sit indented on their own row
        // under the fit toggle.
        fitImageSettings.setBorder(owner.gui.emptyBorder);
        add("", iconFit);
        add("tab", owner.showFitToggle);
        add("tab", owner.zoomSlider);
        add("br tab", fitImageSettings);
        add("br", iconPlay);
        add("tab", owner.showStartStop);
        add(" ", slideshowTimingControl);
        add("br", iconFullscr);
        add("tab", owner.showFullscreen);
        putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Lightbox/Control_bar");
    }
}
