package app.pdf.font;

/**
 * A stream: its dictionary and its bytes as they stand in the file, still encoded.
 */
public class PdfStream extends PdfDictionary {
	protected byte[] rawBytes;

	public PdfStream(byte[] rawBytes) {
		super(7);
		this.rawBytes = rawBytes;
	}

	public byte[] getRawBytes() {
		return rawBytes;
	}
}
