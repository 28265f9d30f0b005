package app.pdf.font;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Keys keep the order in which they were read or put.
 */
public class PdfDictionary extends PdfObject {
	protected LinkedHashMap map = new LinkedHashMap();

	public PdfDictionary() {
		super(6);
	}

	protected PdfDictionary(int type) {
		super(type);
	}

	public PdfObject get(PdfName key) {
		return (PdfObject) map.get(key);
	}

	public void put(PdfName key, PdfObject value) {
		map.put(key, value);
	}

	public Set getKeys() {
		return map.keySet();
	}
}
