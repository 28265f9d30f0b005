package app.pdf.core;

/**
 * A document that cannot be built or read.
 */
public class DocumentException extends Exception {

	public DocumentException(String message) {
		super(message);
	}
}
