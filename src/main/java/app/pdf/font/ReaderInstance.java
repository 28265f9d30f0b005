package app.pdf.font;

import java.io.IOException;

/**
 * A reader as one writer uses it, with its file open as the source.
 */
public class ReaderInstance {
	protected PdfReader reader;
	protected AbstractPdfWriter writer;
	protected RandomAccessInput source;

	public ReaderInstance(PdfReader reader, AbstractPdfWriter writer) {
		this.reader = reader;
		this.writer = writer;
		source = new RandomAccessInput(reader.path);
		try {
			source.open();
		} catch (IOException e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
	}

	public PdfReader getReader() {
		return reader;
	}

	public RandomAccessInput getSource() {
		return source;
	}

	public ImportedPage getImportedPage(int pageNumber) {
		return new ImportedPage(this, pageNumber);
	}
}
