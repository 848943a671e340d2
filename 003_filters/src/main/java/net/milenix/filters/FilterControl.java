package net.milenix.filters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import se.dradedex.component.ControlPanel;

/**
 * Base of the filters' control panels: a row-layout panel that keeps its filter and listens to
 * its own controls.
 */
public class FilterControl extends ControlPanel implements ActionListener {
    private static final long serialVersionUID = 1L;

    protected BasicFilter filter;

    protected void init(BasicFilter filter) {
        this.filter = filter;
    }

    /**
     * Subclasses call this first and then handle their own controls; nothing is shared here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
