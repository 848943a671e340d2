// Stand-in of the MileNix host: a named group of edits that undo and redo as one.
package net.milenix.undo;

import javax.swing.undo.CompoundEdit;

/** While open (before end()), the undo handler puts every new edit into it. */
public class UndoableGroupEdit extends CompoundEdit {
    private final String name;

    public UndoableGroupEdit(String name) {
        this.name = name;
    }

    @Override
    public String getPresentationName() {
        return name;
    }
}
