/*
 * A checked exception that carries only a message text.
 */
package app.pdf.font;

public class RenderException extends Exception {

	public RenderException(String message) {
		super(message);
	}
}
