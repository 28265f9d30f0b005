/*
 * Names with type code 4, used as dictionary keys and values, with constants for the ones the
 * reader, writer and form code look up. Equality and hash go by the text alone, so a name parsed
 * from a file finds the entry stored under a constant.
 */
package app.pdf.font;

/**
 * A name without its slash, with #xx escapes already decoded.
 */
public class PdfName extends PdfObject {
	public static final PdfName ACRO_FORM = new PdfName("AcroForm");
	public static final PdfName CATALOG = new PdfName("Catalog");
	public static final PdfName COLUMNS = new PdfName("Columns");
	public static final PdfName COUNT = new PdfName("Count");
	public static final PdfName CROP_BOX = new PdfName("CropBox");
	public static final PdfName DECODE_PARMS = new PdfName("DecodeParms");
	public static final PdfName FDF = new PdfName("FDF");
	public static final PdfName FIELDS = new PdfName("Fields");
	public static final PdfName FILTER = new PdfName("Filter");
	/**
	 * Where the first object starts in an object stream's decoded data.
	 */
	public static final PdfName FIRST = new PdfName("First");
	public static final PdfName FLATE_DECODE = new PdfName("FlateDecode");
	public static final PdfName INDEX = new PdfName("Index");
	public static final PdfName KIDS = new PdfName("Kids");
	public static final PdfName LAST = new PdfName("Last");
	public static final PdfName LENGTH = new PdfName("Length");
	public static final PdfName MEDIA_BOX = new PdfName("MediaBox");
	/**
	 * The number of objects an object stream holds.
	 */
	public static final PdfName N = new PdfName("N");
	public static final PdfName NEXT = new PdfName("Next");
	public static final PdfName PAGE = new PdfName("Page");
	public static final PdfName PAGES = new PdfName("Pages");
	public static final PdfName PAGE_LABELS = new PdfName("PageLabels");
	public static final PdfName PARENT = new PdfName("Parent");
	public static final PdfName PREDICTOR = new PdfName("Predictor");
	public static final PdfName PREV = new PdfName("Prev");
	public static final PdfName RESOURCES = new PdfName("Resources");
	public static final PdfName RESOURCE_REF = new PdfName("ResourceRef");
	public static final PdfName ROOT = new PdfName("Root");
	public static final PdfName ROTATE = new PdfName("Rotate");
	public static final PdfName SIZE = new PdfName("Size");
	public static final PdfName T = new PdfName("T");
	public static final PdfName TYPE = new PdfName("Type");
	public static final PdfName V = new PdfName("V");
	/**
	 * Byte widths of the three fields of each cross-reference stream entry.
	 */
	public static final PdfName W = new PdfName("W");
	/**
	 * Offset of the cross-reference stream beside a table in a hybrid file.
	 */
	public static final PdfName XREF_STM = new PdfName("XRefStm");

	protected String name;

	public PdfName(String name) {
		super(4);
		this.name = name;
	}

	/**
	 * Names built apart are equal when their text is; any other object, null included, is not.
	 */
	public boolean equals(Object obj) {
		return obj instanceof PdfName && ((PdfName) obj).name.equals(name);
	}

	/**
	 * Matches equals, so names work as HashMap and LinkedHashMap keys.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * The text without slash or escapes; AbstractPdfWriter adds both when it writes the name.
	 */
	public String toString() {
		return name;
	}
}
