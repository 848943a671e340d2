/*
 * Shows a dialog where the user picks a new added date for a list of album objects and then
 * applies it. The constructor builds the OK and Cancel actions and then calls init. init fills
 * both date fields from the first item and wires listeners that refresh the displayed difference.
 * OK hides the dialog and runs processItems. processItems opens an undo group and updates the
 * items on a background thread, either shifting each date by the difference or giving all of them
 * the same date. Afterwards the group is closed, the explorer is refreshed and any errors are
 * reported.
 */
package net.milenix.addeddateadjuster;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import net.milenix.undo.UndoHandler;
import net.milenix.undo.UndoableGroupEdit;

import se.dradedex.component.ControlPanel;
import se.dradedex.component.JSmartDialog;
import se.dradedex.milenix.AlbumObject;
import se.dradedex.milenix.Msg;
import se.dradedex.milenix.PluginContext;
import se.dradedex.milenix.TipOfTheDay;

/**
 * For setting the added date for a list of objects.
 */
class JAddedDateAdjusterDialog extends JSmartDialog {
    /**
     * Disabled field that shows the first item's date. Its value subtracted from newAddedDate's
     * value gives the shift applied to items in adjust mode.
     */
    JDateTimeFields currentAddedDate = new JDateTimeFields();
    JDateTimeFields newAddedDate = new JDateTimeFields();
    JLabel amountValue = new JLabel("");
    JButton todayButton = new JButton(Msg.getString(this, "ui.today"));
    /**
     * Shift mode is selected by default. The two radio buttons are only added to the panel when
     * there is more than one item; with a single item, shift mode stays in effect.
     */
    JRadioButton adjustDateButton = new JRadioButton(Msg.getString(this, "ui.adjustDateMultiple"), true);
    JRadioButton setSameDateButton = new JRadioButton(Msg.getString(this, "ui.setSameDateMultiple"));
    /**
     * Assigned before init reads its first element, so the list must not be empty.
     */
    List<AlbumObject> items;
    private final PluginContext context;
    Action okAction;
    Action cancelAction;

    JAddedDateAdjusterDialog(PluginContext context, List<AlbumObject> items) {
        super(context.getMileNixContext().getFrame(), true);

        ButtonGroup bg = new ButtonGroup();
        bg.add(adjustDateButton);
        bg.add(setSameDateButton);

        okAction = new AbstractAction(Msg.get("ok")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                processItems();
            }
        };
        cancelAction = new AbstractAction(Msg.get("cancel")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        };

        this.context = context;
        String title = Msg.getString(this, "ui.adjustAddedDate");
        // For example, three items produce the title followed by " - 3 " and the objects label.
        if (items.size() > 1) {
            title += " - " + items.size() + " " + Msg.get("ui.objects");
        }
        setTitle(title);
        this.items = items;
        init();
    }

    private void processItems() {
        setVisible(false);
        Calendar currentDate = currentAddedDate.getValue();
        Calendar newDate = newAddedDate.getValue();

        // Signed shift in milliseconds. For example, a current value of 10:00 and a new value of
        // 12:30 on the same day give 9000000.
        long diff = newDate.getTimeInMillis() - currentDate.getTimeInMillis();
        // Groups the per-item edits made in the worker so one undo reverts all of them. Undo and
        // redo show a wait cursor on the parent and refresh the explorer afterwards.
        UndoableGroupEdit adjustAddedDateEdit =
                new UndoableGroupEdit(Msg.getString(this, "ui.adjustAddedDate")) {
                    @Override
                    public void undo() throws CannotUndoException {
                        JAddedDateAdjusterDialog.this.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        super.undo();
                        refreshExplorer();
                        JAddedDateAdjusterDialog.this.getParent().setCursor(Cursor.getDefaultCursor());
                    }

                    @Override
                    public void redo() throws CannotRedoException {
                        JAddedDateAdjusterDialog.this.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        super.redo();
                        refreshExplorer();
                        JAddedDateAdjusterDialog.this.getParent().setCursor(Cursor.getDefaultCursor());
                    }

                    private String appendCount() {
                        // With 5 recorded edits the name gets " (x5)"; with exactly one, nothing
                        // is appended.
                        return edits.size() == 1 ? "" : " (x" + edits.size() + ")";
                    }

                    @Override
                    public String getRedoPresentationName() {
                        return super.getRedoPresentationName() + appendCount();
                    }

                    @Override
                    public String getUndoPresentationName() {
                        return super.getUndoPresentationName() + appendCount();
                    }
                };
        // The group is registered before any item changes, so it is already in place when the
        // worker records edits. It is closed in the finally block below.
        UndoHandler.getInstance().undoableEditHappened(this, adjustAddedDateEdit);

        ProgressMonitor monitor = new ProgressMonitor(getParent(), Msg.getString(this, "ui.adjustAddedDate"), "", 0,
                items.size());
        // Work runs off the event thread so the progress monitor can repaint. Swing calls made
        // after the loop are posted with invokeLater.
        Thread worker = new Thread(() -> {
            int progress = 0;
            int skippedErrors = 0;
            try {
                for (AlbumObject ao : items) {
                    monitor.setNote(ao.getName());

                    try {
                        long oldWhenAdded = ao.getWhenAdded();
                        long newWhenAdded;
                        // Items with no added date (0), and all items in same-date mode, get the
                        // new date itself. Other items keep their relative offset: an old value of
                        // 1000000 plus a diff of 9000000 gives 10000000.
                        if (oldWhenAdded == 0 || !adjustDateButton.isSelected()) {
                            newWhenAdded = newDate.getTimeInMillis();
                        } else {
                            newWhenAdded = oldWhenAdded + diff;
                        }

                        ao.setWhenAdded(newWhenAdded);
                        // Records the change with the item's factory so that undo restores
                        // oldWhenAdded and redo reapplies newWhenAdded.
                        ao.getFactory().getUndoNotifier().undoableEditHappened(this,
                                Msg.getString(this, "ui.adjustAddedDate"),
                                () -> ao.setWhenAdded(oldWhenAdded),
                                () -> ao.setWhenAdded(newWhenAdded));
                    } catch (IOException ex) {
                        // A failing item is counted and skipped, and the loop continues with the
                        // next one.
                        skippedErrors++;
                        System.err.println("Can't update " + ao.getFile() + ": " + ex);
                    }
                    monitor.setProgress(++progress);

                    // Cancel is checked only after an item finishes, so the current item is
                    // completed and items already changed stay changed.
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
            } finally {
                // Runs even when the loop is cancelled or throws, so the undo group is always
                // closed and the monitor is always dismissed.
                adjustAddedDateEdit.end();
                UndoHandler.getInstance().update();
                monitor.close();

                SwingUtilities.invokeLater(this::refreshExplorer);

                if (skippedErrors > 0) {
                    String message = Msg.getString(this, "ui.objectsSkippedErrors", skippedErrors);
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getParent(), message,
                            Msg.getString(this, "ui.adjustAddedDate"), JOptionPane.WARNING_MESSAGE));
                }

                TipOfTheDay.showInBackground(Msg.get("tip.undoIsPossible"), 10);
            }
        });
        worker.start();
    }

    private void refreshExplorer() {
        context.getMileNixContext().getExplorer().refreshView();
    }

    /**
     * A human readable format as signed days, hours, minutes and seconds. Zero parts are left out.
     *
     * @param duration the duration to format
     * @return formatted string
     */
    String humanReadableFormat(Duration duration) {
        StringBuilder buf = new StringBuilder();

        // A zero duration yields an empty string with no sign.
        if (!duration.isZero()) {
            buf.append(duration.isNegative() ? '-' : '+');
        }

        // Each unit below is the remainder after the larger unit. For example, 90061 seconds gives
        // "+ 1 day 1 hour 1 minute 1 second", with the unit names taken from the amount.*
        // messages.
        duration = duration.abs();

        appendIfNotZero("day", duration.toDays(), buf);
        // For 26 hours, toHours gives 26 and whole days give 24, leaving 2.
        appendIfNotZero("hour", duration.toHours() - TimeUnit.DAYS.toHours(duration.toDays()), buf);
        appendIfNotZero("minute",
                duration.toMinutes() - TimeUnit.HOURS.toMinutes(duration.toHours()), buf);
        // getSeconds ignores nanoseconds, so sub-second parts are dropped.
        appendIfNotZero("second",
                duration.getSeconds() - TimeUnit.MINUTES.toSeconds(duration.toMinutes()), buf);

        return buf.toString();
    }

    private void appendIfNotZero(String key, long amount, StringBuilder buf) {
        if (amount != 0) {
            buf.append(' ');
            buf.append(amount);
            buf.append(' ');
            // The plural key is used only above 1: 1 looks up "amount.day" and 2 looks up
            // "amount.days".
            if (amount > 1) {
                key += "s";
            }
            buf.append(Msg.getString(this, "amount." + key));
        }
    }

    private void init() {
        registerActions(okAction, cancelAction);

        currentAddedDate.setEnabled(false);

        // Only the first item's date is shown. A value of 0 means no date, which leaves both
        // fields at their model default, the time the fields were created.
        long whenAdded = items.get(0).getWhenAdded();
        if (whenAdded != 0) {
            Date originalDate = new Date(whenAdded);
            currentAddedDate.setValue(originalDate);
            newAddedDate.setValue(originalDate);
        }

        setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        ControlPanel cp = new ControlPanel();

        // If the icon cannot be loaded, the error is logged and the dialog opens without it.
        try {
            add(new JLabel(items.get(0).getRepresentingIcon(new Dimension(160, 160), false)));
        } catch (IOException ex) {
            Logger.getLogger(JAddedDateAdjusterDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        cp.add("label", new JLabel(Msg.getString(this, "ui.currentAddedDate")));
        cp.add("tab", currentAddedDate);
        cp.add("br label", new JLabel(Msg.getString(this, "ui.newAddedDate")));
        cp.add("tab", newAddedDate);
        cp.add(todayButton);
        cp.add("br label", new JLabel(Msg.getString(this, "ui.amount")));
        cp.add("tab", amountValue);

        if (items.size() > 1) {
            cp.add("p", adjustDateButton);
            cp.add("br", setSameDateButton);
        }

        add(cp);
        pack();

        // Once the window opens, a synthetic Tab press moves focus to the next component. A
        // failure to create the Robot is only logged.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                SwingUtilities.invokeLater(() -> {
                    try {
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_TAB);
                        robot.keyRelease(KeyEvent.VK_TAB);
                    } catch (AWTException awtEx) {
                        Logger.getLogger(JAddedDateAdjusterDialog.class.getName()).log(Level.SEVERE, null, awtEx);
                    }
                });
            }
        });

        // The listeners are added after the initial setValue, so the amount label stays empty
        // until the first change to newAddedDate.
        newAddedDate.dateSpinner.addChangeListener(ce -> updateAmount());

        newAddedDate.timeSpinner.addChangeListener(ce -> updateAmount());

        // Picking today also selects same-date mode, so every item gets the current time instead
        // of a shift.
        todayButton.addActionListener(ae -> {
            newAddedDate.setValue(new Date());
            setSameDateButton.setSelected(true);
        });
    }

    private void updateAmount() {
        // Both values come from the fields truncated to whole seconds, so the difference is also
        // in whole seconds.
        Duration dur = Duration.between(
                currentAddedDate.getValue().toInstant(),
                newAddedDate.getValue().toInstant());
        amountValue.setText(humanReadableFormat(dur));
    }
}
