package app.pdf.font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The form fields of a PDF: the AcroForm's /Fields with their /Kids. A field's full name joins
 * the partial names /T of its ancestors with "."; a kid without /T is a widget of its field. A
 * field without its own /V takes its parent's.
 */
public class FormDocument {
	protected PdfReader reader;
	protected String arraySeparator = ",";
	/** Full field names in file order. */
	protected Vector fieldNames;
	/** Full field name to its value object, as read; null for a field without a value. */
	protected HashMap fieldValues;

	public FormDocument(PdfReader reader) {
		this.reader = reader;
	}

	protected PdfObject getFields() throws IOException {
		PdfDictionary form = (PdfDictionary) PdfReader.resolve(reader.getCatalog().get(PdfName.ACRO_FORM));
		return form == null ? null : form.get(PdfName.FIELDS);
	}

	public void parse() throws IOException {
		fieldNames = new Vector();
		fieldValues = new HashMap();
		PdfObject fields = PdfReader.resolve(getFields());
		if (fields instanceof PdfArray)
			addFields((PdfArray) fields, null, null);
	}

	protected void addFields(PdfArray fields, String parentName, PdfObject parentValue) throws IOException {
		ArrayList elements = fields.getElements();
		for (int i = 0; i < elements.size(); i++) {
			PdfObject object = PdfReader.resolve((PdfObject) elements.get(i));
			if (!(object instanceof PdfDictionary))
				continue;
			PdfDictionary field = (PdfDictionary) object;
			String name = parentName;
			PdfObject partial = PdfReader.resolve(field.get(PdfName.T));
			if (partial != null)
				name = parentName == null ? partial.toString() : parentName + "." + partial;
			PdfObject value = field.get(PdfName.V);
			if (value == null)
				value = parentValue;
			PdfObject kids = PdfReader.resolve(field.get(PdfName.KIDS));
			if (kids instanceof PdfArray && ((PdfArray) kids).getElements().size() > 0)
				addFields((PdfArray) kids, name, value);
			// Several widgets of one field give its name once.
			else if (name != null && !fieldValues.containsKey(name)) {
				fieldNames.addElement(name);
				fieldValues.put(name, value);
			}
		}
	}

	public Vector getFieldNames() {
		return fieldNames;
	}

	/**
	 * The value as text: a string's text, a name such as a check box's Yes or Off, the values of
	 * an array joined with the array separator; null for a field without a value.
	 */
	public String getFieldValue(String name) throws IOException {
		return toText(PdfReader.resolve((PdfObject) fieldValues.get(name)));
	}

	protected String toText(PdfObject value) throws IOException {
		if (value == null || value.getType() == 8)
			return null;
		if (value instanceof PdfArray) {
			StringBuffer sb = new StringBuffer();
			ArrayList elements = ((PdfArray) value).getElements();
			for (int i = 0; i < elements.size(); i++) {
				String text = toText(PdfReader.resolve((PdfObject) elements.get(i)));
				if (i > 0)
					sb.append(arraySeparator);
				sb.append(text == null ? "" : text);
			}
			return sb.toString();
		}
		if (value instanceof ImportedStream)
			return new PdfString(((ImportedStream) value).getBytes()).toUnicodeString();
		return value.toString();
	}
}
