/*
 * Shows a dialog with a scrollable, single-selection list of file names and a Close button. The
 * caller fills the list through setFiles, which appends each file's name to a list model and
 * installs that model on the list. One ListenerHandler routes both a Close button click and the
 * window's close request to hideDialog, which hides and then disposes the dialog.
 */
package app.ui;

import java.awt.Dimension;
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
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * Dialog listing the names of a set of files.
 */
public class FileListDialog extends JDialog {
    /** Resource bundle */
    private static final ResourceBundle bundle = 
      ResourceBundle.getBundle("resources/main");
	
	/**
	 * Created once per dialog and never cleared, so each call to setFiles appends to the names
	 * already shown.
	 */
	private DefaultListModel listModel;
	
	 
    /**
     * Constructor of the FileListDialog object 
     * @param parent parent
     * @param modal modal
     */
	public FileListDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Runs after initComponents, so the list keeps its own empty default model until setFiles
		// installs this one.
		listModel = new DefaultListModel();
	}
	
    /**
     * Adds the names of the given files to the list.
     * @param files The files to list
     */
	void setFiles(Vector files) {
  	    // The files vector must not be null, and its elements must be File objects or null or the
  	    // cast fails.
  	    File file = null;
  	    
  					for (int i = 0; i < files.size(); i++) {
  						file = (File)files.elementAt(i);
  						// Null entries are skipped; the same name given twice is listed twice.
  						if (file != null) {
  							listModel.addElement(file.getName());
  						}
  					}
  					fileList.setModel(listModel);
	}
	
    /**
     *  This method is called from within the constructor to<br>
     * initialize the form.<br>
     */
   
  private void initComponents() {
  	panel = new JPanel();
  	closeButton = new JButton();
  	scrollPane = new JScrollPane();
  	fileList = new JList();
  	
  	// One handler instance serves both the window events and the button's action events.
  	ListenerHandler lh = new ListenerHandler();
  	
  	// A one-row grid lets the single panel fill the whole content pane.
  	getContentPane().setLayout(new GridLayout(1, 0));
  	
  	setTitle(bundle.getString("File_List"));
  	addWindowListener(lh);
  	
  	panel.setLayout(new GridBagLayout());
  	
  	panel.setBackground(SystemColor.control);
  	panel.setBorder(new EtchedBorder());
  	
  	closeButton.setBackground(SystemColor.control);
  	closeButton.setText(bundle.getString("Close"));
  	closeButton.setFocusPainted(false);
  	closeButton.addActionListener(lh);
  	
  	// The close button sits at column 1, row 1, under the right-hand end of the list, which spans
  	// columns 0 and 1 in row 0.
  	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
  	gridBagConstraints1.gridx = 1;
  	gridBagConstraints1.gridy = 1;
  	gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
  	gridBagConstraints1.anchor = GridBagConstraints.EAST;
  	panel.add(closeButton, gridBagConstraints1);
  	
  	scrollPane.setPreferredSize(new Dimension(200, 50));
  	fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
  	fileList.setFixedCellHeight(14);
  	scrollPane.setViewportView(fileList);
  	
  	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
  	gridBagConstraints2.gridx = 0;
  	gridBagConstraints2.gridy = 0;
  	gridBagConstraints2.gridwidth = 2;
  	gridBagConstraints2.fill = GridBagConstraints.BOTH;
  	gridBagConstraints2.insets = new Insets(3, 3, 0, 3);
  	// Only the scroll pane has weights, so it takes all extra space when the dialog is resized.
  	gridBagConstraints2.weightx = 1.0;
  	gridBagConstraints2.weighty = 1.0;
  	panel.add(scrollPane, gridBagConstraints2);
  	
  	getContentPane().add(panel);
  	
  	// The fixed size is applied after the components are added and overrides the scroll pane's
  	// preferred size.
  	setSize(new Dimension(167, 283));
  }
	
    /**
     * Close the window 
     * @param evt parameter
     */
  private void closeAction(ActionEvent evt)
  {
  	hideDialog(null);
  }
  
  /** Hide and dispose of this dialog. */
  private void hideDialog(WindowEvent evt) {
    // The event argument is ignored, so the button path can pass null.
    setVisible(false);
    dispose();
  }
  protected JButton closeButton;
  protected JPanel panel;
  protected JList fileList;
  protected JScrollPane scrollPane;
  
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
      // Close requests from any other window that reports to this handler are ignored.
      if (e.getSource() == FileListDialog.this) {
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
