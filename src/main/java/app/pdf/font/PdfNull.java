/*
 * Type 8, the null object; its text is "null".
 */
package app.pdf.font;

public class PdfNull extends PdfObject {

	public PdfNull() {
		super(8);
	}

	public String toString() {
		return "null";
	}
}
