// Stand-in of the MileNix host: makes one album object per file of an album folder.
package se.dradedex.milenix;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AlbumObjectFactory {
    private final File root;
    private final Map<File, AlbumObject> objects = new HashMap<>();
    private final UndoNotifier undoNotifier = new UndoNotifier();

    public AlbumObjectFactory(File root) {
        this.root = canonical(root);
    }

    private static File canonical(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException ex) {
            return f.getAbsoluteFile();
        }
    }

    /** The album's top folder. */
    public AlbumObject getRoot() {
        return get(root);
    }

    /** The one album object of the file. */
    public synchronized AlbumObject get(File file) {
        return objects.computeIfAbsent(canonical(file), f -> new AlbumObject(f, this));
    }

    boolean isRoot(File f) {
        return root.equals(f);
    }

    public UndoNotifier getUndoNotifier() {
        return undoNotifier;
    }
}
