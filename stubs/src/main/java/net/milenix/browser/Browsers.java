// Stand-in of the MileNix host: makes the embedded browser.
package net.milenix.browser;

import java.awt.GraphicsEnvironment;

public final class Browsers {
    private Browsers() {
    }

    /** A new browser; without a display there is none, and this throws IllegalStateException. */
    public static WebBrowser create() {
        if (GraphicsEnvironment.isHeadless()) {
            throw new IllegalStateException("No embedded browser without a display.");
        }
        return new WebBrowser();
    }
}
