/*
 * Builds TrueType subsets of the DejaVuSans font at a fixed system path and checks that they keep
 * the chosen glyphs, the glyphs those are built from, and glyph 0, and that other files are
 * refused. Since java.awt.Font cannot load a subset by itself, loadable rebuilds a font file from
 * the subset's tables plus the original's name and cmap tables, and glyph outlines are then
 * compared as strings.
 */
package app.pdf.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import app.pdf.core.DocumentException;

public class TrueTypeSubsetterTest {

    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /**
     * Identity transform, no antialiasing and no fractional metrics, so the original and the
     * subset are measured the same way.
     */
    static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    /**
     * Glyph ids come from the font's own character mapping, one per char of the text.
     */
    static int[] glyphs(Font font, String text) {
        return font.createGlyphVector(FRC, text).getGlyphCodes(0, text.length(), null);
    }

    static String outline(Font font, int glyph) {
        // The coords array is reused, so slots a segment does not fill keep earlier values; both
        // fonts produce the same sequence, so their strings still compare equal. A glyph with no
        // outline gives "".
        Shape shape = font.deriveFont(100f).createGlyphVector(FRC, new int[] {glyph}).getGlyphOutline(0);
        StringBuffer sb = new StringBuffer();
        float[] coords = new float[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
            sb.append(it.currentSegment(coords)).append(Arrays.toString(coords));
        return sb.toString();
    }

    static byte[] subset(File file, int[] glyphs, boolean cmap) throws Exception {
        // The glyph ids are the map's keys; the values are left null.
        HashMap map = new HashMap();
        for (int glyph : glyphs)
            map.put(new Integer(glyph), null);
        return new TrueTypeSubsetter("DejaVuSans", new RandomAccessInput(file.getPath()), map, 0, cmap).write();
    }

    /**
     * The subset with the original's 'name' table, which java.awt.Font needs to load a font and
     * a subset for a PDF leaves out, and its 'cmap' where the subset has none.
     */
    static byte[] loadable(byte[] subset, byte[] original) {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(subset);
        java.nio.ByteBuffer from = java.nio.ByteBuffer.wrap(original);
        java.util.TreeMap tables = new java.util.TreeMap();
        // Offset 4 holds the table count, and directory records start at 12, 16 bytes each: tag,
        // checksum, offset (+8), length (+12).
        for (int k = 0; k < in.getShort(4); k++)
            tables.put(new String(subset, 12 + 16 * k, 4), Arrays.copyOfRange(subset,
                    in.getInt(12 + 16 * k + 8), in.getInt(12 + 16 * k + 8) + in.getInt(12 + 16 * k + 12)));
        for (int k = 0; k < from.getShort(4); k++)
            if (new String(original, 12 + 16 * k, 4).matches("name|cmap")
                    && !tables.containsKey(new String(original, 12 + 16 * k, 4)))
                tables.put(new String(original, 12 + 16 * k, 4), Arrays.copyOfRange(original, from.getInt(12 + 16 * k + 8),
                        from.getInt(12 + 16 * k + 8) + from.getInt(12 + 16 * k + 12)));
        // Table data starts after the 12-byte header and one 16-byte record per table, for example
        // 12 + 16 * 10 = 172 for ten tables.
        int offset = 12 + 16 * tables.size();
        // The two input lengths together are an upper bound for all copied tables and their
        // padding.
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(offset + subset.length + original.length);
        // Version 1.0 and the table count; the short and int that follow write searchRange,
        // entrySelector and rangeShift as zeros.
        out.putInt(0x00010000).putShort((short) tables.size()).putShort((short) 0).putInt(0);
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        // The TreeMap gives the directory in sorted tag order.
        for (Object tag : tables.keySet()) {
            byte[] table = (byte[]) tables.get(tag);
            // The checksum is left at 0.
            out.put(((String) tag).getBytes()).putInt(0).putInt(offset + data.size()).putInt(table.length);
            data.write(table, 0, table.length);
            // Pads each table to a multiple of 4: a 10-byte table gets (4 - 2) % 4 = 2 bytes, a
            // 12-byte table gets (4 - 0) % 4 = 0.
            data.write(new byte[(4 - table.length % 4) % 4], 0, (4 - table.length % 4) % 4);
        }
        out.put(data.toByteArray());
        // Cuts the buffer down to the bytes actually written.
        return Arrays.copyOf(out.array(), out.position());
    }

    @Test
    public void keepsTheChosenGlyphsTheirComponentsAndGlyphZero() throws Exception {
        Font original = Font.createFont(Font.TRUETYPE_FONT, DEJAVU);
        int[] chosen = glyphs(original, "Grüße");
        int other = glyphs(original, "X")[0];
        for (boolean cmap : new boolean[] {true, false}) {
            byte[] bytes = subset(DEJAVU, chosen, cmap);
            // The cmap tag appears after the 12-byte header only when the subset was asked to keep
            // the table.
            assertEquals(cmap, new String(bytes, 12, bytes.length - 12, "ISO-8859-1").contains("cmap"));
            Font font = Font.createFont(Font.TRUETYPE_FONT,
                    new ByteArrayInputStream(loadable(bytes, Files.readAllBytes(DEJAVU.toPath()))));
            // The accented letter is a composite: it keeps its shape only with its components.
            for (int glyph : chosen)
                assertEquals(outline(original, glyph), outline(font, glyph));
            assertEquals(outline(original, 0), outline(font, 0));
            assertFalse(outline(original, other).isEmpty());
            // The glyph for X was not chosen: it has an outline in the original but none in the
            // subset.
            assertEquals("", outline(font, other));
        }
        // Without a cmap, the subset must be smaller than a tenth of the whole font file.
        assertTrue(subset(DEJAVU, chosen, false).length < DEJAVU.length() / 10);
    }

    void assertRefused(File file, String message) throws Exception {
        try {
            subset(file, new int[] {36}, true);
            fail(message);
        } catch (DocumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void refusesOtherFilesAndFontsWithoutTheirTables() throws Exception {
        File notFont = File.createTempFile("kein", ".ttf");
        Files.write(notFont.toPath(), "%PDF-1.4 kein Font".getBytes());
        assertRefused(notFont, "DejaVuSans ist keine true type Datei.");
        byte[] font = Files.readAllBytes(DEJAVU.toPath());
        // The table count is a big-endian 16-bit value in bytes 4 and 5.
        int tables = ((font[4] & 0xff) << 8) | (font[5] & 0xff);
        for (String tag : new String[] {"head", "loca", "glyf"}) {
            byte[] broken = font.clone();
            for (int k = 0; k < tables; k++)
                if (new String(broken, 12 + 16 * k, 4, "ISO-8859-1").equals(tag))
                    broken[12 + 16 * k + 3] = 'X';
            File file = File.createTempFile("ohne", ".ttf");
            Files.write(file.toPath(), broken);
            assertRefused(file, "'" + tag + "' nicht vorhanden in DejaVuSans");
        }
    }
}
