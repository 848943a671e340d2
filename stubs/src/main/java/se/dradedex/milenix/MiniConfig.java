// Stand-in of the MileNix host: where the host keeps its files.
package se.dradedex.milenix;

import java.io.File;

public final class MiniConfig {
    private static final MiniConfig miniConfig = new MiniConfig();

    /** The system property milenix.configDir, else ~/.milenix. */
    public final File configDir = new File(System.getProperty("milenix.configDir",
            new File(System.getProperty("user.home"), ".milenix").getPath()));

    private MiniConfig() {
    }

    public static MiniConfig getMiniConfig() {
        return miniConfig;
    }
}
