// Stand-in of the MileNix host: a dialog that comes back with the bounds it was saved with.
package net.milenix.component;

import java.awt.Frame;

import javax.swing.JDialog;

import se.dradedex.util.WindowUtilities;

/**
 * Named by its subclass's @RememberedName; WindowUtilities.saveBounds keeps its bounds under that
 * name, and a new dialog of the same name takes them back. With none saved its size is 0x0.
 */
public class JRememberedDialog extends JDialog {

    public JRememberedDialog(Frame owner, String title) {
        super(owner, title);
        RememberedName name = getClass().getAnnotation(RememberedName.class);
        setName(name != null ? name.value() : getClass().getName());
        WindowUtilities.restoreBounds(this);
    }
}
