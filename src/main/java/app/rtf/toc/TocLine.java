package app.rtf.toc;

import app.rtf.core.Fragment;
import app.rtf.core.Node;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Eine Zeile einer Inhaltsverzeichnis-Seite: ein Textstück mit der Gestaltung seines Knotens,
 * als Absatz geschrieben. Maße in Twips (Punkt * 20).
 */
public class TocLine {
    private RtfWriter owner;
    private Fragment fragment = null;
    private float[] tabs = new float[0];
    private int indent;
    private int leftMargin;
    private int rightMargin;
    private int level;
    private Color color = Color.black;
    private float spacing;
    private float itemSpacing;
    /** Seitennummer aus dem Umbruch; -1 bis updateItem sie setzt. */
    private int pageNumber = -1;

    public TocLine(RtfWriter owner, TocPageWriter page) {
        this.owner = owner;
    }

    /** Abstand nach der Zeile, in Punkt. */
    public void setSpacing(float itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void fillSlot(Fragment f, float[] tabs, int indent, int zopfNummer, int ml, int mr,
            int level, Color color, float spacing, int index) {
        fragment = f;
        this.tabs = tabs;
        this.indent = indent;
        leftMargin = ml;
        rightMargin = mr;
        this.level = level;
        this.color = color;
        this.spacing = spacing;
    }

    /**
     * Schreibt den Absatz: Ränder, Einzug, Tabulatoren, Gliederungsebene, Zeilen- und
     * Zeilenabstand, Farbe und Text; nach updateItem mit Tabulator und Seitennummer.
     */
    public void writeTo(ByteArrayOutputStream o, int index, Node node) throws IOException {
        StringBuffer sb = new StringBuffer("\\pard\\li").append(leftMargin).append("\\ri")
                .append(rightMargin).append("\\fi").append(indent * 20);
        for (int i = 0; i < tabs.length; i++) {
            sb.append("\\tx").append((int) (tabs[i] * 20));
        }
        sb.append("\\outlinelevel").append(level).append("\\sl").append((int) (spacing * 20))
                .append("\\sa").append((int) (itemSpacing * 20)).append("{\\cf")
                .append(owner.colorIndex(color)).append(' ');
        if (fragment != null) {
            sb.append(RtfWriter.escape(fragment.getText()));
        }
        if (pageNumber >= 0) {
            sb.append("\\tab ").append(pageNumber);
        }
        sb.append("}\\par");
        o.write(sb.toString().getBytes());
    }

    /**
     * Setzt den linken Rand und die Seitennummer des Zopfes neu.
     */
    public void updateItem(int zopfNummer, int ml, Layout layout) {
        leftMargin = ml;
        pageNumber = layout.getPageNumber(zopfNummer);
    }
}
