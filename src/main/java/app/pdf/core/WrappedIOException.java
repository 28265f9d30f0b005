package app.pdf.core;

import java.io.IOException;

/**
 * Carries an IOException out of a method that declares none.
 */
public class WrappedIOException extends RuntimeException {

	public WrappedIOException(IOException cause) {
		super(cause);
	}
}
