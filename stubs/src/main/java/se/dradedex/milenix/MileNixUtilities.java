// Stand-in of the MileNix host: helpers.
package se.dradedex.milenix;

import javax.swing.SwingUtilities;

public final class MileNixUtilities {
    private MileNixUtilities() {
    }

    /** Runs now on the event thread, or queues it there from another thread. */
    public static void runOnAWT(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
