// Stand-in of the MileNix host: a tip shown without interrupting the user.
package se.dradedex.milenix;

public final class TipOfTheDay {
    private TipOfTheDay() {
    }

    /** The stand-in logs the tip instead of showing it for the given seconds. */
    public static void showInBackground(String tip, int seconds) {
        MileNix.logger.info("Tip: " + tip);
    }
}
