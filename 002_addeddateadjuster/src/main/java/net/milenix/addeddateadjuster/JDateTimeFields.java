/*
 * Combines two date spinners into one date-time input. One spinner edits only the date and the
 * other only the time, each through a medium-style locale formatter. setValue writes the same
 * instant into both. getValue takes year, month and day from the first spinner and hour, minute
 * and second from the second. Callers attach change listeners directly to the public spinners.
 */
package net.milenix.addeddateadjuster;

import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class JDateTimeFields extends JPanel {
    private final SpinnerDateModel dateModel = new SpinnerDateModel();
    public final JSpinner dateSpinner = new JWideSpinner(dateModel);

    private final SpinnerDateModel timeModel = new SpinnerDateModel();
    public final JSpinner timeSpinner = new JWideSpinner(timeModel);
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    public JDateTimeFields() {
        init();
    }

    /**
     * Disabling the panel does not affect its children, so both spinners are switched explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        dateSpinner.setEnabled(enabled);
        timeSpinner.setEnabled(enabled);
    }

    public Calendar getValue() {
        Calendar dateCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();
        // Built in the default time zone and locale calendar. A date spinner on 3 May and a time
        // spinner at 14:05:09 give 3 May 14:05:09.000.
        Calendar cal = Calendar.getInstance();

        dateCal.setTime((Date) dateSpinner.getValue());
        timeCal.setTime((Date) timeSpinner.getValue());
        cal.set(dateCal.get(Calendar.YEAR),
                dateCal.get(Calendar.MONTH),
                dateCal.get(Calendar.DAY_OF_MONTH),
                timeCal.get(Calendar.HOUR_OF_DAY),
                timeCal.get(Calendar.MINUTE),
                timeCal.get(Calendar.SECOND));
        // Clearing the milliseconds makes values read within the same second equal.
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public void setValue(Date newDate) {
        dateSpinner.setValue(newDate);
        timeSpinner.setValue(newDate);
    }

    private JFormattedTextField getDateField() {
        return getTextField(dateSpinner);
    }

    private JFormattedTextField getTimeField() {
        return getTextField(timeSpinner);
    }

    private static JFormattedTextField getTextField(JSpinner spinner) {
        // The cast holds because a JSpinner built on a SpinnerDateModel gets a DateEditor by
        // default.
        JSpinner.DateEditor editor = (JSpinner.DateEditor)spinner.getEditor();
        return editor.getTextField();
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        getDateField().setFormatterFactory(new DefaultFormatterFactory(getDateFormatter(DATE_FORMAT)));
        getTimeField().setFormatterFactory(new DefaultFormatterFactory(getDateFormatter(TIME_FORMAT)));

        add(dateSpinner);
        add(Box.createHorizontalStrut(6));
        add(timeSpinner);
    }

    private static DateFormatter getDateFormatter(DateFormat df) {
        DateFormatter formatter = new javax.swing.text.DateFormatter(df);
        // Commits on every valid edit, so the spinner value and its change listeners update while
        // the user types, not only on focus loss.
        formatter.setCommitsOnValidEdit(true);
        return formatter;
    }

    /**
     * A spinner slightly wider than its default preferred size.
     */
    private static class JWideSpinner extends JSpinner {
        public JWideSpinner(SpinnerModel model) {
            super(model);
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension ps = super.getPreferredSize();
            // Adds 8 pixels to the width and leaves the height unchanged.
            return new Dimension(ps.width + 8, ps.height);
        }
    }
}
