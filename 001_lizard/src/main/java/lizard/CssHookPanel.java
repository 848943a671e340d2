/*
 * Builds the CSS tab of the custom code settings. It holds a 15-row editable monospace text area
 * in a scroll pane titled from ui.cssTitle, with an italic explanatory label below it.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;
import se.dradedex.component.WrappableJLabel;

class CssHookPanel extends ControlPanel {
  JTextArea cssHook = new JSmartTextArea(15, 20);
  JScrollPane cssHookPane = new JScrollPane(cssHook);
  WrappableJLabel info;

  final CustomCodeSettings owner;
  CssHookPanel(final CustomCodeSettings owner) {
    super();
    this.owner = owner;
    // Wrapping the localized ui.cssText in <html><i> makes the label render it as italic HTML; its
    // preferred width is set to 700 below.
    info = new WrappableJLabel("<html><i>" + this.owner.parent.gui.getText("ui.cssText") + "</i></html>");
    cssHook.setEditable(true); cssHook.setLineWrap(false); cssHook.setFont(this.owner.parent.gui.mono); cssHook.setTabSize(2); 
    cssHookPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.cssTitle")));
    info.setPreferredWidth(700);
    add("hfill vfill", cssHookPane); add("br", info);
  }
}
