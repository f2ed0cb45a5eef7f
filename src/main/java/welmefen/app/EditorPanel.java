/*
 * Edits a MathML equation held as a Box tree in an Equation, with a toolbar above a focusable area
 * that paints it. Keys, clicks, toolbar buttons and command ids all change the tree at the
 * ECursor. Each edit first pushes a packed MathML snapshot on the undo stack, then calls changed
 * to repaint and refresh menus. Layout happens at paint and measure time from pointSize and
 * displayStyle, and measure restores the on-screen layout after sizing. Subclasses supply eqNew
 * and eqQuit and may override the empty menu hooks.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.Token;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.VersionInfo;

/**
 * The equation editor: a toolbar above an equation area that takes keys and mouse clicks. The menu
 * hooks are empty here; a host's menu overrides them.
 */
public abstract class EditorPanel extends JPanel implements CommandIDConstants {
    /**
     * Used by setToolbarNameAndConfig when no config is given; command values go to
     * processCommandID and insert strings are typed one character at a time.
     */
    private static final String STANDARD_TOOLBAR = "<toolbar><button command='7' label='a/b'/>"
            + "<button command='8' label='\u221Ax'/><button command='9' label='\u207F\u221Ax'/>"
            + "<button command='1' label='x\u2081'/><button command='2' label='x\u00B2'/>"
            + "<button command='3' label='x\u2081\u00B2'/><button command='92' label='\u2081x'/>"
            + "<button command='91' label='\u00B2x'/><button command='93' label='\u2081\u00B2x'/>"
            + "<button command='4' label='under'/><button command='5' label='over'/><button command='6' label='both'/>"
            + "<button command='14' label='( )'/><button command='12' label='text'/><button insert='\u03C0'/>"
            + "<button insert='\u221E'/><button insert='\u00B1'/><button insert='\u00D7'/><button insert='\u2264'/>"
            + "<button insert='\u2265'/><button insert='\u2260'/><button insert='\u03B1'/><button insert='\u03B8'/></toolbar>";
    /**
     * Shown by showHelp when no help URL is used.
     */
    private static final String HELP_TEXT = "Type letters, digits and operators to build the equation.\n"
            + "Arrows, Home and End move the cursor; Shift+Left and Shift+Right select.\n"
            + "The Insert menu and the toolbar add fractions, radicals and scripts around the selection.\n"
            + "Ctrl+Z undo, Ctrl+X cut, Ctrl+C copy, Ctrl+V paste, Ctrl+A select all.";
    /** Command id: the layout tag and its number of slots. */
    private static final Map<Integer, Object[]> LAYOUTS = Map.ofEntries(Map.entry(SUBSCRIPT, new Object[] {"msub", 2}),
            Map.entry(SUPERSCRIPT, new Object[] {"msup", 2}), Map.entry(SUB_SUPERSCRIPT, new Object[] {"msubsup", 3}),
            Map.entry(UNDERSCRIPT, new Object[] {"munder", 2}), Map.entry(OVERSCRIPT, new Object[] {"mover", 2}),
            Map.entry(UNDER_OVERSCRIPT, new Object[] {"munderover", 3}), Map.entry(FRACTION, new Object[] {"mfrac", 2}),
            Map.entry(SQUARE_ROOT, new Object[] {"msqrt", 1}), Map.entry(RADICAL, new Object[] {"mroot", 2}),
            Map.entry(SUPERPRESCRIPT, new Object[] {"mmultiscripts", 4}),
            Map.entry(SUBPRESCRIPT, new Object[] {"mmultiscripts", 4}),
            Map.entry(SUB_SUPERPRESCRIPT, new Object[] {"mmultiscripts", 4}));
    /**
     * Pixel gap on every side; painting puts the root baseline at MARGIN plus the root ascent,
     * which the size getters add back.
     */
    private static final int MARGIN = 6;
    protected Equation eq = new Equation();
    protected Window window;
    protected Handler handler;
    private Applet applet;
    private final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private final JComponent area = new EquationArea();
    /**
     * Snapshots newest first; eqUndo pops one and replaces the whole root with it.
     */
    private final Deque<String> undoStack = new ArrayDeque<>();
    /**
     * Holds the last copied MathML, used by eqPaste when the system clipboard gives no text or is
     * switched off.
     */
    private String clipboard;
    /**
     * Internal units, converted from 18 screen points; every layout for painting and for restoring
     * after measure uses this value.
     */
    private int pointSize = BoxUtilities.screenToInternalDPI(18);
    private String foreground = "black", background = "white";
    private Color foregroundColor = Color.BLACK, backgroundColor = Color.WHITE;
    /**
     * Read only by type, so changing them affects newly typed tokens, not ones already in the
     * equation.
     */
    private boolean displayStyle, autoItalics = true, autoFunctions, autoStretchy = true, upperGreekNormal;
    private boolean unsignedClipboard;
    private int spacebarBehavior;

    public EditorPanel() {
        this(new Handler());
    }

    public EditorPanel(Handler handler) {
        super(new BorderLayout());
        this.handler = handler;
        add(toolbar, BorderLayout.NORTH);
        add(area, BorderLayout.CENTER);
    }

    /**
     * Remembers the owner's window, and the applet when the owner is one; returns this panel.
     */
    public Container getContentPane(Container owner) {
        // A non-Window owner is resolved to the window it sits in, which is null when it is not
        // yet in one.
        window = owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        if (owner instanceof Applet) {
            applet = (Applet) owner;
        }
        return this;
    }

    public Equation getMathMLDocument() {
        return eq;
    }

    public abstract void eqNew();

    public abstract void eqQuit();

    public void disableUndoMenu() {
    }

    public void enableUndoMenu() {
    }

    public void disablePasteMenu() {
    }

    public void enablePasteMenu() {
    }

    public void disableAllMenus() {
    }

    public void enableAllMenus() {
    }

    public void updateMenu() {
    }

    public void notifyComponentShown() {
        // Starts the blink timer with a repaint of the equation area only; notifyComponentHidden
        // stops it.
        enableAllMenus();
        eq.getECursor().startBlinking(area::repaint);
    }

    public void notifyComponentHidden() {
        disableAllMenus();
        eq.getECursor().destroy();
    }

    /*-------------------------------------------------------------------------
     * Editing
     *-----------------------------------------------------------------------*/

    private void saveUndo() {
        // Taken before the change, so popping it restores the state the user saw just before the
        // edit.
        undoStack.push(EquationUtilities.getPackedMathML(eq));
        enableUndoMenu();
    }

    /** After an edit or a cursor move: menus, sizes and the caret. */
    private void changed() {
        // Forcing the caret on keeps it visible right after an edit instead of waiting for the
        // next blink.
        eq.getECursor().visible = true;
        updateMenu();
        area.revalidate();
        area.repaint();
    }

    private void insert(Box item) {
        ECursor cursor = eq.getECursor();
        // The index is advanced after adding, so several inserts in a row keep their order, e.g.
        // items a then b at index 2 end at 2 and 3 with the cursor at 4.
        cursor.getRow().add(cursor.index++, item);
    }

    /** Removes the selected items and returns them. */
    private List<Box> takeSelection() {
        // Copied before the clear below, so the caller still has the items after the selected list
        // is emptied.
        List<Box> selected = eq.getSelectedItems(), taken = new ArrayList<>(selected);
        if (eq.haveSelection) {
            // The cursor goes to the selection's start, e.g. anchor 1 and index 3 leave the cursor
            // at 1 where the items were.
            eq.getECursor().index = Math.min(eq.getECursor().index, eq.anchor);
            selected.clear();
            eq.haveSelection = false;
        }
        return taken;
    }

    /** Types a character as a key would. */
    private void type(char ch) {
        ECursor cursor = eq.getECursor();
        // In typing mode every character, spaces included, is appended to the mtext.
        if (cursor.text != null) {
            saveUndo();
            cursor.text.text += ch;
        } else if (ch == ' ') {
            // With any other spacebar setting the space is dropped, though changed still runs.
            if (spacebarBehavior == 1) {
                eq.haveSelection = false;
                cursor.right();
            }
        } else {
            saveUndo();
            // Typing replaces a selection; the taken items are discarded.
            takeSelection();
            List<Box> items = cursor.getRow().children;
            Box before = cursor.index > 0 ? items.get(cursor.index - 1) : null;
            // A digit or point right after an mn extends it, so typing 1, ., 5 gives one mn "1.5"
            // rather than three tokens.
            if (Character.isDigit(ch) || ch == '.') {
                if (before != null && "mn".equals(before.tag)) {
                    ((Token) before).text += ch;
                } else {
                    insert(new Token("mn", "" + ch));
                }
            } else if (Character.isLetter(ch)) {
                Token mi = new Token("mi", "" + ch);
                // The && binds first: a letter is upright when auto italics is off, or when
                // upperGreekNormal is on and it is a capital Greek letter in the range Alpha to
                // Omega.
                if (!autoItalics || upperGreekNormal && ch >= '\u0391' && ch <= '\u03A9') {
                    mi.attributes.put("mathvariant", "normal");
                }
                insert(mi);
                if (autoFunctions) {
                    // Runs after the insert, so the new letter is counted in the run before the
                    // cursor.
                    joinFunctionName(items, cursor);
                }
            } else {
                Token mo = new Token("mo", "" + ch);
                if (!autoStretchy && mo.isFence()) {
                    mo.attributes.put("stretchy", "false");
                }
                insert(mo);
            }
        }
        changed();
    }

    /** Joins the letter mi before the cursor that spell a common function into one mi. */
    private void joinFunctionName(List<Box> items, ECursor cursor) {
        // Walks back over consecutive mi items whose text is all letters, so earlier joined names
        // count as one piece.
        int start = cursor.index;
        while (start > 0 && "mi".equals(items.get(start - 1).tag)
                && ((Token) items.get(start - 1)).text.matches("\\p{L}+")) {
            start--;
        }
        // Tries the longest run first and needs at least two items; e.g. x, s, i, n with the
        // cursor at 4 tries "xsin", then "sin", then "in", and joins the first one FUNCTIONS
        // contains.
        for (int i = start; i < cursor.index - 1; i++) {
            StringBuilder name = new StringBuilder();
            items.subList(i, cursor.index).forEach(item -> name.append(((Token) item).text));
            if (Equation.FUNCTIONS.contains(name.toString())) {
                // Clearing the sublist removes the run from the row itself; the index is reset
                // before insert so the joined mi lands where the run began.
                items.subList(i, cursor.index).clear();
                cursor.index = i;
                insert(new Token("mi", name.toString()));
                return;
            }
        }
    }

    /** Backspace (backward) or Delete: the selection, else the item, or an mn's or mtext's last character. */
    private void remove(boolean backward) {
        ECursor cursor = eq.getECursor();
        List<Box> items = cursor.getRow().children;
        // Backspace acts on the item before the cursor, Delete on the one after it.
        int i = backward ? cursor.index - 1 : cursor.index;
        // Nothing to delete at either end of the row, so no undo entry is pushed.
        if (!eq.haveSelection && (i < 0 || i >= items.size())) {
            return;
        }
        saveUndo();
        if (eq.haveSelection) {
            takeSelection();
            return;
        }
        Box item = items.get(i);
        // Only Backspace trims characters: mn "123" becomes "12", while a one-character mn or any
        // mo or mi is removed whole.
        if (backward && item.tag.matches("mn|mtext") && ((Token) item).text.length() > 1) {
            Token token = (Token) item;
            token.text = token.text.substring(0, token.text.length() - 1);
        } else {
            items.remove(i);
            cursor.index = i;
            // Leaves typing mode, since the cursor may have been just after the mtext it removed.
            cursor.text = null;
        }
    }

    /** Shift+Left (-1) or Shift+Right (1): selects within the row. */
    private void select(int step) {
        ECursor cursor = eq.getECursor();
        // The anchor is set on the first shifted step only, so further steps grow or shrink the
        // same selection.
        if (!eq.haveSelection) {
            cursor.text = null;
            eq.anchor = cursor.index;
        }
        // Clamped to the row, e.g. with 3 items, index 2 and two Shift+Right give index 3, not 4.
        cursor.index = Math.max(0, Math.min(cursor.getRow().children.size(), cursor.index + step));
        // Stepping back onto the anchor ends the selection.
        eq.haveSelection = cursor.index != eq.anchor;
    }

    private boolean handleKey(KeyEvent e) {
        ECursor cursor = eq.getECursor();
        // Any other Ctrl combination returns false so the event is not consumed.
        if (e.isControlDown()) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_Z:
                eqUndo();
                return true;
            case KeyEvent.VK_X:
                eqCut();
                return true;
            case KeyEvent.VK_C:
                eqCopy();
                return true;
            case KeyEvent.VK_V:
                eqPaste();
                return true;
            case KeyEvent.VK_A:
                processCommandID(SELECT_ALL);
                return true;
            default:
                return false;
            }
        }
        // Plain arrows, Home and End drop the selection before moving; shifted arrows extend it.
        switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
            if (e.isShiftDown()) {
                select(e.getKeyCode() == KeyEvent.VK_RIGHT ? 1 : -1);
            } else {
                eq.haveSelection = false;
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    cursor.left();
                } else {
                    cursor.right();
                }
            }
            break;
        case KeyEvent.VK_HOME:
            eq.haveSelection = false;
            cursor.home();
            break;
        case KeyEvent.VK_END:
            eq.haveSelection = false;
            cursor.end();
            break;
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_DELETE:
            remove(e.getKeyCode() == KeyEvent.VK_BACK_SPACE);
            break;
        default:
            // Unhandled keys are left unconsumed; printable characters arrive through keyTyped
            // instead.
            return false;
        }
        changed();
        return true;
    }

    /** Puts the cursor at the nearest place in the row under the point. */
    private void click(int x, int y) {
        Box row = eq.root.rowAt(x, y);
        // A point outside every row falls back to the root row.
        if (row == null) {
            row = eq.root;
        }
        int index = 0;
        for (Box item : row.children) {
            // Counts items whose horizontal middle lies left of the point, e.g. middles at 10, 30,
            // 50 and x 35 give index 2; it uses paint positions from the last layout.
            if (item.paintX + item.width / 2 < x) {
                index++;
            }
        }
        eq.getECursor().set(row, index);
        eq.haveSelection = false;
        changed();
    }

    public void processCommandID(int id) {
        ECursor cursor = eq.getECursor();
        // Every command leaves typing mode first, so a layout or group is never created inside an
        // mtext.
        cursor.text = null;
        switch (id) {
        case SELECT_ALL:
            cursor.set(eq.root, eq.root.children.size());
            eq.anchor = 0;
            // An empty equation gets no selection even though the anchor is set.
            eq.haveSelection = cursor.index > 0;
            break;
        case ABOUT:
            JOptionPane.showMessageDialog(this, VersionInfo.getProductAndVersion(), Messages.getString("About"),
                    JOptionPane.INFORMATION_MESSAGE);
            // Dialog commands return before changed, since the equation is untouched.
            return;
        case EDITOR_HELP:
            showHelp();
            return;
        case SHOW_SYSTEM_CLIPBOARD:
            JTextArea text = new JTextArea(systemClipboardText(), 10, 40);
            text.setEditable(false);
            JOptionPane.showMessageDialog(this, new JScrollPane(text), Messages.getString("System Clipboard"),
                    JOptionPane.PLAIN_MESSAGE);
            return;
        case TEXT:
            saveUndo();
            takeSelection();
            // An empty mtext with the cursor in typing mode after it, so the next keys fill it.
            Token mtext = new Token("mtext", "");
            insert(mtext);
            cursor.text = mtext;
            break;
        case EXPRESSION_GROUP:
        case PARENTHESIZED_EXPRESSION:
            saveUndo();
            // The selected items become the group's children in order; with parentheses they sit
            // between the two mo.
            MRow group = new MRow("mrow");
            List<Box> taken = takeSelection();
            taken.forEach(group::add);
            if (id == PARENTHESIZED_EXPRESSION) {
                group.add(0, new Token("mo", "("));
                group.add(new Token("mo", ")"));
            }
            insert(group);
            if (taken.isEmpty()) {
                // With nothing selected the cursor goes inside the empty group: between "(" and
                // ")" at index 1, or at 0 in a plain group.
                cursor.set(group, group.children.size() / 2);
            }
            break;
        default:
            Object[] layout = LAYOUTS.get(id);
            // Ids not in LAYOUTS are ignored, though changed still runs.
            if (layout != null) {
                insertLayout(id, (String) layout[0], (Integer) layout[1]);
            }
        }
        changed();
    }

    /**
     * Inserts a layout: the selection (for scripts, else the item before the cursor) fills its
     * first slot, and the cursor goes to its first empty slot.
     */
    private void insertLayout(int id, String tag, int slotCount) {
        ECursor cursor = eq.getECursor();
        saveUndo();
        Box layout = Box.create(tag);
        for (int i = 0; i < slotCount; i++) {
            // One empty Box per slot; the first takes the selection and the cursor goes to the
            // first left empty.
            layout.add(new Box());
        }
        List<Box> taken = takeSelection();
        // For ids in the ranges up to UNDER_OVERSCRIPT or from SUPERPRESCRIPT, with no selection,
        // the item before the cursor is pulled in as the base, e.g. typing x then a script command
        // puts x in slot 0 and the cursor in slot 1.
        if (taken.isEmpty() && (id <= UNDER_OVERSCRIPT || id >= SUPERPRESCRIPT) && cursor.index > 0) {
            taken.add(cursor.getRow().children.remove(--cursor.index));
        }
        taken.forEach(layout.children.get(0)::add);
        if (tag.equals("mmultiscripts")) {
            // Slot 1 starts with an mprescripts token and the unused script slot gets a none
            // token, so only the slots to fill stay empty and the cursor lands in the right one.
            layout.children.get(1).add(new Token("mprescripts", ""));
            if (id != SUB_SUPERPRESCRIPT) {
                layout.children.get(id == SUPERPRESCRIPT ? 2 : 3).add(new Token("none", ""));
            }
        }
        insert(layout);
        // If no slot is empty the cursor stays after the layout, where insert left it.
        layout.slots().stream().filter(slot -> slot.children.isEmpty()).findFirst()
                .ifPresent(slot -> cursor.set(slot, 0));
    }

    private String systemClipboardText() {
        try {
            // Any failure, including a clipboard without text, gives null so callers fall back to
            // the editor's own clipboard.
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    private void showHelp() {
        try {
            // The URL is used only when the help type is 2; an applet host opens it in a new
            // browser window, otherwise it is shown in a scrolling editor pane.
            if (HelpInfo.getHelpType() == 2 && HelpInfo.getHelpURL() != null) {
                URL url = new URL(HelpInfo.getHelpURL());
                if (applet != null) {
                    applet.getAppletContext().showDocument(url, "_blank");
                } else {
                    JScrollPane page = new JScrollPane(new JEditorPane(url));
                    page.setPreferredSize(new Dimension(600, 450));
                    JOptionPane.showMessageDialog(this, page, Messages.getString("Help"), JOptionPane.PLAIN_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this, Messages.getString(HELP_TEXT), Messages.getString("Help"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // Any failure here, such as a malformed URL or a page that will not load, only reports
            // on the status line.
            showStatusline(Messages.getString("The help page could not be opened"));
        }
    }

    public void eqUndo() {
        if (!undoStack.isEmpty()) {
            try {
                eq.setRoot(Equation.parse(undoStack.pop()));
            } catch (Exception e) {
                // the saved MathML was written by this editor
            }
        }
        // Menu state follows whether any snapshot is left, also when the stack was already empty.
        if (undoStack.isEmpty()) {
            disableUndoMenu();
        } else {
            enableUndoMenu();
        }
        changed();
    }

    public void eqCut() {
        if (eq.haveSelection) {
            // Copied before the undo snapshot and the removal, so the clipboard gets the selection
            // as it was.
            eqCopy();
            saveUndo();
            takeSelection();
            changed();
        }
    }

    /** Keeps the selection's MathML, on the system clipboard too unless the unsigned clipboard is on. */
    public void eqCopy() {
        if (eq.haveSelection) {
            clipboard = EquationUtilities.getFormattedMathML(eq, 0, 0, false, "", 0, true);
            if (!unsignedClipboard) {
                try {
                    // A failure here leaves the internal copy in place and still enables paste.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
                } catch (Exception e) {
                    // the editor's own clipboard still has it
                }
            }
            enablePasteMenu();
        }
    }

    public void eqPaste() {
        // The system clipboard wins unless the unsigned clipboard is on or it holds no text.
        String text = unsignedClipboard ? null : systemClipboardText();
        text = text != null ? text : clipboard;
        if (text != null) {
            insertMathMLAtCursor(text);
        }
    }

    public void resetClipboard() {
        clipboard = null;
        disablePasteMenu();
    }

    /** Forgets the undo history and the selection. */
    public void resetState() {
        undoStack.clear();
        // Also clears the selection and refreshes the view through clearSelection.
        disableUndoMenu();
        clearSelection();
    }

    public void clearCurrentEquation() {
        // Replaces the root without an undo entry.
        eq.setRoot(new Box());
        changed();
    }

    public void clearSelection() {
        eq.haveSelection = false;
        changed();
    }

    public void highlightSyntax(boolean highlighting) {
        // Sets the static Token.highlight flag, which other panels may also read.
        Token.highlight = highlighting;
        area.repaint();
    }

    /*-------------------------------------------------------------------------
     * Loading MathML
     *-----------------------------------------------------------------------*/

    /** Loads the MathML without an undo entry. */
    public void initDesignViewMathML(String mathML) {
        try {
            // A parse failure leaves the current equation as it was and reports on the status
            // line.
            eq.setRoot(Equation.parse(mathML));
            changed();
        } catch (Exception e) {
            showStatusline(Messages.getString("Invalid MathML: {0}", e.getMessage()));
        }
    }

    public void setMathML(String mathML) {
        try {
            // Parsed before saveUndo, so invalid MathML leaves no undo entry.
            Box root = Equation.parse(mathML);
            saveUndo();
            eq.setRoot(root);
            changed();
        } catch (Exception e) {
            showStatusline(Messages.getString("Invalid MathML: {0}", e.getMessage()));
        }
    }

    /** Inserts a math element's items, or a bare fragment, at the cursor. */
    public void insertMathMLAtCursor(String mathML) {
        try {
            Box row = Equation.parse(mathML);
            saveUndo();
            eq.getECursor().text = null;
            takeSelection();
            // Iterates over a copy of the parsed row's children; each insert advances the cursor,
            // so the fragment keeps its order.
            new ArrayList<>(row.children).forEach(this::insert);
            changed();
        } catch (Exception e) {
            showStatusline(Messages.getString("Invalid MathML: {0}", e.getMessage()));
        }
    }

    /*-------------------------------------------------------------------------
     * Toolbar
     *-----------------------------------------------------------------------*/

    /**
     * Sets the toolbar from markup such as
     * {@code <toolbar><button command="7" label="a/b"/><button insert="π"/></toolbar>}.
     */
    public void setToolbarString(String markup) {
        List<JButton> buttons = new ArrayList<>();
        try {
            // All buttons are built first; any error in the markup returns before the current
            // toolbar is touched.
            Element bar = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(markup))).getDocumentElement();
            if (!bar.getTagName().equals("toolbar")) {
                // Any root element other than toolbar is rejected as bad markup.
                throw new IllegalArgumentException(bar.getTagName());
            }
            NodeList list = bar.getElementsByTagName("button");
            for (int i = 0; i < list.getLength(); i++) {
                Element entry = (Element) list.item(i);
                String insert = entry.getAttribute("insert"), label = entry.getAttribute("label");
                // A non-numeric command value throws and fails the whole toolbar; buttons without
                // one type their insert text.
                int command = entry.hasAttribute("command") ? Integer.parseInt(entry.getAttribute("command")) : -1;
                // The label falls back to the insert text, e.g. a button with only insert shows
                // that character.
                JButton button = new JButton(label.isEmpty() ? insert : label);
                // Buttons never take focus, and the action calls renewFocus, so keys keep going to
                // the equation area.
                button.setFocusable(false);
                button.setMargin(new Insets(1, 3, 1, 3));
                button.addActionListener(e -> {
                    if (command >= 0) {
                        processCommandID(command);
                    } else {
                        insert.chars().forEach(ch -> type((char) ch));
                    }
                    renewFocus();
                });
                buttons.add(button);
            }
        } catch (Exception e) {
            showStatusline(Messages.getString("Bad toolbar markup: {0}", e.getMessage()));
            return;
        }
        toolbar.removeAll();
        buttons.forEach(toolbar::add);
        toolbar.revalidate();
        toolbar.repaint();
    }

    /** The config markup when given, else the built-in #standard toolbar. */
    public void setToolbarNameAndConfig(String name, String config) {
        // The name is not read; only a null config selects the built-in toolbar.
        setToolbarString(config != null ? config : STANDARD_TOOLBAR);
    }

    public void hideToolbar() {
        toolbar.setVisible(false);
        // Revalidates the whole panel so the area takes up the freed space.
        revalidate();
    }

    public void showToolbar() {
        toolbar.setVisible(true);
        revalidate();
    }

    /*-------------------------------------------------------------------------
     * Settings
     *-----------------------------------------------------------------------*/

    /** The point size in internal units. */
    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int size) {
        pointSize = size;
        changed();
    }

    /** The pixel size the equation is drawn at. */
    public int getScreenFontSize() {
        return pointSize;
    }

    public String getEquationForeground() {
        return foreground;
    }

    /** An unknown colour is ignored. */
    public void setEquationForeground(String color) {
        // ColorDictionary gives null for an unknown name; the stored name and the colour change
        // together.
        Color resolved = ColorDictionary.resolveColor(color);
        if (resolved != null) {
            foreground = color;
            foregroundColor = resolved;
            area.repaint();
        }
    }

    public String getEquationBackground() {
        return background;
    }

    public void setEquationBackground(String color) {
        Color resolved = ColorDictionary.resolveColor(color);
        if (resolved != null) {
            background = color;
            backgroundColor = resolved;
            area.repaint();
        }
    }

    public boolean getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(boolean displayStyle) {
        this.displayStyle = displayStyle;
        changed();
    }

    public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean autoItalics) {
        this.autoItalics = autoItalics;
    }

    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    public void setAutoFunctions(boolean autoFunctions) {
        this.autoFunctions = autoFunctions;
    }

    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    public void setAutoStretchy(boolean autoStretchy) {
        this.autoStretchy = autoStretchy;
    }

    public boolean getUpperGreekNormal() {
        return upperGreekNormal;
    }

    public void setUpperGreekNormal(boolean upperGreekNormal) {
        this.upperGreekNormal = upperGreekNormal;
    }

    /** 0 ignores the spacebar, 1 moves the cursor right. */
    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    public void setSpacebarBehavior(int spacebarBehavior) {
        this.spacebarBehavior = spacebarBehavior;
    }

    /** When on, cut, copy and paste use only the editor's own clipboard. */
    public void setUnsignedClipboardEnabled(boolean enabled) {
        unsignedClipboard = enabled;
    }

    public void setDefaultContentHints(String hints) {
        eq.contentHints = hints;
    }

    /** Names, separated by commas or spaces, that content MathML applies as functions. */
    public void setFunctionNameList(String names) {
        // Splits on whitespace, commas and semicolons, so "sin, cos;tan" gives three names.
        eq.functionNames = new ArrayList<>(Arrays.asList(names.trim().split("[\\s,;]+")));
    }

    /** The point size is in screen points; the display style is "true" or "false". */
    public void setDefaultEquationStyle(String foreground, int pointSize, String background, String displayStyle) {
        setEquationForeground(foreground);
        setEquationBackground(background);
        // Converted from screen points to the internal units that pointSize holds.
        setPointSize(BoxUtilities.screenToInternalDPI(pointSize));
        // Anything other than "true", in any case, turns display style off.
        setDisplayStyle(Boolean.parseBoolean(displayStyle));
    }

    public void setPromptString(String promptString) {
        showStatusline(promptString);
    }

    public void showStatusline(String text) {
        handler.showStatus(text);
    }

    /*-------------------------------------------------------------------------
     * Sizes, images and painting
     *-----------------------------------------------------------------------*/

    /** Lays the equation out at the size and returns {width, ascent, descent}, then lays it out again as shown. */
    private int[] measure(int size) {
        // Laying out again at pointSize afterwards keeps the paint positions used by click and the
        // caret correct for the screen.
        eq.root.layout(size, displayStyle);
        int[] metrics = {eq.root.width, eq.root.ascent, eq.root.descent};
        eq.root.layout(pointSize, displayStyle);
        return metrics;
    }

    public int getPreferredWidth() {
        return getPreferredWidth(pointSize);
    }

    public int getPreferredWidth(int internalSize) {
        // Margins on both sides, matching the offset used when painting.
        return measure(internalSize)[0] + 2 * MARGIN;
    }

    public int getPreferredHeight() {
        return getPreferredHeight(pointSize);
    }

    public int getPreferredHeight(int internalSize) {
        int[] metrics = measure(internalSize);
        return metrics[1] + metrics[2] + 2 * MARGIN;
    }

    public int getPreferredAscent() {
        return getPreferredAscent(pointSize);
    }

    public int getPreferredAscent(int internalSize) {
        // Only the top margin, since the baseline sits at MARGIN plus ascent.
        return measure(internalSize)[1] + MARGIN;
    }

    public int getAppletHeight() {
        return getAppletHeight(pointSize);
    }

    /** The equation's height plus the toolbar's when shown. */
    public int getAppletHeight(int internalSize) {
        // A hidden toolbar adds nothing.
        return getPreferredHeight(internalSize) + (toolbar.isVisible() ? toolbar.getPreferredSize().height : 0);
    }

    public Image getEquationImage() {
        return getEquationImage(0);
    }

    public Image getEquationImage(int type) {
        return getEquationImage(type, "false");
    }

    /**
     * The equation without caret or selection: type 0 RGB on the background colour, 1 ARGB on a
     * transparent background, 2 indexed colours (GIF), dithered when gifDither is "true".
     */
    public Image getEquationImage(int type, String gifDither) {
        // Sized at the current pointSize, the same size paintEquation lays out at.
        int width = getPreferredWidth(), height = getPreferredHeight();
        BufferedImage image = new BufferedImage(width, height,
                type == 1 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Type 1 skips the background fill so the ARGB image stays transparent; editing is off, so
        // no caret or selection is drawn.
        paintEquation(g, width, height, type != 1, false);
        g.dispose();
        if (type != 2) {
            return image;
        }
        BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
        if ("true".equalsIgnoreCase(gifDither)) {
            g = indexed.createGraphics();
            // Drawing through Graphics2D with the dithering hint lets the indexed palette dither
            // the colours.
            g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            g.drawImage(image, 0, 0, null);
            g.dispose();
        } else {
            // Copies the pixels straight across, so each is mapped to the nearest colour in the
            // indexed palette without dithering.
            indexed.setRGB(0, 0, width, height, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
        }
        return indexed;
    }

    private void paintEquation(Graphics2D g, int width, int height, boolean fill, boolean editing) {
        if (fill) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
        }
        g.setColor(foregroundColor);
        Box root = eq.root;
        // Laid out on every paint so edits made since the last paint are drawn at their new
        // positions.
        root.layout(pointSize, displayStyle);
        root.paint(g, MARGIN, MARGIN + root.ascent);
        if (!editing) {
            return;
        }
        // Translucent blue over each selected item's full ascent and descent box.
        g.setColor(new Color(0, 96, 255, 64));
        for (Box item : eq.getSelectedItems()) {
            g.fillRect(item.paintX, item.paintY - item.ascent, item.width, item.ascent + item.descent);
        }
        ECursor cursor = eq.getECursor();
        Box row = cursor.getRow();
        List<Box> items = row.children;
        // In typing mode the caret follows the mtext; otherwise it follows the item before the
        // index.
        Box before = cursor.text != null ? cursor.text : cursor.index > 0 ? items.get(cursor.index - 1) : null;
        // Left edge of the item at the index, else right edge of the one before, else 1 pixel into
        // an empty row.
        int x = cursor.index < items.size() && cursor.text == null ? items.get(cursor.index).paintX
                : before != null ? before.paintX + before.width : row.paintX + 1;
        if (cursor.visible) {
            g.setColor(foregroundColor);
            // The caret spans the row's full height rather than one item's.
            g.drawLine(x, row.paintY - row.ascent, x, row.paintY + row.descent);
        }
    }

    public void updateAll() {
        // Clears the status line before refreshing the area and the whole panel.
        handler.showStatus("");
        changed();
        repaint();
    }

    public void repaintEquation() {
        area.revalidate();
        area.repaint();
    }

    public void repaintAll() {
        revalidate();
        repaint();
    }

    public void renewFocus() {
        area.requestFocusInWindow();
    }

    /** The equation area: paints the equation and takes keys and mouse clicks. */
    private class EquationArea extends JComponent {
        EquationArea() {
            setFocusable(true);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Consumed only when handleKey acted, so unhandled keys still produce
                    // keyTyped.
                    if (handleKey(e)) {
                        e.consume();
                    }
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    char ch = e.getKeyChar();
                    // Control characters below space, Delete, undefined characters and Ctrl
                    // combinations are left to keyPressed and the shortcuts.
                    if (!e.isControlDown() && ch >= ' ' && ch != KeyEvent.VK_DELETE && ch != KeyEvent.CHAR_UNDEFINED) {
                        type(ch);
                        e.consume();
                    }
                }
            });
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Takes focus first so keys go to the equation after a click.
                    requestFocusInWindow();
                    click(e.getX(), e.getY());
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            // Asks for the laid-out equation size with margins, which also lays the root out again
            // at pointSize.
            return new Dimension(getPreferredWidth(), getPreferredHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Fills the whole component, then draws selection and caret as well.
            paintEquation((Graphics2D) g, getWidth(), getHeight(), true, true);
        }
    }
}
