package app.rtf.toc;

import app.rtf.core.FontException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Ein Teil des Dokuments, den der RtfWriter schreibt.
 */
public interface TocPart {

    /**
     * Schreibt den Teil in den Stream des Writers.
     * @param writer RTF-Writer.
     * @param o Stream des Writers.
     */
    void write(RtfWriter writer, OutputStream o) throws IOException, FontException;
}
