// Stand-in of the MileNix host: a dialog where Enter and Escape run its OK and Cancel actions.
package se.dradedex.component;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class JSmartDialog extends JDialog {

    public JSmartDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /** Enter runs ok and Escape runs cancel, wherever the focus is in the dialog. */
    public void registerActions(Action ok, Action cancel) {
        JComponent root = getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ok");
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        root.getActionMap().put("ok", ok);
        root.getActionMap().put("cancel", cancel);
    }
}
