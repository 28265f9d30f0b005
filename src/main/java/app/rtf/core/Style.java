package app.rtf.core;

/**
 * Der Zeichenstil eines Segments; ohne Angaben der Standardstil.
 */
public class Style {
}
