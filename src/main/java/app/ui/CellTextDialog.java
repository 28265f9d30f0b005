/*
 * Shows a table cell's text in a read-only, word-wrapped text area above a Close button, with its
 * title and button label taken from the resources/main bundle. The constructor builds all
 * components, and setCellText fills the area and scrolls back to its start. The Close button and
 * the window's close box both lead to hideDialog, which hides and disposes the dialog; one inner
 * handler is registered both as the button's action listener and as the window listener.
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
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 * Dialog showing the full text of a table cell, read-only.
 */
public class CellTextDialog extends JDialog {
    /** Resource bundle */
    private static final ResourceBundle bundle = 
      ResourceBundle.getBundle("resources/main");

    /**
     * Constructor of the CellTextDialog object 
     * @param parent parent
     * @param modal modal
     */
	public CellTextDialog(Frame parent, boolean modal) {
		super(parent, modal);
		// initComponents creates textArea and the other fields, so setCellText works only once it
		// has run.
		initComponents();
	}

    /**
     * Shows the given text from its start.
     * @param text The cell text
     */
	void setCellText(String text) {
		textArea.setText(text);
		// Moving the caret to 0 makes the scroll pane show the first line instead of wherever the
		// caret ended after setText.
		textArea.setCaretPosition(0);
	}

    /**
     *  This method is called from within the constructor to<br>
     * initialize the form.<br>
     */
  private void initComponents() {
  	panel = new JPanel();
  	closeButton = new JButton();
  	scrollPane = new JScrollPane();
  	textArea = new JTextArea();
  	
  	ListenerHandler lh = new ListenerHandler();
  	
  	// A grid with one cell lets the panel fill the whole content pane.
  	getContentPane().setLayout(new GridLayout(1, 0));
  	
  	// getString throws a MissingResourceException if the bundle lacks the key, so construction
  	// fails in that case.
  	setTitle(bundle.getString("Cell_Text"));
  	addWindowListener(lh);
  	
  	panel.setLayout(new GridBagLayout());
  	
  	panel.setBackground(SystemColor.control);
  	panel.setBorder(new EtchedBorder());
  	
  	closeButton.setBackground(SystemColor.control);
  	closeButton.setText(bundle.getString("Close"));
  	closeButton.setFocusPainted(false);
  	closeButton.addActionListener(lh);
  	
  	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
  	gridBagConstraints1.gridx = 1;
  	gridBagConstraints1.gridy = 1;
  	gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
  	// Column 1, row 1 with an east anchor places the button at the lower right, below the text.
  	gridBagConstraints1.anchor = GridBagConstraints.EAST;
  	panel.add(closeButton, gridBagConstraints1);
  	
  	textArea.setEditable(false);
  	textArea.setLineWrap(true);
  	textArea.setWrapStyleWord(true);
  	textArea.setFont(MainFrame.smallFont);
  	// The preferred size is only a starting size for the layout; with fill BOTH and both weights
  	// at 1 the scroll pane takes all extra space as the dialog grows.
  	scrollPane.setPreferredSize(new Dimension(200, 50));
  	scrollPane.setViewportView(textArea);
  	
  	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
  	gridBagConstraints2.gridx = 0;
  	gridBagConstraints2.gridy = 0;
  	// Spans both grid columns so the text sits above the close button, which is in column 1.
  	gridBagConstraints2.gridwidth = 2;
  	gridBagConstraints2.fill = GridBagConstraints.BOTH;
  	// A zero bottom inset leaves the gap to the button as the button's own 3-pixel top inset.
  	gridBagConstraints2.insets = new Insets(3, 3, 0, 3);
  	gridBagConstraints2.weightx = 1.0;
  	gridBagConstraints2.weighty = 1.0;
  	panel.add(scrollPane, gridBagConstraints2);
  	
  	getContentPane().add(panel);
  	
  	// A fixed size is set instead of pack(), so the dialog opens at 300 by 200 pixels whatever the
  	// length of the text.
  	setSize(new Dimension(300, 200));
  }

  /** Hide and dispose of this dialog. */
  private void hideDialog() {
    setVisible(false);
    dispose();
  }
  protected JButton closeButton;
  protected JPanel panel;
  protected JTextArea textArea;
  protected JScrollPane scrollPane;
  
  /**
   * One instance serves as both listeners so that every way of closing goes through hideDialog.
   */
  private class ListenerHandler implements ActionListener, WindowListener {
    public void actionPerformed(ActionEvent e) {
      // Checking the source restricts hiding to the Close button.
      if (e.getSource() == closeButton) {
        hideDialog();
      }
    }
    
    public void windowActivated(WindowEvent e) {
    }
    
    public void windowClosed(WindowEvent e) {
    }
    
    /**
     * Hiding happens here because windowClosed fires only after the window has been disposed.
     */
    public void windowClosing(WindowEvent e) {
      // Comparing with the outer instance limits this to events of this dialog's own window.
      if (e.getSource() == CellTextDialog.this) {
        hideDialog();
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
