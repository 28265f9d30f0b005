package app.pdf.font;

/**
 * An indirect reference "n g R" read from a file; PdfReader.resolve looks it up in its reader.
 */
public class ReaderReference extends PdfObject {
	protected PdfReader reader;
	protected int number;
	protected int generation;

	public ReaderReference(PdfReader reader, int number, int generation) {
		super(10);
		this.reader = reader;
		this.number = number;
		this.generation = generation;
	}

	public PdfReader getReader() {
		return reader;
	}

	public int getNumber() {
		return number;
	}

	public int getGeneration() {
		return generation;
	}

	public String toString() {
		return number + " " + generation + " R";
	}
}
