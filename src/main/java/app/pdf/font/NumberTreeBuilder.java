package app.pdf.font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes items as a chain under a parent: each item dictionary gets /Parent, /Prev and /Next.
 */
public class NumberTreeBuilder {

	/**
	 * @return the first and last item references and the number of items
	 */
	public static Object[] build(AbstractPdfWriter writer, IndirectReference parent, List items,
			boolean reverse) throws IOException {
		List order = new ArrayList(items);
		if (reverse)
			Collections.reverse(order);
		IndirectReference[] refs = new IndirectReference[order.size()];
		for (int i = 0; i < refs.length; i++)
			refs[i] = writer.createReference();
		for (int i = 0; i < refs.length; i++) {
			PdfDictionary item = new PdfDictionary();
			item.map.putAll(((PdfDictionary) order.get(i)).map);
			item.put(PdfName.PARENT, parent);
			if (i > 0)
				item.put(PdfName.PREV, refs[i - 1]);
			if (i < refs.length - 1)
				item.put(PdfName.NEXT, refs[i + 1]);
			writer.addToBody(item, refs[i]);
		}
		return new Object[] {refs.length > 0 ? refs[0] : null,
				refs.length > 0 ? refs[refs.length - 1] : null, new Integer(refs.length)};
	}
}
