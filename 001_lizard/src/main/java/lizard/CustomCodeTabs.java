/*
 * Tabbed pane that shows the owner's four code panels under <HEAD>, <BODY>, CSS and JavaScript
 * labels with icons. The owner must create those panels before constructing it.
 */
package lizard;

import javax.swing.JTabbedPane;

class CustomCodeTabs extends JTabbedPane {
  final CustomCodeSettings owner;
  CustomCodeTabs(final CustomCodeSettings owner) {
    super();
    this.owner = owner;
    addTab("<HEAD>", Gui.icon("code"), this.owner.headHookTab);
    addTab("<BODY>", Gui.icon("code"), this.owner.bodyHookTab);
    addTab("CSS", Gui.icon("css"), this.owner.cssHookTab);
    addTab("JavaScript", Gui.icon("javascript"), this.owner.jsHookTab);
  }
}
