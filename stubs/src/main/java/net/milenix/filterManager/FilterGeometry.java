// Stand-in of the MileNix host: how the image a filter sees lies on the photo.
package net.milenix.filterManager;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

public final class FilterGeometry {
    private final AffineTransform transform;
    private final Dimension photoSize;
    private final Dimension imageSize;

    /** transform maps fractions (0..1) of the photo to fractions of the image. */
    public FilterGeometry(AffineTransform transform, Dimension photoSize, Dimension imageSize) {
        this.transform = new AffineTransform(transform);
        this.photoSize = photoSize;
        this.imageSize = imageSize;
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    public Dimension getPhotoSize() {
        return photoSize;
    }

    public Dimension getImageSize() {
        return imageSize;
    }

    public boolean isIdentity() {
        return transform.isIdentity() && (photoSize == null || photoSize.equals(imageSize));
    }

    public boolean isSame(FilterGeometry other) {
        return other != null && transform.equals(other.transform) && java.util.Objects.equals(photoSize, other.photoSize)
                && java.util.Objects.equals(imageSize, other.imageSize);
    }
}
