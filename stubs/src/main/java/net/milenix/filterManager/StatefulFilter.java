// Stand-in of the MileNix host: a filter whose settings the host can save and bring back.
package net.milenix.filterManager;

public interface StatefulFilter {
    /** Whether the filter leaves the image as it is. */
    boolean isNeutral();

    /** The settings, as a value restore() takes back. */
    Object state();

    void restore(Object state);

    /** Told once the host has stored the filter's result. */
    default void stored() {
    }

    /** Told, when the filter opens again on a photo, which filter was used there before. */
    default void continueFrom(MileNixImageFilter previous) {
    }
}
