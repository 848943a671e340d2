package lizard;

import javax.swing.JLabel;

import se.dradedex.component.ControlPanel;

/**
 * Nested fit-image sub-panel of ControlBarSettings. It reaches owner's fields through parent.owner, so that
 * field must already be set when this runs.
 */
class FitImageSettings extends ControlPanel {
    final ControlBarSettings parent;

    FitImageSettings(ControlBarSettings parent) {
        super();
        this.parent = parent;
        parent.owner.displayOriginals.setToolTipText(parent.owner.gui
                .getText("ui.displayOriginalsInfo"));

        add(parent.owner.fitImage);

        add("br", new JLabel(parent.owner.gui.getText("ui.maxZoom")));
        add(" ", parent.owner.maxZoom);
        // The hint pairs the value 1.0 with the ui.neverScaleUp text.
        add(" ", new JLabel("<html><i>1.0: "
                + parent.owner.gui.getText("ui.neverScaleUp") + "</i></html>"));
        add("br", parent.owner.displayOriginals);
        
    }
}
