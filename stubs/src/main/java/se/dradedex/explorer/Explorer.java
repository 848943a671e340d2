// Stand-in of the MileNix host: the explorer, a list of the current folder's album objects.
package se.dradedex.explorer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.dradedex.milenix.AlbumObject;

/** Each row shows an object's name, added date and GPS location. */
public class Explorer extends JPanel {
    private final DefaultListModel<AlbumObject> model = new DefaultListModel<>();
    private final JList<AlbumObject> list = new JList<>(model);
    private AlbumObject folder;

    public Explorer(AlbumObject folder) {
        super(new BorderLayout());
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                AlbumObject ao = (AlbumObject) value;
                String added = ao.getWhenAdded() == 0 ? "-"
                        : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(ao.getWhenAdded()));
                String text = (ao.isFolder() ? "[" + ao.getName() + "]" : ao.getName()) + "    added " + added
                        + (ao.getGpsLocation() != null ? "    at " + ao.getGpsLocation() : "");
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        add(new JScrollPane(list));
        setFolder(folder);
    }

    public JList<AlbumObject> getList() {
        return list;
    }

    public AlbumObject getFolder() {
        return folder;
    }

    /** Shows the folder's objects. */
    public void setFolder(AlbumObject folder) {
        this.folder = folder;
        model.clear();
        for (AlbumObject ao : folder.getChildren()) {
            model.addElement(ao);
        }
    }

    /** Shows the objects again as they are now, keeping the selection. */
    public void refreshView() {
        int[] selected = list.getSelectedIndices();
        setFolder(folder);
        list.setSelectedIndices(selected);
        list.repaint();
    }
}
