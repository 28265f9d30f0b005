package app.rtf.core;

/**
 * Ein Text mit seinem Stil.
 */
public class Segment {
    private final String text;
    private final Style style;

    public Segment(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public Style getStyle() {
        return style;
    }
}
