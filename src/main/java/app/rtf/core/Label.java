/*
 * Holds a fixed text that toString returns unchanged.
 */
package app.rtf.core;

/**
 * Die Bezeichnung eines Blocks.
 */
public class Label {
    private final String text;

    public Label(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
