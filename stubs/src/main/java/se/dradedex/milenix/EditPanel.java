// Stand-in of the MileNix host: the edit panel, which shows the plug-ins' custom tabs.
package se.dradedex.milenix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.dradedex.component.JCollapsiblePanel;

/**
 * Shows the edited object's name over the custom tabs, and tells each EditListener which object is
 * being edited.
 */
public class EditPanel extends JPanel {
    private final List<EditListener> listeners = new ArrayList<>();
    private final JLabel title = new JLabel(" ");

    public EditPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(title);
    }

    public void addEditListener(EditListener l) {
        listeners.add(l);
    }

    /** Adds the tab once; adding one already shown does nothing. */
    public void addCustomTab(JCollapsiblePanel tab) {
        if (tab.getParent() != this) {
            tab.setAlignmentX(LEFT_ALIGNMENT);
            add(tab);
            revalidate();
            repaint();
        }
    }

    /** Removes the tab; removing one that is not shown does nothing. */
    public void removeCustomTab(JCollapsiblePanel tab) {
        if (tab.getParent() == this) {
            remove(tab);
            revalidate();
            repaint();
        }
    }

    /** Edits the object (null for none) and tells every listener. */
    public void setAlbumObject(AlbumObject ao) {
        title.setText(ao == null ? " " : ao.getName());
        for (EditListener l : listeners) {
            l.setAlbumObject(ao);
        }
    }
}
