// Stand-in of the MileNix host: image helpers.
package se.dradedex.util;

import java.awt.image.BufferedImage;

public final class GraphicsUtilities {
    private GraphicsUtilities() {
    }

    /** A blank image of the same size and kind as the given one. */
    public static BufferedImage createEmptyImage(BufferedImage like) {
        return createEmptyImage(like.getWidth(), like.getHeight(), like);
    }

    /** A blank image of the given size, of the same kind as the given one where it can be made. */
    public static BufferedImage createEmptyImage(int width, int height, BufferedImage like) {
        int type = like.getType();
        if (type == BufferedImage.TYPE_CUSTOM || type == BufferedImage.TYPE_BYTE_INDEXED
                || type == BufferedImage.TYPE_BYTE_BINARY) {
            type = like.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        }
        return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
    }
}
