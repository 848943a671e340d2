// Stand-in of the MileNix host: a choice that shows its label and stands for its value.
package se.dradedex.util;

public class Item {
    private final String value;
    private final String label;

    public Item(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
