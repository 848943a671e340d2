// Stand-in of the MileNix host: properties of a filter.
package net.milenix.filterManager;

public final class FilterProperties {
    private FilterProperties() {
    }

    /** Where the host lists a filter. */
    public enum FilterCategory {
        BASIC, ADVANCED, OTHER, FUN
    }
}
