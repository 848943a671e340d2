package lizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

import se.dradedex.component.JSmartTextArea;
import se.dradedex.component.WrappableJLabel;
import se.dradedex.milenix.AlbumEngine;
import se.dradedex.milenix.Msg;
import se.dradedex.milenix.Skin;
import se.dradedex.milenix.SkinWindow;
import se.dradedex.util.Item;

/**
 * The Lizard skin's start: the host creates it and asks it for the settings screens.
 */
public class Gui implements Skin {
  /** Code editors use a monospace font. */
  Font mono = new Font(Font.MONOSPACED, Font.PLAIN, 12);
  Border emptyBorder = BorderFactory.createEmptyBorder();
  /** The host's album engine and the window that shows the screens; set by createGui. */
  AlbumEngine engine;
  SkinWindow window;

  /**
   * Builds the one mediator, every panel from it, and the skin's top-level tabs. The controls
   * exist before the panels, and the panels before the tabs that show them.
   */
  public JComponent createGui(SkinWindow window) {
    this.window = window;
    this.engine = window.getEngine();
    SkinControls ui = new SkinControls(this);

    JTabbedPane lightbox = new JTabbedPane();
    lightbox.addTab(getText("ui.settings"), new LightboxSettings(ui));
    lightbox.addTab(getText("ui.mainImage"), new SlideshowSettings(ui));
    lightbox.addTab(getText("ui.controlBar"), new ControlBarSettings(ui));
    lightbox.addTab(getText("ui.caption"), new CaptionSettings(ui));
    lightbox.addTab(getText("ui.buttons"), new ButtonSettings(ui));
    lightbox.addTab(getText("ui.thumbnailStrip"), new ThumbstripSettings(ui));

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(getText("ui.appearance"), new AppearanceTab(ui, new BorderLayout()));
    tabs.addTab(getText("ui.topBar"), new TopbarTab(ui, new BorderLayout()));
    tabs.addTab(getText("ui.lightbox"), lightbox);
    tabs.addTab(getText("ui.functionality"), new FunctionalityTab(ui, new BorderLayout()));
    tabs.addTab(getText("ui.site"), new WebTab(ui));
    tabs.addTab(getText("ui.customKeys"), new CustomKeysTab(ui));
    tabs.addTab(getText("ui.advanced"), new CustomCodeSettings(ui));
    return tabs;
  }

  /** The skin's text of that key, from lizard/texts.properties. */
  String getText(String key) {
    return Msg.getString(this, key);
  }

  /** The value of the Item selected in the combo box. */
  String getSelectedValue(JComboBox cb) {
    return ((Item) cb.getSelectedItem()).getValue();
  }

  /** True once the host has finished opening the screens; changes before that are the host's. */
  boolean isSkinReady() {
    return window != null && window.isSkinReady();
  }

  /** Marks the text area as holding HTML code, which the skin writes into pages as it is. */
  void allowHTMLEditing(JTextArea ta) {
    ta.putClientProperty("allowHTML", Boolean.TRUE);
  }

  /** There is no art: a blank 16x16 placeholder that carries the icon's name. */
  static Icon icon(String name) {
    return svgIcon(name, new Dimension(16, 16));
  }

  static Icon svgIcon(String name, Dimension size) {
    return new ImageIcon(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB), name);
  }

  /**
   * Sits between the panels: it holds the controls that several panels share and what they need
   * from the skin. SkinControls adds the rest.
   */
  static class Mediator {
    final Gui gui;
    Icon infoIcon = icon("info");
    JComboBox<Item> titleCaptionPresets;
    JComboBox<Item> imageCaptionPresets;
    JTextArea titleCaptionTemplate = new JSmartTextArea(4, 30);
    JTextArea imageCaptionTemplate = new JSmartTextArea(4, 30);
    JCheckBox showImageNumbers;
    JCheckBox captionVisible;
    JCheckBox useThumbstrip;
    JCheckBox thumbstripVisible;
    JSpinner thumbstripHeight = new JSpinner(new SpinnerNumberModel(60, 30, 200, 10));

    Mediator(Gui gui) {
      this.gui = gui;
      // Each preset's value is its template; the custom item keeps the editor's own text.
      titleCaptionPresets = new JComboBox<Item>(new Item[] {
          new Item("<h2>${title}</h2>", gui.getText("ui.titleOnly")),
          new Item("<h2>${title}</h2> <span class=\"comment\">${comment}</span>", gui.getText("ui.titleAndComment")),
          new Item("<h2>${fileName}</h2>", gui.getText("ui.fileName")),
          new Item("<!--custom-->", gui.getText("ui.custom")) });
      imageCaptionPresets = new JComboBox<Item>(new Item[] {
          new Item("<div class=\"title\">${title}</div>", gui.getText("ui.titleOnly")),
          new Item("<div class=\"title\">${title}</div>\n<div class=\"comment\">${comment}</div>", gui.getText("ui.titleAndComment")),
          new Item("<div class=\"comment\">${comment}</div>", gui.getText("ui.commentOnly")),
          new Item("<!--custom-->", gui.getText("ui.custom")) });
      titleCaptionTemplate.setText(gui.getSelectedValue(titleCaptionPresets));
      imageCaptionTemplate.setText(gui.getSelectedValue(imageCaptionPresets));
      showImageNumbers = new JCheckBox(gui.getText("ui.showImageNumbers"), true);
      captionVisible = new JCheckBox(gui.getText("ui.captionVisible"), true);
      useThumbstrip = new JCheckBox(gui.getText("ui.showThumbstrip"), true);
      thumbstripVisible = new JCheckBox(gui.getText("ui.thumbstripVisible"), true);
    }

    /** Shows the key's text in a popup where the mouse is. */
    void showHelpPopup(String key, MouseEvent e) {
      WrappableJLabel text = new WrappableJLabel("<html>" + gui.getText(key) + "</html>");
      text.setPreferredWidth(360);
      text.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      JPopupMenu popup = new JPopupMenu();
      popup.add(text);
      popup.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}
