/*
 * Holds the skin's shared Swing controls as fields of a Gui.Mediator subclass, so every panel that
 * receives this object reads and lays out the same instances. Java runs these field initializers
 * after the Gui.Mediator constructor returns and before the two lines in this constructor's body,
 * so gui must already be set by then. The initializers also run top to bottom, so a field can rely
 * only on fields declared above it.
 */
package lizard;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JAlphaColorSelector;

/**
 * The skin's one mediator: the controls the panels lay out and the panels the tabs show. The
 * controls come first, in field order, then the panels, which read them.
 */
class SkinControls extends Gui.Mediator {
  /**
   * Loaded once here, so every panel that shows it uses the same Icon instance.
   */
  Icon mandatory = Gui.icon("mandatory");

  // Lightbox
  JCheckBox lightboxUseMainBg = new JCheckBox(gui.getText("ui.lightboxUseMainBackground"), true);
  /**
   * Neither color selector gets a color here; the constructor body sets both after all fields are
   * built.
   */
  JAlphaColorSelector lightboxBackgroundColor = new JAlphaColorSelector(gui.getText("ui.backgroundColor"));
  JAlphaColorSelector lightboxBorderColor = new JAlphaColorSelector(gui.getText("ui.borderColor"));
  /**
   * Integer models: border width runs 0 to 50 and corner radius 0 to 100, both starting at 0 in
   * steps of 1. Fit padding starts at 15 within 0 to 100.
   */
  JSpinner lightboxBorderWidth = new JSpinner(new SpinnerNumberModel(0, 0, 50, 1));
  JSpinner imgCornerRadius = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
  JSpinner fitPadding = new JSpinner(new SpinnerNumberModel(15, 0, 100, 1));
  /**
   * Double arguments make this model hold Double values (1.4 within 0.5 to 4.0, step 0.1), so
   * getValue returns a Double, not an Integer.
   */
  JSpinner maxZoom = new JSpinner(new SpinnerNumberModel(1.4, 0.5, 4.0, 0.1));

  // Control bar
  JCheckBox showFitToggle = new JCheckBox(gui.getText("ui.showFitToggle"), true);
  /**
   * Starts unselected; toggling it swaps the fit icon in the control bar panel between two images.
   */
  JCheckBox zoomSlider = new JCheckBox(gui.getText("ui.useZoomSlider"), false);
  JCheckBox showStartStop = new JCheckBox(gui.getText("ui.showStartStop"), true);
  JCheckBox showFullscreen = new JCheckBox(gui.getText("ui.showFullscreen"), true);
  JCheckBox fitImage = new JCheckBox(gui.getText("ui.fitImages"), true);
  JCheckBox displayOriginals = new JCheckBox(gui.getText("ui.displayOriginals"), false);

  // Buttons
  JCheckBox showMapBtn = new JCheckBox(gui.getText("ui.showMapBtn"), false);
  JCheckBox showShopBtn = new JCheckBox(gui.getText("ui.showShopBtn"), false);
  JCheckBox showFeedbackBtn = new JCheckBox(gui.getText("ui.showFeedbackBtn"), false);
  /**
   * Starts unselected, and while it stays that way the regions options in the buttons panel stay
   * disabled.
   */
  JCheckBox showRegions = new JCheckBox(gui.getText("ui.showRegions"), false);
  JCheckBox showShare = new JCheckBox(gui.getText("ui.showShare"), true);
  JCheckBox printImageButton = new JCheckBox(gui.getText("ui.printImageButton"), false);
  JCheckBox downloadBtn = new JCheckBox(gui.getText("ui.downloadBtn"), false);
  /**
   * Starts unselected, which keeps the photo data template editor disabled until it is checked.
   */
  JCheckBox showPhotoData = new JCheckBox(gui.getText("ui.showPhotoData"), false);

  // Site
  JCheckBox writeSitemapXml = new JCheckBox(gui.getText("ui.createSitemapXml"), false);
  /**
   * Starts selected even though writeSitemapXml starts unselected; Seo ties its enabled state to
   * writeSitemapXml.
   */
  JCheckBox sitemapIncludeSlides = new JCheckBox(gui.getText("ui.sitemapIncludeSlides"), true);

  // Panels that have no content of their own
  ControlPanel generalDesign = new ControlPanel(), topbar = new ControlPanel(), thumbnails = new ControlPanel(),
      typography = new ControlPanel(), thumbnailCaptions = new ControlPanel(), markNew = new ControlPanel(),
      footerSettings = new ControlPanel(), navigation = new ControlPanel(), social = new ControlPanel(),
      search = new ControlPanel(), searchNew = new ControlPanel(), download = new ControlPanel(),
      albumInfo = new ControlPanel(), backgroundMusic = new ControlPanel(), rating = new ControlPanel(),
      tagCloud = new ControlPanel(), map = new ControlPanel(), shoppingCart = new ControlPanel(),
      feedback = new ControlPanel();
  /**
   * These three receive this mid-construction. The controls above already exist, but the two color
   * selectors get their colors only after these panels are built.
   */
  ControlPanel audioClips = new AudioClipSettings(this);
  ControlPanel neighboringFolders = new NeighboringFolderSettings(this);
  ControlPanel customSection = new CustomSectionSettings(this);

  SkinControls(Gui gui) {
    super(gui);
    // Color(int) reads 0x111111 as an opaque RGB value, giving a very dark gray.
    lightboxBackgroundColor.setColor(new Color(0x111111));
    lightboxBorderColor.setColor(Color.WHITE);
  }
}
