package app.pdf.font;

/**
 * A node of a document tree; PdfWriter names the type.
 */
public class LinkNode {
}
