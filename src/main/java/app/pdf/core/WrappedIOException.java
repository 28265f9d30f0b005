package app.pdf.core;

/**
 * Carries an IOException, or another checked exception of reading, out of a method that
 * declares none.
 */
public class WrappedIOException extends RuntimeException {

	public WrappedIOException(Exception cause) {
		super(cause);
	}
}
