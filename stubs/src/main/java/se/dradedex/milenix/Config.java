// Stand-in of the MileNix host: the user's settings.
package se.dradedex.milenix;

import java.util.Locale;

public final class Config {
    private static final Config config = new Config();

    private Config() {
    }

    public static Config getConfig() {
        return config;
    }

    /** The language of the user interface, as an ISO code. */
    public String getInterpretedLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
