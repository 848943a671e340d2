/*
 * Builds the <BODY> tab of the custom code settings. It holds one editable 7-row text area in a
 * scroll pane titled from the ui.bodyText string, using the GUI's monospace font, no line wrap and
 * two-column tabs.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;

class BodyHookPanel extends ControlPanel {
  JTextArea bodyHook = new JSmartTextArea(7, 20);
  JScrollPane bodyHookPane = new JScrollPane(bodyHook);
  final CustomCodeSettings owner;
  BodyHookPanel(final CustomCodeSettings owner) {
    super();
    this.owner = owner;
    bodyHook.setEditable(true); bodyHook.setLineWrap(false); bodyHook.setFont(this.owner.parent.gui.mono); bodyHook.setTabSize(2); 
    bodyHookPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.bodyText")));
    add("hfill vfill", bodyHookPane);
  }
}
