package app.rtf.core;

/**
 * Ein Inhalt des Aufrufers; toString liefert seine Bezeichnung.
 */
public interface Content {
}
