/*
 * Shrinks the font of a component and, depth first, of every child it holds at that moment. apply
 * returns its argument, so a caller can chain it.
 */
package net.milenix.filters.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;

/**
 * Gives a component and everything in it the small font of the filter controls.
 */
public final class SmallFonts {
    private SmallFonts() {
    }

    public static <T extends JComponent> T apply(T component) {
        small(component);
        return component;
    }

    private static void small(Component c) {
        Font f = c.getFont();
        if (f != null) {
            // The font loses two points but never drops below nine: 12 becomes 10, and 10 becomes
            // 9.
            c.setFont(f.deriveFont(Math.max(9f, f.getSize2D() - 2)));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                small(child);
            }
        }
    }
}
