package net.milenix.filters;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.milenix.filters.components.ExtendedSlider;
import net.milenix.filters.components.SmallFonts;

import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Msg;

/**
 * This panel holds a pixel size slider and a button that clears the whole selected region.
 */
public class RegionPixelateControl extends FilterControl {

    private static final long serialVersionUID = -7969686269619548580L;

    /** A reference to the main pixelate plugin. */
    protected RegionPixelateFilterPlugin pixelateFilterPlugin;

    /** A slider used to control the size of the pixels. */
    protected ExtendedSlider pixelSizeSlider;

    /** Explanatory text saying "Pixel Size". */
    protected JLabel pixelSizeLabel;

    private JButton clearButton;

    /** Creates an empty control panel. */
    public RegionPixelateControl() {

    }

    /**
     * Creates a new control panel to control the pixelate filter.
     * 
     * @param pixelateFilterPlugin
     *            a reference to the main pixelate plugin
     */
    public RegionPixelateControl(RegionPixelateFilterPlugin pixelateFilterPlugin) {
        // The plugin reference must be set before the controls are built, because the slider reads
        // the current pixel size from the plugin.
        init(pixelateFilterPlugin);
        addPixelateControls();
    }

    /**
     * Adds all the controls.
     */
    protected void addPixelateControls() {
        pixelSizeLabel = new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.pixelate.pixelSize"));

        pixelSizeSlider = new ExtendedSlider(JSlider.HORIZONTAL, 10, 100, pixelateFilterPlugin.getPixelSize());
        pixelSizeSlider.getSlider().setMajorTickSpacing(30);
        pixelSizeSlider.getSlider().setMinorTickSpacing(10);
        pixelSizeSlider.getSlider().setPaintLabels(false);
        pixelSizeSlider.setSliderWidth(118);
        pixelSizeSlider.removeResetButton();
        SmallFonts.apply(pixelSizeSlider);
        pixelSizeSlider.addActionListener(this);

        add(pixelSizeLabel);
        add("br", pixelSizeSlider);

        clearButton = new JButton(Msg.get("variantPreset.clear"));
        // Clearing goes through the plugin's reset, which empties the region and re-renders the
        // preview.
        clearButton.addActionListener(ae -> pixelateFilterPlugin.reset());
        add("br", clearButton);
    }

    /**
     * Changes the settings on the controls to the settings of the pixelate filter.
     */
    void sync() {
        pixelSizeSlider.getSlider().setValue(pixelateFilterPlugin.getPixelSize());
        // The text is taken from the slider's value rather than from the plugin, so the field
        // shows whatever value the slider accepted.
        pixelSizeSlider.getTextField().setText(Integer.toString(pixelSizeSlider.getSlider().getValue()));

    }

    /**
     * Called by the constructor to set up internal references.
     * 
     * @param pixelateFilterPlugin
     *            a reference to the plugin
     */
    protected void init(RegionPixelateFilterPlugin pixelateFilterPlugin) {
        this.pixelateFilterPlugin = pixelateFilterPlugin;
        super.init(pixelateFilterPlugin);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        if (e.getSource() == pixelSizeSlider) {
            // The plugin is updated and re-rendered only when the value actually changed.
            if (pixelSizeSlider.getValue() != pixelateFilterPlugin.getPixelSize()) {
                pixelateFilterPlugin.setPixelSize(pixelSizeSlider.getValue());
                pixelateFilterPlugin.renderImage();
            }
        }
    }
}
