package net.milenix.filters;

/**
 * The controls of a panel with several objects: they follow the current object.
 */
public interface MultipleResizableObjectControl extends ResizableObjectControl {

    /** Shows the settings of the object that became current. */
    void adjustResizableObject(ResizableObject object);

    /** Enables the buttons that apply to the current objects. */
    void checkButtons();
}
