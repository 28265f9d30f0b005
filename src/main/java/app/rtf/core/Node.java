package app.rtf.core;

import java.awt.Color;
import java.util.Iterator;

/**
 * Ein Knoten des Inhaltsverzeichnisses mit seinen Textstücken und seiner Gestaltung, vom
 * Aufrufer geliefert. Maße in Punkt.
 */
public interface Node {

    /** Die Textstücke (Fragment), eines je Zeile. */
    Iterator fragments();

    float getIndent();

    float getLeftMargin();

    float getRightMargin();

    float[] getTabs();

    int getLevel();

    Color getColor();

    float getSpacing();

    int getItemCount();

    float getItemSpacing();

    int getCharset();
}
