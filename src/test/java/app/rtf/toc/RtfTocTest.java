/*
 * Writes a table of contents to RTF and checks both the control words in the file and the text the
 * external unrtf tool shows, so unrtf must be installed. Text and Chapter act as caller objects
 * with fixed values, so the layout numbers that TocPageWriter produces can be checked exactly.
 * Further tests cover escaping, the slots for block types and the label a content element takes.
 */
package app.rtf.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import app.rtf.core.Block;
import app.rtf.core.Content;
import app.rtf.core.Fragment;
import app.rtf.core.Label;
import app.rtf.core.Node;
import app.rtf.core.Style;

public class RtfTocTest {

    /** A caller's fragment; it records the charset it gets. */
    static class Text implements Fragment {
        String text;
        /**
         * Stays -1 until the page writer passes a charset in through setFont.
         */
        int charset = -1;

        Text(String text) {
            this.text = text;
        }

        public void setFont(int charset) {
            this.charset = charset;
        }

        public String getText() {
            return text;
        }
    }

    /** A caller's node: 1.5 pt left margin, 2 pt right margin, level 2, two tabs. */
    static class Chapter implements Node {
        List fragments;

        Chapter(Text... fragments) {
            this.fragments = Arrays.asList(fragments);
        }

        public Iterator fragments() {
            return fragments.iterator();
        }
        public float getIndent() {
            return 3;
        }
        public float getLeftMargin() {
            return 1.5f;
        }
        public float getRightMargin() {
            return 2;
        }
        public float[] getTabs() {
            return new float[] {100, 200.5f};
        }
        public int getLevel() {
            return 2;
        }
        public Color getColor() {
            return new Color(200, 0, 0);
        }
        public float getSpacing() {
            return 12;
        }
        public int getItemCount() {
            return fragments.size();
        }
        public float getItemSpacing() {
            return 6;
        }
        public int getCharset() {
            return 238;
        }
    }

    /**
     * Collects the process's merged output as UTF-8 before waiting for it to end, using
     * BatchTest's readAll.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(app.ui.BatchTest.readAll(process.getInputStream()), "UTF-8");
        process.waitFor();
        return output;
    }

    @Test
    public void writesATableOfContentsThatAnRtfReaderShows() throws Exception {
        File file = File.createTempFile("inhalt", ".rtf");
        RtfWriter writer = new RtfWriter(new FileOutputStream(file), false);
        Style style = new Style();
        TableOfContents toc = new TableOfContents("Inhaltsverzeichnis", style);
        toc.enableEntry("Verzeichnis", style);
        toc.setHint("Bitte {F9} dr\u00fccken");
        writer.writeEntry(toc);
        TocEntry numbered = new TocEntry("Einleitung", style);
        // A numbered entry is written with \tcn instead of \tc.
        numbered.enableNumbering();
        writer.writeEntry(numbered);
        TocEntry hidden = new TocEntry("Anhang", style);
        // A suppressed header keeps its hidden \tc entry but loses its visible plain text, as the
        // assertion on the Anhang text shows.
        hidden.suppressHeader();
        writer.writeEntry(hidden);
        // The hidden entry uses the separate text "Kapitel 2", while the shown text keeps its
        // braces.
        writer.writeEntry(new TocEntry("Kapitel {2}", style, "Kapitel 2", new Style()));
        writer.writeEntry(new TextSegment("  Grundlagen ", " Seite 4 "));
        final TocPageWriter page = new TocPageWriter(writer);
        page.layoutItems(new Chapter(new Text("Erste Zeile"), new Text("Zweite Zeile")), 1);
        // The writer hands a ByteArrayOutputStream to the entry, which the cast depends on.
        writer.writeEntry((w, o) -> page.writeTo((ByteArrayOutputStream) o));
        writer.close();
        String rtf = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(rtf.contains("{\\v{\\tc Verzeichnis }}") && rtf.contains("{\\v{\\tcn Einleitung }}")
                && rtf.contains("{\\v{\\tc Anhang }}") && rtf.contains("{\\v{\\tc Kapitel 2 }}"));
        assertFalse(rtf.contains("{\\plain Anhang}"));
        assertTrue(rtf.contains("{\\fldrslt Bitte \\{F9\\} dr\\u252?cken }"));
        String text = run("unrtf", "--text", file.getPath());
        for (String shown : new String[] {"Inhaltsverzeichnis", "Bitte {F9} dr", "Einleitung", "Kapitel {2}",
                "Grundlagen Seite 4", "Erste Zeile", "Zweite Zeile"})
            assertTrue(shown + " in " + text, text.contains(shown));
    }

    @Test
    public void pageWriterLaysOutOneLinePerFragment() throws Exception {
        Text first = new Text("\u00dcbersicht");
        Text second = new Text("Details");
        RtfWriter writer = new RtfWriter(new ByteArrayOutputStream(), false);
        TocPageWriter page = new TocPageWriter(writer);
        page.layoutItems(new Chapter(first, second), 7);
        // Each fragment gets the chapter's charset, 238.
        assertEquals(238, first.charset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.writeTo(out);
        // Values are in twips, 20 per point: li30 = 1.5 * 20, ri40 = 2 * 20, fi60 = 3 * 20, tx2000
        // = 100 * 20, tx4010 = 200.5 * 20, sl240 = 12 * 20, sa120 = 6 * 20.
        String line = "\\pard\\li30\\ri40\\fi60\\tx2000\\tx4010\\outlinelevel2\\sl240\\sa120{\\cf1 ";
        // Ü is written as its decimal code 220, and a writer made with false ends the page with
        // \sectd\sect.
        assertEquals(line + "\\u220?bersicht}\\par\n" + line + "Details}\\par\n\\sectd\\sect", out.toString());
        // After the update only the first line changes: its indent becomes li100, and it gains a
        // tab and the page number 18, which is 9 * 2 from the layout.
        page.updateItem(9, 0, 100, new Layout() {
            public int getPageNumber(int zopfNummer) {
                return zopfNummer * 2;
            }
        });
        TocPageWriter last = new TocPageWriter(new RtfWriter(new ByteArrayOutputStream(), true));
        last.layoutItems(new Chapter(second), 1);
        out.reset();
        page.writeTo(out);
        assertEquals(line.replace("li30", "li100") + "\\u220?bersicht\\tab 18}\\par\n" + line + "Details}\\par\n\\sectd\\sect",
                out.toString());
        out.reset();
        last.writeTo(out);
        // A writer made with true writes no section break after its lines.
        assertEquals(line + "Details}\\par\n", out.toString());
    }

    @Test
    public void escapesRtfSpecialsAndCharactersOutsideAscii() {
        assertEquals("a\\\\b\\{c\\}\\u228?\\u8364?", RtfWriter.escape("a\\b{c}\u00e4\u20ac"));
    }

    @Test
    public void slotsKeepTheirBlocksAndRefuseOtherTypes() {
        TocSlots slots = new TocSlots();
        List blocks = new ArrayList();
        // Types 0 to 3 are valid, and each keeps exactly the block stored for it.
        for (int type = 0; type < 4; type++) {
            Block block = new Block(new Label("b" + type), true);
            blocks.add(block);
            slots.setSlot(type, block);
        }
        for (int type = 0; type < 4; type++)
            assertSame(blocks.get(type), slots.getSlot(type));
        try {
            // Types outside 0 to 3, such as 4 here and -1 below, throw IllegalStateException with
            // the type in the message.
            slots.setSlot(4, null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unbekannter Typ 4", e.getMessage());
        }
        try {
            slots.getSlot(-1);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unbekannter Typ -1", e.getMessage());
        }
    }

    @Test
    public void contentElementTakesItsLabelFromItsContent() {
        Content content = new Content() {
            public String toString() {
                return "Kapitel 3";
            }
        };
        ContentElement element = new ContentElement(content);
        // The label is the content's toString value.
        assertEquals("Kapitel 3", element.getLabel().toString());
        assertSame(content, element.getContent());
    }
}
