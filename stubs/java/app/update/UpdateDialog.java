package app.update;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Stand-in for the vendor's update check, which this repository lacks. checkVersion compares the
 * installed version (Specification-Version of the program's jar) with the latest version that
 * the update server answers as plain text, and fills the dialog when the latest is newer.
 */
public class UpdateDialog extends JDialog implements ActionListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources/main");

    protected JLabel productLabel = new JLabel();
    protected JLabel installedLabel = new JLabel();
    protected JLabel latestLabel = new JLabel();
    protected JButton closeButton = new JButton(bundle.getString("Close"));

    public UpdateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(bundle.getString("menUpdate"));
        JPanel panel = new JPanel(new GridLayout(5, 1, 5, 5));
        panel.add(productLabel);
        panel.add(new JLabel(bundle.getString("update_available")));
        panel.add(installedLabel);
        panel.add(latestLabel);
        panel.add(closeButton);
        closeButton.addActionListener(this);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        getContentPane().add(panel);
    }

    public void setProductName(String name) {
        productLabel.setText(name);
    }

    /**
     * True when the server names a newer version than the installed one; otherwise the user is
     * told that the version is current, or that the server could not be reached.
     */
    public boolean checkVersion(String path, String archive, String url) {
        String installed = "0";
        try {
            JarFile jar = new JarFile(path + archive);
            installed = jar.getManifest().getMainAttributes().getValue("Specification-Version");
            jar.close();
        } catch (Exception e) {
        }
        String latest = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            latest = reader.readLine();
            reader.close();
        } catch (Exception e) {
        }
        if (latest == null || latest.trim().length() == 0) {
            JOptionPane.showMessageDialog(getOwner(), bundle.getString("update_no_server"),
                    bundle.getString("menUpdate"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        latest = latest.trim();
        if (compareVersions(latest, installed) <= 0) {
            JOptionPane.showMessageDialog(getOwner(), bundle.getString("update_current") + " " + installed,
                    bundle.getString("menUpdate"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        installedLabel.setText(bundle.getString("update_installed") + " " + installed);
        latestLabel.setText(bundle.getString("update_latest") + " " + latest);
        pack();
        setLocationRelativeTo(getOwner());
        return true;
    }

    /**
     * Compares dotted versions part by part as numbers, "2.10" after "2.9".
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
    }
}
