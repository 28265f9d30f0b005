package app.pdf.font;

/**
 * A reference "n g R" to an object of the file being written.
 */
public class IndirectReference extends PdfObject {
	protected int number;
	protected int generation;

	public IndirectReference(int number, int generation) {
		super(10);
		this.number = number;
		this.generation = generation;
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
