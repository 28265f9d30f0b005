package app.rtf.core;

/**
 * Ein Text mit seinem Stil.
 */
public class Segment {
    private final String text;

    public Segment(String text, Style style) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
