// Stand-in of the MileNix host: a file or folder of the album.
package se.dradedex.milenix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An album object made from a real file or folder. Its added date (at first the file's last
 * modification) and its GPS location are kept on the object; its metadata is read from the file.
 */
public class AlbumObject {
    private final File file;
    private final AlbumObjectFactory factory;
    private long whenAdded;
    private String gpsLocation;
    private AlbumObjectMetadata metadata;

    AlbumObject(File file, AlbumObjectFactory factory) {
        this.file = file;
        this.factory = factory;
        this.whenAdded = file.lastModified();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public String getName() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }

    public AlbumObjectFactory getFactory() {
        return factory;
    }

    /** The folder holding this object, or null for the album's root. */
    public AlbumObject getParent() {
        return factory.isRoot(file) ? null : factory.get(file.getParentFile());
    }

    /** The folder's files and sub-folders by name, hidden ones left out; none for a file. */
    public List<AlbumObject> getChildren() {
        File[] files = file.listFiles(f -> !f.isHidden());
        if (files == null) {
            return Collections.emptyList();
        }
        Arrays.sort(files);
        List<AlbumObject> children = new ArrayList<>();
        for (File f : files) {
            children.add(factory.get(f));
        }
        return children;
    }

    /** Everything beneath this folder, on all levels. */
    public List<AlbumObject> getDescendants() {
        List<AlbumObject> all = new ArrayList<>();
        for (AlbumObject child : getChildren()) {
            all.add(child);
            all.addAll(child.getDescendants());
        }
        return all;
    }

    /** When the object was added, in milliseconds; 0 for none. */
    public long getWhenAdded() {
        return whenAdded;
    }

    public void setWhenAdded(long whenAdded) throws IOException {
        checkExists();
        this.whenAdded = whenAdded;
    }

    /** The stored location "lat,lng", or null for none. */
    public String getGpsLocation() {
        return gpsLocation;
    }

    /** Stores the location; "" clears it. */
    public void setGpsLocation(String location) throws IOException {
        checkExists();
        gpsLocation = location == null || location.isEmpty() ? null : location;
    }

    private void checkExists() throws IOException {
        if (!file.exists()) {
            throw new IOException(file + " no longer exists");
        }
    }

    /** The sidecar metadata writer of a file; null for a folder. */
    public XmpManager getXmpManager() {
        return isFolder() ? null : new XmpManager(this);
    }

    public synchronized AlbumObjectMetadata getMetadata() {
        if (metadata == null) {
            metadata = new AlbumObjectMetadata(isFolder() ? null : file);
        }
        return metadata;
    }

    public Category getCategory() {
        if (isFolder()) {
            return Category.folder;
        }
        String n = getName().toLowerCase(Locale.ROOT);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
        case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "tif": case "tiff": case "webp": case "heic":
            return Category.image;
        case "mp4": case "mov": case "m4v": case "avi": case "mkv": case "webm": case "3gp":
            return Category.video;
        case "mp3": case "wav": case "m4a": case "ogg": case "flac":
            return Category.audio;
        default:
            return Category.other;
        }
    }

    /**
     * The image itself scaled to fit the size; for what is not a readable image, a blank of that
     * size. The stand-in draws every object the same way, whatever the flag says.
     */
    public Icon getRepresentingIcon(Dimension size, boolean flag) throws IOException {
        BufferedImage image = isFolder() ? null : ImageIO.read(file);
        if (image == null) {
            return Icons.blank(size.width, size.height);
        }
        double scale = Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight());
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        return new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_SMOOTH));
    }

    @Override
    public String toString() {
        return getName();
    }
}
