// Stand-in of the MileNix host: the program's undo history, with its Undo and Redo actions.
package net.milenix.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * An UndoManager: an edit that arrives while the last one is an open group goes into that group.
 */
public class UndoHandler extends UndoManager {
    private static final UndoHandler instance = new UndoHandler();

    private final Action undoAction = new AbstractAction("Undo") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (canUndo()) {
                undo();
            }
            update();
        }
    };

    private final Action redoAction = new AbstractAction("Redo") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (canRedo()) {
                redo();
            }
            update();
        }
    };

    public static UndoHandler getInstance() {
        return instance;
    }

    private UndoHandler() {
        update();
    }

    public void undoableEditHappened(Object source, UndoableEdit edit) {
        addEdit(edit);
        update();
    }

    /** Brings the Undo and Redo actions' names and states in line with the history. */
    public void update() {
        SwingUtilities.invokeLater(() -> {
            undoAction.setEnabled(canUndo());
            undoAction.putValue(Action.NAME, getUndoPresentationName());
            redoAction.setEnabled(canRedo());
            redoAction.putValue(Action.NAME, getRedoPresentationName());
        });
    }

    public Action getUndoAction() {
        return undoAction;
    }

    public Action getRedoAction() {
        return redoAction;
    }
}
