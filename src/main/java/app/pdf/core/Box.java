package app.pdf.core;

/**
 * The size of a laid out element, in points.
 */
public class Box {
	protected float width;
	protected float height;

	public Box(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}
}
