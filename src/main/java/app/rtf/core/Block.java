package app.rtf.core;

/**
 * Ein Baustein des Dokuments mit seiner Bezeichnung.
 */
public class Block {
    /** Bezeichnung. */
    private final Label label;
    /** Zweite Bezeichnung, z.B. eine Unterschrift. */
    private final Label caption;
    /** Wenn true, wird die Bezeichnung angezeigt. */
    private final boolean show;

    public Block(Label label, Label caption) {
        this.label = label;
        this.caption = caption;
        this.show = true;
    }

    public Block(Label label, boolean show) {
        this.label = label;
        this.caption = null;
        this.show = show;
    }

    public Label getLabel() {
        return label;
    }
}
