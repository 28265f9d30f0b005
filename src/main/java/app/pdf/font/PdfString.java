/*
 * Holds a string's raw bytes and decodes them to text on request: a leading 0xFE 0xFF mark selects
 * UTF-16BE for the remaining bytes, otherwise each byte becomes one char. toString returns the
 * same decoded text.
 */
package app.pdf.font;

/**
 * A string as its bytes. Its text is UTF-16BE behind a byte order mark, else PDFDocEncoding.
 */
public class PdfString extends PdfObject {
	/** PDFDocEncoding where it differs from ISO Latin 1: 0x18 - 0x1f and 0x80 - 0xa0. */
	static final char[] docEncoding18 = { '\u02d8', '\u02c7', '\u02c6', '\u02d9',
		'\u02dd', '\u02db', '\u02da', '\u02dc' };
	static final char[] docEncoding80 = { '\u2022', '\u2020', '\u2021', '\u2026',
		'\u2014', '\u2013', '\u0192', '\u2044', '\u2039', '\u203a', '\u2212', '\u2030',
		'\u201e', '\u201c', '\u201d', '\u2018', '\u2019', '\u201a', '\u2122', '\ufb01',
		'\ufb02', '\u0141', '\u0152', '\u0160', '\u0178', '\u017d', '\u0131', '\u0142',
		'\u0153', '\u0161', '\u017e', '\ufffd', '\u20ac' };

	protected byte[] bytes;

	public PdfString(byte[] bytes) {
		super(3);
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String toUnicodeString() {
		// Masking with 0xff makes the signed Java bytes compare as 0 to 255; a string shorter than
		// two bytes always takes the byte-wise path.
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
			try {
				return new String(bytes, 2, bytes.length - 2, "UTF-16BE");
			} catch (java.io.UnsupportedEncodingException e) {
				return null;
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// Bytes in the two ranges index the tables, e.g. 0x81 gives docEncoding80[1], U+2020;
			// every other byte keeps its own code, as in Latin 1.
			if (b >= 0x18 && b <= 0x1f)
				sb.append(docEncoding18[b - 0x18]);
			else if (b >= 0x80 && b <= 0xa0)
				sb.append(docEncoding80[b - 0x80]);
			else
				sb.append((char) b);
		}
		return sb.toString();
	}

	public String toString() {
		return toUnicodeString();
	}
}
