/*
 * Block that holds up to four other Blocks in slots addressed by the TYPE_ constants 0 to 3.
 * setSlot and getSlot map each type to the same field, so a Block stored under a type is read back
 * under that type. Slots that were never set return null.
 */
package app.rtf.toc;

import app.rtf.core.Block;
import app.rtf.core.Label;

/**
 * Bildet einen Container für einen Toc-Eintrag.
 */
public class TocSlots extends Block {
    /** Container Typ. */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;

    /** Bestandteile. */
    private Block first = null;
    private Block second = null;
    private Block third = null;
    private Block fourth = null;

    public TocSlots() {
        // The no-argument form uses an empty label with show set to false.
        super(new Label(""), false);
    }

    public TocSlots(Label l, Label l1) {
        super(l, l1);
    }

    public TocSlots(Label l, boolean show) {
        super(l, show);
    }

    public void setSlot(int type, Block slot) {
        switch (type) {
            case TYPE_FIRST:
                first = slot;
                // Setting a slot again replaces its previous Block, and passing null clears it.
                break;
            case TYPE_SECOND:
                second = slot;
                break;
            case TYPE_THIRD:
                third = slot;
                break;
            case TYPE_FOURTH:
                fourth = slot;
                break;
            default:
                // Any type outside 0 to 3 fails instead of being ignored. For example, setSlot(4,
                // b) throws IllegalStateException.
                throw new IllegalStateException("Unbekannter Typ " + type);
        }
    }

    public Block getSlot(int type) {
        switch (type) {
            case TYPE_FIRST:
                return first;
            case TYPE_SECOND:
                return second;
            case TYPE_THIRD:
                return third;
            case TYPE_FOURTH:
                return fourth;
            default:
                // Unknown types fail in the same way here, so getSlot(-1) throws rather than
                // returning null.
                throw new IllegalStateException("Unbekannter Typ " + type);
        }
    }
}
