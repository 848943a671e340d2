// Stand-in of the MileNix host: there is no art, so every icon is a blank of the asked size.
package se.dradedex.milenix;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class Icons {
    private Icons() {
    }

    /** The 16x16 icon of that name. */
    public static Icon small(String name) {
        return blank(16, 16);
    }

    /** The icon at the path beside the class, px square. */
    public static Icon get(Class<?> owner, String path, int px) {
        return blank(px, px);
    }

    /** A blank placeholder. */
    public static Icon blank(int width, int height) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }

            @Override
            public int getIconWidth() {
                return width;
            }

            @Override
            public int getIconHeight() {
                return height;
            }
        };
    }
}
