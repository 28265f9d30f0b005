package app.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/** Dialog to display a matrix of data */
public class TablePreviewDialog extends JDialog {

  /** <code>ResourceBundle</code> const */
  private static final ResourceBundle bundle = ResourceBundle
      .getBundle("resources/main");

  /** Small plain font derived from the menu font. */
  public static Font smallPlainFont;

  /** Small bold font derived from the menu font. */
  public static Font smallBoldFont;

  /** Large plain font derived from the menu font. */
  public static Font largePlainFont;

  /** Large bold font derived from the menu font. */
  public static Font largeBoldFont;

  /** Preview table model */
  protected DefaultTableModel model = new DefaultTableModel(
      new Object[0][], new String[0]) {
    // The preview is read-only for the user. copyTable still fills it through JTable.setValueAt,
    // which does not consult this.
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };

  /** Initialization flag; never read. */
  boolean initialized = true;

  /** Button to close this dialog. */
  protected JButton closeButton;

  /** Status label below table. */
  protected JLabel statusLabel;

  /** Panel to hold close button and status label. */
  protected JPanel buttonPanel;

  /** Scroller for results table. */
  protected JScrollPane tableScroll;

  /** Table to show results. */
  protected JTable previewTable;

  /**
   * Constructor. Controls are placed in a grid bag layout.
   */
  public TablePreviewDialog(Frame parent, boolean modal) {
    super(parent, modal);
    // Get some fonts as a basis
    JMenuItem m = new JMenuItem();
    // These fonts are static, so each new dialog derives them again and overwrites them for every
    // instance and every other reader.
    smallPlainFont = m.getFont().deriveFont(Font.PLAIN, 11.0f);
    smallBoldFont = m.getFont().deriveFont(Font.BOLD, 11.0f);
    largePlainFont = m.getFont().deriveFont(Font.PLAIN, 12.0f);
    largeBoldFont = m.getFont().deriveFont(Font.BOLD, 12.0f);

    // The fonts must exist before initComponents, which applies smallPlainFont to the table and
    // the status label.
    setFont(smallPlainFont);
    initComponents();
    // Initialize table header
    JTableHeader th = previewTable.getTableHeader();
    // The header font is set before the renderer is created because HeaderCellRenderer copies the
    // header font and colours once, in its constructor.
    th.setFont(smallPlainFont);
    th.setDefaultRenderer(new HeaderCellRenderer(previewTable));
    // Initialize row header
    tableScroll.setRowHeaderView(new RowHeaderList(previewTable));
  }

  /**
   * Set a cell data value.
   * 
   * @param value
   *          cell data value
   * @param xloc
   *          cell row (zero relative)
   * @param yloc
   *          cell column (zero relative)
   */
  void setCellValue(Object value, int xloc, int yloc) {
    previewTable.setValueAt(value, xloc, yloc);
  }

  /**
   * Get a cell data value.
   * 
   * @param xloc
   *          cell row (zero relative)
   * @param yloc
   *          cell column (zero relative)
   */
  String getCellValue(int xloc, int yloc) {
    // Throws ClassCastException if the cell holds anything other than a String or null.
    return (String) previewTable.getValueAt(xloc, yloc);
  }

  /**
   * Return checkbox column value.
   * 
   * @param model
   *          source data model
   * @param row
   *          row
   * @return true if checkbox column value is true
   */
  boolean isRowChecked(DefaultTableModel model, int row) {
    // The last model column must hold a Boolean; a null or another type there throws.
    return ((Boolean) model.getValueAt(row, model.getColumnCount() - 1))
        .booleanValue();
  }

  /**
   * Copy a table to preview form.
   * 
   * @param sourceTable
   *          source table
   * @param rotate
   *          rotate source table (swap rows and columns)
   * @param eliminateLabelCol
   *          currently ignored
   */
  void copyTable(JTable sourceTable, boolean rotate,
      boolean eliminateLabelCol)
  {
    int sourceRowCount = sourceTable.getRowCount();
    // Number of real columns is one shorter than the TableView - last
    // column is a checkbox.
    int sourceColCount = sourceTable.getColumnCount() - 1;

    DefaultTableModel toModel = (DefaultTableModel) previewTable
        .getModel();
    DefaultTableModel fromModel = (DefaultTableModel) sourceTable
        .getModel();
    // Unchecked source rows are skipped rather than removed, so preview positions stay aligned
    // with source row numbers.
    if (rotate) {
      // Rotation swaps the axes: source column i becomes preview row i, and source row j becomes
      // preview column j.
      toModel.setRowCount(sourceColCount);
      toModel.setColumnCount(sourceRowCount);
      for (int i = 0; i < sourceRowCount; i++) {
        if (isRowChecked(fromModel, i)) {
          String valString = (String) sourceTable.getValueAt(i, 0);
          previewTable.setValueAt(valString, 0, i);
        }
      }
      // Starts at 1 because column 0 was copied by the loop above.
      for (int i = 1; i < sourceColCount; i++) {
        for (int j = 0; j < sourceRowCount; j++) {
          if (isRowChecked(fromModel, j)) {
            String valString = (String) sourceTable.getValueAt(j, i);
            previewTable.setValueAt(valString, i, j);
          }
        }
      }
      // The status text reports the preview's own dimensions, so here rows and columns are swapped
      // relative to the source.
      statusLabel.setText(bundle.getString("rows")
          + sourceColCount + " - "
          + bundle.getString("columns") + sourceRowCount);
    } else {
      toModel.setRowCount(sourceRowCount);
      toModel.setColumnCount(sourceColCount);
      for (int i = 0; i < sourceRowCount; i++) {
        if (isRowChecked(fromModel, i)) {
          String valString = (String) sourceTable.getValueAt(i,0);
          previewTable.setValueAt(valString, i, 0);
          for (int j = 1; j < sourceColCount; j++) {
            valString = (String) sourceTable.getValueAt(i, j);
            previewTable.setValueAt(valString, i, j);
          }
        }
      }
      statusLabel.setText(bundle.getString("rows")
          + sourceRowCount + " - "
          + bundle.getString("columns") + sourceColCount);
    }

  } // end copyTable()

  // ---- Start of visual editor code ----

  /**
   * This method is called from within the constructor to initialize the
   * form.
   */
  private void initComponents() {
  	buttonPanel = new JPanel();
  	closeButton = new JButton();
  	tableScroll = new JScrollPane();
  	previewTable = new JTable();
  	statusLabel = new JLabel();
  	
  	ListenerHandler lh = new ListenerHandler();
  	
  	getContentPane().setLayout(new GridLayout(1, 0));
  	
  	// DISPOSE_ON_CLOSE and the windowClosing handler both release the dialog on close; the handler
  	// also hides it first.
  	setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
  	setTitle(bundle.getString("preview"));
  	addWindowListener(lh);
  	
  	buttonPanel.setLayout(new GridBagLayout());
  	
  	buttonPanel.setBorder(new EtchedBorder());
  	
  	closeButton.setBackground(SystemColor.control);
  	closeButton.setText(bundle.getString("Close"));
  	closeButton.setFocusPainted(false);
  	closeButton.setMaximumSize(new Dimension(120, 26));
  	closeButton.setMinimumSize(new Dimension(80, 26));
  	closeButton.setPreferredSize(new Dimension(100, 26));
  	closeButton.addActionListener(lh);
  	
  	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
  	gridBagConstraints1.gridx = 0;
  	gridBagConstraints1.gridy = 1;
  	gridBagConstraints1.anchor = GridBagConstraints.EAST;
  	gridBagConstraints1.insets = new Insets(8, 3, 8, 3);
  	buttonPanel.add(closeButton, gridBagConstraints1);
  	
  	tableScroll.setMinimumSize(new Dimension(23, 250));
  	tableScroll.setPreferredSize(new Dimension(200, 200));
  	previewTable.setFont(smallPlainFont);
  	previewTable.setModel(model);
  	// With auto-resize off, wide results scroll horizontally instead of squeezing the columns.
  	previewTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
  	previewTable.setCellSelectionEnabled(true);
  	previewTable.setGridColor(SystemColor.controlShadow);
  	tableScroll.setViewportView(previewTable);
  	
  	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
  	gridBagConstraints2.gridx = 0;
  	gridBagConstraints2.gridy = 0;
  	gridBagConstraints2.fill = GridBagConstraints.BOTH;
  	gridBagConstraints2.weightx = 1.0;
  	gridBagConstraints2.weighty = 1.0;
  	gridBagConstraints2.insets = new Insets(3, 3, 0, 3);
  	buttonPanel.add(tableScroll, gridBagConstraints2);
  	
  	statusLabel.setFont(smallPlainFont);
  	statusLabel.setMaximumSize(new Dimension(3400, 22));
  	statusLabel.setMinimumSize(new Dimension(150, 22));
  	statusLabel.setPreferredSize(new Dimension(500, 22));
  	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
  	gridBagConstraints3.gridx = 0;
  	// The status label shares grid cell (0, 1) with the close button. The west and east anchors
  	// keep them at opposite sides.
  	gridBagConstraints3.gridy = 1;
  	gridBagConstraints3.anchor = GridBagConstraints.WEST;
  	gridBagConstraints3.insets = new Insets(0, 6, 0, 0);
  	buttonPanel.add(statusLabel, gridBagConstraints3);
  	
  	getContentPane().add(buttonPanel);
  	
  	// Fixed starting size. pack() is not called, so preferred sizes only guide the layout within
  	// this size.
  	setSize(new Dimension(707, 473));
  }
  
  // Close window
  private void closeAction(ActionEvent evt)
  {
    hideDialog(null);
  }
  
  /** Hide and dispose of this dialog. */
  private void hideDialog(WindowEvent evt) {
    // The event argument is ignored, so the button path and the window-closing path can share this
    // method.
    setVisible(false);
    dispose();
  }

  private class ListenerHandler implements ActionListener, WindowListener {
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == closeButton) {
        closeAction(e);
      }
    }
    
    public void windowActivated(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
    }
    
    public void windowClosing(WindowEvent e) {
      // Only closing events for this dialog itself are acted on.
      if (e.getSource() == TablePreviewDialog.this) {
        hideDialog(e);
      }
    }
    
    public void windowDeactivated(WindowEvent e) {
    }
    
    public void windowDeiconified(WindowEvent e) {
    }
    
    public void windowIconified(WindowEvent e) {
    }
    
    public void windowOpened(WindowEvent e) {
    }
  }
  
}
