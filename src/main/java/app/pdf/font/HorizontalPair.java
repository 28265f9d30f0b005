/*
 * Places two layout elements side by side with an 8-unit gap: measure adds both widths and the
 * gap, and draw renders each element in its own saved graphics state, shifting the second one
 * right past the first.
 */
package app.pdf.font;

import java.awt.Color;
import java.awt.Image;

public class HorizontalPair extends LayoutElement {
	protected LayoutElement first;
	protected LayoutElement second;

	public HorizontalPair(LayoutElement first, LayoutElement second) {
		this.first = first;
		this.second = second;
		spacing = 8;
	}

	/**
	 * Other box values come from the first element alone; for example, widths 40 and 25 give 40 +
	 * 25 + 8 = 73.
	 */
	public app.pdf.core.Box measure() {
		app.pdf.core.Box rc = first.measure();
		rc.setWidth(rc.getWidth() + second.measure().getWidth() + spacing);
		return rc;
	}

	public app.pdf.core.Box draw(Canvas cb, Color defaultText,
			Color background) {
		// The second baseline is aligned to the first before drawing. When the second element has
		// a font, the baseline is shifted by its offset and a font metric.
		if (second.getFont() != null) {
			second.setBaseline(first.getBaseline() + second.getOffset()
					- second.getFont().getMetric(2, second.getFontSize()));
		} else {
			second.setBaseline(first.getBaseline());
		}
		app.pdf.core.Box rc = first.measure();
		cb.saveState();
		first.draw(cb, defaultText, background);
		cb.restoreState();
		cb.saveState();
		cb.concatMatrix(1, 0, 0, 1,  rc.getWidth() + spacing, rc.getHeight()
				- first.getBaseline());
		second.draw(cb, defaultText, background);
		cb.restoreState();
		return measure();
	}


	public Image toImage(Color defaultText, Color background) {
		throw new UnsupportedOperationException(
				"Dokumentfehler");
	}
}
