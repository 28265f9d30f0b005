/*
 * Runs FdfConverter in a child JVM, in a temporary folder that holds copies of the test forms, and
 * checks its exit status, its console output and the CSV files it writes. Relative input and
 * output names therefore resolve inside that folder. The cases cover one file, folders, appending,
 * PDF and XFDF input, a missing argument, and forms with fewer filled fields.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The command line's batch path, run as the program is run: its own process, started in a
 * folder that holds the input files.
 */
public class BatchTest {

    File dir;

    @Before
    public void copyForms() throws Exception {
        // Each test gets a fresh folder, so append and folder runs always start from an empty
        // output.
        dir = Files.createTempDirectory("batch").toFile();
        for (String name : new String[] {"form.fdf", "form.xfdf", "form.pdf"})
            Files.copy(new File("src/test/resources/forms", name).toPath(), new File(dir, name).toPath());
    }

    /** Runs the program with the arguments and returns its exit status and output. */
    static Object[] run(File dir, String... args) throws Exception {
        // The child uses the same Java installation and class path as the test JVM.
        List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "app.ui.FdfConverter"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        String output = new String(readAll(in), "UTF-8");
        // The exit status is boxed, and assertEquals(0, ...) compares it with a boxed 0.
        return new Object[] {new Integer(process.waitFor()), output};
    }

    public static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read blocks until it has at least one byte or reaches the end, so the loop stops only at
        // the end of the stream.
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void convertsARelativeFdfFileLinePerField() throws Exception {
        // With -s and no -f, each field is written as its own name;value line.
        Object[] result = run(dir, "-s", "form.fdf", "out.csv");
        assertEquals(0, result[0]);
        assertTrue(result[1].toString().contains("==> Processing form.fdf"));
        assertTrue(result[1].toString().contains("==> Done out.csv"));
        // A value with the separator is quoted; the fourth filled field ends the output.
        assertEquals("Name;Schmidt\nOrt;\"Berlin; Mitte\"\nAgb;Off\nperson.vorname;J\u00fcrgen\n", read("out.csv"));
        // A CR-LF line break stays one line break.
        Files.write(new File(dir, "notiz.fdf").toPath(), ("%FDF-1.2\n1 0 obj << /FDF << /Fields [ << /T (notiz) "
                + "/V (Zeile 1\\r\\nZeile 2) >> ] >> >> endobj\ntrailer << /Root 1 0 R >>\n").getBytes("ISO-8859-1"));
        assertEquals(0, run(dir, "-s", "notiz.fdf", "notiz.csv")[0]);
        // The value holds a line break, so it is quoted.
        assertEquals("notiz;\"Zeile 1\nZeile 2\"\n", read("notiz.csv"));
    }

    @Test
    public void convertsAFolderFlatAndAppends() throws Exception {
        File folder = new File(dir, "ordner");
        folder.mkdir();
        Files.copy(new File(dir, "form.fdf").toPath(), new File(folder, "a.fdf").toPath());
        // The upper-case .FDF file is read as well and the .txt file is skipped, giving one header
        // and two data lines.
        Files.copy(new File(dir, "form.fdf").toPath(), new File(folder, "b.FDF").toPath());
        new File(folder, "c.txt").createNewFile();
        assertEquals(0, run(dir, "-s", "-f", "ordner", "out.csv")[0]);
        String line = "Schmidt;\"Berlin; Mitte\";Off;J\u00fcrgen\n";
        assertEquals("Name;Ort;Agb;person.vorname\n" + line + line, read("out.csv"));
        // -a adds a third data line to the existing file without writing the header again.
        assertEquals(0, run(dir, "-s", "-f", "-a", "form.fdf", "out.csv")[0]);
        assertEquals("Name;Ort;Agb;person.vorname\n" + line + line + line, read("out.csv"));
    }

    @Test
    public void convertsPdfAndXfdf() throws Exception {
        assertEquals(0, run(dir, "-s", "-f", "form.pdf", "pdf.csv")[0]);
        // The PDF has five fields, but only the first four appear, and the value with a line break
        // is quoted.
        assertEquals("Name;Ort;Agb;adresse.strasse\nM\u00fcller \u20ac;Hamburg;Off;\"Haupt(str) 1\n23 \u00e4\"\n",
                read("pdf.csv"));
        assertEquals(0, run(dir, "-s", "form.xfdf", "xfdf.csv")[0]);
        assertEquals("Name;Wei\u00df\nOrt;K\u00f6ln\nperson.vorname;Anna\nperson.rolle;Eltern\n", read("xfdf.csv"));
    }

    @Test
    public void tooFewArgumentsPrintTheUsage() throws Exception {
        // Each of these argument lists leaves out a file name, so the converter exits with status
        // 255 and prints its usage.
        for (String[] args : new String[][] {{"-s", "form.fdf"}, {"-s", "-f", "out.csv"}, {"-f", "-a", "x"}}) {
            Object[] result = run(dir, args);
            assertEquals(255, result[0]);
            assertTrue(result[1].toString().contains("[-s] [-f [-a]]"));
        }
    }

    /** Name=Schmidt, Ort=Berlin, Agb=Off: fewer than four filled fields. */
    static void writeShortForm(File file) throws Exception {
        Files.write(file.toPath(), ("%FDF-1.2\n1 0 obj << /FDF << /Fields [ << /T (Name) /V (Schmidt) >> "
                + "<< /T (Ort) /V (Berlin) >> << /T (Agb) /V /Off >> ] >> >> endobj\n"
                + "trailer << /Root 1 0 R >>\n").getBytes("ISO-8859-1"));
    }

    @Test
    public void flatLinesEndAtTheLastFieldBelowTheLimit() throws Exception {
        writeShortForm(new File(dir, "kurz.fdf"));
        // With only three filled fields, both the header and each data line stop at Agb.
        assertEquals(0, run(dir, "-s", "-f", "kurz.fdf", "out.csv")[0]);
        assertEquals("Name;Ort;Agb\nSchmidt;Berlin;Off\n", read("out.csv"));
        File folder = new File(dir, "ordner");
        folder.mkdir();
        writeShortForm(new File(folder, "a.fdf"));
        writeShortForm(new File(folder, "b.fdf"));
        assertEquals(0, run(dir, "-s", "-f", "ordner", "out.csv")[0]);
        assertEquals("Name;Ort;Agb\nSchmidt;Berlin;Off\nSchmidt;Berlin;Off\n", read("out.csv"));
    }
}
