// Stand-in of the MileNix host: a label that opens its address in the system browser.
package se.dradedex.component;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

public class JLinkLabel extends JLabel {
    public JLinkLabel(String url, String text) {
        super("<html><a href=\"" + url + "\">" + text + "</a></html>");
        setToolTipText(url);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    se.dradedex.util.Debug.showErrorDialog(JLinkLabel.this, ex);
                }
            }
        });
    }
}
