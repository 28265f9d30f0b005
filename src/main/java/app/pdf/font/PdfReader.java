package app.pdf.font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the objects of a PDF or FDF file. The cross-reference tables and streams are followed
 * through /Prev from the newest section back, so an incremental update hides what it replaces.
 * A file without "startxref", such as most FDF files, is scanned for its objects instead.
 * Objects are read on first use and kept.
 */
public class PdfReader {
	protected String path;
	/** Bytes being read: the file, or for a while the contents of an object stream. */
	protected byte[] buf;
	protected int pos;
	protected byte[] fileBytes;
	/** Object number to long[] {1, offset} or {2, object stream number, index}; {0} for free. */
	protected HashMap xref = new HashMap();
	protected HashMap objects = new HashMap();
	protected PdfDictionary trailer;
	protected PdfDictionary catalog;
	/** The pages in order, read on first use. */
	protected ArrayList pageReferences;
	protected ArrayList pageDictionaries;
	static final PdfName[] inheritable = { PdfName.RESOURCES, PdfName.MEDIA_BOX, PdfName.CROP_BOX,
		PdfName.ROTATE };

	public PdfReader(String path) throws IOException {
		this.path = path;
		File file = new File(path);
		fileBytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < fileBytes.length) {
				int n = in.read(fileBytes, off, fileBytes.length - off);
				if (n < 0)
					break;
				off += n;
			}
		} finally {
			in.close();
		}
		buf = fileBytes;
		int start = lastIndexOf("startxref");
		if (start < 0)
			scanObjects();
		else {
			pos = start + 9;
			int offset = ((PdfNumber) readObject()).intValue();
			while (offset >= 0) {
				PdfDictionary section = readXrefSection(offset);
				if (trailer == null)
					trailer = section;
				PdfNumber prev = (PdfNumber) section.get(PdfName.PREV);
				offset = prev == null ? -1 : prev.intValue();
			}
		}
		catalog = (PdfDictionary) resolve(trailer.get(PdfName.ROOT));
	}

	public PdfDictionary getCatalog() {
		return catalog;
	}

	/**
	 * The dictionary of page n, counted from 1, with what it inherits from its page-tree
	 * ancestors (Resources, MediaBox, CropBox, Rotate) where it has no own entry.
	 */
	public PdfDictionary getPageDictionary(int n) throws PdfFormatException {
		readPages();
		return (PdfDictionary) pageDictionaries.get(n - 1);
	}

	public ReaderReference getPageReference(int n) throws PdfFormatException {
		readPages();
		return (ReaderReference) pageReferences.get(n - 1);
	}

	public ReaderInstance createInstance(AbstractPdfWriter writer) {
		return new ReaderInstance(this, writer);
	}

	protected void readPages() throws PdfFormatException {
		if (pageReferences != null)
			return;
		pageReferences = new ArrayList();
		pageDictionaries = new ArrayList();
		addPages(getCatalog().get(PdfName.PAGES), new PdfDictionary());
	}

	/**
	 * A node with /Kids is a /Pages node; its inheritable entries pass on to its kids.
	 */
	protected void addPages(PdfObject node, PdfDictionary inherited) throws PdfFormatException {
		PdfDictionary dictionary = (PdfDictionary) resolve(node);
		PdfObject kids = resolve(dictionary.get(PdfName.KIDS));
		if (kids instanceof PdfArray) {
			PdfDictionary passed = new PdfDictionary();
			passed.map.putAll(inherited.map);
			for (int i = 0; i < inheritable.length; i++)
				if (dictionary.get(inheritable[i]) != null)
					passed.put(inheritable[i], dictionary.get(inheritable[i]));
			ArrayList elements = ((PdfArray) kids).getElements();
			for (int i = 0; i < elements.size(); i++)
				addPages((PdfObject) elements.get(i), passed);
			return;
		}
		PdfDictionary page = new PdfDictionary();
		page.map.putAll(dictionary.map);
		for (int i = 0; i < inheritable.length; i++)
			if (page.get(inheritable[i]) == null && inherited.get(inheritable[i]) != null)
				page.put(inheritable[i], inherited.get(inheritable[i]));
		pageReferences.add(node);
		pageDictionaries.add(page);
	}

	public FormDocument getFormDocument() {
		return new FormDocument(this);
	}

	/**
	 * Follows indirect references to the object they name; null stays null.
	 */
	public static PdfObject resolve(PdfObject object) throws PdfFormatException {
		while (object != null && object.isIndirect()) {
			ReaderReference ref = (ReaderReference) object;
			object = ref.getReader().getObject(ref.getNumber());
		}
		return object;
	}

	/**
	 * An object that no section lists, or that is free, is the null object.
	 */
	protected PdfObject getObject(int number) throws PdfFormatException {
		Integer key = new Integer(number);
		PdfObject object = (PdfObject) objects.get(key);
		if (object != null)
			return object;
		long[] entry = (long[]) xref.get(key);
		if (entry == null || entry[0] == 0)
			return new PdfNull();
		byte[] savedBuf = buf;
		int savedPos = pos;
		try {
			if (entry[0] == 1) {
				buf = fileBytes;
				object = readIndirect((int) entry[1]);
				objects.put(key, object);
			} else {
				readObjectStream((int) entry[1]);
				object = (PdfObject) objects.get(key);
				if (object == null)
					object = new PdfNull();
			}
		} catch (RuntimeException e) {
			throw new PdfFormatException("Objekt " + number + " kann nicht gelesen werden: " + e);
		} finally {
			buf = savedBuf;
			pos = savedPos;
		}
		return object;
	}

	/**
	 * Reads all objects of an object stream into the cache; "n offset" pairs head the stream and
	 * the offsets count from /First.
	 */
	protected void readObjectStream(int streamNumber) throws PdfFormatException {
		ImportedStream stream = (ImportedStream) getObject(streamNumber);
		int count = ((PdfNumber) resolve(stream.get(PdfName.N))).intValue();
		int first = ((PdfNumber) resolve(stream.get(PdfName.FIRST))).intValue();
		buf = stream.getBytes();
		pos = 0;
		int[] numbers = new int[count];
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			numbers[i] = ((PdfNumber) readObject()).intValue();
			offsets[i] = ((PdfNumber) readObject()).intValue();
		}
		for (int i = 0; i < count; i++) {
			Integer key = new Integer(numbers[i]);
			long[] entry = (long[]) xref.get(key);
			// Only the object stream the cross-reference names holds the current version.
			if (objects.containsKey(key) || entry == null || entry[0] != 2 || entry[1] != streamNumber)
				continue;
			pos = first + offsets[i];
			objects.put(key, readObject());
		}
	}

	/**
	 * Reads one cross-reference section, a table with its trailer or a stream, and returns the
	 * trailer dictionary. Entries already known from a newer section are kept.
	 */
	protected PdfDictionary readXrefSection(int offset) throws PdfFormatException {
		pos = offset;
		skipWhitespace();
		if (!startsWith("xref")) {
			PdfObject object = readIndirect(offset);
			if (!(object instanceof ImportedStream))
				throw new PdfFormatException("Kein Querverweis bei " + offset);
			readXrefStream((ImportedStream) object);
			return (PdfDictionary) object;
		}
		pos += 4;
		while (true) {
			PdfObject token = readObject();
			if (!(token instanceof PdfNumber))
				break;
			int start = ((PdfNumber) token).intValue();
			int count = ((PdfNumber) readObject()).intValue();
			for (int i = 0; i < count; i++) {
				long entryOffset = Long.parseLong(readObject().toString());
				readObject();
				String kind = readObject().toString();
				Integer key = new Integer(start + i);
				if (!xref.containsKey(key))
					xref.put(key, kind.equals("n") ? new long[] {1, entryOffset} : new long[] {0});
			}
		}
		PdfDictionary section = (PdfDictionary) readObject();
		// A hybrid file lists its compressed objects in a stream beside the table.
		PdfNumber xrefStream = (PdfNumber) section.get(PdfName.XREF_STM);
		if (xrefStream != null)
			readXrefStream((ImportedStream) readIndirect(xrefStream.intValue()));
		return section;
	}

	/**
	 * Each entry has the field widths of /W; a missing first field means type 1.
	 */
	protected void readXrefStream(ImportedStream stream) throws PdfFormatException {
		byte[] data = stream.getBytes();
		ArrayList widths = ((PdfArray) stream.get(PdfName.W)).getElements();
		int[] w = new int[3];
		for (int i = 0; i < 3; i++)
			w[i] = ((PdfNumber) widths.get(i)).intValue();
		ArrayList index = new ArrayList();
		PdfArray indexArray = (PdfArray) stream.get(PdfName.INDEX);
		if (indexArray != null)
			index = indexArray.getElements();
		else {
			index.add(new PdfNumber("0"));
			index.add(stream.get(PdfName.SIZE));
		}
		int p = 0;
		for (int s = 0; s + 1 < index.size(); s += 2) {
			int start = ((PdfNumber) index.get(s)).intValue();
			int count = ((PdfNumber) index.get(s + 1)).intValue();
			for (int i = 0; i < count && p + w[0] + w[1] + w[2] <= data.length; i++) {
				long[] entry = new long[3];
				entry[0] = w[0] == 0 ? 1 : 0;
				for (int f = 0; f < 3; f++) {
					if (w[f] == 0)
						continue;
					long value = 0;
					for (int b = 0; b < w[f]; b++)
						value = (value << 8) | (data[p++] & 0xff);
					entry[f] = value;
				}
				Integer key = new Integer(start + i);
				if (!xref.containsKey(key))
					xref.put(key, entry);
			}
		}
	}

	/**
	 * Finds every "n g obj" in file order, so a later definition replaces an earlier one; the
	 * last trailer dictionary is the trailer.
	 */
	protected void scanObjects() throws PdfFormatException {
		String text;
		try {
			text = new String(fileBytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new PdfFormatException(e.getMessage());
		}
		Matcher matcher = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b").matcher(text);
		while (matcher.find())
			xref.put(new Integer(matcher.group(1)), new long[] {1, matcher.start()});
		int start = lastIndexOf("trailer");
		if (start < 0)
			throw new PdfFormatException("Kein Trailer in " + path);
		pos = start + 7;
		trailer = (PdfDictionary) readObject();
	}

	/**
	 * Reads "n g obj" and the object behind it, with its stream if one follows.
	 */
	protected PdfObject readIndirect(int offset) throws PdfFormatException {
		pos = offset;
		readObject();
		readObject();
		skipWhitespace();
		if (!readKeyword().equals("obj"))
			throw new PdfFormatException("Kein Objekt bei " + offset);
		PdfObject object = readObject();
		skipWhitespace();
		if (!(object instanceof PdfDictionary) || !startsWith("stream"))
			return object;
		pos += 6;
		if (pos < buf.length && buf[pos] == '\r')
			pos++;
		if (pos < buf.length && buf[pos] == '\n')
			pos++;
		int start = pos;
		int end = -1;
		PdfObject length = ((PdfDictionary) object).get(PdfName.LENGTH);
		if (length != null) {
			length = resolve(length);
			if (length instanceof PdfNumber) {
				end = start + ((PdfNumber) length).intValue();
				pos = end;
				skipWhitespace();
				if (end > buf.length || !startsWith("endstream"))
					end = -1;
			}
		}
		// Without a /Length that fits, the stream ends before "endstream" and its end of line.
		if (end < 0) {
			end = indexOf("endstream", start);
			if (end < 0)
				throw new PdfFormatException("Stream ohne Ende bei " + offset);
			if (end > start && buf[end - 1] == '\n')
				end--;
			if (end > start && buf[end - 1] == '\r')
				end--;
		}
		byte[] raw = new byte[end - start];
		System.arraycopy(buf, start, raw, 0, raw.length);
		return new ImportedStream((PdfDictionary) object, raw);
	}

	/**
	 * Reads the next object at pos. A keyword other than true, false and null comes back as a
	 * literal, and the end of a dictionary or array as null.
	 */
	protected PdfObject readObject() throws PdfFormatException {
		skipWhitespace();
		if (pos >= buf.length)
			throw new PdfFormatException("Unerwartetes Dateiende in " + path);
		int c = buf[pos] & 0xff;
		switch (c) {
		case '/':
			return readName();
		case '(':
			return readLiteralString();
		case '[': {
			pos++;
			PdfArray array = new PdfArray();
			PdfObject element;
			while ((element = readObject()) != null)
				array.add(element);
			return array;
		}
		case ']':
		case '>':
			pos += c == '>' ? 2 : 1;
			return null;
		case '<':
			if (pos + 1 < buf.length && buf[pos + 1] == '<') {
				pos += 2;
				PdfDictionary dictionary = new PdfDictionary();
				PdfObject key;
				while ((key = readObject()) != null) {
					if (!(key instanceof PdfName))
						throw new PdfFormatException("Schluessel erwartet statt " + key);
					dictionary.put((PdfName) key, readObject());
				}
				return dictionary;
			}
			return readHexString();
		default:
			break;
		}
		if ((c >= '0' && c <= '9') || c == '+' || c == '-' || c == '.') {
			String number = readKeyword();
			// "n g R" is a reference: two unsigned integers and the keyword R.
			int mark = pos;
			if (isInteger(number)) {
				skipWhitespace();
				String generation = readKeyword();
				if (isInteger(generation)) {
					skipWhitespace();
					if (readKeyword().equals("R"))
						return new ReaderReference(this, Integer.parseInt(number), Integer.parseInt(generation));
				}
			}
			pos = mark;
			return new PdfNumber(number);
		}
		String keyword = readKeyword();
		if (keyword.length() == 0)
			throw new PdfFormatException("Unerwartetes Zeichen " + (char) c + " bei " + pos);
		if (keyword.equals("true") || keyword.equals("false"))
			return new PdfBoolean(keyword);
		if (keyword.equals("null"))
			return new PdfNull();
		return new PdfLiteral(keyword);
	}

	protected PdfName readName() {
		pos++;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		while (pos < buf.length && !isWhitespace(buf[pos]) && !isDelimiter(buf[pos])) {
			int c = buf[pos++] & 0xff;
			if (c == '#' && pos + 1 < buf.length) {
				c = Integer.parseInt(new String(buf, pos, 2), 16);
				pos += 2;
			}
			bytes.write(c);
		}
		byte[] name = bytes.toByteArray();
		// Names are UTF-8 where they are valid UTF-8, else single bytes.
		try {
			return new PdfName(java.nio.charset.StandardCharsets.UTF_8.newDecoder()
					.decode(java.nio.ByteBuffer.wrap(name)).toString());
		} catch (java.nio.charset.CharacterCodingException e) {
			return new PdfName(new String(name, java.nio.charset.StandardCharsets.ISO_8859_1));
		}
	}

	/**
	 * Balanced parentheses stay in the string; an end of line in it becomes "\n", and a
	 * backslash before an end of line joins the lines.
	 */
	protected PdfString readLiteralString() {
		pos++;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int depth = 0;
		while (pos < buf.length) {
			int c = buf[pos++] & 0xff;
			if (c == '(')
				depth++;
			else if (c == ')') {
				if (depth-- == 0)
					break;
			} else if (c == '\r') {
				if (pos < buf.length && buf[pos] == '\n')
					pos++;
				c = '\n';
			} else if (c == '\\' && pos < buf.length) {
				c = buf[pos++] & 0xff;
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case '\r':
					if (pos < buf.length && buf[pos] == '\n')
						pos++;
					continue;
				case '\n':
					continue;
				default:
					if (c >= '0' && c <= '7') {
						int value = c - '0';
						for (int i = 0; i < 2 && pos < buf.length && buf[pos] >= '0' && buf[pos] <= '7'; i++)
							value = value * 8 + (buf[pos++] - '0');
						c = value & 0xff;
					}
					break;
				}
			}
			bytes.write(c);
		}
		return new PdfString(bytes.toByteArray());
	}

	/**
	 * White space between the digits is skipped; an odd last digit counts as followed by 0.
	 */
	protected PdfString readHexString() {
		pos++;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int high = -1;
		while (pos < buf.length && buf[pos] != '>') {
			int digit = Character.digit((char) buf[pos++], 16);
			if (digit < 0)
				continue;
			if (high < 0)
				high = digit;
			else {
				bytes.write(high * 16 + digit);
				high = -1;
			}
		}
		pos++;
		if (high >= 0)
			bytes.write(high * 16);
		return new PdfString(bytes.toByteArray());
	}

	protected String readKeyword() {
		int start = pos;
		while (pos < buf.length && !isWhitespace(buf[pos]) && !isDelimiter(buf[pos]))
			pos++;
		return new String(buf, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Skips white space and comments. */
	protected void skipWhitespace() {
		while (pos < buf.length) {
			if (buf[pos] == '%') {
				while (pos < buf.length && buf[pos] != '\n' && buf[pos] != '\r')
					pos++;
			} else if (isWhitespace(buf[pos]))
				pos++;
			else
				break;
		}
	}

	static boolean isWhitespace(byte b) {
		return b == 0 || b == 9 || b == 10 || b == 12 || b == 13 || b == 32;
	}

	static boolean isDelimiter(byte b) {
		return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']'
				|| b == '{' || b == '}' || b == '/' || b == '%';
	}

	static boolean isInteger(String text) {
		if (text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) < '0' || text.charAt(i) > '9')
				return false;
		return true;
	}

	protected boolean startsWith(String text) {
		if (pos + text.length() > buf.length)
			return false;
		for (int i = 0; i < text.length(); i++)
			if (buf[pos + i] != text.charAt(i))
				return false;
		return true;
	}

	protected int indexOf(String text, int from) {
		int saved = pos;
		try {
			for (pos = from; pos + text.length() <= buf.length; pos++)
				if (startsWith(text))
					return pos;
			return -1;
		} finally {
			pos = saved;
		}
	}

	protected int lastIndexOf(String text) {
		int saved = pos;
		try {
			for (pos = buf.length - text.length(); pos >= 0; pos--)
				if (startsWith(text))
					return pos;
			return -1;
		} finally {
			pos = saved;
		}
	}
}
