/*
 * Checks that form fields are read from PDF, FDF and XFDF files with the right names, order and
 * values, and that PDF string and name syntax is decoded. The fixed files sit in
 * src/test/resources/forms; one test writes its own FDF to a temporary file so that each string
 * form can be checked in isolation. Each reader is parsed before any name or value is asked for.
 */
package app.pdf.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class FormReadingTest {

    /**
     * The path is relative, so the tests must be run from the project root; PdfWriterTest and this
     * class both use it to find the fixed files.
     */
    static String form(String name) {
        return new File("src/test/resources/forms", name).getPath();
    }

    static FormDocument pdf(String name) throws Exception {
        // The form document is taken from the reader and parsed here, so each test gets it ready
        // to query.
        FormDocument form = new PdfReader(form(name)).getFormDocument();
        form.parse();
        return form;
    }

    /** A PDF with a classic table and an incremental update, and the same written with object streams. */
    @Test
    public void readsPdfFieldsAsFormToolsWriteThem() throws Exception {
        // Both files must give the same names and values, so reading through object streams has to
        // match reading the classic cross-reference table.
        for (String name : new String[] {"form.pdf", "form-objstm.pdf"}) {
            FormDocument form = pdf(name);
            assertEquals(Arrays.asList("Name", "Ort", "Agb", "adresse.strasse", "adresse.farben"),
                    form.getFieldNames());
            // UTF-16BE with byte order mark; the update replaces Ort.
            assertEquals("M\u00fcller \u20ac", form.getFieldValue("Name"));
            assertEquals("Hamburg", form.getFieldValue("Ort"));
            assertEquals("Off", form.getFieldValue("Agb"));
            // The kid without a value takes its parent's: escapes, a joined line, an octal byte.
            assertEquals("Haupt(str) 1\n23 \u00e4", form.getFieldValue("adresse.strasse"));
            assertEquals("rot,gr\u00fcn", form.getFieldValue("adresse.farben"));
        }
    }

    @Test
    public void readsFdfWithArraySeparatorSetAfterParse() throws Exception {
        FdfDocument fdf = new FdfDocument(form("form.fdf"));
        fdf.parse();
        // The separator is set only after parse, and the joined value below still uses it, so the
        // join happens when the value is read, not while parsing.
        fdf.setArraySeparator("|");
        assertEquals(Arrays.asList("Name", "Ort", "Agb", "person.vorname", "person.notiz", "farben", "leer"),
                fdf.getFieldNames());
        assertEquals("J\u00fcrgen", fdf.getFieldValue("person.vorname"));
        assertEquals("Zeile 1\r\nZeile 2 \"x\"", fdf.getFieldValue("person.notiz"));
        assertEquals("rot|blau", fdf.getFieldValue("farben"));
        // A field can be listed among the names and still have no value: it reads as null.
        assertNull(fdf.getFieldValue("leer"));
    }

    @Test
    public void readsXfdfNestedFieldsAndValues() throws Exception {
        // Unlike the FDF reader, the XFDF reader takes its separator in the constructor.
        XfdfDocument xfdf = new XfdfDocument(form("form.xfdf"), ";");
        xfdf.parse();
        assertEquals(Arrays.asList("Name", "Ort", "person.vorname", "person.rolle", "farben", "leer"),
                xfdf.getFieldNames());
        assertEquals("Wei\u00df", xfdf.getFieldValue("Name"));
        assertEquals("Anna", xfdf.getFieldValue("person.vorname"));
        assertEquals("Eltern", xfdf.getFieldValue("person.rolle"));
        assertEquals("rot;gr\u00fcn", xfdf.getFieldValue("farben"));
        assertNull(xfdf.getFieldValue("leer"));
    }

    @Test
    public void decodesStringsAndNames() throws Exception {
        // deleteOnExit leaves the temporary file in place until the JVM ends, not until this test
        // ends.
        File file = File.createTempFile("strings", ".fdf");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // ISO-8859-1 turns each char of the Java string into exactly one byte, so the PDF syntax
        // reaches the file unchanged; the doubled backslashes become single PDF escapes.
        out.write(("%FDF-1.2\n1 0 obj << /FDF << /Fields [\n"
                + "<< /T (a) /V (\\200\\240\\030 \\(x\\) \\\\ \\t\\101) >>\n"
                + "<< /T <62> /V <4 86 9 7> >>\n"
                + "<< /T (c) /V /Gr#C3#BCn#20Ja >>\n"
                + "<< /T (d) /V (1\r2\r\n3) >>\n"
                + "<< /T (e) /V 2 0 R >>\n"
                + "] >> >> endobj\n2 0 obj (indirekt) endobj\ntrailer << /Root 1 0 R >>\n").getBytes("ISO-8859-1"));
        out.close();
        FdfDocument fdf = new FdfDocument(file.getPath());
        fdf.parse();
        // PDFDocEncoding: bullet, euro and breve; escaped parentheses, backslash, tab and octal.
        assertEquals("\u2022\u20ac\u02d8 (x) \\ \tA", fdf.getFieldValue("a"));
        // A hex string with white space and an odd last digit.
        assertEquals("Hip", fdf.getFieldValue("b"));
        assertEquals("Gr\u00fcn Ja", fdf.getFieldValue("c"));
        // A bare CR and a CR-LF pair inside a literal string each read as one \n.
        assertEquals("1\n2\n3", fdf.getFieldValue("d"));
        // The value is an indirect reference, and the reader resolves it to the string in object
        // 2.
        assertEquals("indirekt", fdf.getFieldValue("e"));
    }
}
