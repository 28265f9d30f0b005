package app.pdf.font;

import java.io.IOException;

/**
 * The fields of an FDF file, read with the PDF parser: the catalog's /FDF dictionary holds
 * /Fields.
 */
public class FdfDocument extends FormDocument {

	public FdfDocument(String path) throws IOException {
		super(new PdfReader(path));
	}

	protected PdfObject getFields() throws IOException {
		PdfDictionary fdf = (PdfDictionary) PdfReader.resolve(reader.getCatalog().get(PdfName.FDF));
		return fdf == null ? null : fdf.get(PdfName.FIELDS);
	}

	/**
	 * Joins the values of an array; it takes effect when a value is read.
	 */
	public void setArraySeparator(String separator) {
		arraySeparator = separator;
	}
}
