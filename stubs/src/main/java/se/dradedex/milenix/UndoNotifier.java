// Stand-in of the MileNix host: turns an album change into an undoable edit for the undo handler.
package se.dradedex.milenix;

import java.io.IOException;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import net.milenix.undo.UndoHandler;

public class UndoNotifier {

    /** One step of an edit; it may fail while writing. */
    public interface Step {
        void run() throws IOException;
    }

    /** Hands an edit that runs the steps to the undo handler, which puts it in an open group. */
    public void undoableEditHappened(Object source, String name, Step undo, Step redo) {
        UndoHandler.getInstance().undoableEditHappened(source, new AbstractUndoableEdit() {
            @Override
            public void undo() throws CannotUndoException {
                super.undo();
                try {
                    undo.run();
                } catch (IOException ex) {
                    MileNix.logger.log(java.util.logging.Level.WARNING, "Can't undo " + name, ex);
                    throw new CannotUndoException();
                }
            }

            @Override
            public void redo() throws CannotRedoException {
                super.redo();
                try {
                    redo.run();
                } catch (IOException ex) {
                    MileNix.logger.log(java.util.logging.Level.WARNING, "Can't redo " + name, ex);
                    throw new CannotRedoException();
                }
            }

            @Override
            public String getPresentationName() {
                return name;
            }
        });
    }
}
