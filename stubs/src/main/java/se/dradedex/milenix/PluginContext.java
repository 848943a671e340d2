// Stand-in of the MileNix host: the host's side of a plug-in.
package se.dradedex.milenix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

public class PluginContext {
    private final MileNixContext mileNixContext;
    private final EditPanel editPanel;
    private final List<JMenuItem> contextMenuItems = new ArrayList<>();
    private List<AlbumObject> selected = new ArrayList<>();

    public PluginContext(MileNixContext mileNixContext, EditPanel editPanel) {
        this.mileNixContext = mileNixContext;
        this.editPanel = editPanel;
    }

    public List<AlbumObject> getSelectedAlbumObjects() {
        return selected;
    }

    /** The host's explorer hands its selection here. */
    public void setSelectedAlbumObjects(List<AlbumObject> selected) {
        this.selected = new ArrayList<>(selected);
    }

    public void addContextMenuItem(JMenuItem item) {
        contextMenuItems.add(item);
    }

    /** The items the explorer's context menu shows. */
    public List<JMenuItem> getContextMenuItems() {
        return contextMenuItems;
    }

    public MileNixContext getMileNixContext() {
        return mileNixContext;
    }

    public EditPanel getEditPanel() {
        return editPanel;
    }
}
