package app.pdf.font;

/**
 * Joins a document and the writer that writes it. The writer tells it when it closes; it does
 * not close the writer.
 */
public class DocumentListener {
	protected AbstractPdfWriter writer;
	protected boolean closed = false;

	public void setWriter(AbstractPdfWriter writer) {
		this.writer = writer;
	}

	public void onClose() {
		closed = true;
		writer = null;
	}
}
