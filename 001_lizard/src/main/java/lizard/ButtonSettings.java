/*
 * Builds the lightbox buttons panel: one row per feature with an icon, the owner's shared toggle
 * and that feature's extra options, plus the nested photo data editor. The sub-option controls are
 * created here, while the toggles themselves live on SkinControls and only get tooltips and
 * placement here. whenSelectedEnable links each group of sub-options to its toggle, so the
 * regions, download, Fotomoto and photo data settings follow their checkbox.
 */
package lizard;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import se.dradedex.component.ComponentUtilities;
import se.dradedex.component.ControlPanel;
import se.dradedex.component.JLabelFor;
import se.dradedex.component.JLinkLabel;
import se.dradedex.component.JSmartTextField;

class ButtonSettings extends ControlPanel {
    JCheckBox regionsVisible;
    JTextField regionsBtnText;
    JCheckBox regionsSkipEmpty, downloadNonImages, downloadScaled;
    JLabel regionsLabel;
    JLabel mandatoryInfo;
    JCheckBox useFotomoto;
    JTextField fotomotoID;
    ControlPanel photoData;
    /**
     * Shared skin controls; supplies the gui for localized text and the toggles placed on this
     * panel. PhotoDataSettings reads it through this object.
     */
    final SkinControls owner;
    
    /**
     * Every control must exist before the tooltip and enable-linking calls below use it, so
     * creation comes first and layout last.
     */
    ButtonSettings(SkinControls owner) {
        super();
        this.owner = owner;
        
        regionsVisible = new JCheckBox(owner.gui.getText("ui.visibleByDefault"));
        regionsBtnText = new JTextField(owner.gui.getText("regionsBtn"), 8);
        regionsSkipEmpty = new JCheckBox(owner.gui.getText("ui.skipEmptyTags"));
        downloadNonImages = new JCheckBox(owner.gui.getText("ui.enableOnNonImages"));
        downloadScaled = new JCheckBox(owner.gui.getText("ui.enableOnScaled"));
        regionsLabel = new JLabel(owner.gui.getText("ui.label")); 
        mandatoryInfo = new JLabel(owner.mandatory);
        useFotomoto = new JCheckBox("Fotomoto");
        // The Fotomoto store ID field; mandatoryInfo is placed beside it to mark it with the
        // owner's mandatory marker.
        fotomotoID = new JSmartTextField(20);

        // PhotoDataSettings reads parent.owner, so owner must be assigned before this line.
        photoData = new PhotoDataSettings(this);

        owner.showMapBtn.setToolTipText(owner.gui
                .getText("ui.showMapInfo"));
        owner.showShopBtn.setToolTipText(owner.gui
                .getText("ui.showShopInfo"));
        owner.showFeedbackBtn.setToolTipText(owner.gui
                .getText("ui.showFeedbackInfo"));
        owner.showRegions.setToolTipText(owner.gui
                .getText("ui.showRegionsInfo"));
        regionsVisible.setToolTipText(owner.gui
                .getText("ui.regionsVisibleInfo"));
        // The region label, button text and skip-empty options are linked to showRegions and sit
        // on their own row below it.
        ComponentUtilities.whenSelectedEnable(owner.showRegions, new JComponent[] {regionsVisible, regionsLabel, regionsBtnText, regionsSkipEmpty });
        owner.showShare.setToolTipText(owner.gui
                .getText("ui.showShareInfo"));
        owner.printImageButton.setToolTipText(owner.gui
                .getText("ui.printImageButtonInfo"));
        downloadNonImages.setToolTipText(owner.gui.getText("ui.enableDownloadNonImagesInfo"));
        ComponentUtilities.whenSelectedEnable(owner.downloadBtn, new JComponent[] {downloadNonImages, downloadScaled });
        fotomotoID.setToolTipText(owner.gui.getText("ui.fotomotoIDInfo"));
        mandatoryInfo.setToolTipText(owner.gui.getText("ui.mandatory"));
        ComponentUtilities.whenSelectedEnable(useFotomoto, new JComponent[] { fotomotoID });
        owner.showPhotoData.setToolTipText(owner.gui.getText("ui.showPhotoDataInfo"));
        // The whole photo data sub-panel is linked to showPhotoData as a single component.
        ComponentUtilities.whenSelectedEnable(owner.showPhotoData, new JComponent[] { photoData });       
        // Rows follow a fixed pattern: an icon label, then the owner's toggle, then any
        // sub-options on the same or a following row.
        add("br", new JLabel(Gui.icon("location")));
        add("tab", owner.showMapBtn);

        add("br", new JLabel(Gui.icon("shopping-cart")));
        add("tab", owner.showShopBtn);

        add("br", new JLabel(Gui.icon("email-send")));
        add("tab", owner.showFeedbackBtn);

        add("br", new JLabel(Gui.icon("facetag")));
        add("tab", owner.showRegions);
        add("tab",regionsVisible);
        add("br tab", regionsLabel);
        add(regionsBtnText);
        add("tab", regionsSkipEmpty);

        add("br", new JLabel(Gui.icon("connect")));
        add("tab", owner.showShare);
        
        add("br", new JLabel(Gui.icon("printer")));
        add("tab", owner.printImageButton);

        add("br",new JLabel(Gui.icon("download")));
        add("tab", owner.downloadBtn);
        add("br tab",downloadNonImages);
        add("tab",downloadScaled);
        
        add("br",new JLabel(Gui.icon("fotomoto")));
        add("tab",useFotomoto);
        // The label is bound to fotomotoID, then the mandatory marker, the field and a sign-up
        // link follow on the same row.
        add("br tab", new JLabelFor(owner.gui.getText("ui.storeId"), fotomotoID));
        add(mandatoryInfo);
        add("", fotomotoID);
        add(new JLinkLabel("https://my.fotomoto.com/signup",owner.gui.getText("ui.signUp")));
        
        add("br", new JLabel(Gui.icon("camera")));
        add("tab", owner.showPhotoData);
        // hfill and vfill let the photo data editor take the remaining space, as the last row of
        // the panel.
        add("br hfill vfill", photoData);
        putClientProperty("helpPage", "http://milenix.net/help/en/Skin/Lizard/Lightbox/Buttons");
        
    }
}
