// Stand-in of the MileNix host: shows an error to the user.
package se.dradedex.util;

import java.awt.Component;

import javax.swing.JOptionPane;

import se.dradedex.milenix.MileNix;

public final class Debug {
    private Debug() {
    }

    public static void showErrorDialog(Component parent, Throwable t) {
        MileNix.logger.log(java.util.logging.Level.WARNING, null, t);
        JOptionPane.showMessageDialog(parent, String.valueOf(t.getMessage() != null ? t.getMessage() : t), "Error",
                JOptionPane.ERROR_MESSAGE);
    }
}
