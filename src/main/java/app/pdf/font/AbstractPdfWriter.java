package app.pdf.font;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Writes a PDF file: write() puts the header, objects go into the body as they come, and
 * close() adds the page tree, the catalog over it, the cross-reference table and the trailer.
 */
public abstract class AbstractPdfWriter {
	protected DocumentListener docListener = new DocumentListener();
	protected ReaderInstance readerInstance;
	protected PageTree pageTree = new PageTree();
	protected Body body = new Body();
	protected ArrayList pageReferences = new ArrayList();
	protected int currentPageNumber = 0;
	protected RootFactory rootFactory;
	protected boolean opened = false;
	protected OutputStream os;
	protected long position = 0;

	protected AbstractPdfWriter(RootFactory rootFactory, OutputStream os) {
		this.rootFactory = rootFactory;
		this.os = os;
	}

	/**
	 * The catalog of the file over the page tree.
	 */
	protected abstract PdfDictionary buildPageDict(IndirectReference parent);

	public void write() {
		try {
			// The comment of four high bytes marks the file as binary.
			output("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		} catch (IOException e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
		opened = true;
	}

	public synchronized void close() {
		if (!opened)
			return;
		try {
			pageTree.write();
			IndirectReference root = createReference();
			addToBody(buildPageDict(pageTree.root), root);
			long xref = position;
			int size = body.next;
			output("xref\n0 " + size + "\n0000000000 65535 f \n");
			for (int i = 1; i < size; i++) {
				BodyEntry entry = (BodyEntry) body.entries.get(new Integer(i));
				String offset = "0000000000" + (entry == null ? 0 : entry.offset);
				output(offset.substring(offset.length() - 10) + (entry == null ? " 00000 f \n" : " 00000 n \n"));
			}
			output("trailer\n<< /Size " + size + " /Root " + root + " >>\nstartxref\n" + xref + "\n%%EOF\n");
			os.close();
		} catch (IOException e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
		opened = false;
	}

	public IndirectReference createReference() {
		return body.reserveReference();
	}

	public void addToBody(PdfObject object, IndirectReference ref) throws IOException {
		body.write(object, ref);
	}

	/**
	 * The body entry of a reference; one that is not written yet is an entry without an offset.
	 */
	public BodyEntry lookupEntry(IndirectReference ref) {
		BodyEntry entry = (BodyEntry) body.entries.get(new Integer(ref.getNumber()));
		return entry != null ? entry : new BodyEntry(ref, -1);
	}

	protected void output(String text) throws IOException {
		output(text.getBytes("ISO-8859-1"));
	}

	protected void output(byte[] bytes) throws IOException {
		os.write(bytes);
		position += bytes.length;
	}

	/**
	 * Writes an object in PDF syntax: strings as hex strings, names with #xx escapes, and a
	 * stream with /Length set to its raw bytes.
	 */
	protected void writeObject(PdfObject object) throws IOException {
		if (object == null) {
			output("null");
			return;
		}
		switch (object.getType()) {
		case 3: {
			StringBuffer sb = new StringBuffer("<");
			byte[] bytes = ((PdfString) object).getBytes();
			for (int i = 0; i < bytes.length; i++)
				sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
			output(sb.append('>').toString());
			break;
		}
		case 4: {
			StringBuffer sb = new StringBuffer("/");
			byte[] bytes = object.toString().getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int c = bytes[i] & 0xff;
				if (c <= 0x20 || c >= 0x7f || c == '#' || PdfReader.isDelimiter(bytes[i]))
					sb.append('#').append(Integer.toHexString(c | 0x100).substring(1));
				else
					sb.append((char) c);
			}
			output(sb.toString());
			break;
		}
		case 5: {
			output("[");
			Iterator it = ((PdfArray) object).getElements().iterator();
			while (it.hasNext()) {
				writeObject((PdfObject) it.next());
				if (it.hasNext())
					output(" ");
			}
			output("]");
			break;
		}
		case 6:
		case 7: {
			PdfDictionary dictionary = (PdfDictionary) object;
			output("<<");
			for (Iterator it = dictionary.getKeys().iterator(); it.hasNext();) {
				PdfName key = (PdfName) it.next();
				if (object.getType() == 7 && key.equals(PdfName.LENGTH))
					continue;
				output(" ");
				writeObject(key);
				output(" ");
				writeObject(dictionary.get(key));
			}
			if (object.getType() == 7) {
				byte[] raw = ((PdfStream) object).getRawBytes();
				output(" /Length " + raw.length + " >>\nstream\n");
				output(raw);
				output("\nendstream");
			} else
				output(" >>");
			break;
		}
		default:
			output(object.toString());
		}
	}

	/**
	 * An object of the body: its reference and where it starts in the file.
	 */
	public static class BodyEntry {
		protected IndirectReference reference;
		protected long offset;

		BodyEntry(IndirectReference reference, long offset) {
			this.reference = reference;
			this.offset = offset;
		}

		public IndirectReference getReference() {
			return reference;
		}
	}

	/**
	 * The objects of the file, numbered from 1 as they are reserved.
	 */
	protected class Body {
		protected int next = 1;
		protected HashMap entries = new HashMap();

		public IndirectReference reserveReference() {
			return new IndirectReference(next++, 0);
		}

		public void write(PdfObject object, IndirectReference ref) throws IOException {
			entries.put(new Integer(ref.getNumber()), new BodyEntry(ref, position));
			output(ref.getNumber() + " " + ref.getGeneration() + " obj\n");
			writeObject(object);
			output("\nendobj\n");
		}
	}

	/**
	 * The pages in the order they are added, written as one /Pages node at the root.
	 */
	protected class PageTree {
		protected IndirectReference root;
		protected PdfArray kids = new PdfArray();

		public void setRoot(IndirectReference root) {
			this.root = root;
		}

		public void addPage(IndirectReference page) {
			kids.add(page);
		}

		protected void write() throws IOException {
			PdfDictionary pages = new PdfDictionary();
			pages.put(PdfName.TYPE, PdfName.PAGES);
			pages.put(PdfName.KIDS, kids);
			pages.put(PdfName.COUNT, new PdfNumber(kids.getElements().size()));
			body.write(pages, root);
		}
	}
}
