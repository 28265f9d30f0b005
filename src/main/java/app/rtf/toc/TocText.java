/*
 * Writes a segment as one group: the writer opens it, the subclass writes its text and then its
 * suffix, and the writer closes it.
 */
package app.rtf.toc;

import app.rtf.core.Segment;
import app.rtf.core.Style;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Ein Text mit Anhang, in einer Gruppe mit seinem Stil geschrieben.
 */
public abstract class TocText extends Segment {

    public TocText(String text, Style style) {
        super(text, style);
    }

    /**
     * Text and suffix must fall between the writer's opening and closing braces, so this order of
     * calls must be kept.
     */
    public void write(RtfWriter writer, OutputStream o) throws IOException {
        writer.beginGroup(o, this);
        writeText(o);
        writeSuffix(o);
        writer.endGroup(o, this);
    }

    public abstract void writeText(OutputStream out) throws IOException;

    public abstract void writeSuffix(OutputStream out) throws IOException;
}
