package app.rtf.toc;

import app.rtf.core.FontException;
import app.rtf.core.Segment;
import app.rtf.core.Style;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Erzeugt das Inhaltsverzeichnis.
 */
public class TableOfContents extends Segment implements TocPart {
    /**
     * Nachricht, die anstelle des Inhaltsverzeichnis-Inhaltes gezeigt wird.
     */
    private String hint = "Maustaste (R) um das Inhaltsverzeichnis zu aktualisieren!";
    /** Wenn true, wird das Inhaltsverzeichnis selbst als Eintrag geschrieben. */
    private boolean hasEntry = false;
    /** Stil für den Inhaltsverzeichnis-Eintrag. */
    private Style entryStyle = null;
    /** Titel für den Inhaltsverzeichnis-Eintrag. */
    private String entryTitle = null;

    /**
     * Erzeugt das Inhaltsverzeichnis.
     * @param txt Nutztext.
     * @param b Stil.
     */
    public TableOfContents(String txt, Style b) {
        super(txt, b);
    }

    /**
     * Schreibt die RTF Daten für das Inhaltsverzeichnis in den OutputStream.
     * @param writer RTF-Writer.
     * @param o OutputStream.
     * @throws IOException bei Schreibfehlern.
     */
    public void write(RtfWriter writer, OutputStream o)
    throws IOException {
        // The visible heading comes first, before the optional self-entry and the field.
        writer.beginGroup(o, this);
        o.write(RtfWriter.escape(getText()).getBytes());
        writer.endGroup(o, this);
        /** Das Inhaltsverzeichnis als Eintrag. */
        if (hasEntry) {
            // Only the hidden entry is written, so the directory lists itself without its title
            // appearing twice. FontException is wrapped because write declares only IOException.
            TocEntry g = new TocEntry(entryTitle, entryStyle);
            g.suppressHeader();
            try {
                writer.writeEntry(g);
            } catch (FontException e) {
                e.printStackTrace();
                throw new RuntimeException("verursacht von " + e.getMessage());
            }
        }
        o.write('\\');
        o.write(RtfWriter.SECTION_END);
        o.write(' ');
        o.write('{');
        o.write('\\');
        o.write(RtfWriter.FIELD_START);
        o.write('{');
        o.write('\\');
        o.write(RtfWriter.FIELD_CODE);
        o.write(' ');
        o.write("TOC".getBytes());
        o.write(' ');
        o.write('\\');
        o.write('\\');
        o.write("f".getBytes());
        o.write(' ');
        o.write('\\');
        o.write('\\');
        o.write("h".getBytes());
        o.write(' ');
        o.write(' ');
        o.write('\\');
        o.write('\\');
        o.write("u".getBytes());
        o.write(' ');
        o.write(' ');
        o.write('\\');
        o.write('\\');
        o.write("o".getBytes());
        o.write(' ');
        o.write("\"1-5\"".getBytes());
        o.write(' ');
        o.write('}');
        o.write('{');
        o.write('\\');
        o.write(RtfWriter.FIELD_RESULT);
        o.write(' ');
        // The hint is the field result, shown until the field is updated.
        o.write(RtfWriter.escape(hint).getBytes());
        o.write(' ');
        o.write('}');
        o.write('}');
    }

    /**
     * Schaltet den Eintrag 'In das Inhaltsverzeichnis aufnehmen' ein.
     * @param title Titel des Inhaltsverzeichnisses.
     * @param s Stil des Inhaltsverzeichnis-Eintrags.
     */
    public void enableEntry(String title, Style s) {
        // Without this call no self-entry is written, and title and style stay null.
        hasEntry = true;
        entryStyle = s;
        entryTitle = title;
    }

    /**
     * Setzt die zu anzeigende Nachricht.
     * @param h Nachricht.
     */
    public void setHint(String h) {
        hint = h;
    }
}
