package app.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A convenience implementation of FileFilter that filters out
 * all files except for directories and those type extensions that it
 * knows about. Case is ignored.
 * <p>
 * Example - create a new filter that filters out all files
 * but gif and jpg image files:
 * <pre>
 *     JFileChooser chooser = new JFileChooser();
 *     ExtensionFileFilter filter = new ExtensionFileFilter(
 *                   new String[]{"gif", "jpg"}, "JPEG & GIF Images");
 *     chooser.addChoosableFileFilter(filter);
 *     chooser.showOpenDialog(this);
 * </pre>
 */

public class ExtensionFileFilter extends FileFilter {

  private static String unknownTypeText = "Type Unknown";

  private static String hiddenFileText = "Hidden File";

  /**
   * Keys are lower-cased extensions without the dot. The value stored is always this filter, so
   * only the presence of a key matters.
   */
  private Hashtable extensions = null;
  private String description = null;
  /**
   * Built lazily by getDescription and cleared by every setter that changes its inputs, so any new
   * setter must also clear it.
   */
  private String cachedDescription = null;
  private boolean showExtensionsInDescription = true;

  /**
   * Creates a file filter with no filtered extensions. Use
   * <code>addExtension</code> to add filtered extensions to the
   * filter.
   */
  public ExtensionFileFilter() {
    extensions = new Hashtable();
  }

  /**
   * Creates a file filter that filters on the specified extension.
   */
  public ExtensionFileFilter(String extension) {
    this(extension, null);
  }

  /**
   * Creates a file filter that filters on the specified extension
   * and has the specified description.
   */
  public ExtensionFileFilter(String extension, String description) {
    this();
    if (extension != null) {
      addExtension(extension);
    }
    if (description != null) {
      setDescription(description);
    }
  }

  /**
   * Creates a file filter from the specified array of types.
   */
  public ExtensionFileFilter(String[] filters) {
    this(filters, null);
  }

  /**
   * Creates a file filter from the specified array of types and
   * has the specified description.
   */
  public ExtensionFileFilter(String[] filters, String description) {
    this();
    // A null array throws here. Each element goes through addExtension and is lower-cased there.
    for (int i = 0; i < filters.length; i++) {
      // add filters one by one
      addExtension(filters[i]);
    }
    if (description != null) {
      setDescription(description);
    }
  }

  /**
   * Accepts directories and files whose extension is in the filter list.
   */
  public boolean accept(File f) {
    if (f != null) {
      // Directories always pass, so the chooser can still open folders whatever the extension list
      // holds.
      if (f.isDirectory()) { return true; }
      String extension = getExtension(f);
      // Matching ignores case because both the stored keys and the value from getExtension are
      // lower-cased.
      if (extension != null && extensions.get(getExtension(f)) != null) { return true; }
    }

    return false;
  }

  /*
   * Get the extension of a file.
   */
  public String getExtension(File f) {
    if (f != null) {
      String filename = f.getName();
      // Only the last dot counts, so "archive.tar.GZ" yields "gz".
      int i = filename.lastIndexOf('.');
      // i > 0 rejects names whose only dot is the first character, such as ".profile". The upper
      // bound rejects a trailing dot. Both cases return null rather than an empty extension.
      if (i > 0 && i < filename.length() - 1) { return filename.substring(i + 1).toLowerCase(); }
    }
    return null;
  }

  /**
   * Adds a filetype "dot" extension to filter against. For example: the
   * following code will create a filter that filters out all files
   * except those that end in ".gif" and ".jpg":
   * <pre>
   *     ExtensionFileFilter filter = new ExtensionFileFilter();
   *     filter.addExtension("gif");
   *     filter.addExtension("jpg");
   * </pre>
   */
  public void addExtension(String extension) {
    if (extensions == null) {
      extensions = new Hashtable(5);
    }
    // A null extension throws here. Adding the same extension twice, in any case, leaves a single
    // entry.
    extensions.put(extension.toLowerCase(), this);
    cachedDescription = null;
  }

  /**
   * Returns the human readable description of this filter. For
   * example: "JPEG and GIF Image Files (.jpg, .gif)"
   */
  public String getDescription() {
    if (cachedDescription == null) {
      // The extension list is appended unless a description exists and showing extensions was
      // turned off. With no description, the text is the list alone in parentheses.
      if (description != null && !isShowExtensionsInDescription()) {
        cachedDescription = description;
      } else {
        cachedDescription = (description == null ? "(" : description + " (");
        // build the description from the extension list
        Enumeration extensionsEnumeration = extensions.keys();
        if (extensionsEnumeration.hasMoreElements()) {
          cachedDescription += ("." + extensionsEnumeration.nextElement());
          while (extensionsEnumeration.hasMoreElements()) {
            cachedDescription += (", " + extensionsEnumeration.nextElement());
          }
        }
        cachedDescription += ")";
      }
    }
    return cachedDescription;
  }

  /**
   * Sets the human readable description of this filter. For
   * example: filter.setDescription("Gif and JPG Images");
   */
  public void setDescription(String description) {
    this.description = description;
    cachedDescription = null;
  }

  /**
   * Determines whether the extension list (.jpg, .gif, etc) should
   * show up in the human readable description.
   *
   * Only relevent if a description was provided in the constructor
   * or using setDescription();
   */
  public void setShowExtensionsInDescription(boolean b) {
    showExtensionsInDescription = b;
    cachedDescription = null;
  }

  /**
   * Returns whether the extension list (.jpg, .gif, etc) should
   * show up in the human readable description.
   *
   * Only relevent if a description was provided in the constructor
   * or using setDescription();
   */
  public boolean isShowExtensionsInDescription() {
    return showExtensionsInDescription;
  }
}
