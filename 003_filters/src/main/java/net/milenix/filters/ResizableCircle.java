package net.milenix.filters;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A circle drawn over the preview: X1, Y1 is its centre, as fractions of the preview; radius
 * (across) and radius2 (down) are fractions of the preview's width, so equal radii give a round
 * circle. It reports its centre and its two radii in place of a second corner. With
 * keepDimension, which a circle starts with, both radii change together.
 */
public class ResizableCircle extends ResizableObject {
    private static final long serialVersionUID = 1L;

    protected double radius = 0.03;
    protected double radius2 = 0.03;
    /** The radii as drawn: at least a pixel, at most half the width. */
    protected double radiusOut;
    protected double radius2Out;

    public ResizableCircle() {
        keepDimension = true;
    }

    @Override
    protected void checkDimensions(boolean changeOriginal) {
        OutX1 = clamp(X1);
        OutY1 = clamp(Y1);
        radiusOut = Math.max(1 / sx(), Math.min(0.5, Math.abs(radius)));
        radius2Out = Math.max(1 / sx(), Math.min(0.5, Math.abs(radius2)));
        if (changeOriginal) {
            X1 = OutX1;
            Y1 = OutY1;
            radius = radiusOut;
            radius2 = radius2Out;
        }
    }

    @Override
    protected Shape outline() {
        double rx = radiusOut * sx();
        double ry = radius2Out * sx();
        return new Ellipse2D.Double(OutX1 * sx() - rx, OutY1 * sy() - ry, 2 * rx, 2 * ry);
    }

    @Override
    protected int[][] handles() {
        int x = (int) Math.round(OutX1 * sx());
        int y = (int) Math.round(OutY1 * sy());
        int rx = (int) Math.round(radiusOut * sx());
        int ry = (int) Math.round(radius2Out * sx());
        return new int[][] { { x, y - ry, Cursor.N_RESIZE_CURSOR }, { x + rx, y, Cursor.E_RESIZE_CURSOR },
                { x, y + ry, Cursor.S_RESIZE_CURSOR }, { x - rx, y, Cursor.W_RESIZE_CURSOR } };
    }

    /** Centres the circle on (x, y) with its radius; dragging away from there sizes it. */
    @Override
    protected void create(int x, int y) {
        X1 = x / sx();
        Y1 = y / sy();
        part = Cursor.E_RESIZE_CURSOR;
    }

    @Override
    protected void move(double dx, double dy) {
        X1 = clamp(X1 + dx);
        Y1 = clamp(Y1 + dy);
    }

    /** The dragged handle sets the radius to its distance from the centre. */
    @Override
    protected void resize(int handle, int x, int y) {
        double dx = x - X1 * sx();
        double dy = y - Y1 * sy();
        double d = Math.hypot(dx, dy);
        // While placing, a short jitter of the click keeps the radius.
        if (initial && d < HANDLE) {
            return;
        }
        if (keepDimension) {
            radius = radius2 = d / sx();
        } else if (handle == Cursor.E_RESIZE_CURSOR || handle == Cursor.W_RESIZE_CURSOR) {
            radius = Math.abs(dx) / sx();
        } else {
            radius2 = Math.abs(dy) / sx();
        }
    }

    @Override
    protected void changed() {
        checkDimensions(false);
        if (parentPanel != null) {
            parentPanel.updateController(X1, Y1, radius, radius2);
        }
    }

    /** Sets the centre (x1, y1) and the radii (x2 across, y2 down). */
    @Override
    public void update(double x1, double y1, double x2, double y2) {
        X1 = x1;
        Y1 = y1;
        radius = x2;
        radius2 = y2;
        checkDimensions(false);
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius2() {
        return radius2;
    }

    public void setRadius2(double radius2) {
        this.radius2 = radius2;
    }

    public double getRadiusOut() {
        return radiusOut;
    }

    public void setRadiusOut(double radiusOut) {
        this.radiusOut = radiusOut;
    }

    public double getRadius2Out() {
        return radius2Out;
    }

    public void setRadius2Out(double radius2Out) {
        this.radius2Out = radius2Out;
    }
}
