// Stand-in of the MileNix host: a filter that takes trackpad pinch and rotate gestures.
package net.milenix.filterManager;

public interface TrackpadGestures {
    void gestureBegan();

    void magnify(double magnification);

    void rotate(double degrees);

    void gestureEnded();
}
