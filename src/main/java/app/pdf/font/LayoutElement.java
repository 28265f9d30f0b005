package app.pdf.font;

import java.awt.Color;
import java.awt.Image;

/**
 * An element that measures itself and draws itself on a canvas. Its baseline is measured from
 * its top; offset moves it against the baseline of its neighbour.
 */
public abstract class LayoutElement {
	protected float spacing;
	protected float baseline;
	protected float offset;
	protected PdfFont font;
	protected float fontSize;

	public abstract app.pdf.core.Box measure();

	public abstract app.pdf.core.Box draw(Canvas cb, Color defaultText, Color background);

	public abstract Image toImage(Color defaultText, Color background);

	public PdfFont getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public float getBaseline() {
		return baseline;
	}

	public void setBaseline(float baseline) {
		this.baseline = baseline;
	}

	public float getOffset() {
		return offset;
	}
}
