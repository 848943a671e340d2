// Stand-in of the MileNix host: a panel laid out by RiverLayout2's constraint words.
package se.dradedex.component;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel whose components are added with RiverLayout2 words, e.g. add("br tab", field). Enabling
 * or disabling it reaches all its children, and the view of a scroll pane among them.
 */
public class ControlPanel extends JPanel {

    public ControlPanel() {
        super(new RiverLayout2());
    }

    /** A titled group. */
    public ControlPanel(String title) {
        this();
        setBorder(BorderFactory.createTitledBorder(title));
    }

    /** Installs the given layout manager unchanged. */
    public ControlPanel(LayoutManager layout) {
        super(layout);
    }

    /** Shows the panel as an indented group of the panel it sits in. */
    protected void group() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0),
                BorderFactory.createEtchedBorder()));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component c : getComponents()) {
            c.setEnabled(enabled);
            if (c instanceof JScrollPane && ((JScrollPane) c).getViewport().getView() != null) {
                ((JScrollPane) c).getViewport().getView().setEnabled(enabled);
            }
        }
    }
}
