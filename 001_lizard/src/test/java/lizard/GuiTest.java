/*
 * Swing tests that open the skin's settings window through the platform's SkinWindow and walk its
 * nested tabbed panes by index. Before each test the engine's image size is set to 2000x1500, the
 * first Skin service provider is opened on the event thread, and the shared SkinControls mediator
 * is taken from the control bar panel's owner. Tests then drive controls and check tab layout,
 * preset copying, enable links, dialogs, the reset button, help popups and the fit icon. The
 * helpers join tab titles, answer modal dialogs while an action runs, and find buttons by their
 * text.
 */
package lizard;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ServiceLoader;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.dradedex.milenix.AlbumEngine;
import se.dradedex.milenix.Skin;
import se.dradedex.milenix.SkinWindow;

public class GuiTest {
  AlbumEngine engine = new AlbumEngine();
  SkinWindow window;
  JTabbedPane tabs, lightbox;
  SkinControls ui;

  @Before public void open() throws Exception {
    engine.setImageSize("2000x1500");
    // findFirst().get() throws NoSuchElementException when no Skin provider is registered.
    Skin skin = ServiceLoader.load(Skin.class).findFirst().get();
    // invokeAndWait blocks until the window exists and is open, so window is set before the casts
    // below.
    SwingUtilities.invokeAndWait(() -> { window = new SkinWindow(engine); window.open(skin); });
    tabs = (JTabbedPane) window.getContentPane();
    lightbox = (JTabbedPane) tabs.getComponentAt(2);
    // The control bar panel sits at index 2 of the lightbox tabs, and its owner is the mediator
    // every panel shares.
    ui = ((ControlBarSettings) lightbox.getComponentAt(2)).owner;
  }

  @After public void close() { window.dispose(); }

  @Test public void screensOpenWithEveryTab() {
    // Titles are joined with single spaces, so renaming or reordering any tab breaks this exact
    // string.
    assertEquals("Appearance Top bar Lightbox Functionality Site Custom keys Advanced", titles(tabs));
    assertEquals("Settings Main image Control bar Caption Buttons Thumbnail strip", titles(lightbox));
    assertEquals(8, ((AppearanceTab) tabs.getComponentAt(0)).designTabs.getTabCount());
    assertEquals(7, ((TopbarTab) tabs.getComponentAt(1)).topBarTabs.getTabCount());
    assertEquals(7, ((FunctionalityTab) tabs.getComponentAt(3)).functionalityTabs.getTabCount());
    assertTrue(tabs.getComponentAt(6) instanceof CustomCodeSettings);
  }

  /**
   * Preset 1 copies its value into the template. Custom preset 3 shows the editor and keeps that
   * text, while an image preset copies its value and leaves the editor hidden.
   */
  @Test public void captionPresetCopiesTemplateAndEditorShowsOnlyForCustom() {
    CaptionSettings cs = (CaptionSettings) lightbox.getComponentAt(3);
    assertFalse(((TopBarCaption) cs.titleCaption).titleCaptionPane.isVisible());
    ui.titleCaptionPresets.setSelectedIndex(1);
    assertEquals(ui.gui.getSelectedValue(ui.titleCaptionPresets), ui.titleCaptionTemplate.getText());
    ui.titleCaptionPresets.setSelectedIndex(3);
    assertTrue(((TopBarCaption) cs.titleCaption).titleCaptionPane.isVisible());
    assertEquals(ui.titleCaptionPresets.getItemAt(1).getValue(), ui.titleCaptionTemplate.getText());
    ui.imageCaptionPresets.setSelectedIndex(2);
    assertEquals(ui.imageCaptionPresets.getItemAt(2).getValue(), ui.imageCaptionTemplate.getText());
    assertFalse(((ImageCaption) cs.imageCaption).imageCaptionPane.isVisible());
  }

  /**
   * Each dependent control starts disabled until its master box is checked, except the thumbstrip
   * options, which start enabled and turn off when useThumbstrip is cleared.
   */
  @Test public void checkBoxesEnableTheirOptions() {
    SlideshowSettings ss = (SlideshowSettings) lightbox.getComponentAt(1);
    ButtonSettings buttons = (ButtonSettings) lightbox.getComponentAt(4);
    assertFalse(ss.autoPanoStart.isEnabled());
    ss.useAutoPano.setSelected(true);
    assertTrue(ss.autoPanoStart.isEnabled());
    assertFalse(buttons.regionsVisible.isEnabled());
    ui.showRegions.setSelected(true);
    assertTrue(buttons.regionsVisible.isEnabled() && buttons.regionsBtnText.isEnabled());
    JTextArea template = ((PhotoDataSettings) buttons.photoData).photoDataTemplate;
    assertFalse(template.isEnabled());
    ui.showPhotoData.setSelected(true);
    assertTrue(template.isEnabled());
    assertTrue(ui.thumbstripVisible.isEnabled());
    ui.useThumbstrip.setSelected(false);
    assertFalse(ui.thumbstripVisible.isEnabled() || ui.thumbstripHeight.isEnabled());
    ui.writeSitemapXml.setSelected(true);
    assertTrue(ui.sitemapIncludeSlides.isEnabled());
  }

  /**
   * The first click is answered No and keeps 2000x1500, and the second must open no dialog. The
   * third is answered Yes, which doubles the width to 4000x1500 with the height unchanged.
   */
  @Test public void autoPanoOffersToWidenSmallImages() throws Exception {
    SlideshowSettings ss = (SlideshowSettings) lightbox.getComponentAt(1);
    answering(ss.useAutoPano::doClick, "No");
    assertEquals("2000x1500", engine.getImageSize());
    answering(ss.useAutoPano::doClick, null);
    answering(ss.useAutoPano::doClick, "Yes");
    assertEquals("4000x1500", engine.getImageSize());
    assertTrue(ss.useAutoPano.isSelected());
  }

  /**
   * The GUI is built with createGui and the window is never opened. The title preset then leaves
   * its template alone, the image preset still copies, and auto pano leaves the image size
   * unchanged.
   */
  @Test public void nothingActsBeforeTheSkinIsReady() throws Exception {
    Gui gui = new Gui();
    SkinWindow w = new SkinWindow(engine);
    JTabbedPane lb = (JTabbedPane) ((JTabbedPane) gui.createGui(w)).getComponentAt(2);
    SkinControls mediator = ((ControlBarSettings) lb.getComponentAt(2)).owner;
    String before = mediator.titleCaptionTemplate.getText();
    mediator.titleCaptionPresets.setSelectedIndex(1);
    assertEquals(before, mediator.titleCaptionTemplate.getText());
    mediator.imageCaptionPresets.setSelectedIndex(1);
    assertEquals(mediator.imageCaptionPresets.getItemAt(1).getValue(), mediator.imageCaptionTemplate.getText());
    SwingUtilities.invokeAndWait(((SlideshowSettings) lb.getComponentAt(1)).useAutoPano::doClick);
    assertEquals("2000x1500", engine.getImageSize());
  }

  @Test public void resetRestoresDefaultPhotoData() throws Exception {
    PhotoDataSettings photoData = (PhotoDataSettings) ((ButtonSettings) lightbox.getComponentAt(4)).photoData;
    photoData.photoDataTemplate.setText("mine");
    // A synthetic MOUSE_RELEASED at (2,2) with one click, sent on the event thread, is the only
    // event PhotoDataTemplateReset handles.
    SwingUtilities.invokeAndWait(() -> photoData.reset.dispatchEvent(
        new MouseEvent(photoData.reset, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false)));
    assertEquals(new SkinModel().photoDataTemplate, photoData.photoDataTemplate.getText());
  }

  @Test public void infoIconsOpenHelpPopups() throws Exception {
    SlideshowSettings ss = (SlideshowSettings) lightbox.getComponentAt(1);
    SwingUtilities.invokeAndWait(() -> {
      // Selecting the tabs and validating lays out the info label and shows it before the click is
      // sent.
      tabs.setSelectedIndex(2);
      lightbox.setSelectedIndex(1);
      window.validate();
      ss.autoPanoInfo.dispatchEvent(new MouseEvent(ss.autoPanoInfo, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
    });
    // The open popup is the first element of the menu selection path.
    JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    assertTrue(popup.isVisible());
    assertTrue(((JLabel) popup.getComponent(0)).getText().contains(ui.gui.getText("ui.autoPanoInfo")));
  }

  @Test public void fitIconFollowsZoomSlider() {
    // Component 0 of the control bar panel is the fit icon label, whose ImageIcon description
    // names the image shown.
    JLabel iconFit = (JLabel) ((ControlBarSettings) lightbox.getComponentAt(2)).getComponent(0);
    ui.zoomSlider.doClick();
    assertEquals("zoom-level", ((ImageIcon) iconFit.getIcon()).getDescription());
    ui.zoomSlider.doClick();
    assertEquals("expand", ((ImageIcon) iconFit.getIcon()).getDescription());
  }

  static String titles(JTabbedPane p) {
    StringBuilder s = new StringBuilder();
    // A separator goes before every title but the first, so tabs "A" and "B" give "A B".
    for (int i = 0; i < p.getTabCount(); i++) s.append(i > 0 ? " " : "").append(p.getTitleAt(i));
    return s.toString();
  }

  /** Runs the action on the event thread and answers the dialog it opens, if any, with that button. */
  static void answering(Runnable action, String button) throws Exception {
    // The FutureTask records when the action finishes and any exception it throws. invokeLater is
    // used because the action may block inside a modal dialog.
    FutureTask<Void> task = new FutureTask<>(action, null);
    SwingUtilities.invokeLater(task);
    // Polls every 100 ms and clicks the named button in each showing JDialog. A modal dialog's own
    // event loop runs the queued doClick.
    while (!task.isDone()) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          // A null button means no dialog may appear, so any showing dialog fails the test.
          assertNotNull("no dialog expected", button);
          AbstractButton b = find(w, button);
          SwingUtilities.invokeLater(b::doClick);
        }
      }
      Thread.sleep(100);
    }
    // get rethrows a failure from the action, wrapped in an ExecutionException.
    task.get();
  }

  /**
   * Depth-first search for an exact text match; returns null when no button matches.
   */
  static AbstractButton find(Container c, String text) {
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
      AbstractButton b = k instanceof Container ? find((Container) k, text) : null;
      if (b != null) return b;
    }
    return null;
  }
}
