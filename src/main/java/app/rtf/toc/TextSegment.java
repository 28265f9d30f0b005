/*
 * Text part of a table-of-contents line that holds an entry text and an optional suffix, each
 * written straight to a stream. The superclass always receives the fixed text "x", while the bytes
 * written come from the text field.
 */
package app.rtf.toc;

import app.rtf.core.Style;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Bildet eine Textkomponente.
 */
public class TextSegment extends TocText implements TocPart {
    /** Eintragstext. */
    protected String text = "";
    /**
     * Angehängter Text.
     */
    protected String suffix = null;

    /**
     * Erzeugt das Segment.
     * @param t Eintragstext.
     * @param suffix Angehängter Text.
     */
    public TextSegment(String t, String suffix) {
        // Without a style argument, a fresh default Style is used.
        super("x", new Style());
        text = t;
        this.suffix = suffix;
    }

    public TextSegment(String t, String suffix, Style s) {
        super("x", s);
        text = t;
        this.suffix = suffix;
    }

    public void writeText(OutputStream out)
    throws IOException {
        // The text is trimmed but not escaped. One space then separates it from whatever is
        // written next, such as the suffix.
        out.write(text.trim().getBytes());
        out.write(' ');
    }

    public void writeSuffix(OutputStream out)
    throws IOException {
        // A null suffix writes nothing, and unlike writeText no trailing space is added.
        if (null != suffix) {
            out.write(suffix.trim().getBytes());
        }
    }
}
