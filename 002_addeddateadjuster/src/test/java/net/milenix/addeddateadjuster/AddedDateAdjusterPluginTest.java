/*
 * Tests the added-date adjuster plugin against an album built from empty files in a temporary
 * folder. Setup initialises the first MileNixPlugin service provider with a fresh PluginContext
 * and clears the undo history. The helpers set each object's added time, select objects and click
 * the first context menu item to open the dialog, then press OK through the dialog's action map
 * and wait for the undo edit. Tests cover folder expansion, shifting, today, objects with no date,
 * the difference text, whole seconds, undo and redo, and skipped objects.
 */
package net.milenix.addeddateadjuster;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.ServiceLoader;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.milenix.undo.UndoHandler;
import se.dradedex.explorer.Explorer;
import se.dradedex.milenix.AlbumObject;
import se.dradedex.milenix.AlbumObjectFactory;
import se.dradedex.milenix.EditPanel;
import se.dradedex.milenix.MileNixContext;
import se.dradedex.milenix.MileNixFrame;
import se.dradedex.milenix.MileNixPlugin;
import se.dradedex.milenix.PluginContext;

public class AddedDateAdjusterPluginTest {
    /**
     * T is a base time in epoch milliseconds, and HOUR is 3,600,000 ms.
     */
    private static final long T = 1_600_000_000_000L;
    private static final long HOUR = 3_600_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AlbumObjectFactory factory;
    private PluginContext context;

    @Before
    public void setUp() {
        factory = new AlbumObjectFactory(tmp.getRoot());
        context = new PluginContext(new MileNixContext(new MileNixFrame("test"), new Explorer(factory.getRoot())),
                new EditPanel());
        // The first provider found is assumed to be the adjuster.
        ServiceLoader.load(MileNixPlugin.class).iterator().next().init(context);
        // Clearing the history lets ok() treat canUndo as a sign that this test's run has
        // finished.
        UndoHandler.getInstance().discardAllEdits();
    }

    @After
    public void closeWindows() throws Exception {
        // Disposes every window on the event thread, so dialogs left open do not leak into the
        // next test.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    private AlbumObject file(String path, long added) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // mkdirs creates nested folders such as sub/deeper for the paths used below.
        f.getParentFile().mkdirs();
        f.createNewFile();
        AlbumObject ao = factory.get(f);
        // Times are in epoch milliseconds, and 0 is the value used below for an object with no
        // date.
        ao.setWhenAdded(added);
        return ao;
    }

    /** Right-clicks the selection's menu item; the dialog it opens, or null. */
    private JAddedDateAdjusterDialog open(AlbumObject... selected) throws Exception {
        context.setSelectedAlbumObjects(Arrays.asList(selected));
        // The click goes through invokeLater because it opens the dialog. The empty invokeAndWait
        // then returns once the queue reaches it, which a modal dialog's loop also drains.
        SwingUtilities.invokeLater(() -> context.getContextMenuItems().get(0).doClick());
        SwingUtilities.invokeAndWait(() -> { });
        // Null when no dialog is showing, as with a folder that holds no objects.
        return (JAddedDateAdjusterDialog) showing(JAddedDateAdjusterDialog.class);
    }

    private static Window showing(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && type.isInstance(w)) {
                return w;
            }
        }
        return null;
    }

    /** Presses OK (Enter's action) and waits until the run's undo group is closed. */
    private static void ok(JAddedDateAdjusterDialog d) throws Exception {
        // Fires the "ok" action with a null event, then polls for at most 200 × 50 ms = 10 s and
        // returns silently if canUndo stays false.
        SwingUtilities.invokeAndWait(() -> d.getRootPane().getActionMap().get("ok").actionPerformed(null));
        for (int i = 0; i < 200 && !UndoHandler.getInstance().canUndo(); i++) {
            Thread.sleep(50);
        }
    }

    private static void setNewDate(JAddedDateAdjusterDialog d, long date) throws Exception {
        SwingUtilities.invokeAndWait(() -> d.newAddedDate.setValue(new Date(date)));
    }

    @Test
    public void itemOpensDialogForSelectionWithFoldersStandingForTheirDescendants() throws Exception {
        AlbumObject a = file("a.jpg", T);
        AlbumObject b = file("sub/b.jpg", T + HOUR);
        AlbumObject c = file("sub/deeper/c.jpg", T);
        new File(tmp.getRoot(), "empty").mkdir();

        // The folder stands for its descendants b and c, and a follows. The current date T + HOUR
        // matches b, which is both the first item and the latest.
        JAddedDateAdjusterDialog d = open(factory.get(new File(tmp.getRoot(), "sub")), a);
        assertEquals(Arrays.asList(b, c, a), d.items);
        assertEquals("Adjust added date - 3 objects", d.getTitle());
        assertEquals(T + HOUR, d.currentAddedDate.getValue().getTimeInMillis());
        SwingUtilities.invokeAndWait(() -> d.getRootPane().getActionMap().get("cancel").actionPerformed(null));

        // An empty folder has no descendants, so no dialog opens.
        assertNull(open(factory.get(new File(tmp.getRoot(), "empty"))));
    }

    @Test
    public void adjustDatesShiftsEveryObjectByTheDifference() throws Exception {
        AlbumObject a = file("a.jpg", T);
        AlbumObject b = file("b.jpg", T + 5_000);
        JAddedDateAdjusterDialog d = open(a, b);
        // The expected results make the reference date T: the new date is 2 h later, so a goes to
        // T + 2 h and b to T + 5,000 + 2 h.
        setNewDate(d, T + 2 * HOUR);
        ok(d);
        assertEquals(T + 2 * HOUR, a.getWhenAdded());
        assertEquals(T + 5_000 + 2 * HOUR, b.getWhenAdded());
    }

    @Test
    public void todaySetsTheSameDateOnAllObjects() throws Exception {
        AlbumObject a = file("a.jpg", T);
        AlbumObject b = file("b.jpg", T + 5_000);
        long before = System.currentTimeMillis();
        JAddedDateAdjusterDialog d = open(a, b);
        // Today gives both objects one value, so the 5-second gap between them is dropped.
        SwingUtilities.invokeAndWait(d.todayButton::doClick);
        long today = d.newAddedDate.getValue().getTimeInMillis();
        ok(d);
        // The lower bound is one second before the start because the fields keep whole seconds, so
        // today can fall up to 999 ms before it.
        assertTrue(today > before - 1_000 && today <= System.currentTimeMillis());
        assertEquals(today, a.getWhenAdded());
        assertEquals(today, b.getWhenAdded());
    }

    @Test
    public void objectWithoutDateGetsTheNewDate() throws Exception {
        // With 0 as its date, the object takes the new date itself, not 0 plus a shift.
        AlbumObject a = file("a.jpg", 0);
        JAddedDateAdjusterDialog d = open(a);
        setNewDate(d, T);
        ok(d);
        assertEquals(T, a.getWhenAdded());
    }

    @Test
    public void amountShowsTheDifference() throws Exception {
        JAddedDateAdjusterDialog d = open(file("a.jpg", T));
        // 26 h + 3 s reads as "1 day 2 hours 3 seconds", with zero units left out. The minus case
        // below shows singular "minute".
        setNewDate(d, T + 26 * HOUR + 3_000);
        assertEquals("+ 1 day 2 hours 3 seconds", d.amountValue.getText());
        setNewDate(d, T - 60_000);
        assertEquals("- 1 minute", d.amountValue.getText());
        SwingUtilities.invokeAndWait(() -> d.getRootPane().getActionMap().get("cancel").actionPerformed(null));
    }

    @Test
    public void fieldsHoldWholeSeconds() {
        // T ends in 000 ms, so a value holding only whole seconds returns it unchanged.
        JDateTimeFields fields = new JDateTimeFields();
        fields.setValue(new Date(T));
        assertEquals(T, fields.getValue().getTimeInMillis());
    }

    @Test
    public void undoRevertsTheWholeRunAsOneEditAndRedoRepeatsIt() throws Exception {
        AlbumObject a = file("a.jpg", T);
        AlbumObject b = file("b.jpg", T + 5_000);
        JAddedDateAdjusterDialog d = open(a, b);
        setNewDate(d, T + HOUR);
        ok(d);
        UndoHandler undo = UndoHandler.getInstance();
        // One undo restores both objects, and canUndo then being false shows the run was one edit.
        SwingUtilities.invokeAndWait(undo::undo);
        assertEquals(T, a.getWhenAdded());
        assertEquals(T + 5_000, b.getWhenAdded());
        assertFalse(undo.canUndo());
        SwingUtilities.invokeAndWait(undo::redo);
        assertEquals(T + HOUR, a.getWhenAdded());
        assertEquals(T + 5_000 + HOUR, b.getWhenAdded());
    }

    @Test
    public void unwritableObjectIsCountedAndReportedWhileTheRestChange() throws Exception {
        AlbumObject a = file("a.jpg", T);
        AlbumObject gone = file("gone.jpg", T);
        AlbumObject c = file("c.jpg", T);
        // Deleting the file leaves an object that cannot be changed.
        gone.getFile().delete();
        JAddedDateAdjusterDialog d = open(a, gone, c);
        setNewDate(d, T + HOUR);
        ok(d);
        JDialog report = null;
        // Waits up to 10 s for the report dialog, matched by its title.
        for (int i = 0; i < 200 && report == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && "Adjust added date".equals(((JDialog) w).getTitle())) {
                    report = (JDialog) w;
                }
            }
        }
        assertNotNull(report);
        // The message is read from the JOptionPane, the first component of the report's content
        // pane.
        assertEquals("1 object(s) could not be changed and were skipped.",
                ((JOptionPane) report.getContentPane().getComponent(0)).getMessage());
        SwingUtilities.invokeAndWait(report::dispose);
        assertEquals(T + HOUR, a.getWhenAdded());
        assertEquals(T, gone.getWhenAdded());
        assertEquals(T + HOUR, c.getWhenAdded());
    }
}
