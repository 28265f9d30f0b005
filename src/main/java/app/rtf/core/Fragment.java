package app.rtf.core;

/**
 * Ein Textstück eines Knotens, vom Aufrufer geliefert.
 */
public interface Fragment {

    /** Setzt den Font für den Zeichensatz des Knotens. */
    void setFont(int charset);

    String getText();
}
