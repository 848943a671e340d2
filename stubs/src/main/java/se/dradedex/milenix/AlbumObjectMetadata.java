// Stand-in of the MileNix host: an object's metadata, read from its file with metadata-extractor.
package se.dradedex.milenix;

import java.io.File;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;

public class AlbumObjectMetadata {
    private final Metadata metadata;

    AlbumObjectMetadata(File file) {
        Metadata m = null;
        if (file != null) {
            try {
                m = ImageMetadataReader.readMetadata(file);
            } catch (Exception ex) {
                MileNix.logger.fine("No metadata in " + file + ": " + ex);
            }
        }
        metadata = m;
    }

    /** The file's metadata, or null when it has none that can be read. */
    public Metadata getMetadata() {
        return metadata;
    }
}
