/*
 * Advanced custom code page. It builds the head, body, CSS and JavaScript editor panels, then a
 * tabbed pane that displays them, and registers a help page address under the helpPage client
 * property.
 */
package lizard;

import javax.swing.JTabbedPane;

import se.dradedex.component.ControlPanel;

// Advanced
class CustomCodeSettings extends ControlPanel {
  ControlPanel headHookTab;
  ControlPanel bodyHookTab;
  ControlPanel cssHookTab;
  ControlPanel jsHookTab;
  JTabbedPane customCodeTabs;
  final Gui.Mediator parent;
  CustomCodeSettings(final Gui.Mediator parent) {
    this.parent = parent;
    headHookTab = new HeadHookPanel(this);
    bodyHookTab = new BodyHookPanel(this);
    cssHookTab = new CssHookPanel(this);
    jsHookTab = new JsHookPanel(this);
    // This has to come after the four panels are built, because CustomCodeTabs reads those fields
    // from this owner when it adds its tabs. Built earlier, it would find them null.
    customCodeTabs = new CustomCodeTabs(this);
    add("hfill vfill", customCodeTabs);
    putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Advanced/Custom_code");
  }
}
