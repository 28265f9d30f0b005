/*
 * Builds an undecorated 425x340 window, centered on screen, showing a logo with user, company and
 * version labels over it and an OK button. The constructor derives four static fonts from a menu
 * item's default font, lays out components with absolute bounds, then reads the version from a jar
 * manifest. On macOS it also rewrites the application bundle's Info.plist with that version.
 * Callers fill the labels through setValues or setUserValue, may hide OK with setOkVisible, and
 * end the window with close; pressing the logo or OK also closes it.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class SplashWindow extends JWindow {
    
    // resources
    private static final ResourceBundle messages = ResourceBundle.getBundle("resources/info");
    
    // variables
    public static String userDir = System.getProperty("user.dir");
    public static String fileSeparator = File.separator;
    public static String osName = System.getProperty("os.name");
    public static Font smallFont;
    public static Font smallBoldFont;
    public static Font largeFont;
    public static Font largeBoldFont;
    
    protected javax.swing.JLabel compLabel;
    protected javax.swing.JLabel compValue;
    protected javax.swing.JButton okButton;
    protected javax.swing.JLabel logoLabel;
    protected javax.swing.JLabel userLabel;
    protected javax.swing.JLabel userValue;
    protected javax.swing.JLabel versionLabel;

    // public methods
    public SplashWindow() {
        // The menu item serves only as a source of the active look and feel's default font, so the
        // fonts follow whichever look and feel is set when the window is built.
        JMenuItem dummyItem= new JMenuItem();
        smallFont = dummyItem.getFont().deriveFont(Font.PLAIN, 11);
        smallBoldFont = dummyItem.getFont().deriveFont(Font.BOLD, 11);
        largeFont = dummyItem.getFont().deriveFont(Font.PLAIN, 12);
        largeBoldFont = dummyItem.getFont().deriveFont(Font.BOLD, 12);
        // Must come after the fonts are derived, since initComponents reads smallFont and
        // largeBoldFont, which are null on first use until then.
        initComponents();
        try {
            JarFile jarFile = null;
            // On macOS the manifest comes from the jar inside the .app bundle, elsewhere from the
            // file "ofk" under lib. Both paths are relative to user.dir, so opening fails when the
            // program starts from another directory, and the label then keeps "Version 2".
            if (osName.startsWith("Mac"))
                jarFile = new JarFile(userDir + fileSeparator + "fdf-Converter.app" + fileSeparator + "Contents" + fileSeparator + "Resources" + fileSeparator + "Java" + fileSeparator + "ofk.jar");
            else
                jarFile = new JarFile(userDir + fileSeparator + "lib" + fileSeparator + "ofk");
            Manifest manifest = jarFile.getManifest();
            // The Manifest object stays usable after the jar is closed.
            jarFile.close();
            if (manifest != null) {
                String version = "2.5";
                String build = "2.5.1";
                if (manifest != null) {
                    Attributes attributes = manifest.getMainAttributes();
                    // Specification-Version becomes the shown build and fills CFBundleVersion and
                    // the info string, while Implementation-Version fills
                    // CFBundleShortVersionString; getValue returns null for an absent attribute.
                    build = attributes.getValue("Specification-Version");
                    version = attributes.getValue("Implementation-Version");
                }
                if (build != null)
                    versionLabel.setText("Version " + build);
                if (osName.startsWith("Mac")) {
                    // rewrite the bundle's Info.plist with the current version, keeping a backup
                    String infoPlistFile = userDir + fileSeparator + "fdf-Converter.app" + fileSeparator + "Contents" + fileSeparator + "Info.plist";
                    File file = new File(infoPlistFile);
                    // renameTo reports failure only by returning false, so writing proceeds either
                    // way, and the FileWriter creates or truncates Info.plist.
                    file.renameTo(new File(infoPlistFile + ".bak"));
                    FileWriter fileWriter = new FileWriter(infoPlistFile);
                    // The plist is rebuilt in full on each start; only the version strings vary,
                    // and every other key is fixed text.
                    fileWriter.write("<?xml version='1.0' encoding='UTF-8'?>\n");
                    fileWriter.write("<!DOCTYPE plist PUBLIC '-//Apple Computer//DTD PLIST 1.0//EN' 'http://www.apple.com/DTDs/PropertyList-1.0.dtd'>\n");
                    fileWriter.write("<plist version='1.0'>\n");
                    fileWriter.write("<dict>\n");
                    fileWriter.write("\t<key>CFBundleAllowMixedLocalizations</key>\n");
                    fileWriter.write("\t<string>true</string>\n");
                    fileWriter.write("\t<key>CFBundleDevelopmentRegion</key>\n");
                    fileWriter.write("\t<string>German</string>\n");
                    fileWriter.write("\t<key>CFBundleExecutable</key>\n");
                    fileWriter.write("\t<string>JavaApplicationStub</string>\n");
                    fileWriter.write("\t<key>CFBundleGetInfoString</key>\n");
                    fileWriter.write("\t<string>Acme fdf-Converter v" + build + "</string>\n");
                    fileWriter.write("\t<key>CFBundleIconFile</key>\n");
                    fileWriter.write("\t<string>fdfConverter.icns</string>\n");
                    fileWriter.write("\t<key>CFBundleIdentifier</key>\n");
                    fileWriter.write("\t<string>com.example.acme.fdfConverter</string>\n");
                    fileWriter.write("\t<key>CFBundleInfoDictionaryVersion</key>\n");
                    fileWriter.write("\t<string>6.0</string>\n");
                    fileWriter.write("\t<key>CFBundleName</key>\n");
                    fileWriter.write("\t<string>Acme fdf-Converter</string>\n");
                    fileWriter.write("\t<key>CFBundlePackageType</key>\n");
                    fileWriter.write("\t<string>APPL</string>\n");
                    fileWriter.write("\t<key>CFBundleShortVersionString</key>\n");
                    fileWriter.write("\t<string>" + version + "</string>\n");
                    fileWriter.write("\t<key>CFBundleSignature</key>\n");
                    fileWriter.write("\t<string>uOFK</string>\n");
                    fileWriter.write("\t<key>CFBundleVersion</key>\n");
                    fileWriter.write("\t<string>" + build + "</string>\n");
                    fileWriter.write("\t<key>Java</key>\n");
                    fileWriter.write("\t<dict>\n");
                    fileWriter.write("\t\t<key>Arguments</key>\n");
                    fileWriter.write("\t\t<string></string>\n");
                    fileWriter.write("\t\t<key>ClassPath</key>\n");
                    fileWriter.write("\t\t<array>\n");
                    fileWriter.write("\t\t\t<string>$JAVAROOT/../../../../</string>\n");
                    fileWriter.write("\t\t\t<string>$JAVAROOT</string>\n");
                    fileWriter.write("\t\t\t<string>$JAVAROOT/ofk.jar</string>\n");
                    fileWriter.write("\t\t</array>\n");
                    fileWriter.write("\t\t<key>JVMVersion</key>\n");
                    fileWriter.write("\t\t<string>1.4+</string>\n");
                    fileWriter.write("\t\t<key>MainClass</key>\n");
                    fileWriter.write("\t\t<string>launch</string>\n");
                    fileWriter.write("\t\t<key>Properties</key>\n");
                    fileWriter.write("\t\t<dict>\n");
                    fileWriter.write("\t\t\t<key>apple.awt.antialiasing</key>\n");
                    fileWriter.write("\t\t\t<string>true</string>\n");
                    fileWriter.write("\t\t\t<key>apple.awt.showGrowBox</key>\n");
                    fileWriter.write("\t\t\t<string>false</string>\n");
                    fileWriter.write("\t\t\t<key>apple.awt.textantialiasing</key>\n");
                    fileWriter.write("\t\t\t<string>true</string>\n");
                    fileWriter.write("\t\t\t<key>apple.laf.useScreenMenuBar</key>\n");
                    fileWriter.write("\t\t\t<string>true</string>\n");
                    fileWriter.write("\t\t</dict>\n");
                    fileWriter.write("\t</dict>\n");
                    fileWriter.write("</dict>\n");
                    fileWriter.write("</plist>\n");
                    fileWriter.close();
                }
            }
        } catch (Exception ignore) {}
    }

    /**
     * Uses a null layout, so each component's setBounds fixes its position and size and the
     * preferred sizes set here are ignored; for example, okButton is 82 pixels wide despite its
     * 47-pixel preferred width.
     */
    private void initComponents() {
        okButton = new JButton();
        userLabel = new JLabel();
        userValue = new JLabel();
        compLabel = new JLabel();
        compValue = new JLabel();
        versionLabel = new JLabel();
        logoLabel = new JLabel();
        AboutListener listener = new AboutListener();

        //======== this ========
        getContentPane().setLayout(null);

        //---- okButton ----
        okButton.setBackground(new Color(102, 0, 204));
        okButton.setFont(smallFont);
        okButton.setText("OK");
        okButton.setDefaultCapable(false);
        okButton.setFocusPainted(false);
        okButton.setMaximumSize(new Dimension(47, 26));
        okButton.setMinimumSize(new Dimension(47, 26));
        okButton.setPreferredSize(new Dimension(47, 26));
        okButton.addActionListener(listener);
        getContentPane().add(okButton);
        okButton.setBounds(312, 300, 82, 26);

        //---- userLabel ----
        userLabel.setBackground(new Color(255, 255, 0));
        userLabel.setFont(largeBoldFont);
        userLabel.setForeground(new Color(242, 252, 252));
        userLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        userLabel.setText(messages.getString("userLabel"));
        userLabel.setToolTipText("");
        userLabel.setIconTextGap(0);
        userLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        getContentPane().add(userLabel);
        userLabel.setBounds(18, 22, 87, 21);

        //---- userValue ----
        userValue.setBackground(new Color(255, 255, 0));
        userValue.setFont(largeBoldFont);
        userValue.setForeground(new Color(242, 252, 252));
        userValue.setToolTipText("");
        userValue.setIconTextGap(0);
        userValue.setHorizontalTextPosition(SwingConstants.RIGHT);
        getContentPane().add(userValue);
        userValue.setBounds(111, 22, 232, 21);

        //---- compLabel ----
        compLabel.setBackground(new Color(255, 255, 0));
        compLabel.setFont(largeBoldFont);
        compLabel.setForeground(new Color(242, 252, 252));
        compLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        compLabel.setText(messages.getString("compLabel"));
        compLabel.setToolTipText("");
        compLabel.setIconTextGap(0);
        compLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        getContentPane().add(compLabel);
        compLabel.setBounds(18, 40, 87, 21);

        //---- compValue ----
        compValue.setBackground(new Color(255, 255, 0));
        compValue.setFont(largeBoldFont);
        compValue.setForeground(new Color(242, 252, 252));
        compValue.setToolTipText("");
        compValue.setIconTextGap(0);
        compValue.setHorizontalTextPosition(SwingConstants.RIGHT);
        getContentPane().add(compValue);
        compValue.setBounds(111, 40, 232, 21);

        //---- versionLabel ----
        versionLabel.setBackground(new Color(255, 255, 0));
        versionLabel.setFont(largeBoldFont);
        versionLabel.setForeground(new Color(227, 226, 251));
        versionLabel.setText("Version 2");
        versionLabel.setToolTipText("");
        versionLabel.setIconTextGap(0);
        versionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        getContentPane().add(versionLabel);
        versionLabel.setBounds(177, 218, 123, 21);

        //---- logoLabel ----
        logoLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        logoLabel.setForeground(new Color(255, 255, 255));
        logoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The image is looked up at the absolute classpath path "/images/Logo.gif" and must be
        // present, because a null URL makes the ImageIcon constructor throw outside any try block.
        logoLabel.setIcon(new ImageIcon(getClass().getResource("/images/Logo.gif")));
        logoLabel.setVerticalAlignment(SwingConstants.TOP);
        logoLabel.setBorder(new CompoundBorder(
            new LineBorder(new Color(153, 153, 153)),
            new LineBorder(new Color(255, 255, 255))));
        logoLabel.setIconTextGap(0);
        logoLabel.setMaximumSize(new Dimension(425, 340));
        logoLabel.setMinimumSize(new Dimension(425, 340));
        logoLabel.setPreferredSize(new Dimension(425, 340));
        logoLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        logoLabel.addMouseListener(listener);
        // Added last, the logo has the highest index in the content pane and is painted beneath
        // the labels and button added before it, so they appear on top of the image.
        getContentPane().add(logoLabel);
        logoLabel.setBounds(0, 0, 425, 340);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window: on a 1920x1080 screen, x = (1920-425)/2 = 747 and y = (1080-340)/2 =
        // 370, with integer division dropping the half pixel.
        setBounds((screenSize.width-425)/2, (screenSize.height-340)/2, 425, 340);
    }

    private void onOkClicked(ActionEvent e) {
        close();
    }
    
    private void onLogoClicked(MouseEvent e) {
        close();
    }

    /**
     * One listener serves both sources and compares getSource before acting. It closes on
     * mousePressed rather than mouseClicked, so the window goes even if the mouse moves before
     * release.
     */
    private class AboutListener implements ActionListener, MouseListener{
        public void actionPerformed(ActionEvent e){
            if (e.getSource() == okButton) onOkClicked(e);
        }
        public void mouseClicked(MouseEvent e){
        }
        public void mouseReleased(MouseEvent e){
        }
        public void mousePressed(MouseEvent e){
            if (e.getSource() == logoLabel) onLogoClicked(e);
        }
        public void mouseExited(MouseEvent e){
        }
        public void mouseEntered(MouseEvent e){
        }
    }

    // public methods
    public void close() {
        // Hiding first and then disposing releases the native window resources.
        setVisible(false);
        dispose();
    }
    
    /**
     * Both values go straight into fixed-width 232-pixel labels, so longer text is cut off rather
     * than widening the window.
     */
    public void setValues(String userValue, String companyValue) {
        this.userValue.setText(userValue);
        compValue.setText(companyValue);
    }
    
    public void setUserValue(String userValue) {
        this.userValue.setText(userValue);
    }
    
    /**
     * When OK is hidden, pressing the logo is the only way left inside this window to close it.
     */
    public void setOkVisible(boolean isVisible) {
        okButton.setVisible(isVisible);
    }

}
