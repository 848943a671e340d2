/*
 * Keeps a single-selection list of every Effect in step with its current choice. A user's
 * selection ends in setselectedEffect, which records the effect and fires "effect" with the old
 * and new values. A call made in code selects the same row and scrolls to it.
 */
package net.milenix.filters.arty;

import java.awt.BorderLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import se.dradedex.milenix.Msg;

/**
 * Lists the effects by name; choosing one fires the property change "effect" with the new Effect.
 */
public class ArtySelector extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JList<Effect> list = new JList<>(Effect.values());
    private Effect selectedEffect;

    public ArtySelector() {
        super(new BorderLayout());
        DefaultListCellRenderer names = new DefaultListCellRenderer();
        // Each row shows a text looked up by the effect's name under filters.arty.effect, drawn by
        // one shared default renderer.
        list.setCellRenderer((l, effect, index, selected, focused) -> names.getListCellRendererComponent(l,
                Msg.getString(this, "filters.arty.effect." + effect.name()), index, selected, focused));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> {
            // Skipped while the selection is still adjusting and when it is cleared, so null never
            // reaches setselectedEffect from here.
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                setselectedEffect(list.getSelectedValue());
            }
        });
        add(list, BorderLayout.CENTER);
    }

    public void setselectedEffect(Effect effect) {
        Effect old = selectedEffect;
        selectedEffect = effect;
        list.setSelectedValue(effect, true);
        // Firing with an unchanged non-null effect sends nothing, because
        // Component.firePropertyChange drops equal old and new values.
        firePropertyChange("effect", old, effect);
    }
}
