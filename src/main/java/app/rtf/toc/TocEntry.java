package app.rtf.toc;

import app.rtf.core.Segment;
import app.rtf.core.Style;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Repräsentiert einen Eintrag in das Inhaltsverzeichnis.
 * Soll der Titel nicht angezeigt werden, muss der Aufruf auf
 * {@link #suppressHeader()} erfolgen.
 * Für die Aktualisierung der Seitennummern wird ein hidden text
 * geschrieben.
 */
public class TocEntry extends Segment implements TocPart {
    /** Wenn true, wird der Titel nicht angezeigt. */
    private boolean headerSuppressed = false;
    /** Wenn true, wird \tcn statt \tc geschrieben. */
    private boolean numbered = false;
    /** Titel. */
    private final String title;
    /** Alternativ-Stil. */
    private final Style altStyle;
    /** Stil für den Basiseintrag. */
    private final Style style;

    /**
     * Erzeugt einen Eintrag.
     *
     * @param title Eintrag Titel.
     * @param style Eintrag-Stil.
     */
    public TocEntry(String title, Style style) {
        // Displayed and hidden titles match, and equal styles make write use the base style for
        // both parts.
        this(title, style, title, style);
    }

    /**
     * Erzeugt einen Eintrag.
     *
     * @param title0 Angezeigter Titel.
     * @param style0 Eintrag-Stil.
     * @param title1 Titel für den hidden text.
     * @param style1 Alternativ-Stil.
     */
    public TocEntry(String title0, Style style0, String title1, Style style1) {
        // title0 becomes the displayed text (getText()); title1 is kept only for the hidden entry.
        super(title0, style0);
        title = title1;
        altStyle = style1;
        style = style0;
    }

    /**
     * Schreibt diesen Eintrag in den Stream.
     *
     * @param writer Writer.
     * @param o Stream.
     * @throws IOException se.
     */
    public void write(RtfWriter writer, OutputStream o)
    throws IOException {
        /** Vollständiger Eintrag. */
        if (!headerSuppressed) {
            // The visible title is escaped and wrapped in a group with the base style.
            // suppressHeader skips only this part.
            writer.beginGroup(o, new Segment("", style));
            o.write(RtfWriter.escape(getText()).getBytes());
            writer.endGroup(o, new Segment("", style));
        }
        /** Hidden Eintrag. */
        if (!altStyle.equals(style)) {
            // The hidden entry takes the alternative style only when it differs from the base
            // style.
            writer.beginGroup(o, new Segment("", altStyle));
            writeHiddenEntry(o);
            writer.endGroup(o, new Segment("", altStyle));
        } else {
            writer.beginGroup(o, new Segment("", style));
            writeHiddenEntry(o);
            writer.endGroup(o, new Segment("", style));
        }
    }

    /**
     * Writes the TOC entry as hidden text, e.g. title "Intro" gives {\v{\tc Intro }}, or \tcn when
     * numbering is enabled. The title is escaped; getBytes uses the platform default charset.
     */
    private void writeHiddenEntry(OutputStream o)
    throws IOException {
        o.write('{');
        o.write('\\');
        o.write("v".getBytes());
        o.write('{');
        o.write('\\');
        if (!numbered) {
            o.write("tc".getBytes());
        } else {
            o.write("tcn".getBytes());
        }
        o.write(' ');
        o.write(RtfWriter.escape(title).getBytes());
        o.write(' ');
        o.write('}');
        o.write('}');
    }

    /**
     * Unterdrückt den Titel.
     * Es wird nur der hidden-text geschrieben.
     */
    public void suppressHeader() {
        // The hidden entry is still written, so the page numbers can be updated.
        headerSuppressed = true;
    }

    /**
     * Die Nummerierung des Eintrages wird aktiviert.
     */
    public void enableNumbering() {
        numbered = true;
    }
}
