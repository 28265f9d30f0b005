/*
 * Parses an XFDF file with a namespace-aware DOM parser and flattens its tree of field elements
 * into full names and values. parse() must run before the getters, and each call rebuilds both
 * collections. addFields recurses into nested fields, passing down the dotted name and the
 * inherited value, and records only fields without child fields, in document order.
 */
package app.pdf.font;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The fields of an XFDF file: nested field elements with their name attributes give the full
 * names, and the value elements of a field are joined with the array separator. A field without
 * its own value takes its parent's.
 */
public class XfdfDocument {
	protected String path;
	protected String arraySeparator;
	protected Vector fieldNames;
	protected HashMap fieldValues;

	public XfdfDocument(String path, String arraySeparator) {
		this.path = path;
		this.arraySeparator = arraySeparator;
	}

	public void parse() throws Exception {
		fieldNames = new Vector();
		fieldValues = new HashMap();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new java.io.File(path)).getDocumentElement();
		// Only direct children of the root named fields are walked; matching by local name ignores
		// any namespace prefix.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
			if ("fields".equals(node.getLocalName()))
				addFields(node, null, null);
	}

	protected void addFields(Node parent, String parentName, String parentValue) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!"field".equals(node.getLocalName()))
				continue;
			String partial = ((Element) node).getAttribute("name");
			// For example, a field named b inside a field named a gets the full name a.b.
			String name = parentName == null ? partial : parentName + "." + partial;
			String value = null;
			boolean hasKids = false;
			for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
				// Several value elements join in order, e.g. x and y with separator "," give
				// "x,y".
				if ("value".equals(kid.getLocalName()))
					value = value == null ? kid.getTextContent() : value + arraySeparator + kid.getTextContent();
				else if ("field".equals(kid.getLocalName()))
					hasKids = true;
			}
			if (value == null)
				value = parentValue;
			// A field with child fields is not recorded itself; its value only passes down as the
			// default of its children.
			if (hasKids)
				addFields(node, name, value);
			else if (!fieldValues.containsKey(name)) {
				// If a full name occurs twice, the first occurrence keeps its place and value.
				fieldNames.addElement(name);
				fieldValues.put(name, value);
			}
		}
	}

	public Vector getFieldNames() {
		return fieldNames;
	}

	public String getFieldValue(String name) {
		return (String) fieldValues.get(name);
	}
}
