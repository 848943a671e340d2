// Stand-in of the MileNix host: marks a component that holds other components.
package se.dradedex.util;

public interface JComponentHolder {
}
