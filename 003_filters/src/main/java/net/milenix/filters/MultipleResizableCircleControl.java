package net.milenix.filters;

/**
 * The controls of a panel with several circles.
 */
public interface MultipleResizableCircleControl extends MultipleResizableObjectControl {
}
