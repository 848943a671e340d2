package net.milenix.filters;

/**
 * A circle over a red eye with the settings RedEyeFilter uses inside it: value1 is how much of the
 * red is taken out, value2 how much darker the pupil gets, maxGap how many pixels that are not red
 * (as a fraction of the radius) the red is followed across, and valueFactor how value2 follows
 * value1 in the controls.
 */
public class RedEyeCircle extends ResizableCircle {
    private static final long serialVersionUID = 1L;

    protected double value1 = 1.0;
    protected double value2 = 0.5;
    protected double valueFactor = 0.5;
    protected double maxGap = 0.7;

    public RedEyeCircle() {
    }

    /** A circle for a preview of the given size in pixels. */
    public RedEyeCircle(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public double getValue1() {
        return value1;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public double getValue2() {
        return value2;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public double getValueFactor() {
        return valueFactor;
    }

    public void setValueFactor(double valueFactor) {
        this.valueFactor = valueFactor;
    }

    public double getMaxGap() {
        return maxGap;
    }

    public void setMaxGap(double maxGap) {
        this.maxGap = maxGap;
    }
}
