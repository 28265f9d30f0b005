/*
 * Exercises the main window end to end: each test starts the program through FdfConverter with no
 * arguments on the event thread, waits for its MainFrame, and drives menus, buttons and the table,
 * while Gui answers from the test thread the message panes the actions raise. Forms are copied
 * into a fresh temporary folder per test, where targets and extra files are written too, and all
 * windows are disposed afterwards. Some tests use a Robot for real clicks, a local HTTP server as
 * proxy for the update check, a hand-built drop event or a child JVM.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The window's jobs, through the program as FdfConverter starts it.
 */
public class MainFrameTest {

    /**
     * Temporary folder of the current test, made canonical at start; the paths compared with the
     * window's fields are built from it.
     */
    File dir;
    File fdf;
    File xfdf;
    File pdf;
    /**
     * The window the program opened; replaced when a test starts the program again.
     */
    MainFrame frame;

    /**
     * Copies the forms first, then builds the program inside Gui.now so the window is made on the
     * event thread, and waits up to ten seconds for a showing MainFrame.
     */
    @Before
    public void start() throws Exception {
        dir = Files.createTempDirectory("window").toFile().getCanonicalFile();
        fdf = copy("form.fdf");
        xfdf = copy("form.xfdf");
        pdf = copy("form.pdf");
        Gui.now(new Runnable() {
            public void run() {
                new FdfConverter(new String[0]);
            }
        });
        frame = (MainFrame) Gui.await(MainFrame.class);
    }

    /**
     * Disposes every window, dialogs a failed test left open included, so the next test's
     * Gui.await finds only its own windows.
     */
    @After
    public void stop() throws Exception {
        Gui.disposeAll();
    }

    /**
     * Files.copy throws if the name already exists, which the fresh folder per test rules out.
     */
    File copy(String name) throws Exception {
        File file = new File(dir, name);
        Files.copy(new File("src/test/resources/forms", name).toPath(), file.toPath());
        return file;
    }

    String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Loads the files as File → Open does, on the event thread. */
    void load(final File... files) throws Exception {
        // Set on the event thread once addFiles returns, and polled from the test thread by
        // waitFor.
        final boolean[] done = new boolean[1];
        // Read before loading: with files already selected the program asks whether to add the new
        // ones, and that question must be answered while addFiles is still waiting on it.
        boolean loaded = frame.selectedFiles != null;
        // invokeLater rather than Gui.now, since addFiles may open a modal question and
        // invokeAndWait would hold this thread until it is answered.
        Gui.later(new Runnable() {
            public void run() {
                frame.addFiles(files);
                done[0] = true;
            }
        });
        // Option 1 answers No, so the new files replace the loaded ones.
        if (loaded)
            Gui.answer(1);
        waitFor("loaded", () -> done[0]);
    }

    /**
     * Polls every 50 ms, 200 times, so about ten seconds; anything but Boolean.TRUE, null
     * included, counts as not yet, and an exception from the condition ends the wait at once.
     */
    void waitFor(String what, java.util.concurrent.Callable condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError(what);
    }

    /**
     * Reads through the JTable, so values come in view order, after any sorting.
     */
    List column(int column) {
        List values = new ArrayList();
        for (int row = 0; row < frame.table.getRowCount(); row++)
            values.add(frame.table.getValueAt(row, column));
        return values;
    }

    /**
     * A single synthetic click at (5, 5) of the header, inside the first column; with no modifiers
     * the rows sort ascending by name, with SHIFT_MASK descending.
     */
    void clickHeader(final int modifiers) throws Exception {
        Gui.now(new Runnable() {
            public void run() {
                JTableHeader header = frame.table.getTableHeader();
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), modifiers, 5, 5, 1, false));
            }
        });
    }

    /** out.csv in the test's folder as the target. */
    File target() throws Exception {
        // Setting the text on the event thread makes the next save write to this file.
        final File out = new File(dir, "out.csv");
        Gui.now(new Runnable() {
            public void run() {
                frame.targetField.setText(out.getPath());
            }
        });
        return out;
    }

    /**
     * Clicks OK later because saving ends in a modal message; answer(-1) closes that pane and
     * returns its text, which must be the saved notice.
     */
    void save() throws Exception {
        Gui.click(frame.okButton);
        assertEquals("Die CSV-Datei wurde gespeichert.", Gui.answer(-1));
    }

    /** The program's jar as the build puts it at lib/ofk, with its version. */
    static void installJar(File folder) throws Exception {
        // The jar holds only a manifest; its Specification-Version 2.5.1 is the installed version
        // the About box and the update check show.
        new File(folder, "lib").mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.SPECIFICATION_VERSION, "2.5.1");
        new JarOutputStream(new FileOutputStream(new File(folder, "lib/ofk")), manifest).close();
    }

    @Test
    public void startsAndShowsAboutWithVersion() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals("fdf-Converter", frame.getTitle());
        installJar(dir);
        // Points the About window at the test folder, where the jar was just installed.
        SplashWindow.userDir = dir.getPath();
        Gui.click(frame.aboutItem);
        // The click was sent later, so this thread is free to wait for the window.
        SplashWindow about = (SplashWindow) Gui.await(SplashWindow.class);
        assertEquals("Version 2.5.1", about.versionLabel.getText());
        assertTrue(about.okButton.isVisible());
        Gui.now(new Runnable() {
            public void run() {
                about.okButton.doClick();
            }
        });
        assertFalse(about.isShowing());
    }

    @Test
    public void opensAFileThroughTheChooser() throws Exception {
        final List<Boolean> onEventThread = new ArrayList();
        // Records, for each model event, whether it fired on the event thread, for the check at
        // the end.
        frame.fieldTableModel.addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        Gui.click(frame.openItem);
        // The chooser sits inside the JDialog the click opened; the first showing JDialog is taken
        // as that dialog.
        final JFileChooser chooser = (JFileChooser) Gui.find((JDialog) Gui.await(JDialog.class), JFileChooser.class);
        Gui.now(new Runnable() {
            public void run() {
                chooser.setSelectedFiles(new File[] {pdf});
                chooser.approveSelection();
            }
        });
        // Save becomes enabled once the file is loaded, so it marks the end of loading.
        waitFor("loaded", () -> frame.saveItem.isEnabled());
        // The PDF gives five fields; the three columns are name, value and Include.
        assertEquals(5, frame.table.getRowCount());
        assertEquals(3, frame.table.getColumnCount());
        assertEquals(pdf.getPath(), frame.sourceField.getText());
        // The target defaults to the source's name with .csv, in the same folder.
        assertEquals(new File(dir, "form.csv").getPath(), frame.targetField.getText());
        assertTrue(column(1).contains("Hamburg"));
        assertEquals(Arrays.asList(true, true, true, true, true), column(2));
        // The table model is changed on the event thread alone.
        assertFalse(onEventThread.isEmpty() || onEventThread.contains(false));
    }

    @Test
    public void loadsSeveralFilesAndAFolderAndListsThem() throws Exception {
        load(fdf, xfdf, pdf);
        // Name, value per file, Include; the rows are the union of the field names.
        assertEquals(5, frame.table.getColumnCount());
        assertEquals(10, frame.table.getRowCount());
        assertEquals("<Mehrere Dateien>", frame.sourceField.getText());
        // Loading several files switches on both flat output and appending.
        assertTrue(frame.flattenCheck.isSelected() && frame.appendCheck.isSelected());
        // The list dialog is awaited from this thread, so the click on the source field is sent
        // later.
        Gui.later(new Runnable() {
            public void run() {
                frame.sourceField.dispatchEvent(new MouseEvent(frame.sourceField, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 5, 5, 1, false));
            }
        });
        FileListDialog list = (FileListDialog) Gui.await(FileListDialog.class);
        assertEquals(3, list.fileList.getModel().getSize());
        // Files are listed by name in the order they were loaded.
        assertEquals("form.xfdf", list.fileList.getModel().getElementAt(1));
        Gui.now(new Runnable() {
            public void run() {
                list.closeButton.doClick();
            }
        });
        // A folder replaces them when the user says No to adding.
        new File(dir, "notiz.txt").createNewFile();
        // The load answers No; of the folder's four files only the three forms are taken and
        // notiz.txt is left out, so three files and five columns remain.
        load(dir);
        assertEquals(3, frame.selectedFiles.size());
        assertEquals(5, frame.table.getColumnCount());
    }

    @Test
    public void aValueStandsInItsOwnFilesColumnWhenAFileBetweenLacksTheField() throws Exception {
        // A short form from BatchTest, loaded last, so the file lacking Agb lies between two that
        // have it.
        File kurz = new File(dir, "kurz.fdf");
        BatchTest.writeShortForm(kurz);
        // The XFDF file has no Agb.
        load(fdf, xfdf, kurz);
        int row = column(0).indexOf("Agb");
        // Each file keeps its own column: Off for the first, empty for the XFDF, Off again for the
        // short form, with nothing shifted left.
        assertEquals(Arrays.asList("Off", "", "Off"),
                Arrays.asList(frame.table.getValueAt(row, 1), frame.table.getValueAt(row, 2), frame.table.getValueAt(row, 3)));
    }

    @Test
    public void sortsByFieldNameOnHeaderClick() throws Exception {
        load(fdf);
        clickHeader(0);
        // Plain string order: the upper-case names come before the lower-case ones.
        assertEquals(Arrays.asList("Agb", "Name", "Ort", "farben", "leer", "person.notiz", "person.vorname"), column(0));
        // The value column moves with its row.
        assertEquals("Off", frame.table.getValueAt(0, 1));
        clickHeader(InputEvent.SHIFT_MASK);
        assertEquals("person.vorname", frame.table.getValueAt(0, 0));
        // Shift reverses the order, and the value still follows its name.
        assertEquals("J\u00fcrgen", frame.table.getValueAt(0, 1));
    }

    @Test
    public void previewShowsTheTableTurnedWhenFlat() throws Exception {
        load(fdf, xfdf);
        clickHeader(0);
        Gui.click(frame.previewButton);
        TablePreviewDialog preview = (TablePreviewDialog) Gui.await(TablePreviewDialog.class);
        // Flat: a row for the names and one per file, a column per field.
        assertEquals(3, preview.previewTable.getRowCount());
        // Eight columns, one per field in the union of the two files' names.
        assertEquals(8, preview.previewTable.getColumnCount());
        assertEquals("Agb", preview.previewTable.getValueAt(0, 0));
        // Row 2 holds the second file's values.
        assertEquals("Wei\u00df", preview.previewTable.getValueAt(2, 1));
        assertEquals("Zeilen: 3 - Spalten: 8", preview.statusLabel.getText());
        Gui.now(new Runnable() {
            public void run() {
                preview.closeButton.doClick();
                // Close first, then untick flat, so the next preview shows the table unturned.
                frame.flattenCheck.setSelected(false);
            }
        });
        Gui.click(frame.previewButton);
        TablePreviewDialog plain = (TablePreviewDialog) Gui.await(TablePreviewDialog.class);
        // Not flat: a row per field, and a column for the names plus one per file, with Include
        // left out.
        assertEquals(8, plain.previewTable.getRowCount());
        assertEquals("Off", plain.previewTable.getValueAt(0, 1));
        assertEquals("Zeilen: 8 - Spalten: 3", plain.statusLabel.getText());
    }

    @Test
    public void savesCsvFlatOrByRowAtMostFourFilledFields() throws Exception {
        load(fdf);
        clickHeader(0);
        final File out = target();
        save();
        // Not flat yet: one line per field, name then value. Only the first four sorted rows are
        // written, the limit the registration test keeps in place; the value holding the separator
        // is quoted, while the comma in rot,blau is not.
        assertEquals("Agb;Off\nName;Schmidt\nOrt;\"Berlin; Mitte\"\nfarben;rot,blau\n", read(out));
        Gui.now(new Runnable() {
            public void run() {
                // doClick toggles flat on, so the next save writes a line of names and a line of
                // values.
                frame.flattenCheck.doClick();
            }
        });
        save();
        String values = "Off;Schmidt;\"Berlin; Mitte\";rot,blau\n";
        assertEquals("Agb;Name;Ort;farben\n" + values, read(out));
        Gui.now(new Runnable() {
            public void run() {
                // Appending adds only the values line; the names line is not repeated.
                frame.appendCheck.setSelected(true);
            }
        });
        save();
        assertEquals("Agb;Name;Ort;farben\n" + values + values, read(out));
    }

    @Test
    public void savedFlatLinesEndAtTheLastIncludedRowBelowTheLimit() throws Exception {
        File a = new File(dir, "a.fdf");
        File b = new File(dir, "b.fdf");
        BatchTest.writeShortForm(a);
        BatchTest.writeShortForm(b);
        load(a, b);
        clickHeader(0);
        final File out = target();
        // Appending off, so each save overwrites the file.
        frame.appendCheck.setSelected(false);
        save();
        // The short forms have three fields, fewer than the four-row limit, so each flat line ends
        // at Ort.
        assertEquals("Agb;Name;Ort\nOff;Schmidt;Berlin\nOff;Schmidt;Berlin\n", read(out));
        Gui.now(new Runnable() {
            public void run() {
                // Column 3 is Include when two files are loaded: name, two values, Include.
                frame.table.setValueAt(Boolean.FALSE, column(0).indexOf("Ort"), 3);
            }
        });
        save();
        // With Ort excluded, the lines end at Name, the last included row.
        assertEquals("Agb;Name\nOff;Schmidt\nOff;Schmidt\n", read(out));
    }

    @Test
    public void quotesValuesWithLineBreaksOrSeparators() throws Exception {
        load(fdf);
        clickHeader(0);
        final File out = target();
        Gui.now(new Runnable() {
            public void run() {
                // A change of the model restores its order, so rows are found by name.
                for (String name : new String[] {"Agb", "Name", "farben"})
                    frame.table.setValueAt(Boolean.FALSE, column(0).indexOf(name), 2);
            }
        });
        // Sorted again so the file is written in name order.
        clickHeader(0);
        save();
        // With the first three rows excluded, the next four are written: the empty value leaves
        // nothing after the separator, and the note with a line break is quoted, its inner double
        // quotes written as single quotes.
        assertEquals("Ort;\"Berlin; Mitte\"\nleer;\nperson.notiz;\"Zeile 1\nZeile 2 'x'\"\nperson.vorname;J\u00fcrgen\n",
                read(out));
    }

    /** Real clicks through the platform, where X11 gives the popup trigger with the press. */
    void click(java.awt.Robot robot, int row, int column, int button) throws Exception {
        // Aims at the centre of the cell on screen.
        java.awt.Rectangle cell = frame.table.getCellRect(row, column, true);
        Point origin = frame.table.getLocationOnScreen();
        robot.mouseMove(origin.x + cell.x + cell.width / 2, origin.y + cell.y + cell.height / 2);
        robot.mousePress(button);
        robot.mouseRelease(button);
        // Waits until the platform has handled the events before the next click.
        robot.waitForIdle();
    }

    @Test
    public void rightClickOnAValueCellShowsItsFullText() throws Exception {
        load(fdf);
        clickHeader(0);
        int row = column(0).indexOf("person.notiz");
        // Needs a real display; each robot action is followed by 50 ms.
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(50);
        Gui.now(new Runnable() {
            public void run() {
                // Brought to front so the clicks land on this window.
                frame.toFront();
            }
        });
        robot.waitForIdle();
        // Left click first to select the cell, then the right click; on the name column no text
        // dialog may appear.
        click(robot, row, 0, InputEvent.BUTTON1_DOWN_MASK);
        click(robot, row, 0, InputEvent.BUTTON3_DOWN_MASK);
        // Gives a dialog time to appear before checking that none did.
        Thread.sleep(500);
        for (java.awt.Window window : java.awt.Window.getWindows())
            assertFalse(window instanceof CellTextDialog && window.isShowing());
        // On the value column the same pair opens the dialog with the full multi-line text.
        click(robot, row, 1, InputEvent.BUTTON1_DOWN_MASK);
        click(robot, row, 1, InputEvent.BUTTON3_DOWN_MASK);
        CellTextDialog dialog = (CellTextDialog) Gui.await(CellTextDialog.class);
        // The cell itself holds double quotes; only the CSV turns them into single quotes.
        assertEquals("Zeile 1\nZeile 2 \"x\"", dialog.textArea.getText());
    }

    @Test
    public void targetChooserNamesEndInCsv() throws Exception {
        // Pairs of chosen name and expected target: .txt is replaced by .csv, a missing extension
        // gets .csv, and an upper-case .CSV is kept.
        for (String[] names : new String[][] {{"daten.txt", "daten.csv"}, {"daten", "daten.csv"}, {"Daten.CSV", "Daten.CSV"}}) {
            Gui.click(frame.saveBrowseButton);
            final JFileChooser chooser = (JFileChooser) Gui.find((JDialog) Gui.await(JDialog.class), JFileChooser.class);
            final File chosen = new File(dir, names[0]);
            Gui.now(new Runnable() {
                public void run() {
                    chooser.setSelectedFile(chosen);
                    chooser.approveSelection();
                }
            });
            final String target = new File(dir, names[1]).getPath();
            waitFor(target, () -> target.equals(frame.targetField.getText()));
        }
    }

    @Test
    public void helpMenuStartsTheConfiguredPrograms() throws Exception {
        File started = new File(dir, "started.txt");
        File script = new File(dir, "record.sh");
        // A shell script that appends its arguments as one line to started.txt, so each program
        // the menu starts leaves one line.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" >> " + started.getPath() + "\n").getBytes());
        script.setExecutable(true);
        // Both configs name the script as the program to run; kept holds their former contents for
        // the restore in finally.
        File[] configs = {new File("lib/acro.cfg"), new File("lib/browser.cfg")};
        byte[][] kept = new byte[2][];
        new File("lib").mkdirs();
        try {
            for (int i = 0; i < 2; i++) {
                kept[i] = configs[i].exists() ? Files.readAllBytes(configs[i].toPath()) : null;
                Files.write(configs[i].toPath(), (script.getPath() + "\n").getBytes());
            }
            // The program is started again after the configs are written, and the new window uses
            // them.
            frame.dispose();
            Gui.now(new Runnable() {
                public void run() {
                    new FdfConverter(new String[0]);
                }
            });
            frame = (MainFrame) Gui.await(MainFrame.class);
            Gui.now(new Runnable() {
                public void run() {
                    frame.helpItem.doClick();
                    frame.companyItem.doClick();
                    frame.buyItem.doClick();
                }
            });
            // Three lines: the manual for help, then the company page, then the shop page.
            waitFor("three starts", () -> started.exists() && read(started).split("\n").length == 3);
            assertEquals(new File("doc/Handbuch.pdf").getAbsolutePath() + "\nhttp://www.vendor.example\n"
                    + "http://www.vendor.example/shop?pid=41&idb=4\n", read(started));
        } finally {
            // A config that did not exist before is deleted; otherwise its old bytes are written
            // back.
            for (int i = 0; i < 2; i++)
                if (kept[i] == null)
                    configs[i].delete();
                else
                    Files.write(configs[i].toPath(), kept[i]);
        }
    }

    @Test
    public void registrationIsRefusedAndTheLimitStays() throws Exception {
        Gui.click(frame.registerItem);
        JDialog dialog = (JDialog) Gui.await(app.license.RegistrationDialog.class);
        // Finds the register button by its label and clicks it later, since the refusal comes in a
        // modal pane.
        for (Object button : Gui.all(dialog.getContentPane(), new ArrayList()))
            if (button instanceof JButton && ((JButton) button).getText().equals("Registrieren"))
                Gui.click((JButton) button);
        assertEquals("Die Registrierung wurde abgelehnt.", Gui.answer(-1));
        Gui.now(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
        waitFor("dialog closed", () -> !dialog.isShowing());
        // A short pause for anything that still runs after the dialog closes, before the limit is
        // checked.
        Thread.sleep(200);
        // paged stays true: the limit is kept, and registering remains possible.
        assertTrue(frame.paged);
        assertTrue(frame.registerItem.isEnabled());
    }

    @Test
    public void checksForUpdateAgainstTheServer() throws Exception {
        installJar(dir);
        // The update check reads the installed version from the jar under this folder.
        frame.workingDir = dir.getPath();
        final String[] latest = {"2.6.0"};
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upd/ofkr", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = latest[0].getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // With this server as HTTP proxy, the program's update request reaches it on the /upd/ofkr
        // path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            Gui.click(frame.updateItem);
            app.update.UpdateDialog dialog = (app.update.UpdateDialog) Gui.await(app.update.UpdateDialog.class);
            String texts = "";
            for (Object label : Gui.all(dialog.getContentPane(), new ArrayList()))
                if (label instanceof JLabel)
                    texts += ((JLabel) label).getText() + "|";
            // The labels in layout order, each followed by a bar.
            assertEquals("Sample fdf-Converter|Eine neue Version ist verf\u00fcgbar.|Installierte Version: 2.5.1|"
                    + "Neueste Version: 2.6.0|", texts);
            Gui.now(new Runnable() {
                public void run() {
                    dialog.dispose();
                }
            });
            // The same version as installed gives a plain message instead of the dialog.
            latest[0] = "2.5.1";
            Gui.click(frame.updateItem);
            assertEquals("Ihre Version ist aktuell: 2.5.1", Gui.answer(-1));
            // With the server stopped, the check reports the server as unreachable.
            server.stop(0);
            Gui.click(frame.updateItem);
            assertEquals("Der Aktualisierungsserver ist nicht erreichbar.", Gui.answer(-1));
        } finally {
            server.stop(0);
            // The proxy properties are cleared so they do not carry over into later tests in this
            // JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void commandLineOpensTheWindowWithTheInput() throws Exception {
        final File out = new File(dir, "ziel.csv");
        Gui.now(new Runnable() {
            public void run() {
                frame.dispose();
                // -f with source and target; the assertions show it turns flat output on, fills
                // both fields and loads the PDF.
                new FdfConverter(new String[] {"-f", pdf.getPath(), out.getPath()});
            }
        });
        frame = (MainFrame) Gui.await(MainFrame.class);
        assertEquals(pdf.getPath(), frame.sourceField.getText());
        assertEquals(out.getPath(), frame.targetField.getText());
        assertTrue(frame.flattenCheck.isSelected());
        // Unsorted, so the names keep the form's own order.
        assertEquals(Arrays.asList("Name", "Ort", "Agb", "adresse.strasse", "adresse.farben"), column(0));
        assertEquals("Hamburg", frame.table.getValueAt(1, 1));
    }

    /** Drops the files on the table as the platform does, on a thread of its own; the drop must end without a throw. */
    void drop(File... dropped) throws Exception {
        // A mutable copy, handed out as the data of the file list flavour.
        final List files = new ArrayList(Arrays.asList(dropped));
        final Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(DataFlavor.javaFileListFlavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        final Throwable[] thrown = {null};
        Thread thread = new Thread() {
            public void run() {
                // Overrides the parts of the event the drop target reads, so no real drag session
                // is needed; acceptDrop does nothing as there is no native drag to accept.
                DropTargetDropEvent event = new DropTargetDropEvent(frame.table.getDropTarget().getDropTargetContext(),
                        new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() {
                        return transferable;
                    }
                    public DataFlavor[] getCurrentDataFlavors() {
                        return transferable.getTransferDataFlavors();
                    }
                    public void acceptDrop(int action) {
                    }
                };
                try {
                    // Called on this thread, not the event thread, as a platform drop would be.
                    frame.table.getDropTarget().drop(event);
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        };
        thread.start();
        // A thread still alive after ten seconds means the drop blocked, waiting on a question.
        thread.join(10000);
        assertFalse("the drop waits for an answer", thread.isAlive());
        // Any throw out of the drop fails the test.
        assertEquals(null, thrown[0]);
    }

    @Test
    public void droppedFilesLoadAsOpenLoadsThem() throws Exception {
        File text = new File(dir, "liesmich.txt");
        text.createNewFile();
        // The text file between the forms is skipped; two forms give name, two values and Include.
        drop(fdf, text, pdf);
        assertEquals(Arrays.asList(fdf, pdf), frame.selectedFiles);
        assertEquals(4, frame.table.getColumnCount());
        assertEquals("<Mehrere Dateien>", frame.sourceField.getText());
        // A lone file of another type is left out, without a question.
        drop(text);
        assertEquals(Arrays.asList(fdf, pdf), frame.selectedFiles);
    }

    /**
     * Starts the program in its own process with a home folder of the test's: "quit" loads the
     * file and quits through the menu, "close" closes the window, "open" prints the folder the
     * Open dialog starts in.
     */
    public static class Run {
        /**
         * Exit code 7 marks the open branch; 3 after ten seconds means the program did not end by
         * itself, which the parent test treats as a failure.
         */
        public static void main(final String[] args) throws Exception {
            Gui.now(new Runnable() {
                public void run() {
                    new FdfConverter(new String[0]);
                }
            });
            final MainFrame frame = (MainFrame) Gui.await(MainFrame.class);
            if (args[0].equals("quit")) {
                // Loaded directly: with nothing loaded yet, no question is asked.
                frame.addFiles(new File[] {new File(args[1])});
                // Clicked later, so main goes on to its wait while the event thread quits.
                Gui.click(frame.quitItem);
            } else if (args[0].equals("close")) {
                Gui.now(new Runnable() {
                    public void run() {
                        // The closing event the title bar's close button would send.
                        frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
                    }
                });
            } else {
                Gui.click(frame.openItem);
                Gui.await(JDialog.class);
                System.out.println(frame.fileChooser.getCurrentDirectory());
                System.exit(7);
            }
            // Reached only while the program is still running.
            Thread.sleep(10000);
            System.exit(3);
        }
    }

    @Test
    public void quitStoresTheFolderForTheNextStartAndClosingExits() throws Exception {
        File home = new File(dir, "home");
        home.mkdir();
        File folder = new File(dir, "formulare");
        folder.mkdir();
        File form = new File(folder, "a.fdf");
        Files.copy(fdf.toPath(), form.toPath());
        // A separate JVM with its own user.home, so settings the program stores land in the test's
        // home folder.
        String[] java = {System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), Run.class.getName()};
        // Quitting must exit with 0 and store the form's folder.
        assertEquals(0, run(java, "quit", form.getPath())[0]);
        Object[] next = run(java, "open");
        assertEquals(7, next[0]);
        // The next start's Open dialog begins in the folder stored by the quit.
        assertEquals(folder.getPath(), next[1].toString().trim());
        // Closing the window must end the program with 0 as well.
        assertEquals(0, run(java, "close")[0]);
    }

    /**
     * Standard output is read to its end before waiting for the exit code; error output is not
     * captured. Returns the code and the output.
     */
    Object[] run(String[] java, String... args) throws Exception {
        List command = new ArrayList(Arrays.asList(java));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        String output = new String(BatchTest.readAll(process.getInputStream()), "UTF-8");
        return new Object[] {new Integer(process.waitFor()), output};
    }
}
