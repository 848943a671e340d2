// Stand-in of the MileNix host: writes an object's sidecar metadata; here the object keeps it.
package se.dradedex.milenix;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class XmpManager {
    private final AlbumObject ao;
    private String gpsLocation;
    private boolean changed;

    XmpManager(AlbumObject ao) {
        this.ao = ao;
    }

    /** "lat,lng" with six decimals and a decimal point whatever the locale. */
    public static String toGpsLocation(double latitude, double longitude) {
        try (Formatter f = new Formatter(Locale.US)) {
            return f.format("%.6f,%.6f", latitude, longitude).toString();
        }
    }

    /** Set on save; "" clears it. */
    public void setGpsLocation(String location) {
        gpsLocation = location;
        changed = true;
    }

    public void save() throws IOException {
        if (changed) {
            ao.setGpsLocation(gpsLocation);
            changed = false;
        }
    }
}
