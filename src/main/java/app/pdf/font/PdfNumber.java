package app.pdf.font;

/**
 * A number as it stands in the file, "12" or "-.5".
 */
public class PdfNumber extends PdfObject {
	protected String text;

	public PdfNumber(String text) {
		super(2);
		this.text = text;
	}

	public PdfNumber(int value) {
		this(String.valueOf(value));
	}

	public int intValue() {
		return (int) Double.parseDouble(text);
	}

	public String toString() {
		return text;
	}
}
