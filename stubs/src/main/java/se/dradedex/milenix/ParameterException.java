// Stand-in of the MileNix host: a setting given a value it can't take.
package se.dradedex.milenix;

public class ParameterException extends Exception {
    public ParameterException(String message) {
        super(message);
    }
}
