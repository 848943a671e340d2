/*
 * Builds a panel of audio clip settings: an initial-volume spinner between a localized label and a
 * "%" label, then a checkbox for using clips from the image directory. All texts and tooltips come
 * from owner's gui.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import se.dradedex.component.ControlPanel;

class AudioClipSettings extends ControlPanel {

    /**
     * Starts at 75, allowed range 1 to 100 in steps of 1; the "%" label added after it gives the
     * unit.
     */
    JSpinner audioClipVolume = new JSpinner(new SpinnerNumberModel(75, 1, 100, 1));
    JCheckBox copyAudioClips;
    final SkinControls owner;

    AudioClipSettings(SkinControls owner) {
        super();
        this.owner = owner;
        copyAudioClips = new JCheckBox(owner.gui.getText("ui.useAudioClipsFromImageDirectory"));
        audioClipVolume.setToolTipText(owner.gui.getText("ui.audioClipVolumeInfo"));
        copyAudioClips.setToolTipText(owner.gui.getText("ui.copyAudioClipsInfo"));
        
        add("", new JLabel(owner.gui.getText("ui.initialVolume")));
        add("", audioClipVolume);
        add("", new JLabel("%"));
        // "br" starts a new row, so the checkbox sits below the volume row.
        add("br", copyAudioClips);
    }
}
