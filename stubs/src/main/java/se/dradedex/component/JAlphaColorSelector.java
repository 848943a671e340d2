// Stand-in of the MileNix host: a colour button; choosing a colour fires the property "color".
package se.dradedex.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTextField;

public class JAlphaColorSelector extends JButton {
    private Color color = Color.BLACK;
    private JTextField text;

    public JAlphaColorSelector(String title) {
        setToolTipText(title);
        setIcon(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                }
                g.setColor(Color.GRAY);
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
            }

            @Override
            public int getIconWidth() {
                return 24;
            }

            @Override
            public int getIconHeight() {
                return 14;
            }
        });
        addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, title, color);
            if (c != null) {
                setColor(c);
            }
        });
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        Color old = this.color;
        this.color = color;
        repaint();
        firePropertyChange("color", old, color);
    }

    /** The colour as #RRGGBB text beside the button; Enter there chooses the typed colour. */
    public JTextField getTextComponent() {
        if (text == null) {
            text = new JTextField(hex(), 7);
            text.addActionListener(e -> {
                try {
                    setColor(Color.decode(text.getText().trim()));
                } catch (NumberFormatException ex) {
                    text.setText(hex());
                }
            });
            addPropertyChangeListener("color", e -> text.setText(hex()));
        }
        return text;
    }

    private String hex() {
        return color == null ? "" : String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }
}
