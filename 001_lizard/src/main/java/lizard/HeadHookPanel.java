/*
 * Builds the <HEAD> tab of the custom code settings. It holds one editable 7-row text area in a
 * scroll pane titled from ui.headText, using the GUI's monospace font, no line wrap and two-column
 * tabs.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;

class HeadHookPanel extends ControlPanel {
  JTextArea headHook = new JSmartTextArea(7, 20);
  JScrollPane headHookPane = new JScrollPane(headHook);
  final CustomCodeSettings owner;
  HeadHookPanel(final CustomCodeSettings owner) {
    super();
    this.owner = owner;
    headHook.setEditable(true); headHook.setLineWrap(false); headHook.setFont(this.owner.parent.gui.mono); headHook.setTabSize(2); 
    headHookPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.headText")));
    add("hfill vfill", headHookPane);
  }
}
