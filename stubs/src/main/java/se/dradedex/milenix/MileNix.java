// Stand-in of the MileNix host: the host program's main class and its one window.
package se.dradedex.milenix;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.milenix.filterManager.MileNixImageFilter;
import net.milenix.undo.UndoHandler;

import se.dradedex.explorer.Explorer;

/**
 * Started with a folder of photos, it opens one window: the folder's album objects in an explorer,
 * the edit panel of the selected object, and menus for the registered filters and skins. The parts
 * register what the host loads in META-INF/services files (MileNixPlugin, MileNixImageFilter,
 * Skin).
 */
public class MileNix {
    public static final Logger logger = Logger.getLogger("milenix");

    private final MileNixFrame frame = new MileNixFrame("MileNix");
    private final Explorer explorer;
    private final EditPanel editPanel = new EditPanel();
    private final PluginContext context;
    private final List<MileNixPlugin> plugins = new ArrayList<>();
    private final AlbumEngine engine = new AlbumEngine();

    public static void main(String[] args) {
        if (args.length != 1 || !new File(args[0]).isDirectory()) {
            System.err.println("Usage: MileNix <folder of photos>");
            System.exit(2);
        }
        SwingUtilities.invokeLater(() -> new MileNix(new File(args[0])).frame.setVisible(true));
    }

    public MileNix(File folder) {
        explorer = new Explorer(new AlbumObjectFactory(folder).getRoot());
        context = new PluginContext(new MileNixContext(frame, explorer), editPanel);
        for (MileNixPlugin plugin : ServiceLoader.load(MileNixPlugin.class)) {
            plugin.init(context);
            plugins.add(plugin);
        }

        JList<AlbumObject> list = explorer.getList();
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                context.setSelectedAlbumObjects(list.getSelectedValuesList());
                editPanel.setAlbumObject(list.getSelectedValue());
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                AlbumObject ao = list.getSelectedValue();
                if (e.getClickCount() == 2 && ao != null && ao.isFolder()) {
                    explorer.setFolder(ao);
                }
            }
        });
        // Backspace goes up to the folder above.
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                AlbumObject parent = explorer.getFolder().getParent();
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && parent != null) {
                    explorer.setFolder(parent);
                }
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, new JScrollPane(editPanel));
        split.setResizeWeight(0.6);
        JPanel status = new JPanel(new BorderLayout());
        status.add(frame.statusBar, BorderLayout.CENTER);
        status.add(frame.progressSpinner, BorderLayout.EAST);
        frame.add(split, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.setJMenuBar(menus());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        frame.setSize(1000, 650);
        frame.setLocationRelativeTo(null);
    }

    private void popup(MouseEvent e) {
        JList<AlbumObject> list = explorer.getList();
        if (!e.isPopupTrigger() || context.getContextMenuItems().isEmpty()) {
            return;
        }
        int row = list.locationToIndex(e.getPoint());
        if (row >= 0 && !list.isSelectedIndex(row)) {
            list.setSelectedIndex(row);
        }
        JPopupMenu menu = new JPopupMenu();
        for (JMenuItem item : context.getContextMenuItems()) {
            menu.add(item);
        }
        menu.show(list, e.getX(), e.getY());
    }

    private JMenuBar menus() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add("Quit").addActionListener(e -> exit());
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        edit.add(UndoHandler.getInstance().getUndoAction())
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        edit.add(UndoHandler.getInstance().getRedoAction())
                .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        bar.add(edit);

        JMenu filters = new JMenu("Filters");
        for (ServiceLoader.Provider<MileNixImageFilter> p : ServiceLoader.load(MileNixImageFilter.class).stream().toList()) {
            MileNixImageFilter shown = p.get();
            JMenuItem item = filters.add(shown.getName());
            item.setIcon(shown.getIcon());
            item.addActionListener(e -> openFilter(p.type()));
        }
        bar.add(filters);

        JMenu skins = new JMenu("Skin");
        for (ServiceLoader.Provider<Skin> p : ServiceLoader.load(Skin.class).stream().toList()) {
            skins.add(p.type().getSimpleName()).addActionListener(e -> new SkinWindow(engine).open(p.get()));
        }
        bar.add(skins);
        return bar;
    }

    private void openFilter(Class<? extends MileNixImageFilter> type) {
        AlbumObject ao = explorer.getList().getSelectedValue();
        if (ao == null || ao.getCategory() != Category.image) {
            JOptionPane.showMessageDialog(frame, "Select a photo first.");
            return;
        }
        try {
            new FilterWindow(frame, ao, type, explorer::refreshView).setVisible(true);
        } catch (Exception ex) {
            se.dradedex.util.Debug.showErrorDialog(frame, ex);
        }
    }

    /** Asks every plug-in; when all agree, the program ends. */
    private void exit() {
        for (MileNixPlugin plugin : plugins) {
            if (!plugin.onExit()) {
                return;
            }
        }
        frame.dispose();
        System.exit(0);
    }
}
