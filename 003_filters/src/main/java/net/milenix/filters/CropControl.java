/*
 * Builds the crop settings panel and keeps it in step with a CroppingFilterPlugin in both
 * directions. User actions on the aspect combo, the guide combo, the buttons and the straighten
 * dial are forwarded to the filter. The filter's state flows back through sync,
 * orientationChanged, guideChanged, straightenChanged and modifiedChanged. The updating flag is
 * shared by all of these: it is raised while the panel sets its own combo selections, so that the
 * combos' listeners do not echo those changes back into the filter. Aspect entries are stored
 * without an orientation and are re-captioned whenever the filter reports a switch between
 * landscape and portrait.
 */
package net.milenix.filters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JPlainButton;
import se.dradedex.component.RiverLayout2;
import se.dradedex.explorer.JPropertyPanel;
import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * The Properties-panel UI of {@link CroppingFilterPlugin}: an aspect-ratio
 * combo with a turn button, a guide picker with a spiral-turn button, a
 * straighten dial, and use-last and reset buttons in the header.
 */
final class CropControl extends ControlPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The selectable aspect ratios (width/height). 0 means freeform; a negative
     * component means the image's own aspect. Entries without a name in
     * {@link #NAMES} are captioned with their numbers.
     */
    private static final double[][] ASPECTS = {
        {0, 0}, {-1, -1}, {1, 1},
        {(1 + Math.sqrt(5.0)) / 2.0, 1},       // golden rectangle
        {Math.sqrt(2.0), 1},                    // A-series paper, A4/A5/…
        {11, 8.5},                              // letter
        {16, 9},
        {10, 8}, {7, 5}, {4, 3}, {5, 3}, {3, 2},
    };

    /** Translation keys of the entries that have names. */
    private static final String[] NAMES = {
        "freeform", "original", "square", "golden", "a4", "letter",
        null, null, null, null, null, null
    };

    /**
     * The filter this panel edits; the controls write to it, and sync reads it back.
     */
    private final CroppingFilterPlugin filter;

    /**
     * Entries are added in ASPECTS order, so a selected index is also an index into ASPECTS and
     * NAMES.
     */
    private final JComboBox<String> aspectBox = new JComboBox<>();
    private final JButton turnButton
        = new JPlainButton(Icons.get(CropControl.class, "icons/crop-orientation.svg", 16));
    /**
     * Items are added in Guide.values() order, so the selected index and the guide's ordinal are
     * the same number in both directions.
     */
    private final JComboBox<String> guideBox = new JComboBox<>();
    private final JButton spiralButton = new JPlainButton(Icons.small("rotate-right"));
    private final AngleDial dial;
    private final JPlainButton resetButton = new JPlainButton(Icons.small("reset"));
    private final JPlainButton useLastButton = new JPlainButton(Icons.small("paste"));

    /** The orientation the aspect entries are currently written for. */
    private boolean landscape = true;
    /**
     * Raised while the panel sets its own selections; the aspect and guide listeners ignore any
     * events fired in the meantime.
     */
    private boolean updating;

    /** Preferred width of the panel; its minimum width is capped at this too. */
    private static final int PREFERRED_WIDTH = 196;

    CropControl(CroppingFilterPlugin filter) {
        this.filter = filter;
        setLayout(new RiverLayout2());
        setBorder(BorderFactory.createEmptyBorder(5, 9, 5, 9));
        // The dial's start, change and end callbacks are forwarded one-to-one to the filter, and
        // its range is bounded by CroppingFilterPlugin.MAX_ANGLE.
        dial = new AngleDial(CroppingFilterPlugin.MAX_ANGLE, new AngleDial.Listener() {
            @Override
            public void started() {
                filter.straightenStarted();
            }

            @Override
            public void changed(double degrees) {
                filter.setStraighten(degrees);
            }

            @Override
            public void ended() {
                filter.straightenEnded();
            }
        });

        turnButton.setToolTipText(Msg.getString(this, "filters.cropping.turnHint"));
        turnButton.getAccessibleContext().setAccessibleName(Msg.getString(this,
            "filters.cropping.turn"));

        // Captions are first written for the initial landscape value; the sync at the end
        // re-captions them if the filter turns out to be in portrait.
        fillAspects();

        resetButton.setToolTipText(Msg.getString(this, "filters.cropping.resetHint"));
        resetButton.getAccessibleContext().setAccessibleName(Msg.getString(this,
            "filters.cropping.reset"));
        useLastButton.setToolTipText(Msg.getString(this, "filters.cropping.useLastHint"));
        useLastButton.addActionListener(e -> filter.useLast());

        for (CroppingFilterPlugin.Guide guide : CroppingFilterPlugin.Guide.values())
            guideBox.addItem(Msg.getString(this, "filters.cropping." + guide.key));
        guideBox.setToolTipText(Msg.getString(this, "filters.cropping.guidesHint"));
        // The index check skips the -1 that a combo reports when nothing is selected.
        guideBox.addActionListener(e -> {
            if (!updating && guideBox.getSelectedIndex() >= 0)
                filter.chooseGuide(CroppingFilterPlugin.Guide.values()[guideBox.getSelectedIndex()]);
        });

        spiralButton.setToolTipText(Msg.getString(this, "filters.cropping.turnSpiralHint"));
        spiralButton.getAccessibleContext().setAccessibleName(Msg.getString(this,
            "filters.cropping.turnSpiralHint"));
        spiralButton.addActionListener(e -> filter.turnSpiral());
        // Runs after the guide listener is attached but raises updating itself, so the initial
        // selection is not sent back to the filter.
        guideChanged();

        // Attached after fillAspects, so the initial filling never reaches applyAspect.
        aspectBox.addActionListener(e -> {
            if (!updating)
                applyAspect();
        });
        turnButton.addActionListener(e -> filter.turn());
        // Reset changes the filter outside these controls, so sync pulls the new state back into
        // the dial, the combos and the buttons.
        resetButton.addActionListener(e -> {
            filter.reset();
            sync();
        });

        add("p", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.cropping.aspect")));
        add("br hfill", aspectBox);
        add(turnButton);
        add("p", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.cropping.guides")));
        add("br hfill", guideBox);
        add(spiralButton);
        add("p", new JPropertyPanel.JSmallLabel(Msg.getString(this, "filters.cropping.straighten")));
        add("br hfill", dial);
        JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        header.setOpaque(false);
        header.add(useLastButton);
        header.add(resetButton);
        // The header with the use-last and reset buttons is handed over as a client property under
        // this key, not added to this panel's layout.
        putClientProperty("JCollapsiblePanel.headerComponent", header);

        add("p hfill", new HintText(Msg.getString(this, "filters.cropping.hint")));

        // Brings every control in line with the filter once all components and listeners exist.
        sync();
    }

    private void fillAspects() {
        // Saving and restoring the flag, instead of clearing it, keeps this safe to call from
        // inside another updating section.
        boolean wasUpdating = updating;
        updating = true;
        // The position is remembered, and clamped to freeform when nothing is selected, because
        // removeAllItems discards the selection; the same index is reselected afterwards, so only
        // the wording of the choice changes.
        int selected = Math.max(0, aspectBox.getSelectedIndex());
        aspectBox.removeAllItems();
        // Example: {16, 9} is captioned 16:9 in landscape and 9:16 in portrait; the int casts lose
        // nothing, because every entry with a fractional part has a name.
        for (int i = 0; i < ASPECTS.length; i++) {
            double[] aspect = ASPECTS[i];
            if (NAMES[i] != null)
                aspectBox.addItem(Msg.getString(this, "filters.cropping." + NAMES[i]));
            else
                // The numbered shapes spell out the orientation as well.
                aspectBox.addItem(landscape
                    ? (int)aspect[0] + ":" + (int)aspect[1]
                    : (int)aspect[1] + ":" + (int)aspect[0]);
        }
        aspectBox.setSelectedIndex(selected);
        updating = wasUpdating;
    }

    /** The ratio an aspect entry means in the given orientation, 0 = unfixed. */
    private double ratioOf(int index, boolean landscape) {
        // A negative index, meaning no selection, is read as freeform.
        double[] aspect = ASPECTS[Math.max(0, index)];
        if (aspect[0] == 0)
            return 0;
        // The original entry takes the image's own ratio instead of its placeholder numbers.
        double r = aspect[0] < 0 ? filter.imageRatio() : aspect[0] / aspect[1];
        // The ratio is folded to at least 1 and then inverted for portrait, so each entry gives
        // one shape in either orientation: 4:3 yields 1.333 in landscape and 0.75 in portrait.
        if (r < 1)
            r = 1 / r;
        return landscape ? r : 1 / r;
    }

    private void applyAspect() {
        int index = aspectBox.getSelectedIndex();
        boolean landscape = this.landscape;
        // For the original entry the orientation comes from the image, not the panel: an image
        // ratio of 0.667 gives landscape false, and ratioOf folds 0.667 to 1.5 and inverts it back
        // to 0.667, matching the image.
        if (index > 0 && ASPECTS[index][0] < 0)
            landscape = filter.imageRatio() >= 1;
        filter.setAspect(ratioOf(index, landscape));
        // Setting the aspect can change the filter's orientation, which may need new captions and
        // a new turn-button state.
        orientationChanged();
    }

    /**
     * Re-captions the aspect entries when the crop's orientation has flipped
     * and updates the turn button.
     */
    void orientationChanged() {
        boolean now = filter.isLandscape();
        // Refilling only on an actual flip avoids rebuilding the combo on every call.
        if (now != landscape) {
            landscape = now;
            fillAspects();
        }
        turnButton.setEnabled(filter.canTurn());
    }

    /** Uses a fixed preferred width unless one has been set explicitly. */
    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension d = super.getPreferredSize();
        if (!isPreferredSizeSet())
            d.width = PREFERRED_WIDTH;
        return d;
    }

    @Override
    public java.awt.Dimension getMinimumSize() {
        // The minimum width may be below PREFERRED_WIDTH but never above it, unless a minimum size
        // has been set explicitly.
        java.awt.Dimension d = super.getMinimumSize();
        if (!isMinimumSizeSet())
            d.width = Math.min(d.width, PREFERRED_WIDTH);
        return d;
    }

    /** Syncs the controls with the filter's state. */
    void sync() {
        // Raised so that the selections below do not trigger applyAspect and write back to the
        // filter.
        updating = true;
        try {
            dial.setValue(filter.getStraighten());
            // Only freeform and original can be recognised from the filter's state; for any other
            // fixed ratio the current selection is left as it is.
            if (filter.getRatio() == 0)
                aspectBox.setSelectedIndex(0);
            else if (filter.isOwnRatio())
                aspectBox.setSelectedIndex(1);
        } finally {
            updating = false;
        }
        orientationChanged();
        modifiedChanged();
        useLastButton.setEnabled(filter.canUseLast());
    }

    void guideChanged() {
        boolean wasUpdating = updating;
        updating = true;
        try {
            // The guide is read from the static CroppingFilterPlugin.guide(), not from this
            // panel's filter, and its ordinal matches the combo's item order.
            guideBox.setSelectedIndex(CroppingFilterPlugin.guide().ordinal());
        } finally {
            updating = wasUpdating;
        }
        spiralButton.setEnabled(CroppingFilterPlugin.guide() == CroppingFilterPlugin.Guide.GOLDEN_SPIRAL);
    }

    void straightenChanged() {
        dial.setValue(filter.getStraighten());
    }

    void modifiedChanged() {
        resetButton.setEnabled(filter.isModified());
        // Skipped while the panel sets its own selections; sync runs orientationChanged itself
        // once the flag is cleared.
        if (!updating)
            orientationChanged();
    }
}
