// Stand-in of the MileNix host: the embedded browser; no page or script runs here.
package net.milenix.browser;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The bridge a page uses: the browser defines the global JavaScript function
 * milenixPostMessage(text), which hands the text (a JSON message) to the message handler and
 * returns a Promise of the handler's reply (a string, or null).
 *
 * The stand-in reads the page but runs none of it. After load, later and on the event thread, it
 * hands the handler the page's first messages, {"type":"config"} and then {"type":"ready"}. Its
 * view is a plain panel showing the world in a linear projection: a left click sends
 * {"type":"click","lat":..,"lng":..}, a right click {"type":"rightClick","x":..,"y":..} in view
 * pixels. A script given to executeScriptLater is shown at the foot of the view.
 */
public class WebBrowser {
    private final JPanel view = new JPanel(new BorderLayout());
    private final JLabel script = new JLabel(" ");
    private Function<String, String> handler = message -> null;
    private String page = "";
    private boolean disposed;

    WebBrowser() {
        view.add(script, BorderLayout.SOUTH);
        view.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    post(String.format(Locale.US, "{\"type\":\"rightClick\",\"x\":%d,\"y\":%d}", e.getX(), e.getY()));
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    double lat = 90 - 180.0 * e.getY() / Math.max(1, view.getHeight());
                    double lng = 360.0 * e.getX() / Math.max(1, view.getWidth()) - 180;
                    post(String.format(Locale.US, "{\"type\":\"click\",\"lat\":%.6f,\"lng\":%.6f}", lat, lng));
                }
            }
        });
    }

    /** Takes each message of the page and returns the reply to it (null for none). */
    public void setMessageHandler(Function<String, String> handler) {
        this.handler = handler;
    }

    /** Reads the page; a "jar://file" URL is read as the "jar:file:" URL it stands for. */
    public void load(String url) {
        try (InputStream in = new URL(url.replaceFirst("^jar://file", "jar:file:")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            script.setText("Can't load " + url + ": " + ex.getMessage());
            return;
        }
        SwingUtilities.invokeLater(() -> {
            post("{\"type\":\"config\"}");
            post("{\"type\":\"ready\"}");
        });
    }

    private void post(String message) {
        if (!disposed) {
            handler.apply(message);
        }
    }

    public JComponent getView() {
        return view;
    }

    /** Runs the script in the page later; the stand-in shows it in the view instead. */
    public void executeScriptLater(String js) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                script.setText(js);
            }
        });
    }

    /** Shows the page's source. */
    public void openDeveloperTools() {
        JDialog tools = new JDialog(SwingUtilities.getWindowAncestor(view), "Developer tools");
        tools.add(new JScrollPane(new JTextArea(page, 30, 90)));
        tools.pack();
        tools.setVisible(true);
    }

    /** After this, no more messages reach the handler. */
    public void dispose() {
        disposed = true;
    }
}
