/*
 * Forms the tree an equation is made of: rows are plain Boxes whose children sit side by side, and
 * tagged subclasses arrange their slot rows in two dimensions. Three passes run in order: layout
 * sets each box's size and its offset from its parent, paint turns offsets into absolute positions
 * and records them, and rowAt hit-tests against those records. read builds the tree from a DOM
 * element, and write turns it back into DOM elements, keeping attributes in their original order.
 */
package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of all boxes. A plain Box (no tag) is a row: the root of an equation and every argument
 * slot of a layout.
 */
public class Box {
    /**
     * Fixed child counts checked by read. mmultiscripts is not listed, so it accepts any count
     * above zero; msqrt is read separately.
     */
    private static final Map<String, Integer> ARGUMENTS = Map.of("mfrac", 2, "mroot", 2, "msub", 2, "msup", 2,
            "msubsup", 3, "munder", 2, "mover", 2, "munderover", 3);
    /**
     * Set by add; code that puts boxes into children directly must set it itself.
     */
    public Box parent;
    public final List<Box> children = new ArrayList<>();
    /**
     * A LinkedHashMap keeps attributes in the order they were read, so write emits them in that
     * order.
     */
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public String tag;
    /** Layout: the size, and the offsets of the left edge and the baseline in the parent. */
    public int width, ascent, descent, x, y;
    /** Where the box was last painted: its left edge and its baseline. */
    public int paintX, paintY;

    public Box() {
    }

    public Box(String tag) {
        this.tag = tag;
    }

    public Box getParent() {
        return parent;
    }

    public void add(int index, Box box) {
        box.parent = this;
        children.add(index, box);
    }

    public void add(Box box) {
        add(children.size(), box);
    }

    public boolean isRow() {
        return tag == null;
    }

    /**
     * The rows that a cursor can enter: the slots of a layout, less those that only hold a marker.
     */
    public List<Box> slots() {
        // A copy, so dropping marker slots leaves children unchanged. A slot holding only none,
        // such as an empty script of mmultiscripts, or only the mprescripts marker is skipped.
        List<Box> slots = new ArrayList<>(children);
        slots.removeIf(slot -> slot.children.size() == 1 && slot.children.get(0).tag.matches("none|mprescripts"));
        return slots;
    }

    public boolean isStretchy() {
        return false;
    }

    public void stretchTo(int rowAscent, int rowDescent) {
    }

    protected static int scriptSize(int size) {
        // Scripts get 70 percent of the size but never less than 8: size 20 gives 14, and size 10
        // gives 8 rather than 7.
        return Math.max(size * 7 / 10, 8);
    }

    /**
     * Lays out a row: the items side by side on one baseline, stretchy fences as tall as the rest.
     */
    public void layout(int size, boolean displayStyle) {
        // Two passes: the first sizes every child and finds the tallest non-stretchy item, the
        // second lets fences grow to that height before fit measures the row, so fit sees their
        // stretched ascent and descent.
        int rowAscent = 0, rowDescent = 0, left = 0;
        for (Box child : children) {
            child.layout(size, displayStyle);
            // Fences are left out so they follow the other items instead of making the row taller;
            // in a row holding only fences both values stay 0 and the fences keep their natural
            // size.
            if (!child.isStretchy()) {
                rowAscent = Math.max(rowAscent, child.ascent);
                rowDescent = Math.max(rowDescent, child.descent);
            }
        }
        for (Box child : children) {
            child.stretchTo(rowAscent, rowDescent);
            child.x = left;
            child.y = 0;
            left += child.width;
        }
        fit();
        // An empty row has nothing to measure, so it gets a square of half the size: size 20 gives
        // width and ascent 10 and descent 0, which paint draws as the dotted box.
        if (children.isEmpty()) {
            width = ascent = size / 2;
        }
    }

    /** Sets the size from the children's sizes and offsets. */
    protected void fit() {
        // Ascent is how far a box reaches above its baseline, so a child raised by y = -5 with
        // ascent 8 reaches 13; descent grows the same way with positive y.
        width = ascent = descent = 0;
        for (Box child : children) {
            width = Math.max(width, child.x + child.width);
            ascent = Math.max(ascent, child.ascent - child.y);
            descent = Math.max(descent, child.descent + child.y);
        }
    }

    /** Paints the box with its left edge at x and its baseline at y. An empty row is a dotted square. */
    public void paint(Graphics2D g, int x, int y) {
        // rowAt hit-tests against these absolute coordinates, so it gives useful answers only
        // after a paint.
        paintX = x;
        paintY = y;
        for (Box child : children) {
            child.paint(g, x + child.x, y + child.y);
        }
        if (children.isEmpty() && isRow()) {
            Graphics2D dotted = (Graphics2D) g.create();
            dotted.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {1, 2}, 0));
            // The square covers the row's ascent above the baseline, inset by one pixel at each
            // side.
            dotted.drawRect(x + 1, y - ascent, width - 2, ascent - 1);
            dotted.dispose();
        }
    }

    /** The innermost row painted under the point, or null. */
    public Box rowAt(int px, int py) {
        // A point outside the box's painted extent, edges included, rules out the whole subtree.
        if (px < paintX || px > paintX + width || py < paintY - ascent || py > paintY + descent) {
            return null;
        }
        // Children are tried first, so the deepest row wins: a click in a fraction's numerator
        // gives the numerator row, not the row holding the fraction.
        for (Box child : children) {
            Box row = child.rowAt(px, py);
            if (row != null) {
                return row;
            }
        }
        // A tagged layout under the point but in none of its slots gives null, so the search falls
        // back to the enclosing row.
        return isRow() ? this : null;
    }

    /** Writes the box as MathML. A plain row with one item is written as that item. */
    public Element write(Document document, String prefix) {
        // Only untagged rows are unwrapped; an MRow keeps its element even with one child, so an
        // explicit mrow with attributes survives a round trip.
        if (tag == null && children.size() == 1) {
            return children.get(0).write(document, prefix);
        }
        // The prefix goes before every element name, so a namespace prefix such as m: is repeated
        // on each element.
        Element element = document.createElement(prefix + (tag == null ? "mrow" : tag));
        attributes.forEach(element::setAttribute);
        writeChildren(element, document, prefix);
        return element;
    }

    protected void writeChildren(Element element, Document document, String prefix) {
        for (Box child : children) {
            element.appendChild(child.write(document, prefix));
        }
    }

    /** A layout box of the given tag, without its slots. */
    public static Box create(String tag) {
        // Any tag other than a fraction or a radical becomes an MScripts.
        switch (tag) {
        case "mfrac":
            return new MFrac();
        case "msqrt":
        case "mroot":
            return new MRoot(tag);
        default:
            return new MScripts(tag);
        }
    }

    /**
     * Reads a MathML element: math into a row, a layout's children into slots, any element without
     * a class of its own into an MRow. Throws IllegalArgumentException for a layout with the wrong
     * number of children.
     */
    public static Box read(Element element) {
        // The namespace prefix is dropped, so m:mfrac and mfrac read alike; without a colon
        // indexOf gives -1 and the substring starts at 0.
        String name = element.getTagName().substring(element.getTagName().indexOf(':') + 1);
        List<Element> elements = childElements(element);
        Box box;
        switch (name) {
        case "math":
            // A math element becomes a plain row and returns at once, so its own attributes are
            // not kept.
            return slot(elements);
        case "mi":
        case "mn":
        case "mo":
        case "mtext":
        case "mspace":
        case "ms":
        case "none":
        case "mprescripts":
            // The text is trimmed, so whitespace around a token's text is lost; tokens get no
            // children.
            box = new Token(name, element.getTextContent().trim());
            break;
        case "msqrt":
            box = create(name);
            // msqrt takes any number of children as one base row, since in MathML it has an
            // implied mrow.
            box.add(slot(elements));
            break;
        case "mfrac":
        case "mroot":
        case "msub":
        case "msup":
        case "msubsup":
        case "munder":
        case "mover":
        case "munderover":
        case "mmultiscripts":
            // Zero children always throws. A listed tag must match its count exactly, while
            // mmultiscripts compares its count with itself and passes; msubsup with two children
            // throws.
            if (elements.isEmpty() || ARGUMENTS.getOrDefault(name, elements.size()) != elements.size()) {
                throw new IllegalArgumentException("Wrong number of arguments in " + name);
            }
            box = create(name);
            for (Element child : elements) {
                // Each child becomes its own slot row, and an attribute-free mrow is unwrapped so
                // the slot holds its items directly.
                box.add(slot(List.of(child)));
            }
            break;
        default:
            // Unknown elements keep their tag and read each child as an item rather than as a
            // slot.
            box = new MRow(name);
            for (Element child : elements) {
                box.add(read(child));
            }
        }
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            // Namespace declarations are not kept as attributes.
            if (!attribute.getNodeName().startsWith("xmlns")) {
                box.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        return box;
    }

    /** A row of the elements; a single mrow without attributes is unwrapped into it. */
    private static Box slot(List<Element> elements) {
        // Unwrapping only when the mrow has no attributes keeps attributed mrows as MRow items, so
        // their attributes are written back.
        if (elements.size() == 1 && elements.get(0).getTagName().matches("(.*:)?mrow")
                && !elements.get(0).hasAttributes()) {
            elements = childElements(elements.get(0));
        }
        Box row = new Box();
        for (Element element : elements) {
            row.add(read(element));
        }
        return row;
    }

    private static List<Element> childElements(Element element) {
        List<Element> elements = new ArrayList<>();
        // Text and comment nodes, such as whitespace between elements, are skipped.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
