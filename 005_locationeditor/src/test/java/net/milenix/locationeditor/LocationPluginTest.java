/*
 * Runs the location plugin, loaded through ServiceLoader, inside a real frame and edit panel. The
 * album is a temporary folder with a photo carrying camera GPS data, two plain photos (one given a
 * stored location), a video and a subfolder. Tests select an album object, type into or leave the
 * location field, press the panel's buttons and actions, then check the stored location, the field
 * text, the buttons and the last script sent to the map. onEdt also waits for follow-up work
 * queued on the event thread. setUp clears the saved undock flag and window bounds so each test
 * starts docked.
 */
package net.milenix.locationeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ServiceLoader;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.dradedex.explorer.Explorer;
import se.dradedex.milenix.AlbumObject;
import se.dradedex.milenix.AlbumObjectFactory;
import se.dradedex.milenix.EditPanel;
import se.dradedex.milenix.MileNixContext;
import se.dradedex.milenix.MileNixFrame;
import se.dradedex.milenix.MileNixPlugin;
import se.dradedex.milenix.PluginContext;
import se.dradedex.util.WindowUtilities;

public class LocationPluginTest {

	/**
	 * The camera location of a.jpg as the panel shows it, with six decimals.
	 */
	private static final String CAMERA = "59.329300,18.068600";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AlbumObjectFactory factory;
	private AlbumObject camera, plain, stored, video, folder;
	private MileNixFrame frame;
	private EditPanel editPanel;
	private LocationPlugin plugin;

	@Before
	public void setUp() throws Exception {
		// Undock state and window bounds saved by earlier runs would change where the panel opens.
		Preferences.userNodeForPackage(JLocationPanel.class).remove("undocked");
		Preferences.userNodeForPackage(WindowUtilities.class).remove("bounds.Location editor window");
		File root = tmp.getRoot();
		// a.jpg gets camera coordinates from the resource; b.jpg and c.jpg are blank 8 by 8
		// images, and only c.jpg later gets a stored location.
		copy("gps.jpg", new File(root, "a.jpg"));
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "b.jpg"));
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "c.jpg"));
		copy("clip.mp4", new File(root, "clip.mp4"));
		new File(root, "inner").mkdir();
		factory = new AlbumObjectFactory(root);
		camera = factory.get(new File(root, "a.jpg"));
		plain = factory.get(new File(root, "b.jpg"));
		stored = factory.get(new File(root, "c.jpg"));
		stored.setGpsLocation("1.000000,2.000000");
		video = factory.get(new File(root, "clip.mp4"));
		folder = factory.get(new File(root, "inner"));
		// The frame, edit panel and plugin are built on the event thread, as Swing requires.
		onEdt(() -> {
			frame = new MileNixFrame("Test");
			editPanel = new EditPanel();
			// If the loader yields more than one LocationPlugin, the last one is used.
			for (MileNixPlugin p : ServiceLoader.load(MileNixPlugin.class)) {
				if (p instanceof LocationPlugin) {
					plugin = (LocationPlugin) p;
				}
			}
			plugin.init(new PluginContext(new MileNixContext(frame, new Explorer(factory.getRoot())), editPanel));
			frame.add(editPanel);
			frame.setSize(500, 700);
			frame.setVisible(true);
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// Disposes every window, undocked location windows and option panes included, so none
			// carries over to the next test.
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	private void copy(String resource, File to) throws Exception {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			// Files.copy refuses an existing target; each test gets a fresh temporary root.
			Files.copy(in, to.toPath());
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// Lets what the browser and the panel queued on the event thread run.
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private JLocationPanel select(AlbumObject ao) throws Exception {
		onEdt(() -> editPanel.setAlbumObject(ao));
		// null when the edit panel shows no location tab for the object, as for a folder.
		return find(editPanel, JLocationPanel.class);
	}

	private static void leave(JLocationPanel panel) throws Exception {
		onEdt(() -> {
			// Calls the field's focus listeners directly with a FOCUS_LOST event; that is the
			// moment a typed location gets stored.
			for (FocusListener l : panel.gpsLocation.getFocusListeners()) {
				l.focusLost(new FocusEvent(panel.gpsLocation, FocusEvent.FOCUS_LOST));
			}
		});
	}

	private static void type(JLocationPanel panel, String text) throws Exception {
		// Only sets the text; nothing is stored until leave is called.
		onEdt(() -> panel.gpsLocation.setText(text));
	}

	/**
	 * Depth first; the component itself counts, and the first match in child order wins.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Component view(JLocationPanel panel) {
		// The map's first child is the view that takes clicks and holds the script label.
		return find(panel, JGoogleMap.class).getComponent(0);
	}

	/** The script the map was last asked to run. */
	private static String script(JLocationPanel panel) {
		// Read from the first JLabel found inside the view.
		return find(view(panel), JLabel.class).getText();
	}

	private static void click(Component view, int x, int y, int button) throws Exception {
		// A single MOUSE_CLICKED event with no modifiers, dispatched on the event thread.
		onEdt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button)));
	}

	@Test
	public void tabShowsForPhotoAndGoesForFolder() throws Exception {
		assertNotNull(select(camera));
		assertNull(select(folder));
	}

	@Test
	public void showsStoredElseCameraElseNothing() throws Exception {
		assertEquals("1.000000,2.000000", select(stored).gpsLocation.getText());
		assertEquals(CAMERA, select(camera).gpsLocation.getText());
		// A stored location wins over camera data; with neither, the field is empty.
		assertEquals("", select(plain).gpsLocation.getText());
	}

	@Test
	public void resetBringsCameraBackAndDeleteClears() throws Exception {
		JLocationPanel panel = select(camera);
		// The typed location is kept exactly as typed and the reset button appears. Reset drops
		// the stored value, so the camera location shows again.
		type(panel, "1, 2");
		leave(panel);
		assertEquals("1, 2", camera.getGpsLocation());
		assertTrue(panel.resetLocationButton.isVisible());
		onEdt(panel.resetLocationButton::doClick);
		assertNull(camera.getGpsLocation());
		assertEquals(CAMERA, panel.gpsLocation.getText());

		// The same panel is reused for the next object, so panel now shows the stored photo.
		select(stored);
		assertTrue(panel.deleteLocationButton.isVisible());
		onEdt(panel.deleteLocationButton::doClick);
		assertNull(stored.getGpsLocation());
		assertEquals("", panel.gpsLocation.getText());
		// Deleting also clears the map marker.
		assertEquals("milenixMap.clearMarker()", script(panel));
	}

	@Test
	public void typedLocationIsStoredOnLeaving() throws Exception {
		JLocationPanel panel = select(plain);
		type(panel, "59.3293, 18.0686");
		leave(panel);
		assertEquals("59.3293, 18.0686", plain.getGpsLocation());
		// The marker script carries the coordinates in six decimals: 59.3293 becomes 59.329300.
		assertEquals("milenixMap.setMarker(59.329300, 18.068600)", script(panel));
	}

	@Test
	public void onlyALocationEnablesDelete() throws Exception {
		JLocationPanel panel = select(plain);
		type(panel, "59.3, 18.0");
		assertTrue(panel.deleteLocationButton.isEnabled());
		// Delete stays disabled for a word, a single number, a non-numeric longitude and an empty
		// field; only a latitude and longitude pair enables it.
		for (String bad : new String[] { "north", "59.3", "59.3, x", "" }) {
			type(panel, bad);
			assertFalse(bad, panel.deleteLocationButton.isEnabled());
		}
	}

	@Test
	public void applyToAllWritesEveryObjectOfTheFolder() throws Exception {
		JLocationPanel panel = select(plain);
		type(panel, "5, 6");
		// Run later rather than waited on: the action opens a confirmation, and the test thread
		// must stay free to find and answer it.
		SwingUtilities.invokeLater(() -> panel.applyLocationToAll.actionPerformed(null));
		JOptionPane pane = null;
		// Polls up to 100 times, 50 ms apart, for a showing window holding a JOptionPane; the
		// first one found is kept.
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				pane = pane == null && w.isShowing() ? find(w, JOptionPane.class) : pane;
			}
		}
		JOptionPane confirm = pane;
		onEdt(() -> confirm.setValue(JOptionPane.YES_OPTION));
		// The update is not done when the confirmation returns; the test waits up to 5 seconds for
		// the video's location.
		for (int i = 0; i < 100 && !"5, 6".equals(video.getGpsLocation()); i++) {
			Thread.sleep(50);
		}
		// Every object of the folder, the video included, must carry the location; the subfolder
		// itself is not checked.
		for (AlbumObject ao : new AlbumObject[] { camera, plain, stored, video }) {
			assertEquals(ao.getName(), "5, 6", ao.getGpsLocation());
		}
		// The status bar is expected to still show the action's progress text.
		assertEquals("Applying properties...", frame.statusBar.getText());
	}

	@Test
	public void undockedWindowDocksBackWhenClosedAndKeepsItsBounds() throws Exception {
		JLocationPanel panel = select(camera);
		// A right click on the map opens a popup; its first item undocks the panel.
		click(view(panel), 10, 10, MouseEvent.BUTTON3);
		// The popup is read as the first element of the menu selection path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		onEdt(() -> ((JMenuItem) menu.getComponent(0)).doClick());
		Window window = SwingUtilities.getWindowAncestor(panel);
		// Undocked, the panel lives in its own window and is no longer in the edit panel.
		assertTrue(window instanceof JLocationPanel.UndockedWindow && window.isShowing());
		assertNull(find(editPanel, JLocationPanel.class));

		// Leaving edit mode hides the window without docking the panel.
		onEdt(() -> frame.setVisible(false));
		assertFalse(window.isVisible());
		onEdt(() -> frame.setVisible(true));
		assertTrue(window.isVisible());

		onEdt(() -> window.setBounds(30, 40, 320, 240));
		// onExit is called before the close. Closing must still put the very same panel back into
		// the edit panel and hide the window.
		plugin.onExit();
		onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertSame(panel, find(editPanel, JLocationPanel.class));
		assertFalse(window.isVisible());

		// Undocking again must reuse the bounds set before the close.
		onEdt(() -> panel.undockAction.actionPerformed(null));
		assertEquals(new Rectangle(30, 40, 320, 240), SwingUtilities.getWindowAncestor(panel).getBounds());
	}

	@Test
	public void clickOnMapSetsLocationAndMarker() throws Exception {
		JLocationPanel panel = select(plain);
		Component view = view(panel);
		// A click in the upper right quarter of the view must give a latitude above 30 and a
		// longitude above 60.
		click(view, view.getWidth() * 3 / 4, view.getHeight() / 4, MouseEvent.BUTTON1);
		String location = panel.gpsLocation.getText();
		// Parsed into latitude, then longitude.
		double[] latLng = JGoogleMap.toLatLong(location);
		assertTrue(location, latLng[0] > 30 && latLng[1] > 60);
		// The marker script repeats the field text with a space after the comma.
		assertEquals("milenixMap.setMarker(" + location.replace(",", ", ") + ")", script(panel));
	}

	@Test
	public void videoLocationIsWrittenIntoTheFile() throws Exception {
		File exiftool = new File(System.getProperty("exiftoolPath", "/usr/bin/exiftool"));
		// The test is skipped unless exiftool is executable at the exiftoolPath property or at
		// /usr/bin/exiftool.
		assumeTrue(exiftool.canExecute());
		// The property is set to the tool that was found, so the plugin and this check use the
		// same one.
		System.setProperty("exiftoolPath", exiftool.getPath());
		// A known modification time, checked at the end to be unchanged by the write.
		video.getFile().setLastModified(1_000_000_000_000L);
		JLocationPanel panel = select(video);
		type(panel, "59.3293, 18.0686");
		leave(panel);
		// -n prints plain numbers and -s3 prints values only, one per line: latitude, then
		// longitude.
		Process p = new ProcessBuilder(exiftool.getPath(), "-n", "-s3", "-XMP:GPSLatitude", "-XMP:GPSLongitude",
				video.getFile().getPath()).start();
		assertEquals("59.3293\n18.0686", new String(p.getInputStream().readAllBytes()).trim());
		assertEquals(1_000_000_000_000L, video.getFile().lastModified());
	}
}
