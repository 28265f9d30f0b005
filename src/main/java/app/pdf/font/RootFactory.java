package app.pdf.font;

/**
 * Builds the catalog of a written file over its page tree.
 */
public class RootFactory {

	public PdfDictionary createRoot(IndirectReference parent) {
		PdfDictionary root = new PdfDictionary();
		root.put(PdfName.TYPE, PdfName.CATALOG);
		root.put(PdfName.PAGES, parent);
		return root;
	}
}
