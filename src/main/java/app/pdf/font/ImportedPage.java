package app.pdf.font;

/**
 * A page of a reader, numbered from 1, to be copied by a writer.
 */
public class ImportedPage {
	protected ReaderInstance readerInstance;
	protected int pageNumber;

	public ImportedPage(ReaderInstance readerInstance, int pageNumber) {
		this.readerInstance = readerInstance;
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public ReaderInstance getReaderInstance() {
		return readerInstance;
	}
}
