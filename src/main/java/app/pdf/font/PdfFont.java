package app.pdf.font;

/**
 * A font as far as layout needs it: its metrics in units of 1000 per em, indexed by key.
 */
public class PdfFont {
	protected float[] metrics;

	public PdfFont(float[] metrics) {
		this.metrics = metrics;
	}

	/**
	 * The metric of the key at the size, in points.
	 */
	public float getMetric(int key, float size) {
		return metrics[key] * size / 1000f;
	}
}
