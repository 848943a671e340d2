/*
 * Builds the lightbox settings panel: colours, border, corner radius and padding from the owner's
 * shared controls, then the panel's own fullscreen, right-click, keyboard, mouse wheel and click
 * options. Each combo box holds Item entries that pair a stored value with localized display text.
 * Most labelled rows bind their label to the control with JLabelFor.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;
import se.dradedex.util.Item;

class LightboxSettings extends ControlPanel {

    JCheckBox lightboxFullscreen, slideshowFullscreen, rightClickProtect;
    JComboBox mouseWheelAction;
    JCheckBox enableKeyboard;
    JComboBox clickAction;
    JCheckBox clickBesideForIndex;
    /**
     * Shared controls; its gui supplies the text and the mono font, and its colour, border and
     * padding controls are laid out here.
     */
    final SkinControls owner;

    LightboxSettings(SkinControls owner) {
        super();
        this.owner = owner;

        lightboxFullscreen = new JCheckBox(owner.gui.getText("ui.lightboxFullscreen"));
        slideshowFullscreen = new JCheckBox(owner.gui.getText("ui.slideshowFullscreen"));
        rightClickProtect = new JCheckBox(owner.gui.getText("ui.rightClickProtect"));
        // JComboBox selects the first of these Items, so the default entry is the initial choice;
        // navigation and zoom are the other values.
        mouseWheelAction = new JComboBox(new Object[] {
                new Item("", owner.gui.getText("ui.default")),
                new Item("navigation", owner.gui.getText("ui.navigation")),
                new Item("zoom", owner.gui.getText("ui.zoom")), });           
        // Keyboard control is the only checkbox created here that starts selected.
        enableKeyboard = new JCheckBox(owner.gui.getText("ui.enableKeyboard"), true);               
        // The stored values are donothing, nextimage, togglecontrols and toggleall; donothing
        // comes first and is selected initially.
        clickAction = new JComboBox(new Object[] {                       
                new Item("donothing", owner.gui.getText("ui.doNothing")),
                new Item("nextimage", owner.gui.getText("ui.nextImage")),                      
                new Item("togglecontrols", owner.gui.getText("ui.toggleControls")),
                new Item("toggleall", owner.gui.getText("ui.toggleAllPanels")) });               
        clickBesideForIndex = new JCheckBox(owner.gui.getText("ui.clickBesideForIndex"));

        owner.lightboxUseMainBg.setToolTipText(owner.gui
                .getText("ui.lightboxUseMainBackgroundInfo"));
        // Both colour choosers expose a text component; it gets the monospace font here and is
        // laid out next to its chooser below.
        owner.lightboxBackgroundColor.getTextComponent().setFont(owner.gui.mono);
        owner.lightboxBackgroundColor.setToolTipText(owner.gui.getText("ui.backgroundColorInfo"));
        owner.lightboxBorderColor.getTextComponent().setFont(owner.gui.mono);
        owner.lightboxBorderColor.setToolTipText(owner.gui.getText("ui.borderColorInfo"));
        rightClickProtect.setToolTipText(owner.gui.getText("ui.rightClickProtectInfo"));
        mouseWheelAction.setToolTipText(owner.gui.getText("ui.mouseWheelActionInfo"));
        enableKeyboard.setToolTipText(owner.gui.getText("ui.enableKeyboardInfo"));
        clickBesideForIndex.setToolTipText(owner.gui.getText("ui.clickBesideForIndexInfo"));

        add("", owner.lightboxUseMainBg);
        add("br", new JLabelFor(owner.gui.getText("ui.backgroundColor"), owner.lightboxBackgroundColor));
        // The chooser and its text component are added as separate components on the same row,
        // with the text after the chooser.
        add("tab", owner.lightboxBackgroundColor);
        add("", owner.lightboxBackgroundColor.getTextComponent());

        add("br", new JLabelFor(owner.gui.getText("ui.borderColor"), owner.lightboxBorderColor));
        add("tab", owner.lightboxBorderColor);
        
        add("", owner.lightboxBorderColor.getTextComponent());

        // The border width, corner radius and padding rows each end with a px unit label.
        add("br", new JLabelFor(owner.gui.getText("ui.borderWidth"), owner.lightboxBorderWidth));
        add("tab", owner.lightboxBorderWidth);
        add("", new JLabel("px"));
        // Corner radius uses a plain JLabel, not JLabelFor, so this label is not bound to
        // imgCornerRadius.
        add("br", new JLabel(owner.gui.getText("ui.cornerRadius")));
        add("tab", owner.imgCornerRadius);
        add("", new JLabel("px"));
        add("br", new JLabelFor(owner.gui.getText("ui.padding"), owner.fitPadding));
        add("tab", owner.fitPadding);
        add(new JLabel("px"));
        // The boolean options each take a row of their own.
        add("br", lightboxFullscreen);
        add("br", slideshowFullscreen);
        add("br", rightClickProtect);
        
        add("br", enableKeyboard);
        
        add("br", new JLabelFor(owner.gui.getText("ui.mouseWheelAction"), mouseWheelAction));
        add("tab", mouseWheelAction);
        
        add("br", new JLabelFor(owner.gui.getText("ui.clickAction"), clickAction));
        add("tab", clickAction);
        
        add("br", clickBesideForIndex);
        putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Lightbox/Settings");
    }
}
