/*
 * Lays out every script layout. Under and over scripts are centred on the widest part and stacked
 * below or above the base. Sub, sup and multiscripts are grouped into columns of subscript and
 * superscript, prescripts left of the base and postscripts right of it, and place sets each column
 * at shared heights.
 */
package welmefen.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * msub, msup, msubsup, munder, mover, munderover and mmultiscripts: a base slot and script slots
 * at about 0.7 of the size. The prescripts of mmultiscripts follow a marker slot holding
 * mprescripts.
 */
public class MScripts extends Box {
    public MScripts(String tag) {
        super(tag);
    }

    @Override
    public void layout(int size, boolean displayStyle) {
        Box base = children.get(0);
        base.layout(size, displayStyle);
        for (int i = 1; i < children.size(); i++) {
            children.get(i).layout(scriptSize(size), false);
        }
        base.x = base.y = 0;
        // munder and munderover take this branch by prefix, mover by name; everything else,
        // including msub and mmultiscripts, goes to columns.
        if (tag.startsWith("munder") || tag.equals("mover")) {
            Box under = tag.startsWith("munder") ? children.get(1) : null;
            // In munderover the overscript is the third child; in mover it is the second.
            Box over = tag.equals("mover") ? children.get(1) : tag.equals("munderover") ? children.get(2) : null;
            int gap = Math.max(1, size / 10), widest = 0;
            for (Box child : children) {
                widest = Math.max(widest, child.width);
            }
            for (Box child : children) {
                // The base is centred too, overriding its x of 0, so a base narrower than its
                // script moves right.
                child.x = (widest - child.width) / 2;
            }
            if (under != null) {
                under.y = base.descent + gap + under.ascent;
            }
            if (over != null) {
                over.y = -(base.ascent + gap + over.descent);
            }
        } else {
            List<Box[]> post = new ArrayList<>(), pre = new ArrayList<>();
            if (tag.equals("msup")) {
                // msup's only script is a superscript, so its column has no subscript.
                post.add(new Box[] {null, children.get(1)});
            } else {
                List<Box[]> columns = post;
                // Children after the base come in subscript, superscript pairs: msub gives one
                // column with no superscript, msubsup one full column.
                for (int i = 1; i < children.size(); i += 2) {
                    Box sub = children.get(i);
                    if (sub.children.size() == 1 && "mprescripts".equals(sub.children.get(0).tag)) {
                        columns = pre;
                        // On the marker slot the index steps back one, so after the loop's +2 the
                        // next pair starts right after the marker; later pairs go into the
                        // prescript list.
                        i--;
                        continue;
                    }
                    columns.add(new Box[] {sub, i + 1 < children.size() ? children.get(i + 1) : null});
                }
            }
            // Superscripts rise at least 2/5 of the size, or to the base's ascent less 2/5 of the
            // script size: size 20 with base ascent 18 gives max(8, 18 - 5) = 13.
            int up = Math.max(size * 2 / 5, base.ascent - scriptSize(size) * 2 / 5);
            // Subscripts drop at least a fifth of the size, or to the base's descent if lower.
            int down = Math.max(size / 5, base.descent);
            // Prescript columns are placed first from 0, and their right edge becomes the base's
            // x.
            base.x = place(pre, 0, up, down);
            place(post, base.x + base.width, up, down);
        }
        fit();
    }

    /** Places columns of sub- and superscripts from the left edge; returns their right edge. */
    private int place(List<Box[]> columns, int left, int up, int down) {
        for (Box[] column : columns) {
            int columnWidth = 0;
            for (int k = 0; k < 2; k++) {
                if (column[k] != null) {
                    column[k].x = left;
                    // Index 0 is the subscript and 1 the superscript; each column is as wide as
                    // its wider script plus one pixel.
                    column[k].y = k == 0 ? down : -up;
                    columnWidth = Math.max(columnWidth, column[k].width);
                }
            }
            left += columnWidth + 1;
        }
        return left;
    }
}
