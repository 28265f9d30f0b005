package app.rtf.toc;

import app.rtf.core.FontException;
import app.rtf.core.Fragment;
import app.rtf.core.Node;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Schreibt die Einträge auf eine Seite.
 */
public class TocPageWriter {
    /** Definition der Inhalte einer Seite. */
    private ArrayList items = new ArrayList();

    private RtfWriter owner = null;
    private Node node = null;

    /**
     * Erzeugt einen Writer.
     * @param owner Besitzer des Writers.
     */
    public TocPageWriter(RtfWriter owner) {
        this.owner = owner;
    }

    /**
     * Appends getItemCount() new lines to those already held, then fills them by fragment index
     * from 0. The node must not have more fragments than lines, or items.get(i) throws. Always
     * returns true.
     */
    public boolean layoutItems(Node p, int zopfNummer) {
        node = p;
        Iterator it = p.fragments();
        Fragment suffix = null;
        int indent = (int) p.getIndent();
        // Margins are scaled by 20 and truncated to int, e.g. a left margin of 1.5 becomes 30.
        int ml = (int) (p.getLeftMargin() * 20D);
        int mr = (int) (p.getRightMargin() * 20D);
        float[] tabs = p.getTabs();
        int level = p.getLevel();
        Color color = p.getColor();
        float spacing = p.getSpacing();

        for (int i = 0; i < p.getItemCount(); i++) {
            TocLine tli = new TocLine(owner, this);
            tli.setSpacing(p.getItemSpacing());
            items.add(tli);
        }

        int i = 0;
        while (it.hasNext()) {
            Fragment f = (Fragment) it.next();
            // The font is set from the node's charset before the fragment goes into its slot.
            f.setFont(p.getCharset());
            ((TocLine) items.get(i)).fillSlot(f, tabs, indent, zopfNummer, ml, mr, level, color, spacing, i);
            i++;
        }
        return true;
    }

    /**
     * Schreibt den Inhalt der Seite in den Stream.
     * @param o Stream.
     * @throws FontException se.
     * @throws IOException se.
     * @return boolean IMMER true.
     */
    public boolean writeTo(ByteArrayOutputStream o) throws FontException, IOException {
        // Each line is followed by a single newline.
        int l = items.size();
        for (int i = 0; i < l; i++) {
            TocLine tli = (TocLine) items.get(i);
            tli.writeTo(o, i, node);
            o.write('\n');
        }

        if (!owner.isFinal()) {
            // Each marker goes out as an RTF control word. Both are skipped once the owner is final.
            o.write('\\');
            o.write(RtfWriter.SECTION_START);
            o.write('\\');
            o.write(RtfWriter.SECTION_END);
        }

        return true;
    }

    /**
     * item indexes the lines built by layoutItems; an index outside that range throws.
     */
    public void updateItem(int zopfNummer, int item, int ml, Layout layout) {
        TocLine tli = (TocLine) items.get(item);
        tli.updateItem(zopfNummer, ml, layout);
    }

    protected Node getNode() {
        return node;
    }
}
