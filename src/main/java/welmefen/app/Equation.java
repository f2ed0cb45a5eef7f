/*
 * Holds one equation being edited: a root row of Box items, the cursor's place inside some row,
 * and a selection kept as an index range in that same row. setRoot replaces the tree and resets
 * the cursor and the selection together. parse turns MathML text into a row that can be handed to
 * setRoot. getSelectedItems reads the anchor and the cursor index only while haveSelection is set,
 * so both must then point into the cursor's current row.
 */
package welmefen.app;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import welmefen.schema.Box;

/**
 * The document being edited: the root row, the cursor and the selection, and the hints that
 * content MathML reads.
 */
public class Equation {
    /** Common function names: auto functions joins them, content MathML applies them. */
    public static final List<String> FUNCTIONS = List.of("sin", "cos", "tan", "cot", "sec", "csc", "sinh", "cosh",
            "tanh", "arcsin", "arccos", "arctan", "log", "ln", "exp", "lim", "max", "min", "det");
    /**
     * The row that holds the whole equation; isAtTop compares the cursor's row with it by
     * identity.
     */
    public Box root;
    /** The selection runs between anchor and the cursor, both indexes in the cursor's row. */
    public boolean haveSelection;
    public int anchor;
    /** The type given to each ci in content MathML, when set. */
    public String contentHints;
    /** Names that content MathML applies as functions. */
    public List<String> functionNames = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so the cursor already exists when the
     * constructor calls setRoot.
     */
    private final ECursor cursor = new ECursor(this);

    public Equation() {
        setRoot(new Box());
    }

    public ECursor getECursor() {
        return cursor;
    }

    /** True when the cursor is in the root row. */
    public boolean isAtTop() {
        return cursor.getRow() == root;
    }

    /** Replaces the equation; the cursor goes to its end. */
    public void setRoot(Box row) {
        root = row;
        cursor.set(row, row.children.size());
        haveSelection = false;
    }

    public List<Box> getSelectedItems() {
        if (!haveSelection) {
            return List.of();
        }
        // Min and max make the range work whichever way the selection runs: anchor 5 and cursor 2
        // give items 2, 3 and 4. The result is a view of the live children list, so changes made
        // through it change the row.
        return cursor.getRow().children.subList(Math.min(anchor, cursor.index), Math.max(anchor, cursor.index));
    }

    /**
     * Reads MathML, a math element or a bare fragment, into a row. Bad MathML throws.
     */
    public static Box parse(String mathML) throws Exception {
        String text = mathML.trim();
        // Text that already starts with a math element, after an optional XML declaration and with
        // any namespace prefix, is left as is; anything else, such as a lone mi element, is
        // wrapped so the parser sees a single root element.
        if (!text.matches("(?s)(<\\?.*?\\?>\\s*)?<([\\w.-]+:)?math[\\s/>].*")) {
            text = "<math>" + text + "</math>";
        }
        return Box.read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text))).getDocumentElement());
    }
}
