// Stand-in of the MileNix host: the kinds of album objects.
package se.dradedex.milenix;

public enum Category {
    folder, image, video, audio, other
}
