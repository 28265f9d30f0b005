package app.pdf.font;

/**
 * A keyword the reader does not know, kept as its text.
 */
public class PdfLiteral extends PdfObject {
	protected String text;

	public PdfLiteral(String text) {
		super(-1);
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
