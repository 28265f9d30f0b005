/*
 * Runs the main window of a desktop tool that reads form fields from FDF, XFDF and PDF files,
 * shows them in a sortable table and writes the chosen fields to a CSV file. The open dialog and
 * file drops both end in addFiles, which parses each chosen file and merges the values by field
 * name into one table column per file; loadFields instead fills a three-column table from a single
 * file. saveFields then walks the table, skipping rows whose last Include cell is false. It writes
 * either one line per field or, when flattening, a header of names plus one line per file.
 * EventRouter sends every action, mouse and window event it is registered for to the matching
 * private handler. When paged is true, saveFields stops once four included fields with a non-empty
 * first value have been counted.
 */
package app.ui;

import app.license.LicenseChecker;
import app.license.RegistrationDialog;
import app.pdf.font.FormDocument;
import app.pdf.font.FdfDocument;
import app.pdf.font.XfdfDocument;
import app.pdf.font.PdfReader;
import app.settings.LicenseStore;
import app.update.UpdateDialog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Holds the table, the file path fields and the open, save and help actions. All state lives in
 * instance fields shared by the handlers, so any handler's result depends on what addFiles or
 * loadFields last left in the table.
 */
public class MainFrame extends JFrame {

    /** String for home directory. */
    public String homeDir = System.getProperty("user.home");
    /** String for working directory. */
    public String workingDir = System.getProperty("user.dir");
    /** String of operating system name. */
    public static String osName = System.getProperty("os.name");
    
    /** Document open files dialog. */
    JFileChooser fileChooser;
    /** Filter for open or save dialog. */
    ExtensionFileFilter pdfFilter;
    /** Filter for open or save dialog. */
    ExtensionFileFilter csvFilter;
    /** Filter for open or save dialog. */
    FormFileFilter formFilter;
    
    /**
     * Mirrors the flatten check box; saveFields reloads it from the box before writing, and
     * loadFields sets both from its argument.
     */
    boolean flatten = false;
    /**
     * While true, saveFields cuts its output off after four included fields with a non-empty first
     * value. loadLicenseState and setPaged are the only writers besides this initializer.
     */
    boolean paged = true;
    /**
     * Whether the current target file was found on disk the last time a target path was set or
     * saved; updateAppendState uses it to allow the append option.
     */
    boolean targetExists = false;
    /**
     * True when more than one source file is loaded. It widens the table to several value columns,
     * turns the source field into a placeholder that opens the file list, and lets appending be
     * enabled without an existing target.
     */
    boolean multiFile = false;
    /**
     * Path of the file addFiles parsed most recently; during a multi-file load it moves through
     * each file in turn.
     */
    String sourcePath = "";
    /**
     * Path of the CSV output. addFiles derives it from the first file, browseTarget from the save
     * dialog, and saveFields rereads it from the target field, so typing in that field changes
     * where the output goes.
     */
    String targetPath = "";
    /**
     * Last row and column reported by the table's selection listeners, in view order. showRowMenu
     * reads them instead of the clicked point.
     */
    int selectedRow = 0;
    int selectedColumn = 0; 

    /**
     * Kept from the constructor argument.
     */
    FdfConverter parent;

    /**
     * Full path of the first file in selectedFiles, set by addFiles before any file is parsed.
     */
    public String firstSourcePath = null;
    /**
     * Files loaded by the last addFiles call, in the order they were added. A later addFiles
     * either replaces it or, if the user agrees, appends to it, and its size decides how many
     * value columns the table gets.
     */
    public Vector selectedFiles = null;
    
    public TablePreviewDialog exportDialog = null;

    public static String fileSeparator = File.separator;
    /**
     * Joins the parts of array field values inside FDF and XFDF documents; the constructor reads
     * it from the separator bundle and falls back to a comma.
     */
    public String arraySeparator = ",";

    /**
     * Executable used to open web pages, read from lib/browser.cfg; it stays null when that file
     * is missing, and then buyNow does nothing while openBrowser asks for a program.
     */
    String browserPath;
    /**
     * Executable used to open the manual, read from lib/acro.cfg; a null value makes openManual
     * ask for a program.
     */
    String readerPath;

    /**
     * Loaded from the class path when the frame is created; getIconImage hands out its image.
     */
    private ImageIcon iconImage = new ImageIcon(getClass().getResource("/images/mandant.gif"));

    /**
     * Localized texts for every label, tooltip and dialog in this window, loaded once for the
     * class from the resources/main bundle.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("resources/main");

    /**
     * Button labels for the option dialogs. In addFiles the first entry, Yes, has index 0, which
     * equals JOptionPane.OK_OPTION, so picking it is what turns on appending.
     */
    Object[] yesNoOptions = {
            messages.getString("Yes"),
            messages.getString("No")
    };
    Object[] okCancelOptions = {
            messages.getString("Ok"),
            messages.getString("Cancel")
    };
    Object[] yesNoCancelOptions = {
            messages.getString("Yes"),
            messages.getString("No"),
            messages.getString("Cancel")
    };

    /** Table model for field list. */
    protected TypedTableModel fieldTableModel = new TypedTableModel(
            new Object[][]{
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)},
            {null, null, new Boolean(true)}
    },
                    new String[]{
            messages.getString("Field_Name"),
            messages.getString("Field_Value"),
            messages.getString("Include")
    });
    
    /**
     * Wraps the field model with the sorting view that buildLayout installs on the table. All cell
     * access in this class goes through the table, so the row and column numbers used are view
     * positions. The model's ten empty rows with Include set to true only fill the table until a
     * file is loaded.
     */
    TableSorter rowModel = new TableSorter(fieldTableModel);

    /** Font style for text fields and labels. */
    public static Font smallFont;
    /** Font style for text fields and labels. */    
    public static Font smallBoldFont;
    /** Font style for text fields and labels. */
    public static Font largeFont;
    /** Font style for text fields and labels. */    
    public static Font largeBoldFont;

    /** GUI widgets. */
    protected JCheckBox appendCheck;
    /** GUI widgets. */
    protected JCheckBox flattenCheck;
    /** GUI widgets. */
    protected JPanel fieldsPanel;
    /** GUI widgets. */
    protected JTable table;
    /** GUI widgets. */
    protected JPanel filePanel;
    /** GUI widgets. */
    protected JTextField sourceField;
    /** GUI widgets. */
    protected JMenuItem aboutItem;
    /** GUI widgets. */
    protected JMenuItem buyItem;
    /** GUI widgets. */    
    protected JMenuItem companyItem;
    /** GUI widgets. */    
    protected JMenuItem helpItem;
    /** GUI widgets. */
    protected JMenuItem openItem;
    /** GUI widgets. */
    protected JMenuItem quitItem;
    /** GUI widgets. */    
    protected JMenuItem registerItem;
    /** GUI widgets. */
    protected JMenuItem saveItem;
    /** GUI widgets. */
    protected JMenuItem updateItem;
    /** GUI widgets. */
    protected JButton okButton;
    /** GUI widgets. */
    protected JButton previewButton;
    /** GUI widgets. */
    protected JLabel openLabel;
    /** GUI widgets. */
    protected JLabel saveLabel;
    /** GUI widgets. */
    protected JMenuBar menuBar;
    /** GUI widgets. */
    protected JPanel buttonPanel;
    /** GUI widgets. */    
    protected JPanel previewPanel;
    /** GUI widgets. */
    protected JScrollPane tableScroll;
    /** GUI widgets. */
    protected JSeparator fileMenuSeparator;
    /** GUI widgets. */    
    protected JSeparator helpSeparator1;
    /** GUI widgets. */
    protected JSeparator helpSeparator2;
    /** GUI widgets. */
    protected JPanel topPanel;
    /** GUI widgets. */
    protected JMenu fileMenu;
    /** GUI widgets. */
    protected JMenu helpMenu;
    /** GUI widgets. */
    protected JTextField targetField;
    /** GUI widgets. */
    protected JButton saveBrowseButton;
    /** GUI widgets. */
    protected JButton openBrowseButton;

    /**
     * Class constructor.
     */
    public MainFrame(SplashWindow splash, FdfConverter parent) {

        // A throwaway menu item supplies the look and feel's default font; the four static fonts
        // derive from it at 11 and 12 points. They stay null until a MainFrame has been built.
        JMenuItem item = new JMenuItem();
        smallFont = item.getFont().deriveFont(Font.PLAIN, 11f);
        smallBoldFont = item.getFont().deriveFont(Font.BOLD, 11f);
        largeFont = item.getFont().deriveFont(Font.PLAIN, 12f);
        largeBoldFont = item.getFont().deriveFont(Font.BOLD, 12f);
        setFont(smallFont);
        this.parent = parent;
        
        /* Check for acrobat reader location */
        try {
            // Reads only the first line of lib/acro.cfg, resolved against the process's current
            // directory. A missing file leaves readerPath null, and an empty one gives null from
            // readLine.
            FileReader reader = new FileReader(
                    "lib"+fileSeparator+"acro.cfg");
            BufferedReader bReader = new BufferedReader(reader);
            readerPath = bReader.readLine();
            bReader.close();    
        } catch (IOException e) { }
        
        /* Check for browser location */        
        try {
            // Same pattern for lib/browser.cfg; openBrowser writes this file under workingDir,
            // which is the same directory the relative path resolves against.
            FileReader reader = new FileReader(
                    "lib"+fileSeparator+"browser.cfg");
            BufferedReader bReader = new BufferedReader(reader);
            browserPath = bReader.readLine();
            bReader.close();    
        } catch (IOException e) { }

        /* Model table column classes. */
        fieldTableModel.allocateColumnInfo(3);
        // This three-column layout (name, value, include) is the one loadFields writes into, and
        // only Include is editable.
        fieldTableModel.setColumnClass(String.class, 0);
        fieldTableModel.setColumnClass(String.class, 1);
        fieldTableModel.setColumnClass(Boolean.class, 2);
        fieldTableModel.setColumnEditable(false, 0);
        fieldTableModel.setColumnEditable(false, 1);
        fieldTableModel.setColumnEditable(true, 2);

        /* Center and construct interface. */
        buildLayout();
                
        // On the Mac the quit item and the separator above it leave the File menu. buildLayout
        // must already have created them, so this comes after it.
        if (osName.startsWith("Mac")) {
            fileMenu.remove(fileMenuSeparator);
            fileMenu.remove(quitItem);
        }

        /* Add drop target listener. */
        topPanel.setDropTarget(new DropTarget(topPanel, new FileDropListener()));
        // Every panel, label, field and the table gets its own FileDropListener, so a file dropped
        // anywhere in the window reaches drop and then addFiles.
        filePanel.setDropTarget(new DropTarget(filePanel, new FileDropListener()));
        fieldsPanel.setDropTarget(new DropTarget(fieldsPanel, new FileDropListener()));
        buttonPanel.setDropTarget(new DropTarget(buttonPanel, new FileDropListener()));
        previewPanel.setDropTarget(new DropTarget(previewPanel, new FileDropListener()));
        openLabel.setDropTarget(new DropTarget(openLabel, new FileDropListener()));
        saveLabel.setDropTarget(new DropTarget(saveLabel, new FileDropListener()));
        table.setDropTarget(new DropTarget(table, new FileDropListener()));
        sourceField.setDropTarget(new DropTarget(sourceField, new FileDropListener()));
        targetField.setDropTarget(new DropTarget(targetField, new FileDropListener()));

        /* Disable buttons. */
        previewButton.setEnabled(false);

        /* Set column alignment for header. */
        JTableHeader tableHeader = table.getTableHeader();
        // The header's default renderer is reused and restyled, so every column title is centered
        // at a preferred 60 by 20 size in the small font.
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)tableHeader.getDefaultRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        renderer.setPreferredSize(new Dimension(60, 20));
        tableHeader.setFont(smallFont);
     
        /* Border renderer to remove etching and selection from header */
        renderer.setBorder(new BevelBorder(BevelBorder.RAISED, null,
            SystemColor.control, null, SystemColor.control));

        /* Install adapter for sortable model. */
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection keeps the selection listeners' minimum index equal to the chosen row.
        // The sorter's header listener lets header clicks reorder the rows.
        rowModel.installHeaderListener(table);

        // Records the row of the last finished selection change; an empty selection leaves the old
        // value in place.
        table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Ignore extra messages.
                    if (e.getValueIsAdjusting()) return;
                    
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    if (!lsm.isSelectionEmpty()) {
                        selectedRow = lsm.getMinSelectionIndex();
                    }
                }
            }
        );
        // The column selection model reports columns separately, so this listener keeps
        // selectedColumn the same way.
        table.getColumnModel().getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Ignore extra messages.
                    if (e.getValueIsAdjusting()) return;

                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    if (!lsm.isSelectionEmpty()) {
                        selectedColumn = lsm.getMinSelectionIndex();
                    }
                }
            }
        );
        
		/* Initialize file filters. */
		pdfFilter = new ExtensionFileFilter(
				new String[] { "fdf", "xfdf", "pdf" },
				messages.getString("fd_Pdf_Filter"));
		csvFilter = new ExtensionFileFilter(
				"csv", messages.getString("fd_Cvs_Filter"));
		// Used by addFiles to list the form files directly inside a dropped or chosen folder.
		formFilter = new FormFileFilter();
		
		/* Initialize file dialogs. */
		fileChooser = new JFileChooser();
     
        /* Loading separator for array values. */
        try {
            // A bundle without the array_separator key throws MissingResourceException, which is
            // caught to keep the comma.
            arraySeparator = FdfConverter.separatorBundle.getString("array_separator");
        } catch (MissingResourceException ex) {
            arraySeparator = ",";
        }    
        
        // Restores the last folder used if the license store has one and it still exists.
        // quitApplication stores homeDir under the same path key.
        if (LicenseStore.isLoaded()) {
            String temp = LicenseStore.get("path");
            if (temp != null) {
                File checkFile = new File(temp);
                if (checkFile.exists()) {
                    homeDir = temp;
                }
            }
        }

        // The splash window stays on screen until the whole frame has been built.
        splash.dispose();
    }

    /**
     * Sets an object to the location passed by x, y.
     * @param value The object to store
     * @param x Row index
     * @param y Column index
     */
    void setCell(Object value, int x, int y) 
    {
        // Writes through the table, so x and y are view coordinates under the current sort.
        table.setValueAt(value, x, y);
    }

    /**
     * Gets the cell text at the given row and column of the table.
     * @param x Row index
     * @param y Column index
     * @return String
     */
    String getCell(int x, int y) 
    {
        // Casts the cell to String, so it must not be used on the Include column, which holds
        // Booleans.
        return (String)table.getValueAt(x, y);   
    }

    /**
     * Checks if the field is in process.
     * @param row The field to check
     * @return True if row included in selection
     */
    boolean isRowIncluded(int row) 
    {              
        // The Include flag is always the last column; this holds both for the three-column layout
        // and for the widened layout addFiles builds, which appends Include after the value
        // columns.
        int count = table.getColumnCount();        
        return ((Boolean)table.getValueAt(row, count-1)).booleanValue();
    }
    
    /**
     * Sets whether the written output is limited.
     * @param flag Boolean status
     */
    void setPaged(boolean flag) 
    {              
        // Sets the flag that limits how much saveFields writes.
        paged = flag;
    }

     /**
     * Load PDF or FDF file data into table.
     * @param flatten Whether to open in tabular view.
     * @param append Whether to append to exisiting file.
     * @param inputPath Absolute path to source file.
     * @param outputPath Absolute path to destination file.
     */      
    void loadFields(boolean flatten, boolean append, String inputPath, String outputPath) {

        try {
                                                           
            // A directory path makes the method return at once; the ok button is then left as it
            // was.
            File checkFile = new File(inputPath);
            if (checkFile.isDirectory())
                return;
            
            Object obj = null;
            Vector names = null;
            FdfDocument fdf = null;
            XfdfDocument xfdf = null;
            FormDocument form = null;
            boolean isPdf = false;
            // isFdf starts as true and is cleared by the XFDF and PDF branches, so a value lookup
            // uses fdf, form or xfdf depending on which branch ran.
            boolean isFdf = true;

            /* FDF file. */
            if (inputPath.endsWith(".fdf")) {
                // The document is parsed before the names are read; the array separator is set
                // afterwards, before any getFieldValue call below.
                fdf = new FdfDocument(inputPath);
                fdf.parse();
                names = fdf.getFieldNames();
                fdf.setArraySeparator(arraySeparator);
            
            /* XFDF file. */
            } else if (inputPath.endsWith(".xfdf")) {
                isFdf = false;
                // The XFDF reader takes the array separator in its constructor instead of a
                // setter.
                xfdf = new XfdfDocument(inputPath, arraySeparator);
                xfdf.parse();
                names = xfdf.getFieldNames();

            /* PDF file. */
            } else if (inputPath.endsWith(".pdf")) {
                isFdf = false;
                isPdf = true;
                // For a PDF the form part is taken from the reader and parsed on its own.
                PdfReader reader = new PdfReader(inputPath);
                form = reader.getFormDocument();
                form.parse();
                names = form.getFieldNames();
            }
            
            int i = 0;
            int y = 0;
            
            // A file without fields only shows an error; the table, the path fields and the check
            // boxes keep their old content.
            if (names.size() == 0) {

                JOptionPane.showMessageDialog(this, messages.getString("No_Form_Field"),
                        messages.getString("DocOpenPdfAlertTitle"), JOptionPane.ERROR_MESSAGE);

            } else {
                
                // The source and target paths are shown only for a file that has at least one
                // field.
                sourceField.setText(inputPath);
                targetField.setText(outputPath);
                File targetFile = new File(outputPath);
                // The append option is only enabled when flattening into a target that already
                // exists; otherwise the check box keeps its current state.
                targetExists = targetFile.exists();
                
                this.flatten = flatten;
                flattenCheck.setSelected(flatten);
                if (flatten && targetExists) {
                    appendCheck.setEnabled(true);
                    appendCheck.setSelected(append);
                }
                
                /*
                 * Set the row count. It would grow and shrink appropriately when
                 * new rows are added to or existing ones removed from the table.
                 */
                fieldTableModel.setRowCount(names.size());

                y = 0;
                // Each field name fills one row: name in column 0, value in column 1 and true in
                // Include. A null name leaves its row's cells as they were.
                for (i = 0; i < names.size(); i++) {
 
                    obj = names.elementAt(i);
                    if (obj != null) {
                        
                        String name = obj.toString();
                        String value = null;

                        if (isFdf)
                            value = fdf.getFieldValue(name);
                        else if (isPdf)
                            value = form.getFieldValue(name);
                        else
                            value = xfdf.getFieldValue(name);

                        setCell(name, i, y);
                        setCell(value, i, y + 1);
                        setCell(new Boolean(true), i, y + 2);
                    }
                }
            }
 

        } catch (Exception e) {
            // Any failure while opening or parsing lands here. The title and cursor are reset, and
            // the ok button below is still enabled because that step comes after the try.
            JOptionPane.showMessageDialog(this, messages.getString("DocOpenPdfAlert"), 
                        messages.getString("DocOpenPdfAlertTitle"), JOptionPane.ERROR_MESSAGE);
            setTitle( messages.getString("Frame_title"));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }  
        
        /* Enable */
        okButton.setEnabled(true);

    }

    /**
     * Builds the GUI.
     */
    private void buildLayout() {
        
        // Every widget is created before any is configured, since the layout code below adds them
        // into each other in a fixed order.
        topPanel = new JPanel();
        filePanel = new JPanel();
        openLabel = new JLabel();
        saveLabel = new JLabel();
        sourceField = new JTextField();
        targetField = new JTextField();
        openBrowseButton = new JButton();
        saveBrowseButton = new JButton();
        fieldsPanel = new JPanel();
        flattenCheck = new JCheckBox();
        appendCheck = new JCheckBox();
        tableScroll = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        okButton = new JButton();
        previewPanel = new JPanel();
        previewButton = new JButton();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openItem = new JMenuItem();
        saveItem = new JMenuItem();
        fileMenuSeparator = new JSeparator();
        quitItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        helpSeparator1 = new JSeparator();
        registerItem = new JMenuItem();
        updateItem = new JMenuItem();
        companyItem = new JMenuItem();
        buyItem = new JMenuItem();
        helpSeparator2 = new JSeparator();
        aboutItem = new JMenuItem();    

        // One router instance serves as the action, mouse and window listener of the whole frame,
        // so all events go through its source checks.
        EventRouter eventRouter = new EventRouter();

        // Initialize Window
        getContentPane().setLayout(new GridLayout(1, 0));
        // Closing the window does nothing by itself; the router's windowClosing calls
        // onWindowClose, which exits the process.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(messages.getString("Frame_title"));
		// Uses the overridden getIconImage, which returns the image loaded into iconImage.
		setIconImage(getIconImage());
        addWindowListener(eventRouter);

        topPanel.setLayout(new GridBagLayout());
        topPanel.setBorder(new EtchedBorder());
        
        filePanel.setLayout(new GridBagLayout());
        filePanel.setBorder(new TitledBorder(new EtchedBorder(), messages.getString("File_Settings"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, smallFont));
        filePanel.setFont(smallFont);
        filePanel.setMinimumSize(new Dimension(400, 100));
        filePanel.setPreferredSize(new Dimension(400, 100));
        filePanel.setOpaque(false);

        openLabel.setFont(smallFont);
        openLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        openLabel.setText(messages.getString("openPdf"));
        openLabel.setMaximumSize(new Dimension(100, 22));
        openLabel.setMinimumSize(new Dimension(44, 22));
        openLabel.setPreferredSize(new Dimension(44, 22));
        // The file panel is a three-column grid: labels in column 0, path fields in column 1,
        // which takes all extra width through weightx, and the browse buttons in column 2. The
        // open row uses relative placement in row 0; the save row names its cells explicitly in
        // row 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(8, 8, 3, 5);
        filePanel.add(openLabel, gridBagConstraints);

        saveLabel.setFont(smallFont);
        saveLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        saveLabel.setText(messages.getString("savePdf"));
        saveLabel.setMaximumSize(new Dimension(100, 22));
        saveLabel.setMinimumSize(new Dimension(67, 22));
        saveLabel.setPreferredSize(new Dimension(67, 22));
        // Placed at column 0, row 1 so the save label sits under the open label.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(0, 8, 8, 5);
        filePanel.add(saveLabel, gridBagConstraints1);

        sourceField.setFont(smallFont);
        sourceField.setMinimumSize(new Dimension(40, 22));
        sourceField.setPreferredSize(new Dimension(40, 22));
        sourceField.addMouseListener(eventRouter);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(8, 0, 3, 0);
        filePanel.add(sourceField, gridBagConstraints2);

        targetField.setFont(smallFont);
        targetField.setMinimumSize(new Dimension(40, 22));
        targetField.setPreferredSize(new Dimension(40, 22));
        targetField.addMouseListener(eventRouter);
        // Column 1, row 1 under the source field; it has no weightx of its own, but the column
        // already stretches because of the source field.
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTH;
        gridBagConstraints3.insets = new Insets(0, 0, 8, 0);
        filePanel.add(targetField, gridBagConstraints3);

        openBrowseButton.setText("...");
        openBrowseButton.setToolTipText(messages.getString("toolTipOpen"));
        openBrowseButton.setFocusPainted(false);
        openBrowseButton.setMaximumSize(new Dimension(22, 22));
        openBrowseButton.setMinimumSize(new Dimension(22, 22));
        openBrowseButton.setPreferredSize(new Dimension(22, 22));
        openBrowseButton.addActionListener(eventRouter);
        // Both browse buttons stay at a fixed 22 by 22 pixels; only the source field row grows.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        gridBagConstraints4.insets = new Insets(8, 2, 0, 8);
        filePanel.add(openBrowseButton, gridBagConstraints4);

        saveBrowseButton.setText("...");
        saveBrowseButton.setToolTipText(messages.getString("toolTipSave"));
        saveBrowseButton.setFocusPainted(false);
        saveBrowseButton.setMaximumSize(new Dimension(22, 22));
        saveBrowseButton.setMinimumSize(new Dimension(22, 22));
        saveBrowseButton.setPreferredSize(new Dimension(22, 22));
        saveBrowseButton.addActionListener(eventRouter);
        // The save browse button is pinned to column 2, row 1 so it lines up with the target
        // field.
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(0, 2, 8, 8);
        filePanel.add(saveBrowseButton, gridBagConstraints5);

        // The file panel spans two cells of the outer grid's first row so it covers the width of
        // the button row beneath it.
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(8, 8, 8, 8);
        topPanel.add(filePanel, gridBagConstraints6);

        fieldsPanel.setLayout(new GridBagLayout());
        fieldsPanel.setBorder(new TitledBorder(new EtchedBorder(), messages.getString("Field_Settings"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, smallFont));
        fieldsPanel.setFont(smallFont);
        fieldsPanel.setMinimumSize(new Dimension(400, 100));
        fieldsPanel.setOpaque(false);

        flattenCheck.setFont(smallFont);
        flattenCheck.setText(messages.getString("Flatten_Fields"));
        flattenCheck.setFocusPainted(false);
        flattenCheck.setOpaque(false);
        flattenCheck.addActionListener(eventRouter);
        // Toggling flatten goes through the router to updateAppendState, which enables or disables
        // the append box.
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(8, 8, 0, 0);
        fieldsPanel.add(flattenCheck, gridBagConstraints7);
        
        appendCheck.setFont(smallFont);
        appendCheck.setText(messages.getString("Append_File"));
        appendCheck.setFocusPainted(false);
        // Append starts disabled; updateAppendState, loadFields and addFiles are the places that
        // enable it.
        appendCheck.setEnabled(false);
        appendCheck.setOpaque(false);
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.anchor = GridBagConstraints.EAST;
        gridBagConstraints8.insets = new Insets(8, 8, 0, 8);
        fieldsPanel.add(appendCheck, gridBagConstraints8);

        tableScroll.setBorder(new BevelBorder(BevelBorder.LOWERED, null,
            SystemColor.control, null, SystemColor.control));        
        tableScroll.setFont(smallFont);
        
        table.setFont(smallFont);
        table.setModel(rowModel);
        // Cell selection lets the row and column listeners both report, which showRowMenu needs to
        // know which cell was picked.
        table.setCellSelectionEnabled(true);
        table.setGridColor(SystemColor.controlShadow);
        table.addMouseListener(eventRouter);
        tableScroll.setViewportView(table);
        
        // The table sits in row 1 of the fields panel, under the two check boxes in row 0, and
        // takes all extra space in both directions.
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.fill = GridBagConstraints.BOTH;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.weighty = 1.0;
        gridBagConstraints9.insets = new Insets(3, 8, 8, 8);
        fieldsPanel.add(tableScroll, gridBagConstraints9);

        // The fields panel is the only part of the window that grows vertically, through weighty.
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        gridBagConstraints10.insets = new Insets(2, 8, 8, 8);
        topPanel.add(fieldsPanel, gridBagConstraints10);

        // Row 3 of the outer grid holds the preview button on the left in column 0 and the ok
        // button on the right in column 1.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        buttonPanel.setMinimumSize(new Dimension(220, 30));
        buttonPanel.setPreferredSize(new Dimension(250, 30));
        buttonPanel.setOpaque(false);
                
        okButton.setFont(smallFont);
        okButton.setText(messages.getString("Okay"));
        okButton.setToolTipText(messages.getString("toolTipSave"));
        okButton.setFocusPainted(false);
        okButton.setMaximumSize(new Dimension(81, 28));
        okButton.setMinimumSize(new Dimension(81, 28));
        okButton.setPreferredSize(new Dimension(81, 28));
        // The ok button starts disabled and is turned on once loadFields or addFiles has run.
        okButton.setEnabled(false);
        okButton.setOpaque(false);
        okButton.addActionListener(eventRouter);
        buttonPanel.add(okButton);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.anchor = GridBagConstraints.EAST;
        gridBagConstraints11.insets = new Insets(3, 0, 8, 0);
        topPanel.add(buttonPanel, gridBagConstraints11);

        previewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
        previewPanel.setDoubleBuffered(false);
        previewPanel.setMinimumSize(new Dimension(180, 30));
        previewPanel.setPreferredSize(new Dimension(180, 30));
        previewPanel.setOpaque(false);

        previewButton.setFont(smallFont);
        previewButton.setText(messages.getString("preview"));
        previewButton.setToolTipText(messages.getString("preview_tt"));
        previewButton.setFocusPainted(false);
        previewButton.setIconTextGap(2);
        previewButton.setMaximumSize(new Dimension(100, 28));
        previewButton.setMinimumSize(new Dimension(100, 28));
        previewButton.setPreferredSize(new Dimension(100, 28));
        previewButton.setOpaque(false);
        previewButton.addActionListener(eventRouter);
        previewPanel.add(previewButton);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 3;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.insets = new Insets(3, 0, 8, 0);
        topPanel.add(previewPanel, gridBagConstraints12);

        getContentPane().add(topPanel);

        menuBar.setBackground(SystemColor.control);
        
        fileMenu.setBackground(SystemColor.control);
        fileMenu.setText(messages.getString("menu_File"));
                
        openItem.setText(messages.getString("item_fdf"));
        openItem.addActionListener(eventRouter);
        fileMenu.add(openItem);

        saveItem.setText(messages.getString("item_save"));
        // Saving from the menu stays disabled until addFiles has loaded files.
        saveItem.setEnabled(false);        
        saveItem.addActionListener(eventRouter);
        fileMenu.add(saveItem);
        
        // The separator is kept in a field so the constructor can take it out on the Mac along
        // with the quit item.
        fileMenu.add(fileMenuSeparator);

        quitItem.setText(messages.getString("item_quit"));
        quitItem.addActionListener(eventRouter);
        fileMenu.add(quitItem);

        menuBar.add(fileMenu);

        helpMenu.setBackground(SystemColor.control);
        helpMenu.setText(messages.getString("menu_help"));
                
        helpItem.setText(messages.getString("item_help"));
        helpItem.addActionListener(eventRouter);
        helpMenu.add(helpItem);
        helpMenu.add(helpSeparator1);
    
        registerItem.setText(messages.getString("item_register"));
        registerItem.setToolTipText(messages.getString("internet_tt"));        
        registerItem.addActionListener(eventRouter);
        helpMenu.add(registerItem);

        updateItem.setText(messages.getString("menUpdate"));
        updateItem.setToolTipText(messages.getString("internet_tt"));        
        updateItem.addActionListener(eventRouter);
        helpMenu.add(updateItem);
    
        companyItem.setText(messages.getString("item_company"));
        companyItem.addActionListener(eventRouter);
        helpMenu.add(companyItem);

        buyItem.setText(messages.getString("item_buy_now"));
        buyItem.addActionListener(eventRouter);
        helpMenu.add(buyItem);
        
        helpMenu.add(helpSeparator2);
        
        aboutItem.setText(messages.getString("item_about"));
        aboutItem.addActionListener(eventRouter);
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 403 by 487 window; on a 1920 by 1080 screen the origin is (758, 296).
        setBounds((screenSize.width-403)/2, (screenSize.height-487)/2, 403, 487);

    }

    private void buyNow(ActionEvent e) {

        // Without a configured browser this does nothing; unlike openBrowser it never asks for a
        // program.
        if (browserPath != null) {
            try {
                String path = browserPath;
                String url = messages.getString("buy_now_url") + "&idb=4";
                // On the Mac the system open command launches the link and the URL suffix differs;
                // elsewhere the configured browser executable gets the URL as its only argument.
                if (osName.startsWith("Mac")) {
                    path = "open";
                    url = messages.getString("buy_now_url") + "&idb=3";
                }
                // Passing an array makes the program path and the URL separate arguments, so
                // spaces in either are not split.
                Runtime r = Runtime.getRuntime();
                r.exec(
                    new String[] {
                        path,
                        url, 
                    }
                );
            } catch (IOException ex) {
                System.out.println(ex);
            }
        }    
    }

    /**
     * Open table preview dialog.
     * @param event
     */    
    private void openExportDialog(ActionEvent event)
    {
        // The dialog is created modal, so setVisible blocks until it closes. It receives the
        // current table and both check box states.
        TablePreviewDialog dialog = new TablePreviewDialog(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.copyTable(table, flattenCheck.isSelected(), appendCheck.isSelected());
        dialog.setVisible(true);

    }

    /**
     * Shows the target path when mouse hovers over field.
     * @param event
     */    
    private void showTargetTooltip(MouseEvent event)
    {
        // Sets the tooltip to the full target path so a path wider than the field can still be
        // read; an empty field clears the tooltip.
        if (targetField.getText() != null &&
            targetField.getText().length() > 0)
            targetField.setToolTipText(targetField.getText());
        else
            targetField.setToolTipText(null);
    }

    /**
     * Shows the source path when mouse hovers over field.
     * @param event
     */
    private void showSourceTooltip(MouseEvent event)
    {
        if (sourceField.getText() != null &&
            sourceField.getText().length() > 0)
            sourceField.setToolTipText(sourceField.getText());
        else
            sourceField.setToolTipText(null);
    }

    /**
     * Finds and execute a web browser to open home page.
     * @param event
     */    
    private void openBrowser(ActionEvent event)
    {  
        // nativeLocator records whether the configured browser was started; a launch failure
        // clears it, so the user is asked for a program.
        boolean nativeLocator = false;
        String url = "http://www.vendor.example";
        
        if (browserPath != null) {
            nativeLocator = true;
            try {
                Runtime r = Runtime.getRuntime();
                r.exec(
                    new String[] {
                        browserPath,
                        url
                    }
                );
            } catch (IOException ex) {
                System.out.println(ex);
                nativeLocator = false;
            }
        }
        
        // Reached when no browser is configured or starting it failed.
        if (!nativeLocator) {
            File browserFile;
            String browser = null;

            // FileDialog is modal, so show returns only after a choice or a cancel. The filter
            // offers only names ending in app or exe.
            FileDialog fileDialog = new FileDialog(this);
            fileDialog.setTitle("Browser...");
            fileDialog.setMode(FileDialog.LOAD);
            fileDialog.setFilenameFilter(new ExecutableFilter());
            fileDialog.show();      
            String aFile;
            String aDir;
            aDir = fileDialog.getDirectory();
            aFile = fileDialog.getFile();
            
            // A cancelled dialog gives a null directory or file name, and then the method returns
            // without changing anything.
            if (aDir == null ||
                aDir.length() == 0 ||
                aFile == null ||
                aFile.length() == 0) {
                return;
            
            } else {
                browserFile = new File(aDir+aFile);
                if (browserFile != null) {
                    browser = browserFile.getPath();
                    try {
                        // The chosen path is saved first, so later runs and later calls find it in
                        // browserPath. If writing or launching throws, browserPath is cleared
                        // again.
                        FileWriter writer = new FileWriter(workingDir+fileSeparator+"lib"+
                                fileSeparator+"browser.cfg");
                        PrintWriter printer = new PrintWriter(writer);
                        printer.println(browser);
                        printer.close();    
                        browserPath = browser;
                        
                        Runtime r = Runtime.getRuntime();
                        r.exec(
                                new String[]{
                                    browser, url
                                }
                        );
                        
                    } catch (IOException ex) {
                        System.out.println(ex);
                        browserPath = null;
                    }
                }      
            }                 
        }
     
    }
    
    /**
     * Executes the update dialog.
     * @param event
     */        
    private void onUpdate(ActionEvent event)
    {
        // Kept as the menu handler so the action code does not call checkForUpdate directly.
        checkForUpdate();

    }

    /**
     * Show the registration dialog.
     * @param event
     */    
    private void showRegistration(ActionEvent event)
    {
        // The registration dialog is modal, so the license state is reloaded only after it closes,
        // and paged may have changed.
        new RegistrationDialog(this, true, 41).setVisible(true);
        loadLicenseState();
        if (!paged) {
            registerItem.setEnabled(false);
        }

    }

    /**
     * Opens the PDF manual in Acrobat Reader.
     * @param event
     */    
    private void openManual(ActionEvent event)
    {
        boolean nativeLocator = false;
        // The manual's name comes from the message bundle and is resolved under workingDir.
        String manual = workingDir+fileSeparator+messages.getString("manual");

        // Same sequence as openBrowser: try the configured program, and if there is none or it
        // fails to start, ask for one, store it in lib/acro.cfg and launch it.
        if (readerPath != null) {
            nativeLocator = true;
            try {
                Runtime r = Runtime.getRuntime();
                r.exec(
                    new String[] {
                        readerPath,
                        manual 
                    }
                );
            } catch (IOException ex) {
                System.out.println(ex);
                nativeLocator = false;
            }
        }

        if (!nativeLocator) {
            File readerFile;
            String reader = null;

            FileDialog fileDialog = new FileDialog(this);
            fileDialog.setTitle("AcrobatReader");
            fileDialog.setMode(FileDialog.LOAD);
            fileDialog.setFilenameFilter(new ExecutableFilter());
            fileDialog.show();      
            String aFile;
            String aDir;
            aDir = fileDialog.getDirectory();
            aFile = fileDialog.getFile();
            
            if (aDir == null ||
                aDir.length() == 0 ||
                aFile == null ||
                aFile.length() == 0) {
                return;
            
            } else {
                readerFile = new File(aDir+aFile);
                if (readerFile != null) {
                    reader = readerFile.getPath();
                    try {
                        // Stores the chosen program so the constructor reads it at the next start.
                        // A failure to write or launch clears readerPath.
                        FileWriter writer = new FileWriter(workingDir+fileSeparator+"lib"+
                                fileSeparator+"acro.cfg");
                        PrintWriter printer = new PrintWriter(writer);
                        printer.println(reader);
                        printer.close();    
                        readerPath = reader;
                        Runtime r = Runtime.getRuntime();
                        r.exec(
	                        new String[] {
	                            reader,
	                            manual  
	                        }
                        );
                    } catch (IOException ex) {
                        System.out.println(ex);
                        readerPath = null;
                    }
                }      
            }        
        }

    }    

    /**
     * Displays the files selected.
     * @param event
     */        
    private void showSelectedFiles(MouseEvent event) 
    {
        // Only a multi-file load opens the file list; with a single file the source field is an
        // ordinary editable path.
        if (multiFile) {
            FileListDialog dialog = new FileListDialog(this, true);
            dialog.setLocationRelativeTo(this);
            dialog.setFiles(selectedFiles);
            dialog.setVisible(true);
        }
    }
 
    /**
     * Enables the options for flattening and appending to existing files.
     * @param event
     */
    private void updateAppendState(ActionEvent e) 
    {

        // Append may be enabled only when there is something to append to: an existing target, or
        // the several lines of a multi-file load.
        if (flattenCheck.isSelected()) {
            if (targetExists || multiFile) {
                appendCheck.setEnabled(true);
            }
            // Flattening turns each field into a column, so a table of more than 256 rows only
            // raises an information message; flattening is still allowed.
            if (table.getRowCount() > 256) {
                JOptionPane.showMessageDialog(this, messages.getString("256_support"),
                        messages.getString("256_support_1"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            // Unchecking flatten disables append but leaves its check mark as it was.
            appendCheck.setEnabled(false);
        }
    }

    /** 
     * Displays pop-up menu in table.
     * @param event
     */
    private void showRowMenu(MouseEvent e) 
    {       
        // mousePressed and mouseReleased both arrive here, and isPopupTrigger decides which of
        // them counts on the current platform.
        if (e.isPopupTrigger()) {

            // Uses the cell last recorded by the selection listeners, not the clicked point. Only
            // non-null cells in column 1 open the text dialog.
            // The column is checked first, as the Include column holds Booleans.
            String cell = selectedColumn == 1 ? getCell(selectedRow, selectedColumn) : null;
            if (selectedColumn == 1 &&
                cell != null) {        

                CellTextDialog dialog = new CellTextDialog(this, true);
                dialog.setLocationRelativeTo(flattenCheck);
                // The dialog is first centered on the flatten check box, then moved 100 pixels
                // right and 30 up so it does not cover that box.
                Rectangle bounds = dialog.getBounds();
                bounds.x +=100;
                bounds.y -=30;          
                dialog.setBounds(bounds);
                dialog.setCellText(normalizeLineBreaks(true, cell));
                dialog.setVisible(true);
            }
        }
    }

    /** 
     * Scans for new lines characters.
     * @param cellRecord
     * @return True if new line found
     */
    boolean containsNewline(String cellRecord) 
    {
        // Returns true at the first CR or LF; empty text gives false.
        boolean newLine = false;
        char[] t = cellRecord.toCharArray();
        int length = t.length;
        int i;
        for (i = 0; i < length; i++) {
            char c = t[i];
            if (c == '\n') {
                newLine = true;
                break;
            }
            if (c == '\r') {
                newLine = true;
                break;
            }
        }    
        return newLine;        
    }

     /** 
      * Scans for separator characters in a cell.
      * @param cellRecord
      * @param separator
      * @return True if found
      */
    boolean containsChar(String cellRecord, String separator) 
    {
        boolean hasChar = false;
        char[] t = cellRecord.toCharArray();
        // Only the first character of separator is compared, so a separator ";;" matches any
        // single ';'.
        char sign = separator.charAt(0); 
        int length = t.length;
        int i;
        for (i = 0; i < length; i++) {
            char c = t[i];
            if (c == sign) {
                hasChar = true;
                break;
            }
        }
        return hasChar;        
    }

    /** 
      * Scans contents for separator characters in a cell range.
      * @param cellRecord
      * @param separator
      * @return True if found
      */    
    boolean containsSeparator(String cellRecord, String separator) 
    {
        boolean hasSeparator = false;
        char[] t = cellRecord.toCharArray();
        // Works exactly like containsChar; saveFields calls containsChar.
        char sign = separator.charAt(0); 
        int length = t.length;
        int i;
        for (i = 0; i < length; i++) {
            char c = t[i];
            if (c == sign) {
                hasSeparator = true;
                break;
            }
        }
        return hasSeparator;        
    }
    
     /** 
     * Normalizes new lines to one line break character.
     * @param unix True to use line feeds, false to use carriage returns
     * @param cellRecord Value of row field
     * @return String
     */ 
    String normalizeLineBreaks(boolean unix, String cellRecord)
    {
        // In unix mode a "\n\r" or "\r\n" pair collapses to one '\n' and a lone '\r' becomes
        // '\n'; "a\n\rb\r\nc" becomes "a\nb\nc". In the other mode "\r\n" collapses to '\r' and a
        // lone '\n' becomes '\r'.
        char[] t = cellRecord.toCharArray();
        int length = t.length;        
        StringBuffer buffer = new StringBuffer();
        int i;
        if (unix) {
            for (i = 0; i < length; i++) {
                char c = t[i];
                if (c == '\n') {
                    if ((i + 1) < length && 
                        t[i+1] == '\r')
                        i++;
                    buffer.append(c);      
                
                } else if (c == '\r') {
                    // Skips the '\n' of a "\r\n" pair as well.
                    if ((i + 1) < length && 
                        t[i+1] == '\n')
                        i++;
                    buffer.append('\n');
                    
                } else {
                    buffer.append(c);
                }
            }    
        
        } else {
            // Example of this mode: "a\nb\r\nc" becomes "a\rb\rc".
            for (i = 0; i < length; i++) {
                char c = t[i];
                if (c == '\r') {
                    if ((i + 1) < length && 
                        t[i+1] == '\n')
                        i++;
                    buffer.append(c);      
                
                } else if (c == '\n') {
                    buffer.append('\r');
                    
                } else {
                    buffer.append(c);
                }
            }                
        }
        return buffer.toString();        
    }

    /** 
     * Displays about dialog box.
     * @param event
     */
    private void showAbout(ActionEvent e)
    {

        // The splash window serves as the about box, showing the licensee and serial from
        // LicenseChecker with its ok button visible.
        SplashWindow dialog = new SplashWindow();
        dialog.setValues(LicenseChecker.getLicensee(), LicenseChecker.getSerialNumber());
        dialog.setOkVisible(true);
        dialog.setVisible(true);

    }

    /** 
     * Write and save generated column rows to CSV file.
     * @param event
     */
    private void saveFields(ActionEvent e) 
    {
        FileWriter writer = null;
        try {

            /* File settings. */
            targetPath = targetField.getText();
            File targetFile = new File(targetPath);
            // Only sets targetExists to true; a target that has disappeared leaves an earlier true
            // in place.
            if (targetFile.exists()) {
                targetExists = true;
            }
            
            /* Other dialog settings. */
            String separator = FdfConverter.separatorBundle.getString("separator");

            int y = 0;
            // col counts the name column, one value column per file and the last Include column;
            // with three files it is 5, so value columns run from 1 to col-2.
            int rows = table.getRowCount();
            int col = table.getColumnCount();
            // In paged mode a line also ends at the last included row when fewer than four
            // filled fields come before it.
            int lastRow = rows - 1;
            // With 5 rows where rows 3 and 4 are excluded, lastRow ends at 2. The loop stops at
            // row 0 even if that row is excluded.
            while (lastRow > 0 && !isRowIncluded(lastRow)) {
                lastRow--;
            }
            String value = null;
            int stop = 0;
            // In append mode the writer adds to the end of the existing file; otherwise the file
            // is created or emptied.
            if (appendCheck.isSelected()) {
                writer = new FileWriter(targetPath, true);
            } else {
                writer = new FileWriter(targetPath);
            }

 
            /* Write chosen columns to CSV file with optional form information. */
            boolean include;
            // The check box wins over a flatten value that loadFields set earlier.
            flatten = flattenCheck.isSelected();
            if (flatten) {              

                /* Column ordering by selection; column 1 first. */
                int x = 0;
                // Flattened output has one line per value column, that is per loaded file. For two
                // files with included fields A and B, unpaged and not appending, the output is
                // "A,B", then "a1,b1", then "a2,b2".
                for (int i = 1; i < col-1; i++) {
                    
                    /* No appending; write column headers.  */
                    if (!appendCheck.isSelected()                        
                        && i == 1) {

                        // The header row of field names is written once, before the first file's
                        // line, and never in append mode, so appended lines join an existing
                        // header.
                        for (y = 0; y < rows; y++) {
                            
                            value = getCell(y, 0);
                            include = isRowIncluded(y);
                            // An excluded row writes nothing, but if it is the last row in unpaged
                            // mode it still ends the line, because the separator branch below
                            // never gets to do it.
                            if (!include) {
                                if (!paged && y == rows-1) {
                                    value = "\n";
                                    writer.write(value);
                                } else if (paged) {
                                    if (stop == 4) {
                                        value = "\n";
                                        writer.write(value);
                                    }
                                }
                                continue;
                            }

                            // stop counts included rows whose first value cell is non-empty. In
                            // paged mode the line ends and the loop stops when stop reaches 4, or
                            // at the last included row.
                            // With six included rows that all have values, the header holds the
                            // first four names. Column 1 is never null for rows built by addFiles,
                            // which pads with empty strings.
                            if (getCell(y, 1).length() > 0) {
                                stop++;
                            }
                            // The name is written without quoting, unlike the values below.
                            writer.write(value);

                            // Unpaged, every row except the last is followed by the separator and
                            // the last one by a newline. Paged, the line ends at the fourth
                            // counted field or at lastRow.
                            if (!paged) {
                                if (y < rows-1) {
                                    writer.write(separator);
                                } else {
                                    value = "\n";
                                    writer.write(value);
                                }
                            } else {
                                if (stop < 4 && y < lastRow) {
                                    writer.write(separator);
                                } else {
                                    value = "\n";
                                    writer.write(value);
                                    break;
                                }
                            }
                        }
                    }

                    // The field counter restarts for each file's line, so paged mode limits each
                    // line separately.
                    stop = 0;
                    for (y = 0; y < rows; y++) {
 
                        include = isRowIncluded(y);
                        if (!include) {
                            if (!paged && y == rows-1) {
                                value = "\n";
                                writer.write(value);
                            } else if (paged) {
                                if (stop == 4) {
                                    value = "\n";
                                    writer.write(value);
                                }
                            }
                            continue;
                        }
                        
                        // The counter looks at column 1 for every file, so a field whose first
                        // file has an empty value does not count toward the limit of four even
                        // when this file has a value.
                        if (getCell(y, 1).length() > 0) {
                            stop++;
                        }
                        // Cells never set by addFiles come back null and are written as empty.
                        value = getCell(y, i);
                        if (value == null) {
                            value = "";
                        }
                        
                        // A value holding a line break or the first separator character is wrapped
                        // in double quotes. Quotes inside it become single quotes and its line
                        // breaks become LF, so "say "hi", ok" with a comma separator becomes "say
                        // 'hi', ok" in quotes.
                        boolean newLine = containsNewline(value);
                        boolean separatorChar = containsChar(value, separator);
                        if (newLine || separatorChar) {

                            /* Remove double quotations before escaping. */
                            String sub = value.replace('"', '\'');                                
                            // The opening quote goes out before value is replaced by the cleaned
                            // text, and the closing quote follows it.
                            writer.write("\"");
                            value = normalizeLineBreaks(true, sub);
                        }

                        writer.write(value);
                        if (newLine || separatorChar) {
                            writer.write("\"");
                        }

                        // With six included, filled rows in paged mode, each data line holds the
                        // first four values, like the header.
                        if (!paged) {
                            if (y < rows-1) {
                                writer.write(separator);
                            } else {
                                value = "\n";
                                writer.write(value);
                            }
                        } else {
                            if (stop < 4 && y < lastRow) {
                                writer.write(separator);
                            } else {
                                value = "\n";
                                writer.write(value);
                                break;
                            }
                        }
                    }
                }

            } else {

                // Unflattened output writes one line per included field, the name followed by one
                // value per file; two files give "A,a1,a2" and "B,b1,b2".
                for (int i = 0; i < rows; i++) {
                    
                    include = isRowIncluded(i);
                    if (!include) continue;
                    
                    value = getCell(i, 0);
                    // In paged mode only rows with a non-empty first value count. With five
                    // included rows A to E where only B is empty, five lines are written before
                    // the loop stops after E.
                    if (getCell(i, 1).length() > 0) {
                        stop++;
                    }                        
                    // The name and the first separator are written together, so each line has at
                    // least name plus separator.
                    writer.write(value+separator);   

                    // The loop stops before the Include column; separators go only between value
                    // columns, so no separator trails the last value.
                    for (y = 1; y < col-1; y++) {
                        value = getCell(i, y);
                        if (value == null) {
                            value = "";
                        }

                        boolean newLine = containsNewline(value);
                        boolean separatorChar = containsChar(value, separator);
                        if (newLine || separatorChar) {

                            /* Remove double quotations before escaping. */
                            String sub = value.replace('"', '\'');                                
                            writer.write("\"");
                            value = normalizeLineBreaks(true, sub);
                        }

                        writer.write(value);
                        if (newLine || separatorChar) {
                            writer.write("\"");
                        }

                        if (y < col-2) {                    
                            writer.write(separator);
                        }
                    }
                    writer.write("\n");   
                    // The check follows the newline, so the line that reaches four counted fields
                    // is written in full.
                    if (paged) {
                        if (stop >= 4) {
                            break;
                        }
                    }
                }
            }
            // The writer is closed before the success message, so the data has reached the file
            // when the user is told.
            writer.close();
            JOptionPane.showMessageDialog(this, messages.getString("DocSaveSuccess"),
                    messages.getString("DocSaveSuccessTitle"), JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception ex) {
            // The target is released on a failure too.
            try { if (writer != null) writer.close(); } catch (IOException ignore) {}
            JOptionPane.showMessageDialog(this, messages.getString("DocSavePdfAlert"),
                    messages.getString("DocSavePdfAlertTitle"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

 
     /**
     * Quits application.
     * @param event
     */
    private void quitApplication(ActionEvent e) 
    {
        // Stores the last-used folder for the constructor at the next start. onWindowClose exits
        // without doing this.
        LicenseStore.put("path", homeDir);
        LicenseStore.save();

        setVisible(false);
        dispose();
        // Ends the whole JVM, not only this window.
        System.exit(0);
    }

    /** 
     * Select CSV output file for conversion.
     * @param event
     */
    private void browseTarget(ActionEvent e)
    {
		
		/* Set dialog parameters. */
		fileChooser.setFileFilter(csvFilter);
		// The dialog opens in the last-used folder with an empty selection, so an earlier choice
		// is not suggested.
		fileChooser.setCurrentDirectory(new File(homeDir));
		fileChooser.setSelectedFile(new File(""));
		fileChooser.setDialogTitle(messages.getString("toolTipSave"));
		
       	/* Show dialog. */
		int returnVal = fileChooser.showSaveDialog(this);
		// Cancelling leaves targetPath and the target field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION) {

			/* Save selected source file destination. */
			File targetFile = fileChooser.getSelectedFile();
            if (targetFile == null)
                return;
            
            String name = targetFile.getName();
            if (name != null) {
                        		    
    		    String extension = ".csv";   			                
    			// Forces a .csv ending: "data" becomes "data.csv" and "report.txt" becomes
    			// "report.csv". "Out.CSV" passes because the check lowercases the ending.
    			int lastIndex = name.lastIndexOf('.');
    			if (lastIndex < 0) {
    				/* No extension; append .csv. */
    				name += extension;
    			
    			} else if (!extension.equals(name.substring(lastIndex).toLowerCase())) {
    				/* Wrong or different extension; change to .csv. */
    				name = name.substring(0, lastIndex) + extension;
    			}
            }
            // The path is rebuilt from the parent folder and the adjusted name, and targetExists
            // is refreshed for that final path.
            targetPath = targetFile.getParent()+fileSeparator+name;		
			targetField.setText(targetPath);
			File checkFile = new File(targetPath);
			targetExists = checkFile.exists();
		}
       
    }
    
    /**
    * Shows standard open document dialog.
    * @param event
    */
    private void openFiles(ActionEvent event) {
        
        // The try only covers setting up the chooser; errors during loading are handled by
        // addFiles itself.
        try {
            
            /* Set dialog parameters. */
            fileChooser.setFileFilter(pdfFilter);
            fileChooser.setCurrentDirectory(new File(homeDir));
            fileChooser.setSelectedFile(new File(""));
            fileChooser.setDialogTitle(messages.getString("openDoc"));
            // Folders can be picked as well as files; addFiles loads a lone folder's form files.
            // Several entries can be selected at once.
            fileChooser.setFileSelectionMode(
                        JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setMultiSelectionEnabled(true);

            // The file chooser's settings are applied here; the dialog itself is shown in a task
            // queued on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
			        int returnVal = fileChooser.showOpenDialog(MainFrame.this);
			        if (returnVal == JFileChooser.APPROVE_OPTION) {
                        // The chooser and the loading run later on the event thread, which alone
                        // changes the widgets and the table model, so the action handler returns
                        // at once. The wait cursor is reset on every path out of run.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    			        /* Save selected source file destination. */
		                File[] sourceFiles = fileChooser.getSelectedFiles();
                        if (sourceFiles == null || sourceFiles.length == 0) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            return;
                        } else {
                            addFiles(sourceFiles);
                        }
        		    }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, messages.getString("DocOpenPdfAlert"), 
                    messages.getString("DocOpenPdfAlertTitle"), JOptionPane.ERROR_MESSAGE);
            setTitle( messages.getString("Frame_title"));
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Close window.
     * @param event
     */
    private void onWindowClose(WindowEvent e) 
    {
        
        // Exits like quitApplication but does not store homeDir in the license store.
        setVisible(false);
        dispose();
        System.exit(0);
    }

     /**
      * Returns true only when the files were parsed and the table rebuilt. A single entry that is
      * a plain file, or null, takes the "Normal" path; a lone folder is expanded into its form
      * files, without looking into subfolders. Two or more entries are taken as they are, with
      * null entries skipped.
      */
     public boolean addFiles(File[] files) 
     {
                   
        // Several entries mean a multi-file load; the list they go into is decided just below.
        if (files.length > 1) {             /* Shift key selection. */

           multiFile = true;
           boolean append = false;
           if (selectedFiles != null && selectedFiles.size() > 0) {
                // showOptionDialog returns the index of the chosen label, and Yes is index 0, the
                // same value as OK_OPTION. No, or closing the dialog, returns 1 or -1 and starts a
                // new list.
                if (JOptionPane.OK_OPTION ==
                JOptionPane.showOptionDialog(this,
                    messages.getString("add_files_text2"),
                    messages.getString("add_files_header"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    yesNoOptions,
                    yesNoOptions[1])) {
                        
                        append = true;
                }
            }
            // Without appending, the earlier selection is dropped and a new list takes the entries
            // given.
            if (!append) {
                selectedFiles = new Vector();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {                    
                    selectedFiles.addElement(files[i]);
                }
            }
        
        } else {                            /* Single object drop. */
            
            File chooserFile = files[0];
            // A lone entry that the drop filter left out returns false, as a plain file does.
            if (chooserFile == null)
                return false;
            if (chooserFile.isDirectory()) {    /* Folder. */
            
	            // Only entries the form filter accepts are taken, so a folder with no fdf, xfdf or
	            // pdf file makes the method return false.
	            File[] folderFiles = chooserFile.listFiles(formFilter);
                if (folderFiles.length <= 0)
                    return false;
                
                if (folderFiles.length > 1) {
                    multiFile = true;
                }
    
                boolean append = false;
                if (selectedFiles != null && selectedFiles.size() > 0) {
                     if (JOptionPane.OK_OPTION ==
                     JOptionPane.showOptionDialog(this,
					    messages.getString("add_files_text2"),
					    messages.getString("add_files_header"),
					    JOptionPane.YES_NO_OPTION,
					    JOptionPane.WARNING_MESSAGE,
					    null,
					    yesNoOptions,
					    yesNoOptions[1])) {
            
                                append = true;
                         }
                 }
                 // A folder replacing the list is multi-file only when it held more than one form
                 // file; appending to an existing list is always multi-file.
                 if (!append) {
                     selectedFiles = new Vector();
                     if (folderFiles.length > 1) { 
                         multiFile = true;
                     } else {
                         multiFile = false;
                     }
                 } else {
                     multiFile = true;
                 }
                 for (int i = 0; i < folderFiles.length; i++) {
                    if (folderFiles[i] != null) {                    
                        selectedFiles.addElement(folderFiles[i]);
                    }
                }
            
            } else {                    /* Normal. */

                boolean append = false;
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    if (JOptionPane.OK_OPTION ==
                    JOptionPane.showOptionDialog(this,
                        messages.getString("add_files_text1"),
                        messages.getString("add_files_header"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        yesNoOptions,
                        yesNoOptions[1])) {
                            append = true;
                    }
                }

                // A single file either replaces the list or joins it after the user agrees;
                // joining makes the load multi-file.
                if (!append) {
                    selectedFiles = new Vector();
                    if (files[0] == null)
                        return false;
                    selectedFiles.addElement(files[0]);
                    multiFile = false;
                } else {
                    if (files[0] == null)
                        return false;
                    selectedFiles.addElement(files[0]);
                    multiFile = true;
                }
            }
        }
        
        /* No files. */
        if (selectedFiles == null || selectedFiles.size() == 0)
            return false;
                
        File pdfFile = null;
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.elementAt(i) != null) {
                pdfFile = (File)selectedFiles.elementAt(0);
                break;
            }
        }
        if (pdfFile == null)
            return false;

        // The first stored file sets the default target: "C:\\forms\\order.pdf" gives the target
        // "C:\\forms\\order.csv" and makes its folder the new homeDir.
        homeDir = pdfFile.getParent();
        firstSourcePath = homeDir+fileSeparator+pdfFile.getName();
        sourcePath = firstSourcePath;

        String name = pdfFile.getName();
        int lastIndex = name.lastIndexOf('.');
        // A name without a dot, or one whose only dot is first as in ".pdf", ends the load with
        // false. homeDir and the source paths have already been changed by then.
        if (lastIndex < 1)
            return false;
                                        
        String targetName = name.substring(0, lastIndex);
        targetName += ".csv";

        targetPath = homeDir+fileSeparator+targetName;

        // The final list size decides multiFile, overriding the branch values above.
        if (selectedFiles.size() > 1) {
            multiFile = true;
        } else {
            multiFile = false;
        }

        try {
        
            int y = 0;
            Vector fields = null;
            FdfDocument fdf = null;
            XfdfDocument xfdf = null;
           
           // Maps each field name to its list of per-file values. Names are merged across all
           // files, so a field present in any file gets a row.
           HashMap map = new HashMap(1);

		    for (int i = 0; i < selectedFiles.size(); i++) {
		        if (selectedFiles.elementAt(i) != null) {
		            
		            // homeDir and sourcePath follow the file being parsed, so after the loop they
		            // point to the last file.
		            pdfFile = (File)selectedFiles.elementAt(i);
		            homeDir = pdfFile.getParent();
		            sourcePath = homeDir+fileSeparator+pdfFile.getName();

		            fields = null;
		            fdf = null;
		            xfdf = null;
                    FormDocument form = null;
		            
		            boolean isPdf = false;
		            // Endings are compared in lower case, so "FORM.PDF" is parsed like "form.pdf".
		            boolean isFdf = true;
		            /* FDF file. */
		            if (sourcePath.toLowerCase().endsWith(".fdf")) {
		                fdf = new FdfDocument(sourcePath);
		                fdf.parse();
		                fields = fdf.getFieldNames();
		                fdf.setArraySeparator(arraySeparator);

		            /* XFDF file. */
		            } else if (sourcePath.toLowerCase().endsWith(".xfdf")) {
		                isFdf = false;
		                xfdf = new XfdfDocument(sourcePath, arraySeparator);
		                xfdf.parse();
		                fields = xfdf.getFieldNames();
			            
		            /* PDF file. */ 
		            } else if (sourcePath.toLowerCase().endsWith(".pdf")) {
		                isFdf = false;
                        isPdf = true;
                        PdfReader reader = new PdfReader(sourcePath);
                        form = reader.getFormDocument();
                        form.parse();
                        fields = form.getFieldNames();
			        }

		            // For a file without fields, the error shows only in a single-file load or for
		            // the last file, so one message is shown rather than one for each file.
		            if (fields.size() == 0) {

		                if (!multiFile || i >= selectedFiles.size()-1) {
							JOptionPane.showMessageDialog(this, messages.getString("No_Form_Field"),
							            messages.getString("DocOpenPdfAlertTitle"), JOptionPane.ERROR_MESSAGE);
		                }

		            } else {
                        
		                // In multi-file mode the source field becomes a read-only placeholder, and
		                // flatten and append are turned on so each file becomes one appended line.
		                if (multiFile) {
                            sourceField.setText(messages.getString("Multi_Select"));
                            sourceField.setEditable(false);
                            appendCheck.setEnabled(true);
                            flattenCheck.setSelected(true);
                            appendCheck.setSelected(true);
                        } else {
                            sourceField.setText(sourcePath);
                            sourceField.setEditable(true);
                        }

						/* Collect the values per field name; one entry per file. */
						for (int j = 0; j < fields.size(); j++) {
						
		                    Object obj = fields.elementAt(j);
		                    if (obj != null) {
		                        
		                        String fieldName = obj.toString();
		                        String value = null;
                                if (isFdf)
                                    value = fdf.getFieldValue(fieldName);
                                else if (isPdf)
                                    value = form.getFieldValue(fieldName);
                                else
                                    value = xfdf.getFieldValue(fieldName);
                                
		                        if (value == null) {
		                            value = "";
		                        }
                                // Each field name maps to a list indexed by file number. Before
                                // the value of file i the list is filled with empty strings up to
                                // i, so the value lands in that file's column even when files in
                                // between lack the field. For example, a field that first appears
                                // in the third file (i = 2) becomes ["", "", value].
                                List row = (List)map.get(fieldName);
                                if (row == null) {
                                    row = new ArrayList(0);
                                    map.put(fieldName, row);
                                }  
                                for (int k = row.size(); k < i; k++) {
                                    row.add("");
                                }
                                row.add(value);
		                    }
		                }
                    }
		        }
		    }

            /* Write CSV. */
		    targetField.setText(targetPath);
		    File targetFile = new File(targetPath);
		    targetExists = targetFile.exists();

            /*      
             * Set the row count. It would grow and shrink appropriately when
             * new rows are added to or existing ones removed from the table.
             */
            fieldTableModel.setRowCount(map.size());

            /*
             * Set the column count. It needs to be done only once because
             * we want our table to have fixed set of columns even when
             * new rows are added to or existing ones removed from the table.
             */
            y = 0;
            // The table is rebuilt as the name column plus one value column per file and a final
            // Include column. For three files the columns are 0 name, 1 to 3 values and 4 Include,
            // and allocateColumnInfo is given exactly 2 + 3 = 5.
            fieldTableModel.setColumnCount(y + 2);
            fieldTableModel.allocateColumnInfo(y +2+ selectedFiles.size());
            fieldTableModel.setColumnClass(String.class, y);
            fieldTableModel.setColumnEditable(false, y);
            fieldTableModel.setColumnClass(String.class, y + 1);
            fieldTableModel.setColumnEditable(false, y + 1);
            
            // The first file's value column already exists after setColumnCount(2), so columns are
            // added only for files two onward.
            for (int i = 1; i < selectedFiles.size(); i++) {
                fieldTableModel.addColumn(messages.getString("Field_Value"));
                fieldTableModel.setColumnClass(String.class, i + 1);
                fieldTableModel.setColumnEditable(false, i + 1);
            }

            fieldTableModel.addColumn(messages.getString("Include"));
            fieldTableModel.setColumnClass(Boolean.class, 1 + selectedFiles.size());
            fieldTableModel.setColumnEditable(true, 1 + selectedFiles.size());

		    int row = 0;    
            // Rows follow the HashMap's iteration order, which is unspecified, not the order the
            // fields appear in the files.
            for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                
                Object obj = it.next();
                List values = (List)map.get(obj);
                if (obj == null || values == null) 
                    continue;
 
                String fieldName = obj.toString();
                String value = null;
                             
                // Column m + 1 takes the value from file m. A list shorter than the file count,
                // because the field was missing from the last files, leaves those cells unset, and
                // saveFields writes them as empty.
                setCell(fieldName, row, 0);
                for (int m = 0; m < values.size(); m++) {
                    if (m < selectedFiles.size()) {
                        value = (String)values.get(m);
                        if (value == null) {
                            value = "";
                        }
                        setCell(value, row, m+1);
                        // Every merged field starts as included; the user clears Include in the
                        // table to leave a field out.
                        setCell(new Boolean(true), row, 1 + selectedFiles.size());
                    }
                }
                ++row;
            }
            
            // More than 256 rows turns flattening and appending off, the same limit
            // updateAppendState reports.
            if (row > 256) {
                /* More than 256 fields; deselect flatten and append options. */
                flattenCheck.setSelected(false);
                appendCheck.setSelected(false);
                appendCheck.setEnabled(false);
            }

            // A successful load enables the preview button, the ok button and the save menu item
            // together.
            previewButton.setEnabled(true);
            okButton.setEnabled(true);
            saveItem.setEnabled(true);
            return true;

        } catch (Exception ex) {
            // A parse failure in any file aborts the whole load with one error message. Rows
            // already written to the table stay.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, messages.getString("DocOpenPdfAlert"), 
                        messages.getString("DocOpenPdfAlertTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

    }
    
    /**
     * Returns icon image location.
     * @return Image
     */
    public Image getIconImage() {
        // Overrides the frame's icon getter, so buildLayout's setIconImage call uses the image
        // loaded from the class path.
        return iconImage.getImage();
    }

     /**
     * Verifies version and displays update information.
     */
    private void checkForUpdate() {
    
        // The dialog is modal and is shown only when checkVersion reports a newer version.
        UpdateDialog uDialog = new UpdateDialog(this, true);
        uDialog.setProductName("Sample fdf-Converter");

        String path = workingDir+fileSeparator+"lib"+fileSeparator;
        String archive = "ofk";

        // On the Mac the archive to compare lives inside the application bundle's Java resources
        // folder and carries a .jar ending; elsewhere it is under workingDir/lib.
        if (osName.startsWith("Mac")) {
            path = workingDir+fileSeparator+"fdf-Converter.app"+
                    fileSeparator+"Contents"+fileSeparator+"Resources"+
                    fileSeparator+"Java"+fileSeparator;
            archive = "ofk.jar";
        }
        if (uDialog.checkVersion(path, archive,
            "http://www.vendor.example/upd/ofkr")) {
                uDialog.setVisible(true);
        }
        
    }

     /**
      * Reads the license status through LicenseChecker and clears paged for one status value. Any
      * exception leaves paged as it was, and the register item stays enabled while paged is true.
      */
     public void loadLicenseState()
     {
        String date = "";
        try {
            String trialState = LicenseChecker.getStatus(41);
            if (trialState.equals("alert0")) {
                paged = false;
            }

        } catch (Exception ex) { }
                
        // Once the output limit is lifted, registering is no longer offered.
        if (!paged) {
            registerItem.setEnabled(false);
        }
     }
     
    /**
     * Triggers file drop listener events.
     */
    class FileDropListener implements DropTargetListener {

        /** Notified when drag gesture enters drop region. */
        public void dragEnter(DropTargetDragEvent event)
        {

        }
        
        /** Notified on progress of dragging. */
        public void dragOver(DropTargetDragEvent event)
        {          
        
        }
        
        /** Notified when changes occur to drop action. */
        public void dropActionChanged(DropTargetDragEvent event)
        {
            // Only logs the change; the drop itself checks the source actions again.
            System.err.println("[Target] dropActionChanged");
        }
        
        /** Notified when drag gesture exits drop region. */
        public void dragExit(DropTargetEvent event)
        {

        }
        
        /** 
         * Notified on drop action.
         *
         * The event is used to extract files and folders dropped onto drop
         * region and load them into the table.
         */
        public void drop(DropTargetDropEvent event)
        {
            // The context is kept so each path can report through dropComplete whether the drop
            // succeeded.
            DropTargetContext dtc = event.getDropTargetContext ();
            // getSourceActions is a bit mask; a source offering COPY_OR_MOVE (value 3) passes the
            // COPY (value 1) test.
            int da = event.getSourceActions();

            /* Accept if folder file drop. */
            if ((da & DnDConstants.ACTION_COPY) != 0) {

                // The drop is accepted before the data is checked, so a list with nothing usable
                // is still ended with dropComplete(false) further down.
                event.acceptDrop (DnDConstants.ACTION_COPY);

                DataFlavor[] dataFlavors = event.getCurrentDataFlavors();

                /* Find how the content is available for this drag. */
                DataFlavor flavor = null;
                // Only a plain file list is handled; drags that offer text or other content leave
                // flavor null.
                for (int i = 0; i < dataFlavors.length; i++) {

                    /* Check if javaFileListFlavor is available. */
                    if (DataFlavor.javaFileListFlavor.equals (dataFlavors[i])) {
                        flavor = dataFlavors[i];
                        break;
                    }
                }

                /* Extract the available data using a transferable object. */
                if (flavor != null) {

                    Transferable t = event.getTransferable();
                    try {
                        List list = (List)t.getTransferData (flavor);
                        for (int x = 0; x < list.size(); x++) {
                            // The first folder in the list wins: it alone goes to addFiles, which
                            // expands it, and any other entries in the drop are dropped.
                            if (((File)list.get(x)).isDirectory()) {
                                
                                File[] files = new File[]{new File(list.get(x).toString())};
                                addFiles(files);
                                dtc.dropComplete(true);
                                return;
                            }
                        }
                        
                        /* Filter the dropped files and load the rest. */
                        if (filterDroppedFiles(list)) {
                            // filterDroppedFiles has nulled the unusable entries, so the array may
                            // hold nulls; addFiles skips them, or returns false for a single null
                            // entry.
                            File[] files = (File[]) list.toArray(new File[0]);
                            addFiles(files);
                            dtc.dropComplete (true);
                            return;
                        }
                        // filterDroppedFiles returns true in every case, so this line is reached
                        // only if that changes.
                        dtc.dropComplete (false);
                        return;
                    } catch (IOException ioEx) {
                        dtc.dropComplete (false);
                        return;
                    } catch (UnsupportedFlavorException flavorEx) {
                        dtc.dropComplete (false);
                        return;
                    }
                }

            /* Reject if files cannot be accepted as DnDConstants.ACTION_COPY. */
            } else {
                // Drops that offer no copy action, such as move-only ones, are refused.
                event.rejectDrop();
            }
        }

        /** Filter drop files.
        * @param list List of elements
        * @return true if filtered
        */
        public boolean filterDroppedFiles(List list)
        {
            // Entries are replaced with null rather than removed, so list positions and the size
            // stay the same while iterating.
            for (int i = 0; i < list.size(); i++) {

                File file = (File)list.get(i);
                // Only existing files ending in .fdf, .xfdf or .pdf, in any case, keep their
                // entry; all others become null.
                if (file.exists()) {
					String path = file.getName();
                    /* Reject any file other than FDF / XFDF / PDF. */
                	if (!path.toLowerCase().endsWith(".fdf") &&
                			!path.toLowerCase().endsWith(".xfdf") &&
                			!path.toLowerCase().endsWith(".pdf"))                    	            	
                		list.set(i, null);
                	
                } else {
                	                 	
                    /* Reject all inexistent files. */
                    list.set(i, null);
                }
            }
            return true;
        }
        
        /** Notified on progress of dragging */
        public void onDragUpdate(DropTargetDragEvent event)
        {

        }
    }

    
/*     
 *******************************************************************************
 * Helpers
 *******************************************************************************
 */

    /**
     * Filters application executables.
     */
    private class ExecutableFilter implements FilenameFilter {

        /**
         * Accepts only names ending in .app or .exe, in any case, for the FileDialogs that ask for
         * a browser or a document viewer.
         */
        public boolean accept(File dir, String name)
        {
            String extension = extension(name);

            if (extension != null &&
               (extension.equals("app") || extension.equals("exe"))) {
                return true;
            } else {
                return false;
            }
        }

        public String extension(String name){
            if(name != null) {
                int lastIndex = name.lastIndexOf('.');
                // Takes the text after the last dot only when that dot is neither first nor last:
                // "Browser.EXE" gives "exe", while ".exe" and "app." give null.
                if (lastIndex > 0 && lastIndex < name.length() - 1) {
                    return name.substring(lastIndex+1).toLowerCase();
                }
            }
            return null;
        }

    }

   /**
    * Filters FDF, XFDF and PDF files.
    */
   private class FormFileFilter implements FilenameFilter {

        /**
         * Accepts fdf, xfdf and pdf endings in any case; addFiles uses it to list a folder's form
         * files.
         */
        public boolean accept(File dir, String name)
        {
            String extension = extension(name);

            if (extension != null &&
               (extension.equals("fdf") || extension.equals("xfdf") ||
                extension.equals("pdf")))
                return true;
            else
                return false;
        }

        /**
         * Same rule as ExecutableFilter: "form.PDF" gives "pdf", while ".pdf" and "form." give
         * null and are rejected.
         */
        public String extension(String name) {

            if(name != null) {
                int lastIndex = name.lastIndexOf('.');
                if(lastIndex > 0 &&
                   lastIndex < name.length() - 1) {
                    return name.substring(lastIndex+1).toLowerCase();
                }
            }
            return null;
        }
    }
           
    /**    
     * Watches property and action events from user generated events for
     * GUI widgets.
     */
    private class EventRouter implements ActionListener,
            MouseListener, WindowListener {

        /**
         * Triggers action on user event.
         * @param event
         */
        public void actionPerformed(ActionEvent e) {

            // Sources are told apart by identity, so the open menu item and the open browse button
            // both lead to openFiles, and the save menu item and the ok button both lead to
            // saveFields.
            if (e.getSource() == openItem) {
                openFiles(e);
                    
            } else if (e.getSource() == saveItem) {
                saveFields(e);
                
            } else if (e.getSource() == quitItem) {
                quitApplication(e);
                
            } else if (e.getSource() == helpItem) {
                openManual(e);

            } else if (e.getSource() == registerItem) {
                showRegistration(e);

            } else if (e.getSource() == updateItem) {
                onUpdate(e);
                
            } else if (e.getSource() == companyItem) {
                openBrowser(e);

            } else if (e.getSource() == aboutItem) {
                showAbout(e);

            } else if (e.getSource() == openBrowseButton) {
                openFiles(e);
                    
            } else if (e.getSource() == saveBrowseButton) {
                browseTarget(e);
            
            } else if (e.getSource() == flattenCheck) {
                updateAppendState(e);
                
            } else if (e.getSource() == okButton) {
                saveFields(e);
                
            } else if (e.getSource() == previewButton) {
                openExportDialog(e);

            } else if (e.getSource() == buyItem) {
                buyNow(e);
            }
        }

        /**
         * Invokes mouse clicked events.
         * @param event
         */
        public void mouseClicked(MouseEvent e) {
            // A click on the source field opens the list of loaded files; showSelectedFiles
            // ignores it unless several files are loaded.
            if (e.getSource() == sourceField) {
                showSelectedFiles(e);

            }
        }

        /**
         * Invokes mouse over events.
         * @param event
         */
        public void mouseEntered(MouseEvent e)
        {
            // Hovering refreshes the tooltip from the field's current text, so it shows paths
            // typed in since the last hover.
            if (e.getSource() == sourceField) {
                showSourceTooltip(e);

            } else if (e.getSource() == targetField) {
                showTargetTooltip(e);
            }
            
        }
        
        /**
         * Invokes mouse exit event.
         * @param event
         */
        public void mouseExited(MouseEvent e)
        {
        
        }
        
        /**
         * Invokes mouse pressed event and shows pop-up.
         * @param event
         */
        public void mousePressed(MouseEvent e)
        {
            // Under X11 and on the Mac the popup trigger comes with the press, so presses on the
            // table go to showRowMenu as releases do.
            if (e.getSource() == table) {
                showRowMenu(e);
            }
        }
        
        /**
         * Invokes mouse release event and shows pop-up.
         * @param event
         */
        public void mouseReleased(MouseEvent e)
        {
            // Mouse releases on the table are passed to showRowMenu, which checks for the popup
            // trigger (Windows gives it with the release).
            if (e.getSource() == table) {
                showRowMenu(e);
            }
        }

        /**
         * Invokes window activate event.
         * @param event
         */
        public void windowActivated(WindowEvent event)
        {

        }

        /**
         * Invokes window closed event.
         * @param event
         */
        public void windowClosed(WindowEvent event)
        {

        }

        /**
         * Invokes window close dialog.
         * @param event
         */
        public void windowClosing(WindowEvent event)
        {
            // Closing the frame ends the process through onWindowClose, since the frame itself is
            // set to do nothing on close.
            if (event.getSource() == MainFrame.this) {
                onWindowClose(event);
            }
        }

        /**
         * Invokes window deactivation event.
         * @param event
         */
        public void windowDeactivated(WindowEvent event)
        {
           
        }

        /**
         * Invokes window deiconified event.
         * @param event
         */
        public void windowDeiconified(WindowEvent event)
        {

        }

        /**
         * Invokes window iconified event.
         * @param event
         */
        public void windowIconified(WindowEvent event)
        {

        }

       /**
        * Invokes window opening event.
        * @param event
        */
        public void windowOpened(WindowEvent event)
        {

        }
    }

}
