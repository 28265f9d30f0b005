package app.pdf.font;

/**
 * An object read from a PDF or FDF file. The type codes are those of PdfWriter.copyValue: 1
 * boolean, 2 number, 3 string, 4 name, 5 array, 6 dictionary, 7 stream, 8 null, 10 indirect
 * reference; a literal has a negative type.
 */
public abstract class PdfObject {
	public int type;

	protected PdfObject(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isIndirect() {
		return type == 10;
	}
}
