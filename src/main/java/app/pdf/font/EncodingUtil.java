package app.pdf.font;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes in a named encoding.
 */
public class EncodingUtil {

	public static byte[] getBytes(String text, String encoding) {
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
	}
}
