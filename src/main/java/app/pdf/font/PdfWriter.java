/*
 * Copies pages and their resources from PdfReader sources into the output. Each source object gets
 * a reserved output reference, stored in a per-reader cache keyed by number and generation, so it
 * is written at most once per reader. selectPage or initPageCache picks the active cache;
 * copyValue then recurses through arrays, dictionaries and streams, and copyIndirect writes
 * referenced objects into body. pageTreeRoot, assigned in write, becomes the Parent of copied
 * pages. sharedResources, when set, supplies the Resources entry of the dictionary buildPageDict
 * creates.
 */
package app.pdf.font;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PdfWriter extends AbstractPdfWriter {
	/**
	 * The active map from ObjectKey to CacheEntry, replaced by initPageCache whenever another
	 * reader is selected.
	 */
	protected HashMap objectCache;
	protected HashMap pageCaches;
	protected int pageCount = 1;
	protected PdfReader currentReader;
	protected IndirectReference sharedResources;
	protected IndirectReference pageTreeRoot;
	protected ArrayList pageList = new ArrayList();
	protected List pageLabels;

	public PdfWriter(app.pdf.core.Document document, OutputStream os)
			throws app.pdf.core.DocumentException {
		super(new RootFactory(), os);
		document.addListener(docListener);
		docListener.setWriter(this);
		pageCaches = new HashMap();
	}

	/**
	 * The page tree root is reserved after the superclass write; later copies point their Parent
	 * at whatever value it holds by then.
	 */
	public void write() {
		super.write();
		pageTreeRoot = createReference();
		pageTree.setRoot(pageTreeRoot);
	}
	
	/**
	 * Reuses the current reader instance when it belongs to rd. Otherwise the previous instance's
	 * source is closed, ignoring close errors, and a new instance is created for rd.
	 */
	public ImportedPage pageFor(PdfReader rd, int pn) {
		if (readerInstance != null) {
			if (readerInstance.getReader() != rd) {
				try {
					readerInstance.getSource().close();
				} catch (IOException e) {
					// empty
				}
				readerInstance = rd.createInstance(this);
			}
		} else {
			readerInstance = rd.createInstance(this);
		}
		return readerInstance.getImportedPage(pn);
	}

	protected IndirectReference copyIndirect(ReaderReference ref) throws IOException, PdfFormatException {

		IndirectReference refout;
		ObjectKey okey = new ObjectKey(ref);
		CacheEntry entry = (CacheEntry) objectCache.get(okey);
		// An entry that was reserved but not yet written, such as one added by initPageCache,
		// keeps its reference, and the object is written now.
		if (entry != null) {
			refout = entry.getObject();
			if (entry.isDone())
				return refout;
		} else {
			refout = body.reserveReference();
			entry = new CacheEntry(refout);
			objectCache.put(okey, entry);
		}
		// Marked done before copying so that a cycle leading back to this object returns refout
		// instead of recursing without end.
		entry.markDone();
		PdfObject dt = PdfReader.resolve(ref);
		PdfObject out = copyValue(dt);
		body.write(out, refout);
		return refout;
	}

	protected PdfDictionary copyDict(PdfDictionary in) throws IOException, PdfFormatException {
		PdfDictionary out = new PdfDictionary();
		PdfName type = (PdfName) in.get(PdfName.TYPE);
		for (PdfName key : (Set<PdfName>) in.getKeys()) {
			PdfObject v = in.get(key);
			// A page's Parent is pointed at the output page tree rather than copied, because
			// copying it would follow the reference into the source page tree.
			if (key.equals(PdfName.PARENT) && type != null
					&& type.equals(PdfName.PAGE)) {
				out.put(PdfName.PARENT, pageTreeRoot);
			}
			else {
				PdfObject v2 = copyValue(v);
				out.put(key, v2);
			}
		}
		return out;
	}

	protected PdfStream copyStream(ImportedStream stream) throws IOException, PdfFormatException {
		// Each key is put with its copied value, so references inside the stream dictionary are
		// remapped to output references.
		ImportedStream copy = new ImportedStream(stream, null);
		for (PdfName key : (Set<PdfName>) stream.getKeys()) {
			PdfObject v = copyValue(stream.get(key));
			copy.put(key, v);
		}
		return copy;
	}

	protected PdfArray copyArray(PdfArray in) throws IOException, PdfFormatException {
		PdfArray out = new PdfArray();
		ArrayList<PdfObject> al = in.getElements();
		for (PdfObject item:al) {
			out.add(copyValue(item));
		}
		return out;
	}

	protected PdfObject copyValue(PdfObject in) throws IOException, PdfFormatException {
		// Dispatches on the type code. Containers and references recurse, codes 1 to 4 and 8 are
		// shared unchanged, and negative codes are rebuilt from their text. Any other code is
		// printed and yields null.
		switch (in.type) {
		case 5:
			return copyArray((PdfArray) in);
		case 6:
			return copyDict((PdfDictionary) in);
		case 7:
			return copyStream((ImportedStream) in);
		case 10:
			return copyIndirect((ReaderReference) in);
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
			return in;
		default:
			if (in.type < 0) {
				String st = in.toString();
				if (st.equals("true") || st.equals("false")) {
					return new PdfBoolean(st);
				} else {
					return new PdfLiteral(st);
				}
			}
			System.out.println("Typ kann nicht kopiert werden: "
					+ in.type);
			return null;
		}
	}

	protected int selectPage(ImportedPage page) {
		int pn = page.getPageNumber();
		readerInstance = page.getReaderInstance();
		currentReader = readerInstance.getReader();
		initPageCache(currentReader);
		return pn;
	}

	protected void initPageCache(PdfReader rd) {
		currentReader = rd;
		// The cache is created once per reader. It pre-maps the source Pages reference to
		// pageTreeRoot and an indirect Resources reference to one shared reserved reference.
		objectCache = (HashMap) pageCaches.get(rd);
		if (objectCache == null) {
			objectCache = new HashMap();
			pageCaches.put(rd, objectCache);
			PdfDictionary catalog = rd.getCatalog();
			ReaderReference pages = (ReaderReference) catalog
					.get(PdfName.PAGES);
			objectCache.put(new ObjectKey(pages), new CacheEntry(
					pageTreeRoot));
			PdfObject dict = catalog.get(PdfName.RESOURCES);
			if (dict == null)
				return;
			// Only an indirect catalog Resources is mapped; a direct dictionary leaves just the
			// Pages entry. sharedResources is reserved once and then reused for every reader.
			if (dict.getType() == 10) {
				ReaderReference ior = (ReaderReference) dict;
				if (sharedResources == null) {
					sharedResources = body.reserveReference();
				}
				objectCache.put(new ObjectKey(ior),
						new CacheEntry(sharedResources));
				return;
			} 
		}
	}

	public void addPage(ImportedPage page) throws IOException, PdfFormatException {
		int pn = selectPage(page);

		PdfDictionary pageN = currentReader.getPageDictionary(pn);
		ReaderReference kid = currentReader.getPageReference(pn);
		ObjectKey ob = new ObjectKey(kid);
		// Because the cached entry is reused, adding the same source page twice writes one
		// dictionary but puts the same reference into the page tree and pageList twice.
		CacheEntry ce = (CacheEntry) objectCache.get(ob);
		IndirectReference pref;
		if (ce != null) {
			pref = ce.getObject();
		} else {
			pref = body.reserveReference();
			ce = new CacheEntry(pref);
			objectCache.put(ob, ce);
		}
		pageReferences.add(pref);
		currentPageNumber++;
		if (!ce.isDone()) {
			ce.markDone();

			PdfDictionary copy = copyDict(pageN);
			// Set again after copying because copyDict replaces Parent only when the source
			// dictionary's Type is Page.
			copy.put(PdfName.PARENT, pageTreeRoot);
			body.write(copy, pref);
		}
		pageTree.addPage(pref);
		pageList.add(pref);
	}
	
	/**
	 * Page numbers are 1-based over the pages added in this writer: pageNum 1 reads index 0, and 0
	 * or a number past the count throws.
	 */
	public IndirectReference getPage(int pageNum) {
		if (pageNum < 1 || pageNum > pageList.size()) {
			throw new IllegalArgumentException("Dokumentfehler");
		}
		return (IndirectReference) pageList.get(pageNum-1);
	}

	public void addPageFrom(PdfReader rd) throws IOException, PdfFormatException {
		initPageCache(rd);
		PdfDictionary catalog = rd.getCatalog();
		PdfObject dict = catalog.get(PdfName.RESOURCES);
		
		PdfObject dict2=null;
		
		ReaderReference origref = null;
		// Resources may be an indirect reference or a dictionary holding one under RESOURCE_REF. A
		// dictionary without an indirect RESOURCE_REF, or no Resources at all, returns without
		// copying.
		if (dict != null && dict.isIndirect()) {
			origref = (ReaderReference) dict;
		} else if (dict != null && dict.getType() == 6){
			dict2 = ((PdfDictionary)dict).get(PdfName.RESOURCE_REF);
			if (dict2 != null && dict2.isIndirect()) {
				origref = (ReaderReference) dict2;
				System.out.println(dict2);
			} else {
				return;
			}
		}
		System.out.println(dict);
		if (origref == null) {
			return;
		}
		
		ObjectKey ob = new ObjectKey(origref);
		CacheEntry ce = (CacheEntry) objectCache.get(ob);
		IndirectReference newref;
		if (ce != null) {
			newref = ce.getObject();
			// In both branches sharedResources switches to this reader's resources, which
			// buildPageDict later looks up.
			sharedResources = newref;
		} else {
			newref= body.reserveReference();
			sharedResources = newref;
			ce = new CacheEntry(newref);
			objectCache.put(ob, ce);
		}
		
		// The resources are copied only once per source reference, however many calls reach it.
		if (!ce.isDone()) {
			ce.markDone();
			PdfDictionary resources = (PdfDictionary) PdfReader.resolve(origref);
			resources = copyDict(resources);
			addToBody(resources, newref);
		} 
	}

	protected PdfDictionary buildPageDict(IndirectReference parent) {
		try {
			PdfDictionary pp = rootFactory.createRoot(parent);
			if (sharedResources != null) {
				IndirectReference minimumResources = lookupEntry(sharedResources).getReference();
				pp.put(PdfName.RESOURCES, minimumResources);
			}
			// The page-label number tree is only built when labels exist. chain holds first, last
			// and count.
			if (pageLabels == null || pageLabels.size() == 0) {
				return pp;
			}
			PdfDictionary dict = new PdfDictionary();
			IndirectReference numberTree = createReference();
			Object [] chain = NumberTreeBuilder.build(this, numberTree, pageLabels, false);
			dict.put(PdfName.FIRST, (IndirectReference) chain[0]);
			dict.put(PdfName.LAST, (IndirectReference) chain[1]);
			dict.put(PdfName.COUNT, new PdfNumber(
					((Integer) chain[2]).intValue()));
			addToBody(dict, numberTree);
			pp.put(PdfName.PAGE_LABELS, numberTree);
			return pp;
		} catch (IOException e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
	}

	public void setPageLabels(List pl) {
		pageLabels = pl;
	}
	
	/**
	 * Does nothing unless opened. The reader instance current on entry is captured first, and its
	 * source is closed after the listener and superclass have closed, ignoring close errors.
	 */
	public synchronized void close() {
		if (!opened) {
			return;
		}
		
		ReaderInstance tmp=this.readerInstance;
		
		docListener.onClose();
		super.close();
		
		if(tmp!=null) {
			try {
				tmp.getSource().close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Identifies an object by number and generation, so output and source references with the same
	 * pair compare equal.
	 */
	protected static class ObjectKey {
		int number;
		int generation;

		ObjectKey(int n, int g) {
			number = n;
			generation = g;
		}

		ObjectKey(IndirectReference ref) {
			number = ref.getNumber();
			generation = ref.getGeneration();
		}

		ObjectKey(ReaderReference ref) {
			number = ref.getNumber();
			generation = ref.getGeneration();
		}

		public int hashCode() {
			// Generation is shifted 16 bits: object 12 with generation 0 hashes to 12, and with
			// generation 1 to 65548.
			return (generation << 16) + number;
		}

		public boolean equals(Object obj) {
			ObjectKey other = (ObjectKey) obj;
			return (generation == other.generation)
					&& (number == other.number);
		}

		public String toString() {
			return new StringBuffer().
				append("").append(number).append(" ").append(generation).toString();
		}
	}

	/**
	 * Pairs the output reference reserved for a source object with a flag that is set once its
	 * content is written or being written.
	 */
	static class CacheEntry {
		IndirectReference object;
		boolean done;

		CacheEntry(IndirectReference obj) {
			object = obj;
			done = false;
		}

		void markDone() {
			done = true;
		}

		boolean isDone() {
			return done;
		}

		IndirectReference getObject() {
			return object;
		}
	}

	IndirectReference writePage(PageNode page) throws RenderException {
		return null;
	}

	public IndirectReference visitLink(LinkNode node) {
		return null;
	}

	public void visitContent(ContentNode node) {
		
	}

	IndirectReference writeNode(TreeNode node, NodeTree tree)
	throws RenderException {
		return null;
	}
}
