/*
 * Builds the JavaScript tab of the custom code settings. It holds a 15-row editable monospace text
 * area in a scroll pane titled from ui.javascriptTitle, with an italic explanatory label below it.
 */
package lizard;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartTextArea;
import se.dradedex.component.WrappableJLabel;

class JsHookPanel extends ControlPanel {
  JTextArea jsHook = new JSmartTextArea(15, 20);
  JScrollPane jsHookPane = new JScrollPane(jsHook);
  WrappableJLabel info;
  final CustomCodeSettings owner;
  JsHookPanel(final CustomCodeSettings owner) {
    super();
    this.owner = owner;
    // Wrapping the localized ui.javascriptText in <html><i> makes the label render it as italic
    // HTML; its preferred width is set to 700 below.
    info = new WrappableJLabel("<html><i>" + this.owner.parent.gui.getText("ui.javascriptText") + "</i></html>");
    jsHook.setEditable(true); jsHook.setLineWrap(false); jsHook.setFont(this.owner.parent.gui.mono); jsHook.setTabSize(2); 
    jsHookPane.setBorder(BorderFactory.createTitledBorder(this.owner.parent.gui.getText("ui.javascriptTitle")));
    info.setPreferredWidth(700);
    add("hfill vfill", jsHookPane); add("br", info);
  }
}
