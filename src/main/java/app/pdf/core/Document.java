package app.pdf.core;

import java.util.Vector;

import app.pdf.font.DocumentListener;

/**
 * A document that writers listen to.
 */
public class Document {
	protected Vector listeners = new Vector();

	public void addListener(DocumentListener listener) {
		listeners.addElement(listener);
	}
}
