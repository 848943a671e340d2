// Stand-in of the MileNix host: which system this runs on.
package se.dradedex.util;

public final class Platform {
    private Platform() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
