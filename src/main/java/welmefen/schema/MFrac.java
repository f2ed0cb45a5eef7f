/*
 * Lays out a fraction: both parts are sized first, then centred and set above and below a bar a
 * quarter of the size above the baseline, which paint draws.
 */
package welmefen.schema;

import java.awt.Graphics2D;

/**
 * A fraction: numerator and denominator slots around a bar on the math axis. The parts are reduced
 * in size unless in display style.
 */
public class MFrac extends Box {
    private int axis;

    public MFrac() {
        super("mfrac");
    }

    @Override
    public void layout(int size, boolean displayStyle) {
        Box numerator = children.get(0), denominator = children.get(1);
        // The gap is an eighth of the size but at least 2; size 20 outside display style gives
        // parts at size 14 and a gap of 2.
        int partSize = displayStyle ? size : scriptSize(size), gap = Math.max(2, size / 8);
        numerator.layout(partSize, false);
        denominator.layout(partSize, false);
        axis = size / 4;
        // The bar overhangs the wider part by an eighth of the size on each side.
        width = Math.max(numerator.width, denominator.width) + size / 4;
        numerator.x = (width - numerator.width) / 2;
        // The numerator's lowest point sits a gap above the bar: with axis 5, gap 2 and descent 4,
        // its baseline is 11 above the fraction's.
        numerator.y = -(axis + gap + numerator.descent);
        denominator.x = (width - denominator.width) / 2;
        denominator.y = -axis + gap + denominator.ascent;
        // fit would set width to the parts' right edges and lose the overhang, so the width is
        // saved and put back.
        int barWidth = width;
        fit();
        width = barWidth;
    }

    @Override
    public void paint(Graphics2D g, int x, int y) {
        super.paint(g, x, y);
        g.drawLine(x + 1, y - axis, x + width - 2, y - axis);
    }
}
