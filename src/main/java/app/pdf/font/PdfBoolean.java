/*
 * Type 1; any text other than exactly "true" is false.
 */
package app.pdf.font;

public class PdfBoolean extends PdfObject {
	protected boolean value;

	public PdfBoolean(String text) {
		super(1);
		value = text.equals("true");
	}

	public String toString() {
		return value ? "true" : "false";
	}
}
