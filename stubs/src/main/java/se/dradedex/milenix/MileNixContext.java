// Stand-in of the MileNix host: the host's main window and its explorer.
package se.dradedex.milenix;

import se.dradedex.explorer.Explorer;

public class MileNixContext {
    private final MileNixFrame frame;
    private final Explorer explorer;

    public MileNixContext(MileNixFrame frame, Explorer explorer) {
        this.frame = frame;
        this.explorer = explorer;
    }

    public MileNixFrame getFrame() {
        return frame;
    }

    public Explorer getExplorer() {
        return explorer;
    }
}
