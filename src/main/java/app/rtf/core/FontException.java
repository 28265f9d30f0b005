package app.rtf.core;

/**
 * Ein Font kann nicht verwendet werden.
 */
public class FontException extends Exception {

    public FontException(String message) {
        super(message);
    }
}
