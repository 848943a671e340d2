/*
 * Shows an editable GPS coordinate field with a map for the selected object, either as a
 * collapsible tab in the edit panel or in a dialog. As an EditListener, setAlbumObject first saves
 * pending edits to the previous object, then loads the stored location or falls back to the EXIF
 * camera position; save writes the text back only when it differs, and for videos also runs
 * exiftool on the file. The docking choice is kept in user preferences and follows edit mode.
 * Closing the dialog puts the panel back into the tab.
 */
package net.milenix.locationeditor;

import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.GpsDirectory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.JTextComponent;

import net.milenix.component.JRememberedDialog;
import net.milenix.component.RememberedName;

import se.dradedex.component.JCollapsiblePanel;
import se.dradedex.component.JPlainButton;
import se.dradedex.component.JSmartTextField;
import se.dradedex.component.StateMonitor;
import se.dradedex.milenix.AlbumObject;
import se.dradedex.milenix.Category;
import se.dradedex.milenix.Config;
import se.dradedex.milenix.EditListener;
import se.dradedex.milenix.Icons;
import se.dradedex.milenix.MileNixColor;
import se.dradedex.milenix.MileNixSite;
import se.dradedex.milenix.MileNixUtilities;
import se.dradedex.milenix.MiniConfig;
import se.dradedex.milenix.Msg;
import se.dradedex.milenix.PluginContext;
import se.dradedex.milenix.XmpManager;
import se.dradedex.util.Debug;
import se.dradedex.util.JComponentHolder;
import se.dradedex.util.Platform;
import se.dradedex.util.WindowUtilities;
import se.dradedex.util.annotations.Text;
import se.dradedex.util.annotations.ToolTipText;

/**
 * This is the GUI component for editing location-related metadata.
 */
public class JLocationPanel extends JPanel implements EditListener, JComponentHolder, GoogleMapCompanion {

	private static final Icon applyToAllIcon = Icons.small("folder-closed-1");

	private JCollapsiblePanel collapsiblePanel = new JCollapsiblePanel(Msg.get("ui.location"), this);

	private static final int LEN = 8;

	private AlbumObject ao;

	PluginContext context;

	/**
	 * True while the collapsible panel is added as a custom tab of the edit panel.
	 */
	private boolean installed = false;

	private JGoogleMap googleMap;

	/**
	 * Position read from the EXIF GPS data of the current object, or "" when it has none; the
	 * reset action and button depend on it.
	 */
	private String cameraLocation = "";

	JSmartTextField gpsLocation = new JSmartTextField(LEN);

	private JDialog undockedDialog;

	private static final String UNDOCKED_KEY = "undocked";

	/**
	 * Set only while editModeChanged hides the dialog, so UndockedWindow.setVisible does not treat
	 * that hide as a close and re-dock the panel.
	 */
	private boolean hidingForMode;

	@ToolTipText("ui.resetToCameraLocation")
	private Action resetLocationAction = new AbstractAction(Msg.get("ui.reset"), Icons.small("reset")) {
		public void actionPerformed(ActionEvent e) {
			gpsLocation.setText("");
			// save stores the cleared text, then setAlbumObject refills the field from what is now
			// stored, or from the camera position when getGpsLocation returns null.
			save();
			setAlbumObject(ao);
		}
	};

	@ToolTipText("edit.delete")
	private Action deleteLocationAction = new AbstractAction(Msg.get("edit.delete"), Icons.small("delete")) {
		public void actionPerformed(ActionEvent e) {
			gpsLocation.setText("");
			save();
			// The empty text does not parse, so the map clears its marker.
			updateMap(); // Force redraw
		}
	};

	JButton resetLocationButton = new JPlainButton(resetLocationAction);

	JButton deleteLocationButton = new JPlainButton(deleteLocationAction);

	@Text("ui.applyToAll")
	Action applyLocationToAll = new AbstractAction() {
		{
			putValue(SMALL_ICON, applyToAllIcon);
		}

		public void actionPerformed(ActionEvent e) {
			applyToAll(gpsLocation, "setGpsLocation");
		}
	};

	@se.dradedex.util.annotations.Icon("16x16/open-in-browser.svg")
	@ToolTipText("ui.undock")
	Action undockAction = new AbstractAction() {

		@Override
		public void actionPerformed(ActionEvent e) {
			setDocked(false);
		}

	};

	private JPlainButton undockButton = new JPlainButton(undockAction);

	private void applyToAll(JTextComponent comp, final String name) {
		// Read on the EDT before the worker starts, so later edits to the field do not change what
		// gets applied.
		final String value = comp.getText();
		int answer = JOptionPane.showConfirmDialog(this, Msg.get("edit.applyToAllInfo", value), Msg.get("ui.applyToAll"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		new SwingWorker<Object, Object>() {

			@Override
			protected Object doInBackground() throws Exception {
				// Serialises runs on this panel so two apply-to-all jobs do not write the same
				// files at once.
				synchronized (JLocationPanel.this) {
					context.getMileNixContext().getFrame().progressSpinner.workStarted();
					context.getMileNixContext().getFrame().statusBar.setText(Msg.get("edit.applyingProperties"));

					// Targets every child of the parent of ao.
					AlbumObject parent = ao.getParent();
					for (AlbumObject a : parent.getChildren()) {
						XmpManager xmp = a.getXmpManager();
						if (xmp != null) {
							// The XmpManager method is looked up by the given name with one String
							// parameter, e.g. "setGpsLocation"; children without an XmpManager are
							// skipped.
							Method m = XmpManager.class.getMethod(name, new Class<?>[] { String.class });
							m.invoke(xmp, value);
							xmp.save();
						}
					}
				}
				return null;
			}

			@Override
			protected void done() {
				context.getMileNixContext().getFrame().progressSpinner.workDone();
				// get() rethrows a background failure wrapped in ExecutionException, whose cause
				// is shown in a dialog; interruption is ignored.
				try {
					get();
				} catch (InterruptedException e) {
				} catch (ExecutionException ex) {
					Debug.showErrorDialog(JLocationPanel.this, ex.getCause());
				}
			}

		}.execute();
	}

	public JLocationPanel(PluginContext context) {
		this.context = context;
		init();
		if (context.getEditPanel() instanceof Component) {
			Component editPanel = (Component) context.getEditPanel();
			// Showing changes of the edit panel are treated as entering or leaving edit mode.
			editPanel.addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
					editModeChanged(editPanel.isShowing());
				}
			});
		}
	}

	private static Preferences prefs() {
		return Preferences.userNodeForPackage(JLocationPanel.class);
	}

	private void editModeChanged(boolean editMode) {
		if (editMode) {
			if (undockedDialog != null) {
				// The existing dialog reappears without requesting focus.
				undockedDialog.setAutoRequestFocus(false);
				undockedDialog.setVisible(true);
			} else if (prefs().getBoolean(UNDOCKED_KEY, false)) {
				// The preference says the panel was undocked, so the dialog is recreated, again
				// without requesting focus.
				undock(false);
			}
		} else {
			if (undockedDialog != null && undockedDialog.isVisible()) {
				hidingForMode = true;
				// The finally clears the flag even if hiding throws; otherwise a later close would
				// not re-dock.
				try {
					undockedDialog.setVisible(false);
				} finally {
					hidingForMode = false;
				}
			}
		}
	}

	void saveState() {
		if (undockedDialog != null && undockedDialog.isVisible()) {
			WindowUtilities.saveBounds(undockedDialog);
		}
	}

	public void setAlbumObject(AlbumObject ao) {
		// Pending edits go to the previous object before ao is replaced.
		save();
		this.ao = ao;
		// Since && binds tighter than ||, null returns after removing the tab, a folder returns
		// only when the tab was installed, and a folder without the tab goes on to load its data.
		if (ao == null || ao.isFolder() && installed) {
			context.getEditPanel().removeCustomTab(collapsiblePanel);
			installed = false;
			return;
		}
		// The tab is added only when docked; when undocked the panel lives in the dialog.
		if (!ao.isFolder() && !installed && isDocked()) {
			context.getEditPanel().addCustomTab(collapsiblePanel);
			installed = true;
		}
		cameraLocation = "";
		Metadata m = ao.getMetadata().getMetadata();
		if (m != null) {
			GpsDirectory dir = m.getFirstDirectoryOfType(GpsDirectory.class);
			if (dir != null) {
				GeoLocation loc = dir.getGeoLocation();
				if (loc != null) {
					cameraLocation = XmpManager.toGpsLocation(loc.getLatitude(), loc.getLongitude());
				}
			}
		}
		String loc = ao.getGpsLocation();
		// A stored location wins over the camera position; with neither, the field is empty.
		gpsLocation.setText(loc != null ? loc : cameraLocation);
		// Reset is offered only when a camera position exists to return to, delete only when none
		// does.
		resetLocationButton.setVisible(cameraLocation.length() > 0);
		deleteLocationButton.setVisible(cameraLocation.length() == 0);
		updateMap();
	}

	@Override
	public void setLocation(String loc) {
		MileNixUtilities.runOnAWT(() -> gpsLocation.setText(loc));
		updateMap();
	}

	@Override
	public String getISOLanguage() {
		return Config.getConfig().getInterpretedLanguage();
	}

	@Override
	public String getAPIKey() {
		return MileNixSite.getInstance().getGoogleMapAPIKey();
	}

	@Override
	public boolean isDocked() {
		// Docked means no dialog exists; the field is cleared whenever the dialog is closed rather
		// than hidden for edit mode.
		return undockedDialog == null;
	}

	@Override
	public void setDocked(boolean docked) {
		// The choice is stored first so it persists; docking only hides the dialog, and
		// UndockedWindow.setVisible does the re-docking.
		prefs().putBoolean(UNDOCKED_KEY, !docked);
		if (docked) {
			if (undockedDialog != null) {
				undockedDialog.setVisible(false);
			}
		} else {
			if (undockedDialog == null) {
				undock(true);
			}
		}
	}

	private void undock(boolean focus) {
		undockedDialog = new UndockedWindow(context.getMileNixContext().getFrame(), Msg.get("ui.location"));
		undockedDialog.getRootPane().putClientProperty("Window.style", "small");
		// The tab is taken down before this panel is added to the dialog, since a Swing component
		// has only one parent.
		context.getEditPanel().removeCustomTab(collapsiblePanel);
		installed = false;
		undockedDialog.add(this);
		setVisible(true);
		updateMap();
		// A 0x0 size means the dialog has no size yet; it then gets 400x400, centred on this
		// panel.
		if (undockedDialog.getSize().equals(new Dimension(0, 0))) {
			undockedDialog.setSize(400, 400);
			undockedDialog.setLocationRelativeTo(this);
		}
		undockedDialog.validate();
		undockedDialog.setAutoRequestFocus(focus);
		undockedDialog.setVisible(true);
	}

	void updateMap() {
		// The undock button is shown only while the docked tab is expanded.
		undockButton.setVisible(isDocked() && collapsiblePanel.isExpanded());
		// The map is created or updated only while visible: undocked, or docked with the tab
		// expanded.
		if (!isDocked() || collapsiblePanel.isExpanded()) {
			if (googleMap == null) {
				// A new map ignores positionMarker until its page is ready, so the initial marker
				// is placed from the afterInit callback.
				googleMap = new JGoogleMap(this, () -> googleMap.positionMarker(gpsLocation.getText()));
				add(googleMap);
				validate();
			} else {
				googleMap.positionMarker(gpsLocation.getText());
			}
		}
	}

	@Override
	public void resetMap() {
		// Nothing happens without a map; otherwise a fresh map is built if the panel is currently
		// visible.
		if (googleMap != null) {
			remove(googleMap);
			googleMap.dispose();
			googleMap = null;
			updateMap();
		}
	}

	void save() {
		if (ao == null) {
			return;
		}
		XmpManager mgr = ao.getXmpManager();
		if (mgr != null) {
			try {
				ModCounter counter = new ModCounter();

				// A null stored value counts as "", so an empty field over no stored location is
				// not a change.
				counter.check(gpsLocation, ao.getGpsLocation());
				if (counter.getModCount() > 0) {
					ao.setGpsLocation(gpsLocation.getText());
					if (ao.getCategory() == Category.video) {
						// Video files also get the coordinates written into the file itself
						// through exiftool.
						updateVideoCoordinates(ao, gpsLocation.getText());
					}
				}
			} catch (IOException ex) {
				Debug.showErrorDialog(this, ex);
			}
		}
	}

	private static boolean isLocation(String loc) {
		// "59.329300, 18.068600" is a location; "" and "1,2,3" are not. Double.parseDouble trims
		// whitespace, so a space before the comma is accepted too.
		String[] tokens = loc.split(", *");
		if (tokens.length == 2) {
			try {
				Double.parseDouble(tokens[0]);
				Double.parseDouble(tokens[1]);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	private void init() {
		Msg.maintainTranslated(this);
		new StateMonitor() {
			@Override
			public void onChange() {
				// Delete needs parseable text; reset needs text that differs from the camera
				// position.
				deleteLocationAction.setEnabled(isLocation(gpsLocation.getText()));
				resetLocationAction.setEnabled(!gpsLocation.getText().equals(cameraLocation));
			}
		}.add(gpsLocation).done();
		setOpaque(true);
		setBackground(MileNixColor.text);
		setLayout(new BorderLayout());
		FocusListener fl = new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				updateMap();
				save();
			}

		};
		gpsLocation.addActionListener(e -> updateMap());
		// Apply-to-all goes at the top of the field's context menu, followed by a separator.
		gpsLocation.getPopupMenu().insert(applyLocationToAll, 0);
		gpsLocation.getPopupMenu().insert(new JSeparator(), 1);
		gpsLocation.addFocusListener(fl);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(gpsLocation, BorderLayout.CENTER);
		Box buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(resetLocationButton);
		buttonPanel.add(deleteLocationButton);
		southPanel.add(buttonPanel, BorderLayout.EAST);

		add(southPanel, BorderLayout.SOUTH);

		setBackground(MileNixColor.text);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// Expanding or collapsing the tab shows or hides the undock button and creates the map on
		// first expand.
		collapsiblePanel.addPropertyChangeListener("expanded", pce -> updateMap());
		collapsiblePanel.getTitlePanel().add(Box.createGlue());
		collapsiblePanel.getTitlePanel().add(undockButton);
		validate();
	}

	private static FileTime getCreationDate(File f) throws IOException {
		BasicFileAttributes attributes = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		return attributes.creationTime();
	}

	private static void setCreationDate(File f, FileTime creationTime) throws IOException {
		Files.setAttribute(f.toPath(), "basic:creationTime", creationTime);
	}

	private File getExecutable() {
		// The exiftoolPath system property overrides the default under configDir/bin, named
		// exiftool.exe on Windows.
		String exiftoolPath = System.getProperty("exiftoolPath");
		if (exiftoolPath != null) {
			return new File(exiftoolPath);
		}
		return new File(MiniConfig.getMiniConfig().configDir, "bin/" + (Platform.isWindows() ? "exiftool.exe" : "exiftool"));
	}

	private void updateVideoCoordinates(AlbumObject ao, String loc) throws IOException {
		String[] tokens = loc.split(", *");
		if (isLocation(loc)) {
			double latitude = Double.parseDouble(tokens[0]);
			double longitude = Double.parseDouble(tokens[1]);

			File exePath = getExecutable();
			// Without the executable the file is left untouched and no error is reported.
			if (!exePath.exists()) {
				return;
			}

			// References come from the signs, e.g. "-33.8, 151.2" gives GPSLatitudeRef=S and
			// GPSLongitudeRef=E; -overwrite_original makes exiftool replace the file without
			// keeping a backup copy.
			ProcessBuilder processBuilder = new ProcessBuilder(exePath.getAbsolutePath(), "-XMP:GPSLatitude=" + latitude,
					"-XMP:GPSLongitude=" + longitude, "-XMP:GPSLatitudeRef=" + (latitude < 0 ? "S" : "N"),
					"-XMP:GPSLongitudeRef=" + (longitude < 0 ? "W" : "E"),
					"-overwrite_original", ao.getFile().getAbsolutePath());

			// Timestamps are read before exiftool rewrites the file, so the finally block can put
			// them back.
			FileTime creationDate = getCreationDate(ao.getFile());
			long lastModifiedDate = ao.getFile().lastModified();

			try {
				Process process = processBuilder.start();
				int exitCode = process.waitFor();

				// A non-zero exit becomes an IOException, thrown after the finally block has
				// restored the timestamps.
				if (exitCode != 0) {
					throw new IOException("Failed to update GPS coordinates. Exit code: " + exitCode);
				}
			} catch (InterruptedException e) {
				// Interruption is printed and swallowed; the timestamps are still restored.
				e.printStackTrace();
			} finally {
				// Restore the original file creation date
				setCreationDate(ao.getFile(), creationDate);

				// Restore the original file last modified date
				ao.getFile().setLastModified(lastModifiedDate);
			}
		}
	}

	/**
	 * Counts how many checked text fields differ from their stored values.
	 */
	static class ModCounter {
		private int modCount = 0;

		public void check(JTextComponent comp, String value) {
			if (value == null) {
				value = "";
			}
			if (!comp.getText().equals(value)) {
				modCount++;
			}
		}

		public int getModCount() {
			return modCount;
		}
	}

	@RememberedName("Location editor window")
	public class UndockedWindow extends JRememberedDialog {

		public UndockedWindow(Frame owner, String title) {
			super(owner, title);
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			// A hide not caused by leaving edit mode counts as a close: the preference is cleared
			// and the panel is re-docked.
			if (!visible && !hidingForMode) {
				prefs().putBoolean(UNDOCKED_KEY, false);
				undockedDialog = null;
				remove(JLocationPanel.this);
				dispose();
				// Deferred to a later EDT turn; if a new dialog was created meanwhile, re-docking
				// is skipped.
				SwingUtilities.invokeLater(() -> {
					if (undockedDialog != null) {
						return;
					}
					collapsiblePanel.setContent(JLocationPanel.this);
					collapsiblePanel.setExpanded(true);
					if (ao != null && !ao.isFolder()) {
						// The tab is reinstalled only for a non-folder object.
						context.getEditPanel().addCustomTab(collapsiblePanel);
						installed = true;
					}
				});
			}
		}

	}

}
