/*
 * Builds the neighboring-folders settings panel from four checkboxes, each labelled and given a
 * tooltip from owner.gui's text table. The linking box starts selected and gates the other three,
 * and the panel stores its help page address as a client property.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;

class NeighboringFolderSettings extends ControlPanel {

    JCheckBox linkNeighboringFolders, neighboringFolderBgImage, neighboringFolderSkipLevels, neighboringFolderLoop;
    /**
     * Supplies gui for every label and tooltip, so it must be non-null when the constructor runs.
     */
    final SkinControls owner;

    NeighboringFolderSettings(SkinControls owner) {
        super();
        this.owner = owner;
        // Linking and the background-image option start selected, while skip-levels and looping
        // start unselected.
        linkNeighboringFolders = new JCheckBox(owner.gui.getText("ui.linkNeighboringFolders"), true);
        neighboringFolderBgImage = new JCheckBox(owner.gui.getText("ui.neighboringFolderBgImage"), true);               
        neighboringFolderSkipLevels = new JCheckBox(owner.gui.getText("ui.skipFolderLevels"), false);
        neighboringFolderLoop = new JCheckBox(owner.gui.getText("ui.neighboringFolderLoop"), false);
        linkNeighboringFolders.setToolTipText(owner.gui.getText("ui.linkNeighboringFoldersInfo"));
        neighboringFolderBgImage.setToolTipText(owner.gui.getText("ui.neighboringFolderBgImageInfo"));
        neighboringFolderSkipLevels.setToolTipText(owner.gui.getText("ui.skipFolderLevelsInfo"));
        neighboringFolderLoop.setToolTipText(owner.gui.getText("ui.neighboringFolderLoopInfo"));
        
        // The three sub-options are enabled only while linkNeighboringFolders is selected. It
        // starts selected, so they start enabled.
        ComponentUtilities.whenSelectedEnable(linkNeighboringFolders, 
                new JComponent[] {neighboringFolderBgImage, neighboringFolderSkipLevels, neighboringFolderLoop});

        // The master box is added first with no constraint, and each sub-option after it carries
        // "br".
        add(linkNeighboringFolders);
        // Skip-levels sits above the background-image option, so the screen order differs from the
        // field declaration order.
        add("br", neighboringFolderSkipLevels);
        add("br", neighboringFolderBgImage);
        add("br",neighboringFolderLoop);
        // The help page address is kept under the "helpPage" client property key.
        putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Sections/Neighboring_folders");
    }
}
