// Stand-in of the MileNix host: a filter whose parts are placed on the photo itself.
package net.milenix.filterManager;

public interface PlacedOnPhoto {
    /** How the image the filter sees lies on the photo; null for the photo itself. */
    void setPhotoGeometry(FilterGeometry geometry);
}
