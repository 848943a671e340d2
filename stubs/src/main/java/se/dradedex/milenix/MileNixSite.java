// Stand-in of the MileNix host: the host's web site settings.
package se.dradedex.milenix;

public final class MileNixSite {
    private static final MileNixSite instance = new MileNixSite();

    private MileNixSite() {
    }

    public static MileNixSite getInstance() {
        return instance;
    }

    /** The map service key, from the system property googleMapAPIKey; empty when unset. */
    public String getGoogleMapAPIKey() {
        return System.getProperty("googleMapAPIKey", "");
    }
}
