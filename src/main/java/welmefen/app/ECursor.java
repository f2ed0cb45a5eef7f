/*
 * Tracks where editing happens in the equation's Box tree: a row and an index, plus an optional
 * mtext being typed into. The panel moves it with right, left, home and end, which walk slots in
 * reading order and step out to the owner's parent row at the end of the last slot. A Swing timer
 * toggles visible so the panel can draw a blinking caret.
 */
package welmefen.app;

import java.util.List;

import javax.swing.Timer;

import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.Token;

/**
 * The cursor: a zero-width Box whose parent is the row it stands in, at an index in that row, or
 * at the end of an mtext that it types into.
 */
public class ECursor {
    private final Equation eq;
    /**
     * set only points this box's parent at the row; the box is never added to the row's children.
     */
    private final Box box = new Box();
    /**
     * Ranges from 0 to the row's children count; inserting at it puts an item before the cursor.
     */
    public int index;
    /** The mtext being typed into; the cursor then stands just after it. */
    public Token text;
    public boolean visible = true;
    private Timer timer;

    ECursor(Equation eq) {
        this.eq = eq;
    }

    public Box getBox() {
        return box;
    }

    public Box getRow() {
        return box.parent;
    }

    /**
     * Clears text, so every jump leaves typing mode.
     */
    public void set(Box row, int index) {
        box.parent = row;
        this.index = index;
        text = null;
    }

    /** Moves one step on in reading order: into a layout, from slot to slot, out after it. */
    public void right() {
        Box row = getRow();
        // After an mtext, the first right only leaves typing mode and keeps the index.
        if (text != null) {
            text = null;
        } else if (index < row.children.size()) {
            Box item = row.children.get(index);
            List<Box> slots = item.slots();
            if (!slots.isEmpty()) {
                set(slots.get(0), 0);
            } else {
                index++;
                // Stepping over an mtext lands just after it in typing mode, so typed keys append
                // to it.
                text = "mtext".equals(item.tag) ? (Token) item : null;
            }
        } else if (row != eq.root) {
            // The slot list comes from the row itself when it is an MRow, otherwise from its
            // parent. After the last slot the cursor goes just past the owner in its parent, e.g.
            // owner at 2 gives index 3.
            Box owner = row instanceof MRow ? row : row.parent;
            List<Box> slots = owner.slots();
            int slot = slots.indexOf(row);
            if (slot + 1 < slots.size()) {
                set(slots.get(slot + 1), 0);
            } else {
                set(owner.parent, owner.parent.children.indexOf(owner) + 1);
            }
        }
    }

    /** Moves one step back in reading order. */
    public void left() {
        Box row = getRow();
        // Leaving typing mode also steps back before the mtext, unlike right, which stays after
        // it.
        if (text != null) {
            text = null;
            index--;
        } else if (index > 0) {
            Box item = row.children.get(index - 1);
            List<Box> slots = item.slots();
            if (!slots.isEmpty()) {
                Box last = slots.get(slots.size() - 1);
                set(last, last.children.size());
            } else if ("mtext".equals(item.tag)) {
                // Moving left onto an mtext first enters it at its end; the next left steps before
                // it.
                text = (Token) item;
            } else {
                index--;
            }
        } else if (row != eq.root) {
            Box owner = row instanceof MRow ? row : row.parent;
            List<Box> slots = owner.slots();
            int slot = slots.indexOf(row);
            if (slot > 0) {
                set(slots.get(slot - 1), slots.get(slot - 1).children.size());
            } else {
                set(owner.parent, owner.parent.children.indexOf(owner));
            }
        }
    }

    public void home() {
        set(getRow(), 0);
    }

    public void end() {
        set(getRow(), getRow().children.size());
    }

    /** Starts the caret blinking; each blink runs repaint. */
    public void startBlinking(Runnable repaint) {
        if (timer == null) {
            // Created once, with the first call's repaint; later calls only restart it, and
            // destroy stops it without discarding it.
            timer = new Timer(500, e -> {
                visible = !visible;
                repaint.run();
            });
        }
        timer.start();
    }

    /** Stops the blink timer. */
    public void destroy() {
        if (timer != null) {
            timer.stop();
        }
    }
}
