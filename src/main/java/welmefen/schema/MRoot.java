/*
 * Lays out and paints square roots and nth roots. layout places the base after the sign and the
 * optional index at its upper left, keeping sign sizes in fields that paint then uses to draw the
 * radical as a five-point polyline ending over the base's right edge. write leaves out msqrt's
 * implied row.
 */
package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * msqrt (one slot) and mroot (base and index slots): a radical sign drawn with lines, the index
 * small at its upper left.
 */
public class MRoot extends Box {
    private int signLeft, signWidth, stroke;

    public MRoot(String tag) {
        super(tag);
    }

    @Override
    public void layout(int size, boolean displayStyle) {
        Box base = children.get(0);
        base.layout(size, displayStyle);
        // For size 20: gap 2, sign width 10, stroke 1.
        int gap = Math.max(2, size / 10);
        signWidth = size / 2;
        stroke = Math.max(1, size / 16);
        signLeft = 0;
        if (children.size() > 1) {
            Box index = children.get(1);
            // The index is scaled down twice: size 20 gives 14 and then 9.
            index.layout(scriptSize(scriptSize(size)), false);
            // The sign moves right only when the index is wider than a third of the sign; with
            // sign width 10, an index 7 wide gives signLeft 4.
            signLeft = Math.max(0, index.width - signWidth / 3);
            index.x = 0;
            // The index's bottom sits level with the middle of the base's height, less half the
            // gap: base ascent 14, descent 4 and gap 2 put that point 6 up, and the baseline is
            // raised further by the index's descent.
            index.y = (base.descent - base.ascent - gap) / 2 - index.descent;
        }
        base.x = signLeft + signWidth;
        base.y = 0;
        fit();
        // Leaves room above the base for the gap and the sign's top stroke.
        ascent = Math.max(ascent, base.ascent + gap + stroke);
        width += gap;
    }

    @Override
    public void paint(Graphics2D g, int x, int y) {
        super.paint(g, x, y);
        Box base = children.get(0);
        // The top runs above the base by a fifth of the sign width, but at least 2 pixels.
        int left = x + signLeft, top = y - base.ascent - Math.max(2, signWidth / 5), bottom = y + base.descent;
        int middle = (top + bottom) / 2 + signWidth / 4;
        Graphics2D sign = (Graphics2D) g.create();
        sign.setStroke(new BasicStroke(stroke));
        // Points: a short rise from the middle, the stroke down to the bottom, the long stroke up
        // to the top, then the bar along the top to the box's right edge.
        sign.drawPolyline(new int[] {left, left + signWidth / 4, left + signWidth / 2, left + signWidth - 1, x + width},
                new int[] {middle, middle - signWidth / 8, bottom, top, top}, 5);
        sign.dispose();
    }

    /** msqrt writes its one slot's items as its own children. */
    @Override
    protected void writeChildren(Element element, Document document, String prefix) {
        // msqrt has an implied row, so its items become direct children instead of one mrow; mroot
        // writes both slots, each as an element.
        if (tag.equals("msqrt")) {
            children.get(0).writeChildren(element, document, prefix);
        } else {
            super.writeChildren(element, document, prefix);
        }
    }
}
