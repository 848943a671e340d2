package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the reset button in Gui$2$26$1.
 */
class Gui$2$26$1$1 extends MouseAdapter {
                    final Gui$2$26$1 panel;

                    Gui$2$26$1$1(Gui$2$26$1 panel) {
                        super();
                        this.panel = panel;
                    }

                    // Restores the skin's default photo data template
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // A fresh SkinModel supplies the default template. If that template is
                        // null or empty, the text area is left unchanged.
                        String s = new SkinModel().photoDataTemplate;
                        if (s != null && s.length() > 0) {
                            panel.photoDataTemplate.setText(s);
                        }
                    }
                }
