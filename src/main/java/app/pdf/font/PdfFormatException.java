package app.pdf.font;

/**
 * A file that does not follow the PDF or FDF syntax.
 */
public class PdfFormatException extends java.io.IOException {

	public PdfFormatException(String message) {
		super(message);
	}
}
