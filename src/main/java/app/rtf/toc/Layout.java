package app.rtf.toc;

/**
 * Der Umbruch des Dokuments, vom Aufrufer geliefert: auf welcher Seite ein Zopf steht.
 */
public interface Layout {

    int getPageNumber(int zopfNummer);
}
