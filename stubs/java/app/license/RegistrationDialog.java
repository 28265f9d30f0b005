package app.license;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.JTextField;

/**
 * Stand-in for the vendor's registration dialog, which this repository lacks: name, company and
 * serial number, Register and Cancel. Register asks LicenseChecker, which refuses, and the
 * dialog says so.
 */
public class RegistrationDialog extends JDialog implements ActionListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources/main");

    private int product;
    protected JTextField nameField = new JTextField(20);
    protected JTextField companyField = new JTextField(20);
    protected JTextField serialField = new JTextField(20);
    protected JButton registerButton = new JButton(bundle.getString("Register"));
    protected JButton cancelButton = new JButton(bundle.getString("Cancel"));

    public RegistrationDialog(Frame parent, boolean modal, int product) {
        super(parent, modal);
        this.product = product;
        setTitle(bundle.getString("item_register"));
        JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
        panel.add(new JLabel(bundle.getString("reg_name")));
        panel.add(nameField);
        panel.add(new JLabel(bundle.getString("reg_company")));
        panel.add(companyField);
        panel.add(new JLabel(bundle.getString("reg_serial")));
        panel.add(serialField);
        panel.add(registerButton);
        panel.add(cancelButton);
        registerButton.addActionListener(this);
        cancelButton.addActionListener(this);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(parent);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == registerButton) {
            if (!LicenseChecker.register(nameField.getText(), companyField.getText(),
                    serialField.getText(), product)) {
                JOptionPane.showMessageDialog(this, bundle.getString("reg_refused"),
                        bundle.getString("item_register"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        setVisible(false);
        dispose();
    }
}
