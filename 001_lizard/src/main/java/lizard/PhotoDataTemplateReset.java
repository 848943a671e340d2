/*
 * Writes the default photo data template back into the owning panel's editor when the reset button
 * is released.
 */
package lizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the reset button in PhotoDataSettings.
 */
class PhotoDataTemplateReset extends MouseAdapter {
                    final PhotoDataSettings panel;

                    PhotoDataTemplateReset(PhotoDataSettings panel) {
                        super();
                        this.panel = panel;
                    }

                    // Restores the skin's default photo data template
                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // The default comes from a newly built SkinModel; a null or empty default
                        // leaves the editor's current text untouched.
                        String s = new SkinModel().photoDataTemplate;
                        if (s != null && s.length() > 0) {
                            panel.photoDataTemplate.setText(s);
                        }
                    }
                }
