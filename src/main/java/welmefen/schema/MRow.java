/*
 * Lets any unknown element act as an editable row: isRow is true despite its tag, and slots offers
 * the element itself, so the cursor can move among its items.
 */
package welmefen.schema;

import java.util.List;

/**
 * An explicit mrow, and any other element that has no class of its own (mstyle, mtable...), laid
 * out as a row with its tag and attributes kept.
 */
public class MRow extends Box {
    public MRow(String tag) {
        super(tag);
    }

    @Override
    public boolean isRow() {
        return true;
    }

    @Override
    public List<Box> slots() {
        return List.of(this);
    }
}
