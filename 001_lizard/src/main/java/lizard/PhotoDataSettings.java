/*
 * Builds the photo data sub-panel nested in ButtonSettings: a reset button, a wrapping monospace
 * template editor and an italic hint below it. The reset button's handler writes back into
 * photoDataTemplate on this object.
 */
package lizard;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;
import se.dradedex.component.WrappableJLabel;

class PhotoDataSettings extends ControlPanel {
    JTextArea photoDataTemplate = new JSmartTextArea(12, 24);
    JScrollPane photoDataPane = new JScrollPane(photoDataTemplate);
    JButton reset;
    WrappableJLabel listMetadataHint;
    final ButtonSettings parent;

    PhotoDataSettings(ButtonSettings parent) {
        super();
        this.parent = parent;
        // parent.owner must already be set, as ButtonSettings does before it creates this panel.
        reset = new JButton(parent.owner.gui.getText("ui.resetToDefaults"));
        listMetadataHint = new WrappableJLabel("<html><i>" + parent.owner.gui.getText("ui.listMetadataHint") + "</i></html>");
        photoDataTemplate.setEditable(true);
        photoDataTemplate.setLineWrap(true);
        photoDataTemplate.setWrapStyleWord(true);
        photoDataTemplate.setFont(parent.owner.gui.mono);
        
        // A fixed preferred width of 440 keeps the hint wrapping rather than widening the panel.
        listMetadataHint.setPreferredWidth(440);
        
        reset.addMouseListener(new PhotoDataTemplateReset(this));
        add(" ", reset);
        add("br hfill vfill", photoDataPane);
        add("br", listMetadataHint);
        
    }
}
