package app.rtf.core;

/**
 * Ein Baustein des Dokuments mit seiner Bezeichnung.
 */
public class Block {
    /** Bezeichnung. */
    private final Label label;

    /**
     * @param label Bezeichnung.
     * @param caption Zweite Bezeichnung, z.B. eine Unterschrift; nicht verwendet.
     */
    public Block(Label label, Label caption) {
        this.label = label;
    }

    /**
     * @param label Bezeichnung.
     * @param show Ob die Bezeichnung angezeigt wird; nicht verwendet.
     */
    public Block(Label label, boolean show) {
        this.label = label;
    }

    public Label getLabel() {
        return label;
    }
}
