package app.pdf.font;

/**
 * An indirect reference "n g R" read from a file; PdfReader.resolve looks it up in its reader.
 */
public class ReaderReference extends IndirectReference {
	protected PdfReader reader;

	public ReaderReference(PdfReader reader, int number, int generation) {
		super(number, generation);
		this.reader = reader;
	}

	public PdfReader getReader() {
		return reader;
	}
}
