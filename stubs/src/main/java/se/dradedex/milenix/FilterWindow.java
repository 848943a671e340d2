// Stand-in of the MileNix host: the window in which a filter works on one photo.
package se.dradedex.milenix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import se.dradedex.component.JCollapsiblePanel;

import net.milenix.filterManager.FilterManager;
import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.filterManager.Reorientable;
import net.milenix.filterManager.Reorientation;
import net.milenix.filterManager.StatefulFilter;

/**
 * Opens a filter on a photo as the host does: the filter gets this window as its filter manager,
 * init() (only when new), a preview scaled to the view, and the view's mouse and key events. The
 * view shows the image the filter hands to setGUIImage with the filter's paint over it. Save
 * renders the full-size photo beside the original and writes the filter's settings with
 * XMLEncoder to a hidden file beside it; opening the same filter on that photo again reads them
 * back, and a stateful filter continues from the one last saved.
 */
public class FilterWindow extends JDialog {
    private static final int VIEW_WIDTH = 900;
    private static final int VIEW_HEIGHT = 640;
    private static final Map<Class<?>, MileNixImageFilter> lastStored = new HashMap<>();

    private final AlbumObject photo;
    private final MileNixImageFilter filter;
    private final Runnable afterSave;
    private final JLabel status = new JLabel(" ");
    private final JButton undo = new JButton("Undo");
    private final JButton redo = new JButton("Redo");
    private final List<Object> history = new ArrayList<>();
    private int at = -1;
    private BufferedImage full;
    private BufferedImage preview;
    private BufferedImage guiImage;

    /** The host's side of the open filter: it shows the filter's images and cursor in the view. */
    private final FilterManager manager = new FilterManager() {
        @Override
        public void setGUIImage(BufferedImage image) {
            guiImage = image;
            view.repaint();
        }

        @Override
        public void setCursor(java.awt.Cursor cursor) {
            view.setCursor(cursor);
        }

        @Override
        public java.awt.Cursor getCursor() {
            return view.getCursor();
        }
    };

    private final JComponent view = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            if (guiImage != null) {
                g.drawImage(guiImage, 0, 0, null);
            }
            filter.paint(g);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(preview.getWidth(), preview.getHeight());
        }
    };

    /** Records the filter's state after each mouse or key release in this window. */
    private final AWTEventListener recorder = e -> {
        if ((e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == KeyEvent.KEY_RELEASED)
                && e.getSource() instanceof java.awt.Component
                && SwingUtilities.getWindowAncestor((java.awt.Component) e.getSource()) == this) {
            SwingUtilities.invokeLater(this::record);
        }
    };

    public FilterWindow(Frame owner, AlbumObject photo, Class<? extends MileNixImageFilter> type, Runnable afterSave)
            throws Exception {
        super(owner, photo.getName(), false);
        this.photo = photo;
        this.afterSave = afterSave;
        full = ImageIO.read(photo.getFile());
        if (full == null) {
            throw new IOException(photo.getName() + " is not an image that can be read");
        }
        File settings = settingsFile(type);
        if (settings.exists()) {
            try (XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream(settings)), null,
                    ex -> MileNix.logger.log(Level.WARNING, "Reading " + settings, ex), type.getClassLoader())) {
                filter = type.cast(in.readObject());
            }
            filter.setFilterManager(manager);
        } else {
            filter = type.getDeclaredConstructor().newInstance();
            filter.setFilterManager(manager);
            filter.init();
        }
        preview = scaled(full);
        filter.setPreviewImage(preview);
        if (filter instanceof StatefulFilter && lastStored.containsKey(type)) {
            ((StatefulFilter) filter).continueFrom(lastStored.get(type));
        }
        setTitle(filter.getName() + " - " + photo.getName());

        view.setFocusable(true);
        view.addMouseListener(filter);
        view.addMouseMotionListener(filter);
        view.addKeyListener(filter);
        view.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                view.requestFocusInWindow();
            }
        });

        JPanel buttons = new JPanel();
        JButton rotate = new JButton("Rotate right");
        JButton mirror = new JButton("Mirror");
        JButton save = new JButton("Save");
        rotate.setEnabled(filter instanceof Reorientable);
        mirror.setEnabled(filter instanceof Reorientable);
        undo.setEnabled(false);
        redo.setEnabled(false);
        rotate.addActionListener(e -> reorient(true));
        mirror.addActionListener(e -> reorient(false));
        undo.addActionListener(e -> step(-1));
        redo.addActionListener(e -> step(1));
        save.addActionListener(e -> save(type));
        for (JButton b : new JButton[] { rotate, mirror, undo, redo, save }) {
            buttons.add(b);
        }
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.CENTER);
        south.add(status, BorderLayout.SOUTH);

        add(new JScrollPane(view), BorderLayout.CENTER);
        if (filter.getControls() != null) {
            add(new JScrollPane(new JCollapsiblePanel(filter.getName(), filter.getControls())), BorderLayout.EAST);
        }
        add(south, BorderLayout.SOUTH);
        record();
        Toolkit.getDefaultToolkit().addAWTEventListener(recorder, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(recorder);
                filter.dispose();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    private File settingsFile(Class<?> type) {
        return new File(photo.getFile().getParentFile(), "." + photo.getName() + "." + type.getSimpleName() + ".xml");
    }

    /** The photo scaled down to fit the view; a smaller photo is shown as it is. */
    private static BufferedImage scaled(BufferedImage image) {
        double scale = Math.min(1, Math.min((double) VIEW_WIDTH / image.getWidth(), (double) VIEW_HEIGHT / image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        g.dispose();
        return out;
    }

    /** Turns the photo a quarter right, or mirrors it, and lets the filter follow. */
    private void reorient(boolean turn) {
        Dimension before = new Dimension(full.getWidth(), full.getHeight());
        AffineTransform pixels = turn
                ? new AffineTransform(0, 1, -1, 0, full.getHeight(), 0)
                : new AffineTransform(-1, 0, 0, 1, full.getWidth(), 0);
        BufferedImage out = new BufferedImage(turn ? full.getHeight() : full.getWidth(),
                turn ? full.getWidth() : full.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(full, pixels, null);
        g.dispose();
        full = out;
        ((Reorientable) filter).reorient(turn ? Reorientation.turnRight() : Reorientation.mirror(), before);
        preview = scaled(full);
        filter.setPreviewImage(preview);
        view.revalidate();
        pack();
        record();
    }

    /** Keeps the filter's state in the history when it changed. */
    private void record() {
        if (!(filter instanceof StatefulFilter)) {
            return;
        }
        Object state = ((StatefulFilter) filter).state();
        if (at >= 0 && Objects.deepEquals(state, history.get(at))) {
            return;
        }
        history.subList(at + 1, history.size()).clear();
        history.add(state);
        at++;
        undo.setEnabled(at > 0);
        redo.setEnabled(false);
    }

    /** Goes back (-1) or forward (1) in the history and renders the state there. */
    private void step(int direction) {
        at += direction;
        ((StatefulFilter) filter).restore(history.get(at));
        filter.setPreviewImage(preview);
        undo.setEnabled(at > 0);
        redo.setEnabled(at < history.size() - 1);
        view.repaint();
    }

    /** Renders the full-size photo beside the original and writes the filter's settings. */
    private void save(Class<?> type) {
        File dir = photo.getFile().getParentFile();
        String base = photo.getName().replaceFirst("\\.[^.]*$", "");
        File image = new File(dir, base + "." + type.getSimpleName() + ".png");
        File settings = settingsFile(type);
        try {
            BufferedImage copy = new BufferedImage(full.getWidth(), full.getHeight(), BufferedImage.TYPE_INT_RGB);
            copy.createGraphics().drawImage(full, 0, 0, null);
            if (!ImageIO.write(filter.renderImage(copy), "png", image)) {
                throw new IOException("No PNG writer");
            }
            try (XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(settings)))) {
                out.setExceptionListener(ex -> MileNix.logger.log(Level.WARNING, "Writing " + settings, ex));
                out.writeObject(filter);
            }
            if (filter instanceof StatefulFilter) {
                ((StatefulFilter) filter).stored();
                lastStored.put(type, filter);
            }
            status.setText("Saved " + image.getName());
            afterSave.run();
        } catch (IOException | RuntimeException ex) {
            se.dradedex.util.Debug.showErrorDialog(this, ex);
        }
    }
}
