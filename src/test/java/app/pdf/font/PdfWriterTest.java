/*
 * Copies pages from PdfReader sources into a PdfWriter and checks the output with the external
 * tools qpdf and pdftoppm, which must be on the path. Each test writes the document header first,
 * then adds pages, then closes the writer, and reads the result back with a new reader. Rendered
 * pages are compared as PNG bytes against renderings of the source files.
 */
package app.pdf.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import app.pdf.core.Document;

public class PdfWriterTest {

    File dir;
    File out;
    PdfReader form;
    PdfReader manual;

    @Before
    public void readers() throws Exception {
        // Each test gets a fresh temporary folder for its output file and renderings.
        dir = Files.createTempDirectory("copy").toFile();
        out = new File(dir, "out.pdf");
        // Resources and MediaBox on the /Pages node; object streams with a cross-reference stream.
        form = new PdfReader(FormReadingTest.form("form.pdf"));
        manual = new PdfReader(FormReadingTest.form("manual-objstm.pdf"));
    }

    /**
     * Output and errors are merged into one stream and skipped rather than kept; only the exit
     * status is returned.
     */
    static int run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().skip(Long.MAX_VALUE);
        return process.waitFor();
    }

    byte[] render(String pdf, int page) throws Exception {
        // nanoTime gives each rendering its own prefix, so two renderings in one test do not
        // overwrite each other.
        String prefix = new File(dir, "page" + System.nanoTime()).getPath();
        // The low resolution keeps the images small; -singlefile writes prefix.png with no page
        // suffix, which the next line relies on.
        assertEquals(0, run("pdftoppm", "-r", "40", "-png", "-f", "" + page, "-l", "" + page, "-singlefile", pdf, prefix));
        return Files.readAllBytes(new File(prefix + ".png").toPath());
    }

    @Test
    public void copiesPagesOfTwoReadersIntoOneFile() throws Exception {
        PdfWriter writer = new PdfWriter(new Document(), new FileOutputStream(out));
        // write() comes before any addPage, so the writer is started before pages are copied into
        // it.
        writer.write();
        writer.addPage(writer.pageFor(manual, 1));
        writer.addPage(writer.pageFor(form, 1));
        writer.addPageFrom(form);
        writer.close();
        // An exit status of 0 from qpdf --check means the written file's structure is consistent.
        assertEquals(0, run("qpdf", "--check", out.getPath()));
        // Arrays.toString lets the two images be compared as byte arrays with assertEquals.
        assertEquals(Arrays.toString(render(FormReadingTest.form("manual-objstm.pdf"), 1)), Arrays.toString(render(out.getPath(), 1)));
        assertEquals(Arrays.toString(render(FormReadingTest.form("form.pdf"), 1)), Arrays.toString(render(out.getPath(), 2)));
        PdfReader copy = new PdfReader(out.getPath());
        // The inherited entries stand in the copied page itself.
        PdfDictionary page = (PdfDictionary) PdfReader.resolve(copy.getPageReference(2));
        assertNotNull(page.get(PdfName.MEDIA_BOX));
        assertNotNull(page.get(PdfName.RESOURCES));
        // Page and widget refer to each other: the cycle is copied once.
        PdfDictionary widget = (PdfDictionary) PdfReader.resolve(((PdfArray) page.get(new PdfName("Annots"))).getElements().get(0));
        // The widget's /P entry must point to the same object number as page 2 itself.
        assertEquals(copy.getPageReference(2).getNumber(), ((ReaderReference) widget.get(new PdfName("P"))).getNumber());
    }

    @Test
    public void aPageAddedTwiceIsWrittenOnceAndListedTwice() throws Exception {
        PdfWriter writer = new PdfWriter(new Document(), new FileOutputStream(out));
        writer.write();
        writer.addPage(writer.pageFor(form, 1));
        writer.addPage(writer.pageFor(form, 1));
        // Pages are numbered from 1; adding the same source page twice gives both entries one
        // object number.
        assertEquals(writer.getPage(1).getNumber(), writer.getPage(2).getNumber());
        for (int n : new int[] {0, 3}) {
            try {
                // With two pages, 0 and 3 are both out of range and must throw
                // IllegalArgumentException.
                writer.getPage(n);
                fail("page " + n);
            } catch (IllegalArgumentException e) {
                assertEquals("Dokumentfehler", e.getMessage());
            }
        }
        writer.close();
        PdfReader copy = new PdfReader(out.getPath());
        assertEquals(copy.getPageReference(1).getNumber(), copy.getPageReference(2).getNumber());
        String text = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        // The trailing space in the search keeps /Type /Pages from counting, so this checks that
        // exactly one page object was written.
        assertEquals(1, text.split("/Type /Page ").length - 1);
    }

    @Test
    public void pagesOfTheSameObjectNumbersFromTwoReadersStayApart() throws Exception {
        PdfWriter writer = new PdfWriter(new Document(), new FileOutputStream(out));
        writer.write();
        writer.addPage(writer.pageFor(form, 1));
        // readerInstance holds the reader that was used last, so its source can be checked after
        // the next switch.
        RandomAccessInput formSource = writer.readerInstance.getSource();
        writer.addPage(writer.pageFor(manual, 1));
        // Switching readers closes the previous source; closing closes the last one.
        assertClosed(formSource);
        RandomAccessInput manualSource = writer.readerInstance.getSource();
        // The current source must still be open, so this seek must not throw.
        manualSource.seek(0);
        writer.addPage(writer.pageFor(form, 1));
        writer.close();
        assertClosed(writer.readerInstance.getSource());
        PdfReader copy = new PdfReader(out.getPath());
        // Page 3 comes from the same source page as page 1 and shares its object; page 2 comes
        // from the other reader and must get its own object.
        assertEquals(copy.getPageReference(1).getNumber(), copy.getPageReference(3).getNumber());
        assertNotEquals(copy.getPageReference(1).getNumber(), copy.getPageReference(2).getNumber());
    }

    /**
     * A closed source must throw IOException on seek; any successful seek fails the test.
     */
    void assertClosed(RandomAccessInput source) {
        try {
            source.seek(0);
            fail("source still open");
        } catch (IOException expected) {
        }
    }

    @Test
    public void pageLabelsGoThroughTheNumberTreeIntoTheCatalog() throws Exception {
        PdfWriter writer = new PdfWriter(new Document(), new FileOutputStream(out));
        writer.write();
        writer.addPage(writer.pageFor(form, 1));
        PdfDictionary roman = new PdfDictionary();
        roman.put(new PdfName("S"), new PdfName("r"));
        PdfDictionary decimal = new PdfDictionary();
        decimal.put(new PdfName("S"), new PdfName("D"));
        // Two label dictionaries are set: lower-case roman numerals, then decimal.
        writer.setPageLabels(Arrays.asList(roman, decimal));
        writer.close();
        PdfDictionary labels = (PdfDictionary) PdfReader.resolve(new PdfReader(out.getPath()).getCatalog().get(PdfName.PAGE_LABELS));
        // Count 2, First, First's Next and Last must link both labels in order, with Last being
        // the same object as First's Next.
        assertEquals("2", labels.get(PdfName.COUNT).toString());
        PdfDictionary first = (PdfDictionary) PdfReader.resolve(labels.get(PdfName.FIRST));
        assertEquals("r", first.get(new PdfName("S")).toString());
        PdfDictionary last = (PdfDictionary) PdfReader.resolve(first.get(PdfName.NEXT));
        assertEquals("D", last.get(new PdfName("S")).toString());
        assertEquals(((ReaderReference) labels.get(PdfName.LAST)).getNumber(), ((ReaderReference) first.get(PdfName.NEXT)).getNumber());
    }
}
