// Stand-in of the MileNix host: keeps a window's bounds under its name between runs.
package se.dradedex.util;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

public final class WindowUtilities {
    private WindowUtilities() {
    }

    private static Preferences prefs() {
        return Preferences.userNodeForPackage(WindowUtilities.class);
    }

    public static void saveBounds(Window w) {
        Rectangle r = w.getBounds();
        prefs().put("bounds." + w.getName(), r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    /** Gives the window the bounds saved under its name, if any. */
    public static void restoreBounds(Window w) {
        String s = prefs().get("bounds." + w.getName(), null);
        if (s != null) {
            String[] v = s.split(",");
            w.setBounds(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        }
    }
}
