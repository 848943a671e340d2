// Stand-in of the MileNix host: told which album object the edit panel shows.
package se.dradedex.milenix;

public interface EditListener {
    /** The object being edited, or null for none. */
    void setAlbumObject(AlbumObject ao);
}
