package app.pdf.font;

/**
 * The content of a page as PDF operators, one a line.
 */
public class Canvas {
	protected StringBuffer content = new StringBuffer();

	public void saveState() {
		content.append("q\n");
	}

	public void restoreState() {
		content.append("Q\n");
	}

	public void concatMatrix(float a, float b, float c, float d, float e, float f) {
		content.append(format(a)).append(' ').append(format(b)).append(' ').append(format(c))
				.append(' ').append(format(d)).append(' ').append(format(e)).append(' ')
				.append(format(f)).append(" cm\n");
	}

	public String getContent() {
		return content.toString();
	}

	/** Whole numbers without a point: 48, 1.5. */
	static String format(float value) {
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}
}
