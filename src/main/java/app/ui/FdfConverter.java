/*
 * Reads form field names and values from FDF, XFDF or PDF files and either opens a window with
 * them or, in silent command-line mode, writes them to a delimited text file. The constructor does
 * all the work in a fixed order. It first reads a license entry that may end the program or change
 * the row limit, then parses flags, then takes the GUI, the prefilled GUI or the batch path. In
 * batch mode each input is parsed, its field names are walked in order, and each value is looked
 * up by name from the matching document object. Values are written with the separator from a
 * resource bundle, and the process then exits.
 */
package app.ui;

import app.pdf.font.FdfDocument;
import app.pdf.font.FormDocument;
import app.pdf.font.PdfReader;
import app.pdf.font.XfdfDocument;
import app.license.LicenseChecker;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;


public class FdfConverter extends JFrame {

    // variables
    Hashtable options = null;
    boolean guiMode = false;
    boolean silent = false;
    boolean withHeader = false;
    /**
     * Set only by "-a" when "-f" came before it; it opens the output for appending and suppresses
     * the header row.
     */
    boolean appendMode = false;
    /**
     * When true, each file's output stops after its fourth non-empty value; loadAlertSettings may
     * override the default, and the flag is also handed to MainFrame.setPaged.
     */
    boolean limitRows = true;

    String inputPath = "";
    String outputPath = "";

    private static String userDir = System.getProperty("user.dir");
    private static String fileSeparator = File.separator;

    // resources
    private static final ResourceBundle mainBundle = ResourceBundle.getBundle("resources/main");

    /**
     * Holds the column separator under the required key "separator" and, optionally,
     * "array_separator"; being public and static, it is readable without an instance.
     */
    public static final ResourceBundle separatorBundle = ResourceBundle.getBundle("lib/separator");


    // public variables
    public String pendingName;
    public String pendingValue;
    public String pendingLine;


    // private classes
    private class ExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            String extension = getExtension(name);
            if (extension != null && extension.equals("fdf"))
                return true;
            else
                return false;
        }
        /**
         * Returns null when there is no dot, the dot is first (".fdf") or the dot is last
         * ("name."); otherwise returns the lower-cased text after the last dot, e.g. "x.tar.FDF"
         * gives "fdf".
         */
        public String getExtension(String name) {
            String extension = null;
            if (name != null) {
                int position = name.lastIndexOf('.');
                if (position > 0 && position < name.length() - 1)
                    extension = name.substring(position + 1).toLowerCase();
            }
            return extension;
        }
    }

    // public methods
    public FdfConverter(String[] args) {
            // Runs before argument parsing, so the license check can exit before any window or
            // output file exists and its limitRows choice holds in every mode.
            loadAlertSettings();
            int index = 0;
        // Flags must appear in the fixed order -s, -f, -a, each optional, followed by the input
        // and output paths; each check leaves at least two arguments for the paths. For example,
        // "-s -f in.fdf out.csv" ends with index 2, inputPath "in.fdf" and outputPath "out.csv".
        if (args.length == 0)
            guiMode = true;
        else {
            if (args[0].equals("-s")) {
                index++;
                silent = true;
            }
            if (args.length - index < 2) {
                printUsage();
                System.exit(-1);
            }
            if (args[index].equals("-f")) {
                index++;
                withHeader = true;
            }
            if (args.length - index < 2) {
                printUsage();
                System.exit(-1);
            }
            if (args[index].equals("-a")) {
                index++;
                // A "-a" without "-f" is consumed but has no effect, so the output file is
                // overwritten.
                if (withHeader) appendMode = true;
            }
            if (args.length - index < 2) {
                printUsage();
                System.exit(-1);
            }
            inputPath = args[index];
            outputPath = args[index+1];
        }
        // getString throws MissingResourceException when the key is absent, which ends the
        // constructor; only the array separator falls back, to ",".
        String separator = separatorBundle.getString("separator");
        String arraySeparator = ",";
        try {arraySeparator = separatorBundle.getString("array_separator");} catch (MissingResourceException ignore) {}
        // Both GUI branches leave the splash shown with OK hidden and pass it to MainFrame; the
        // second also loads the command-line paths and flags into the window.
        if (guiMode) {
            SplashWindow splash = new SplashWindow();
            splash.setValues(LicenseChecker.getUserName(), LicenseChecker.getCompanyName());
            splash.setOkVisible(false);
            splash.setVisible(true);
            MainFrame mainFrame = new MainFrame(splash, this);
            mainFrame.setPaged(limitRows);
            mainFrame.setVisible(true);
        }
        else if (!silent) {
            SplashWindow splash = new SplashWindow();
            splash.setValues(LicenseChecker.getUserName(), LicenseChecker.getCompanyName());
            splash.setOkVisible(false);
            splash.setVisible(true);
            MainFrame mainFrame = new MainFrame(splash, this);
            mainFrame.loadFields(withHeader, appendMode, inputPath, outputPath);
            mainFrame.setPaged(limitRows);
            mainFrame.setVisible(true);
        }
        else {
            try {
                File file = null;
                Vector results = null;
                FdfDocument fdfDocument = null;
                XfdfDocument xfdfDocument = null;
                PdfReader pdfReader = null;
                FormDocument formDocument = null;
                boolean isPdf = false;
                boolean isFdf = true;
                // A plain file is processed alone; a directory is replaced by the entries
                // ExtensionFilter accepts, in the order listFiles returns them.
                File inputFile = new File(inputPath);
                File[] inputFiles = {inputFile};
                if (inputFile.isDirectory()) {
                    FilenameFilter filter = new ExtensionFilter();
                    inputFiles = inputFile.listFiles(filter);
                }
                // A single writer serves every input file, so a directory's files all land in one
                // output.
                FileWriter fileWriter = null;
                if (appendMode)
                    fileWriter = new FileWriter(outputPath, true);
                else
                    fileWriter = new FileWriter(outputPath);
                for (int j=0; j< inputFiles.length; j++) {
                    inputPath = inputFiles[j].getPath();
                    System.out.println("==> Processing " + inputPath);
                    // The type is chosen by the lower-cased path suffix; FDF receives the array
                    // separator after parsing, while XFDF takes it in its constructor.
                    if (inputPath.toLowerCase().endsWith(".fdf")) {
                        fdfDocument = new FdfDocument(inputPath);
                        fdfDocument.parse();
                        results = fdfDocument.getFieldNames();
                        fdfDocument.setArraySeparator(arraySeparator);
                    }
                    else if (inputPath.toLowerCase().endsWith(".xfdf")) {
                        isFdf = false;
                        xfdfDocument = new XfdfDocument(inputPath, arraySeparator);
                        xfdfDocument.parse();
                        results = xfdfDocument.getFieldNames();
                    }
                    else if (inputPath.toLowerCase().endsWith(".pdf")) {
                        isFdf = false;
                        isPdf = true;
                        pdfReader = new PdfReader(inputPath);
                        formDocument = pdfReader.getFormDocument();
                        formDocument.parse();
                        results = formDocument.getFieldNames();
                    }
                    if (results.size() != 0) {
                        int fillRows = 0;
                        int rows = results.size();
                        // With -f, the header row of names is written only for the first file of a
                        // non-append run, followed by one value row per file, so a directory of
                        // three files yields one header and three value rows.
                        if (withHeader) {
                            if (!appendMode && j==0)
                                for (int i=0; i<rows ;i++) {
                                    Object result = results.elementAt(i);
                                    if (result != null) {
                                        String name = result.toString();
                                        fileWriter.write(name);
                                        String value = null;
                                        if (isFdf)
                                            value = fdfDocument.getFieldValue(name);
                                        else if (isPdf)
                                            value = formDocument.getFieldValue(name);
                                        else
                                            value = xfdfDocument.getFieldValue(name);
                                        if (value == null) value = "";
                                        if (value.length() > 0) fillRows++;
                                        if (!limitRows) {
                                            if (i < rows -1) fileWriter.write(separator);
                                            else fileWriter.write("\n");
                                        }
                                        else {
                                            // fillRows counts values, not names, so the header
                                            // stops at the same field as the value line. For
                                            // values a, "", b, c, d, five columns are written
                                            // before the newline. With fewer than four filled
                                            // values the line ends at the last field.
                                            if (fillRows >= 4 || i == rows - 1) {
                                                fileWriter.write("\n");
                                                break;
                                            }
                                            else
                                                fileWriter.write(separator);
                                        }
                                    }
                                }
                            // The value row keeps its own counter so that, under limitRows, it
                            // stops at the same field as the header.
                            int filledValues = 0;
                            for (int i=0; i<rows ;i++) {
                                Object result = results.elementAt(i);
                                if (result != null) {
                                    String name = result.toString();
                                    String value = null;
                                    if (isFdf)
                                        value = fdfDocument.getFieldValue(name);
                                    else if (isPdf)
                                        value = formDocument.getFieldValue(name);
                                    else
                                        value = xfdfDocument.getFieldValue(name);
                                    if (value == null) value = "";
                                    // quote values possibly containing a linebreak or separator
                                    boolean isMultiline = hasLineBreak(value);
                                    boolean containsSeparator = containsChar(value, separator);
                                    // A value containing a line break or the separator's first
                                    // character is wrapped in double quotes, with its own double
                                    // quotes turned into single quotes and its line endings turned
                                    // into '\n'. For example, a"b;c with ';' as separator is
                                    // written as "a'b;c".
                                    if (isMultiline || containsSeparator) {
                                        String valueStr = value.replace('"', '\'');
                                        fileWriter.write("\"");
                                        value = normalizeNewlines(valueStr);
                                    }
                                    fileWriter.write(value);
                                    if (isMultiline || containsSeparator) fileWriter.write("\"");
                                    if (value.length() > 0) filledValues++;
                                    if (!limitRows) {
                                        if (i < rows -1) fileWriter.write(separator);
                                        else fileWriter.write("\n");
                                    }
                                    else {
                                        // For values "", x, y, "", z, w the row ends after w, the
                                        // sixth column, because only then have four values been
                                        // non-empty.
                                        if (filledValues >= 4 || i == rows - 1) {
                                            fileWriter.write("\n");
                                            break;
                                        }
                                        else
                                            fileWriter.write(separator);
                                    }
                                }
                            }
                        }
                        else {
                            // Without -f, each field gets its own line "name<sep>value"; only the
                            // value goes through the quoting rule.
                            for (int i=0; i<rows ;i++) {
                                Object result = results.elementAt(i);
                                if (result != null) {
                                    String name = result.toString();
                                    String value = null;
                                    if (isFdf)
                                        value = fdfDocument.getFieldValue(name);
                                    else if (isPdf)
                                        value = formDocument.getFieldValue(name);
                                    else
                                        value = xfdfDocument.getFieldValue(name);
                                    if (value == null) value = "";
                                    fileWriter.write(name + separator);
                                    // quote values possibly containing a linebreak or separator
                                    boolean isMultiline = hasLineBreak(value);
                                    boolean containsSeparator = containsChar(value, separator);
                                    if (isMultiline || containsSeparator) {
                                        String valueStr = value.replace('"', '\'');
                                        fileWriter.write("\"");
                                        value = normalizeNewlines(valueStr);
                                    }
                                    fileWriter.write(value);
                                    if (isMultiline || containsSeparator ) fileWriter.write("\"");
                                    fileWriter.write("\n");
                                    if (value.length() > 0) fillRows++;
                                    // With the limit on, values a, "", b, c, d produce five lines
                                    // before this file stops.
                                    if (limitRows && fillRows >= 4) break;
                                }
                            }
                        }
                    }
                }
                fileWriter.close();
                System.out.println("==> Done " + outputPath);
                // Success exits with status 0 after the writer is closed; any exception from
                // parsing or writing prints its stack trace and exits with -1.
                System.exit(0);
            } catch(Exception e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }

    /**
     * A '\n' followed by '\r', or a '\r' followed by '\n', collapses to one '\n', and a lone '\r'
     * becomes '\n'.
     */
    String normalizeNewlines(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        StringBuffer sb = new StringBuffer();

        for (int index = 0; index < len; index++) {
            char ch = chars[index];
            if (ch == '\n') {
                // Skipping the index consumes the partner character, so "a\n\r\nb" gives "a\n\nb":
                // the first pair merges and the trailing '\n' stands alone.
                if (index + 1 < len && chars[index+1] == '\r')
                    index++;
                sb.append(ch);
            } else if (ch == '\r') {
                if (index + 1 < len && chars[index+1] == '\n')
                    index++;
                sb.append('\n');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Only the first character of sep is searched, so sep must be non-empty; with separator "; ",
     * any ';' in a value matches.
     */
    boolean containsChar(String str, String sep) {
        char[] chars = str.toCharArray();
        char searchedChar = sep.charAt(0);
        int len = chars.length;
        for (int index = 0; index < len; index++) {
            if (chars[index] == searchedChar) return true;
        }
        return false;
    }

    boolean hasLineBreak(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        for (int index = 0; index < len; index++) {
            char ch = chars[index];
            if (ch == '\n' || ch == '\r') return true;
        }
        return false;
    }

    public static void printUsage() {
        System.out.println(mainBundle.getString("usage"));
    }

    /**
     * Only three entry values have an effect: "alert-1" shows an error dialog and exits with
     * status 1, while "alert1" and "alert0" turn limitRows on or off. Any other value, or any
     * exception, leaves limitRows at true.
     */
    private void loadAlertSettings() {
        String alertString = "";
        try {
            alertString = LicenseChecker.getLicenseEntry(41);
            if (alertString.equals("alert-1")) {
                String title = mainBundle.getString("warn_title1");
                String text = mainBundle.getString("warn_text1");
                JOptionPane.showMessageDialog(this, text, title, JOptionPane.ERROR_MESSAGE);
                dispose();
                System.exit(1);
            }
            else if (alertString.equals("alert1")) this.limitRows = true;
            else if (alertString.equals("alert0")) this.limitRows = false;
        }
        catch(Exception e) {
        }
    }

    // static methods
    public static void main(String[] args) {
        // Decoration only affects frames and dialogs created later, so it is set first; if the
        // system look and feel fails to load, the default one stays.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
        }
        new FdfConverter(args);
    }

}
