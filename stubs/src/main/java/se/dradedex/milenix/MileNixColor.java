// Stand-in of the MileNix host: the host's colours.
package se.dradedex.milenix;

import java.awt.Color;

import javax.swing.UIManager;

public final class MileNixColor {
    private MileNixColor() {
    }

    /** Background of text and editing areas. */
    public static Color text = UIManager.getColor("TextField.background") != null
            ? UIManager.getColor("TextField.background") : Color.WHITE;

    /** Background around an image being viewed. */
    public static Color imageBackground = Color.DARK_GRAY;
}
