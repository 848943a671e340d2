// Stand-in of the MileNix host: component helpers the parts call.
package se.dradedex.component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public final class ComponentUtilities {
    private ComponentUtilities() {
    }

    /**
     * The targets are enabled while the button is selected, now and on every later change,
     * programmatic ones included.
     */
    public static void whenSelectedEnable(AbstractButton button, JComponent[] targets) {
        Runnable follow = () -> {
            for (JComponent c : targets) {
                c.setEnabled(button.isSelected());
            }
        };
        button.addItemListener(e -> follow.run());
        follow.run();
    }
}
