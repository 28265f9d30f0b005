/*
 * Ordered list with type code 5; getElements returns the live list itself.
 */
package app.pdf.font;

import java.util.ArrayList;

public class PdfArray extends PdfObject {
	protected ArrayList<PdfObject> elements = new ArrayList<PdfObject>();

	public PdfArray() {
		super(5);
	}

	public void add(PdfObject object) {
		elements.add(object);
	}

	public ArrayList<PdfObject> getElements() {
		return elements;
	}
}
