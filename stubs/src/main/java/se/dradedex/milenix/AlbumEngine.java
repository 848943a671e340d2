// Stand-in of the MileNix host: the album engine's settings that a skin reads.
package se.dradedex.milenix;

public class AlbumEngine {
    private String imageSize = "1200x900";

    /** The size of the album's images, "WIDTHxHEIGHT". */
    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) throws ParameterException {
        if (imageSize == null || !imageSize.matches("\\d+x\\d+")) {
            throw new ParameterException("The image size must be WIDTHxHEIGHT: " + imageSize);
        }
        this.imageSize = imageSize;
    }
}
