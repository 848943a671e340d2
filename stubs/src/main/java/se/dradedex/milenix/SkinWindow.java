// Stand-in of the MileNix host: the window that shows a skin's settings screens.
package se.dradedex.milenix;

import javax.swing.JFrame;

public class SkinWindow extends JFrame {
    private final AlbumEngine engine;
    private boolean skinReady;

    public SkinWindow(AlbumEngine engine) {
        super("Skin settings");
        this.engine = engine;
    }

    public AlbumEngine getEngine() {
        return engine;
    }

    /** Builds the skin's screens into the window and shows it; from then on the skin is ready. */
    public void open(Skin skin) {
        setContentPane(skin.createGui(this));
        pack();
        setVisible(true);
        skinReady = true;
    }

    public boolean isSkinReady() {
        return skinReady;
    }

    /**
     * Moves the screens' values into the engine. The stand-in's engine keeps no skin settings, so
     * there is nothing to move.
     */
    public void ui2Engine() {
    }

    /** Moves the engine's values into the screens; nothing to move here, as for ui2Engine. */
    public void engine2UI() {
    }
}
