// Stand-in of the MileNix host: a titled panel whose content folds away.
package se.dradedex.component;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A title bar with a toggle, the title and the content's header component (its client property
 * "JCollapsiblePanel.headerComponent"), over a content panel shown while expanded. Expanding
 * and collapsing fire the property "expanded".
 */
public class JCollapsiblePanel extends JPanel {
    private static final String HEADER = "JCollapsiblePanel.headerComponent";
    private final JPanel titlePanel = new JPanel();
    private final JToggleButton toggle;
    private JComponent content = new JPanel(new BorderLayout());
    private boolean expanded = true;

    public JCollapsiblePanel(String title) {
        super(new BorderLayout());
        toggle = new JToggleButton(title, true);
        toggle.setBorderPainted(false);
        toggle.setContentAreaFilled(false);
        toggle.addActionListener(e -> setExpanded(toggle.isSelected()));
        titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
        titlePanel.setOpaque(false);
        titlePanel.add(toggle);
        titlePanel.add(Box.createHorizontalGlue());
        titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));
        add(titlePanel, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }

    public JCollapsiblePanel(String title, JComponent content) {
        this(title);
        setContent(content);
    }

    public JPanel getTitlePanel() {
        return titlePanel;
    }

    /** The content as a panel; a content that is not a panel is wrapped in one. */
    public JPanel getContentPanel() {
        if (!(content instanceof JPanel)) {
            JPanel p = new JPanel(new BorderLayout());
            p.add(content);
            setContent(p);
        }
        return (JPanel) content;
    }

    /** Shows c below the title, and in the title bar the header component c names, if any. */
    public void setContent(JComponent c) {
        remove(content);
        content = c;
        if (c.getClientProperty(HEADER) != null) {
            titlePanel.add((Component) c.getClientProperty(HEADER));
        }
        add(c, BorderLayout.CENTER);
        c.setVisible(expanded);
        revalidate();
        repaint();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        boolean old = this.expanded;
        this.expanded = expanded;
        toggle.setSelected(expanded);
        content.setVisible(expanded);
        revalidate();
        repaint();
        firePropertyChange("expanded", old, expanded);
    }
}
