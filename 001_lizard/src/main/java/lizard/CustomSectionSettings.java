/*
 * Builds the custom section panel: a scrollable monospace editor for HTML content under a titled
 * hint border, plus a top-level-only checkbox that starts unselected.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;

class CustomSectionSettings extends ControlPanel {

    JSmartTextArea customSection = new JSmartTextArea(7, 20);
    JScrollPane customSectionPane = new JScrollPane(customSection);
    JCheckBox customSectionTopLevelOnly;
    final SkinControls owner;

    CustomSectionSettings(SkinControls owner) {
        super();
        this.owner = owner;
        customSectionTopLevelOnly = new JCheckBox(owner.gui.getText("ui.topLevelOnly"), false);
        customSection.setEditable(true);
        // Word-style wrapping only takes effect once line wrap is on, so with wrap off long lines
        // scroll horizontally instead.
        customSection.setLineWrap(false);
        customSection.setWrapStyleWord(true);
        customSection.setFont(owner.gui.mono);
        // A tab renders as two columns, which keeps nested markup indentation narrow in the
        // monospace font.
        customSection.setTabSize(2);
        
        owner.gui.allowHTMLEditing(customSection);

        customSectionPane.setBorder(BorderFactory.createTitledBorder(owner.gui
                .getText("ui.customSectionHint")));

        add("hfill vfill", customSectionPane);
        add("br", customSectionTopLevelOnly);
        putClientProperty("helpPage",
                "http://milenix.net/help/en/Skin/Lizard/Sections/Custom_content");
    }
}
