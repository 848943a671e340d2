/*
 * Applies one selectable image effect to a rendered image and provides a control panel for picking
 * it. The effect is the only state: the control reads and writes it through getEffect and
 * setEffect, state and restore hand it over as a plain object, and renderImage runs the effect's
 * filter on each image.
 */
package net.milenix.filters.arty;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.milenix.filterManager.FilterProperties;
import net.milenix.filterManager.StatefulFilter;
import net.milenix.filters.BasicFilter;

import se.dradedex.milenix.Icons;
import se.dradedex.milenix.Msg;

/**
 * Plugin for painting with Effects
 *
 */
public class ArtyPlugin extends BasicFilter implements StatefulFilter {
    private ArtyControl control;
    private Effect effect = Effect.none;

    public ArtyPlugin() {
        name = Msg.getString(this, "filters.arty.name");
        shortName = Msg.getString(this, "filters.arty.shortName");
        icon = Icons.small("arty");
        author = "Alex Example";
        version = "1.0";
        description = Msg.getString(this, "filters.arty.description");
        category = FilterProperties.FilterCategory.FUN;
        prescale = false;
        postscale = true;

        control = new ArtyControl(this);
    }

    @Override
    public BufferedImage renderImage(BufferedImage bi) {
        return effect.getFilter().filter(bi, null);
    }

    @Override
    public JPanel getControls() {
        return control;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        SwingUtilities.invokeLater(this::renderImage);
    }

    public boolean isNeutral() {
        // A null effect counts as neutral too, matching the control's fallback to Effect.none.
        return effect == null || effect == Effect.none;
    }

    public Object state() {
        return effect;
    }

    public void restore(Object state) {
        // Expects an Effect as returned by state(); any other type fails the cast.
        effect = (Effect) state;
    }
}
