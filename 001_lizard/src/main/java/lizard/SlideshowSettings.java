/*
 * Slideshow settings page. It builds the controls for transitions, timing, the end-of-show action,
 * video playback, automatic panning, the 360 player and the Google Docs viewer option, then adds
 * them row by row. The combo boxes hold Items built from a fixed key and a localized label.
 * Turning auto panning on can offer to widen the engine's image size, and two checkboxes drive the
 * enabled state of the controls that depend on them.
 */
package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;
import se.dradedex.milenix.MileNix;
import se.dradedex.milenix.ParameterException;
import se.dradedex.util.Item;

// Slideshow
class SlideshowSettings extends ControlPanel {
  JComboBox<Item> transitionType;
  JSpinner transitionSpeed;
  JSpinner slideshowDelay;
  JCheckBox slideshowAuto; // auto play slideshow
  JComboBox<Item> afterLast;
  JCheckBox videoAutoPlay; // auto start videos
  JLabel videoAutoPlayInfo;
  JCheckBox videoLoop; // loop videos
  JCheckBox useAutoPano;
  JLabel autoPanoInfo;
  JLabel autoPanoStartLabel;
  JComboBox<Item> autoPanoStart;
  JLabel autoPanoSpeedLabel;
  JComboBox<Item> autoPanoSpeed;
  JCheckBox use360Player;
  JCheckBox autoRotate360;
  JSpinner rotateSpeed360;
  JLabel rpm;
  JCheckBox useGoogleDocs;
  ControlPanel autoPanoSettings;
  final Gui.Mediator parent;
  SlideshowSettings(final Gui.Mediator parent) {
    this.parent = parent;
    // The keys crossFade, crossFadeAndSlide and crossFadeAndZoom are fixed; only their labels come
    // from localized text.
    transitionType = new JComboBox<Item>(new Item[] { new Item("crossFade", parent.gui.getText("ui.crossFade")), new Item("crossFadeAndSlide", parent.gui.getText("ui.crossFadeAndSlide")), new Item("crossFadeAndZoom", parent.gui.getText("ui.crossFadeAndZoom")) });
    // Transition speed in milliseconds (an ms label follows it): starts at 800, ranges from 100 to
    // 5000 in steps of 100.
    transitionSpeed = new JSpinner(new SpinnerNumberModel(800, 100, 5000, 100));
    // Delay between slides in milliseconds: starts at 4000, ranges from 50 to 20000 in steps of
    // 50.
    slideshowDelay = new JSpinner(new SpinnerNumberModel(4000, 50, 20000, 50));
    slideshowAuto = new JCheckBox(parent.gui.getText("ui.autoStart"));
    afterLast = new JComboBox<Item>(new Item[] { new Item("donothing", parent.gui.getText("ui.doNothing")), new Item("startover", parent.gui.getText("startOver")), new Item("onelevelup", parent.gui.getText("upOneLevel")), new Item("backtoindex", parent.gui.getText("backToIndex")), new Item("nextfolder", parent.gui.getText("nextFoldersFirstImage")), new Item("nextindex", parent.gui.getText("nextIndex")), new Item("ask", parent.gui.getText("ui.ask")) });
    videoAutoPlay = new JCheckBox(parent.gui.getText("ui.startVideo"));
    videoAutoPlayInfo = new JLabel(parent.infoIcon);
    videoLoop = new JCheckBox(parent.gui.getText("ui.loopVideos"));
    useAutoPano = new JCheckBox(parent.gui.getText("ui.enableAutoPano"));
    autoPanoInfo = new JLabel(parent.infoIcon);
    autoPanoStartLabel = new JLabel(parent.gui.getText("ui.startAt"));
    // The pan start keys are left, center and right, while the labels read left-or-top and
    // right-or-bottom.
    autoPanoStart = new JComboBox<Item>(new Item[] { new Item("left", parent.gui.getText("ui.leftOrTop")), new Item("center", parent.gui.getText("ui.center")), new Item("right", parent.gui.getText("ui.rightOrBottom")) });
    autoPanoSpeedLabel = new JLabel(parent.gui.getText("ui.speed"));
    autoPanoSpeed = new JComboBox<Item>(new Item[] { new Item("veryslow", parent.gui.getText("ui.verySlow")), new Item("slow", parent.gui.getText("ui.slow")), new Item("moderate", parent.gui.getText("ui.moderate")), new Item("medium", parent.gui.getText("ui.medium")), new Item("quick", parent.gui.getText("ui.quick")), new Item("fast", parent.gui.getText("ui.fast"))});
    use360Player = new JCheckBox(parent.gui.getText("ui.use360Player"));
    autoRotate360 = new JCheckBox(parent.gui.getText("ui.autoRotate"));
    // Rotation speed for the 360 player, shown with an rpm label: starts at -2 and ranges from -8
    // to 8 in whole steps, so negative values are allowed.
    rotateSpeed360 = new JSpinner(new SpinnerNumberModel(-2, -8, 8, 1));
    rpm = new JLabel(parent.gui.getText("ui.rpm"));
    useGoogleDocs = new JCheckBox(parent.gui.getText("ui.useGoogleDocsViewer"));
    // Groups the start and speed rows in one panel so that a single whenSelectedEnable call covers
    // all four components. The instance initializer runs after the fields above are assigned, so
    // they are non-null here.
    autoPanoSettings = new ControlPanel() {
      { group(); add("", autoPanoStartLabel); add("tab", autoPanoStart); add("br", autoPanoSpeedLabel); add("tab", autoPanoSpeed); }
    };
    transitionSpeed.setToolTipText(parent.gui.getText("ui.transitionSpeedInfo"));
    slideshowDelay.setToolTipText(parent.gui.getText("ui.slideshowDelayInfo"));
    afterLast.setToolTipText(parent.gui.getText("ui.afterLastInfo"));
    // Clicking the info icon opens the help popup for ui.videoAutoPlayInfo, passing the mouse
    // event.
    videoAutoPlayInfo.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) { parent.showHelpPopup("ui.videoAutoPlayInfo", e); }});
    useAutoPano.setToolTipText(parent.gui.getText("ui.enableAutoPanoInfo"));
    // Acts only once isSkinReady is true and only when the box has just been checked. The engine's
    // image size is read as WIDTHxHEIGHT and split on x. For example, 2400x1600 gives iw 2400,
    // which is under 3000, so a yes/no dialog appears; 3200x2000 shows nothing. Answering no
    // leaves the size unchanged and the box checked.
    useAutoPano.addActionListener(e -> {
        if (parent.gui.isSkinReady()) {
          if (useAutoPano.isSelected()) {
            String idim = parent.gui.engine.getImageSize();
            int iw = Integer.parseInt(idim.split("x")[0]);
            int ih = Integer.parseInt(idim.split("x")[1]);
            if (iw < 3000) {
              Object[] options = {parent.gui.getText("yes"), parent.gui.getText("no")};
              int n = JOptionPane.showOptionDialog(parent.gui.window, parent.gui.getText("ui.autoPanoInfo") + "\n\n" + parent.gui.getText("ui.changeImageDimensionsQuestion"), parent.gui.getText("ui.imageDimensionsTooSmall"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
              if (n == JOptionPane.YES_OPTION) {
                try {
                  // ui2Engine is called before the engine's size changes and engine2UI after it,
                  // so the window is synced on both sides of the update.
                  parent.gui.window.ui2Engine();
                  // The width becomes 4000 and the parsed height is kept, so 2400x1600 turns into
                  // 4000x1600.
                  parent.gui.engine.setImageSize("4000x" + ih);
                  MileNix.logger.log(Level.FINE,"Image width has changed from {0}px to {1}px.",new Object[] { iw, "4000"});
                  parent.gui.window.engine2UI();
                  } catch (ParameterException e2) { throw new RuntimeException(e2); }
                // Re-checked after engine2UI, so the box ends up checked whatever the refresh
                // loaded.
                useAutoPano.setSelected(true);
              }
            }
          }
        }
      });
    autoPanoInfo.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) { parent.showHelpPopup("ui.autoPanoInfo", e); }});
    // The auto pan start and speed panel is enabled according to the useAutoPano checkbox.
    ComponentUtilities.whenSelectedEnable(useAutoPano, new JComponent[] { autoPanoSettings });
    use360Player.setToolTipText(parent.gui.getText("ui.use360PlayerInfo"));
    // The rotation checkbox, speed spinner and rpm label follow the use360Player checkbox in the
    // same way.
    ComponentUtilities.whenSelectedEnable(use360Player, new JComponent[] { autoRotate360, rotateSpeed360, rpm });
    useGoogleDocs.setToolTipText(parent.gui.getText("ui.useGoogleDocsInfo"));
    add("", new JLabelFor(parent.gui.getText("ui.transition"), transitionType));
    add("tab", transitionType);
    add("br", new JLabelFor(parent.gui.getText("ui.transitionSpeed"), transitionSpeed));
    add("tab", transitionSpeed);
    add(new JLabel("ms"));
    add("br", new JLabel(parent.gui.getText("ui.slideshowDelay")));
    add("tab", slideshowDelay);
    add(new JLabel("ms"));
    add("br tab", slideshowAuto);
    add("br", new JLabelFor(parent.gui.getText("ui.afterLast"), afterLast)); add("tab", afterLast);
    add("br", videoAutoPlay); add("", videoAutoPlayInfo);
    add("br", videoLoop);
    add("br", useAutoPano); add("", autoPanoInfo); add("br", autoPanoSettings);
    add("br", use360Player); add("tab", autoRotate360); add("tab", rotateSpeed360); add(rpm);
    add("br", useGoogleDocs);
    // Stores this page's help address under the helpPage client property.
    putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Lightbox/Main_image");
  }
}
