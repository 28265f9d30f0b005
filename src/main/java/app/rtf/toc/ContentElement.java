/*
 * Block that can carry a Content. Only the Content-based constructor sets it, so getContent
 * returns null for objects built from labels.
 */
package app.rtf.toc;

import app.rtf.core.Block;
import app.rtf.core.Content;
import app.rtf.core.Label;

/**
 * Block, der einem Content zugeordnet ist.
 */
public class ContentElement extends Block {
    /** Content für die Zuordnung. */
    private Content content = null;

    public ContentElement(Label l, Label l1) {
        super(l, l1);
    }

    public ContentElement(Label l, boolean show) {
        super(l, show);
    }

    public ContentElement(Content content) {
        // The label text comes from content.toString(), and show is passed as false.
        super(new Label(content.toString()), false);
        this.content = content;
    }

    public Content getContent() {
        return content;
    }
}
