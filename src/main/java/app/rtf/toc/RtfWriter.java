package app.rtf.toc;

import app.rtf.core.FontException;
import app.rtf.core.Segment;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Schreibt ein RTF-Dokument: die Teile, die er bekommt, in seinen eigenen Stream, und beim
 * Schließen den Kopf mit Font- und Farbtabelle, die Teile und die schließende Klammer.
 */
public class RtfWriter {
    /** Steuerwörter, die nach einem Backslash geschrieben werden. */
    public static final byte[] SECTION_START = "sectd".getBytes();
    public static final byte[] SECTION_END = "sect".getBytes();
    public static final byte[] FIELD_START = "field".getBytes();
    public static final byte[] FIELD_CODE = "*\\fldinst".getBytes();
    public static final byte[] FIELD_RESULT = "fldrslt".getBytes();

    private OutputStream out;
    /** Die Teile des Dokuments. */
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    /** Wenn true, ist dies der letzte Durchlauf und es werden keine Abschnittsmarken mehr geschrieben. */
    private boolean finalPass;
    /** Die Farben der Farbtabelle, ab Index 1. */
    private ArrayList colors = new ArrayList();

    /**
     * @param out Ziel des Dokuments.
     * @param finalPass true für den letzten Durchlauf.
     */
    public RtfWriter(OutputStream out, boolean finalPass) {
        this.out = out;
        this.finalPass = finalPass;
    }

    public void beginGroup(OutputStream o, Segment s) throws IOException {
        o.write("{\\plain ".getBytes());
    }

    public void endGroup(OutputStream o, Segment s) throws IOException {
        o.write('}');
    }

    /**
     * Schreibt einen Teil in den Stream des Writers, einen ByteArrayOutputStream.
     */
    public void writeEntry(TocPart part) throws IOException, FontException {
        part.write(this, body);
    }

    public boolean isFinal() {
        return finalPass;
    }

    /**
     * Der Index der Farbe in der Farbtabelle; eine neue Farbe wird angehängt.
     */
    int colorIndex(Color color) {
        if (!colors.contains(color)) {
            colors.add(color);
        }
        return colors.indexOf(color) + 1;
    }

    /**
     * Schreibt das Dokument und schließt das Ziel.
     */
    public void close() throws IOException {
        StringBuffer head = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Helvetica;}}{\\colortbl;");
        for (int i = 0; i < colors.size(); i++) {
            Color c = (Color) colors.get(i);
            head.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen())
                    .append("\\blue").append(c.getBlue()).append(';');
        }
        head.append("}\n");
        out.write(head.toString().getBytes());
        body.writeTo(out);
        out.write("}\n".getBytes());
        out.close();
    }

    /**
     * Maskiert \, { und }; Zeichen außerhalb von ASCII werden \\uN?.
     */
    public static String escape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
