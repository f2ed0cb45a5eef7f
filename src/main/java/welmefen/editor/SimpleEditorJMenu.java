/*
 * Builds the Swing menu bar of the simplified editor from a SimpleConfigurationInfo and turns menu
 * selections into calls on the SimpleEditorPanel. After construction, initMenu must run to attach
 * the bar to the owning frame or dialog and build each top menu; the make methods record item
 * positions in the index fields, which the enable and disable methods and update then read.
 * actionPerformed maps each item's action command string to a panel method or a processCommandID
 * constant. The panel's updateMenu calls update with the class names of the cursor box's current
 * and previous parents, to switch Cut, Copy and the Insert submenus on or off.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.SimpleConfigurationInfo;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.resources.Messages;
import welmefen.util.VersionInfo;

/**
 * Menu bar for the simplified editor.
 */
public class SimpleEditorJMenu implements ActionListener, CommandIDConstants {
    /**
     * Typed as Container so both constructors can share it; initMenu checks the runtime type to
     * choose between JFrame.setJMenuBar and JDialog.setJMenuBar.
     */
    protected Container menuOwner; // top-level window that owns the menu
    protected SimpleEditorPanel editorPanel;
    /**
     * Each index field holds the position of its entry inside the menu that holds it (the Edit
     * menu, the Layouts or Scripts submenu, or the Insert menu itself), or -1 while that entry has
     * not been built; the enable, disable and update methods skip any entry still at -1.
     */
    protected int UNDO_MENU = -1;
    protected int CUT_MENU = -1;
    protected int COPY_MENU = -1;
    protected int PASTE_MENU = -1;
    protected int LAYOUTS_MENU = -1;
    protected int SCRIPTS_MENU = -1;
    protected int MROW_MENU = -1;
    protected int MFRAC_MENU = -1;
    protected int MSQRT_MENU = -1;
    protected int MROOT_MENU = -1;
    protected int MSUB_MENU = -1;
    protected int MSUP_MENU = -1;
    protected int MSUBSUP_MENU = -1;
    protected int MPRESUB_MENU = -1;
    protected int MPRESUP_MENU = -1;
    protected int MPRESUBSUP_MENU = -1;
    protected int MUNDER_MENU = -1;
    protected int MOVER_MENU = -1;
    protected int MUNDEROVER_MENU = -1;
    protected int MTEXT_MENU = -1;
    protected int PAREN_MENU = -1;
    /**
     * The top-level menus are created with their localized labels when the object is created, but
     * they are only filled and added to the bar by initMenu.
     */
    protected JMenuBar menubar = new JMenuBar();
    protected JMenu fileMenu = new JMenu(Messages.getString("File"));
    protected JMenu editMenu = new JMenu(Messages.getString("Edit"));
    protected JMenu insertMenu = new JMenu(Messages.getString("Insert"));
    protected JMenu helpMenu = new JMenu(Messages.getString("Help"));
    /**
     * Taken from the panel at construction; getSimpleConfigInfo creates a default object when the
     * panel has none, so this is never null. A default object reports the menu bar as not
     * included, so initMenu and actionPerformed do nothing until setMenuBarIncluded(true) is
     * called.
     */
    private SimpleConfigurationInfo configInfo;

    public SimpleEditorJMenu(JFrame frame, SimpleEditorPanel panel) {
        menuOwner = frame;
        editorPanel = panel;
        configInfo = editorPanel.getSimpleConfigInfo();
    }

    public SimpleEditorJMenu(JDialog dialog, SimpleEditorPanel panel) {
        menuOwner = dialog;
        editorPanel = panel;
        configInfo = editorPanel.getSimpleConfigInfo();
    }

    /* Action Listener method for menu selection */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Selections, including those made through accelerators, are ignored while the menu bar is
        // not included.
        if (!configInfo.getMenuBarIncluded()) {
            return; // no action if menu bar not included in display
        }
        // Runs before the command is matched, so it also happens when the command string matches
        // no branch.
        editorPanel.highlightSyntax(false);
        String cmd = evt.getActionCommand();
        // Keyword commands such as "New" come from the action commands set in makeFileMenu and
        // makeEditMenu; the remaining items use numeric strings, which the branches below map to
        // CommandIDConstants values.
        if (cmd.equals("New")) {
            editorPanel.eqNew();
        } else if (cmd.equals("Exit")) {
            editorPanel.eqQuit();
        } else if (cmd.equals("Undo")) {
            editorPanel.eqUndo();
        } else if (cmd.equals("Cut")) {
            editorPanel.eqCut();
        } else if (cmd.equals("Copy")) {
            editorPanel.eqCopy();
        } else if (cmd.equals("Paste")) {
            editorPanel.eqPaste();
        } else if (cmd.equals("212")) {
            editorPanel.processCommandID(SELECT_ALL);
        } else if (cmd.equals("148")) {
            editorPanel.processCommandID(SHOW_SYSTEM_CLIPBOARD);
        } else if (cmd.equals("140")) {
            editorPanel.processCommandID(ABOUT);
        } else if (cmd.equals("119")) {
            editorPanel.processCommandID(EDITOR_HELP);
        } else if (configInfo.getMenuEntryIncluded(19)) {
            if (cmd.equals("10")) {
                editorPanel.processCommandID(EXPRESSION_GROUP);
            } else if (cmd.equals("7")) {
                editorPanel.processCommandID(FRACTION);
            } else if (cmd.equals("8")) {
                editorPanel.processCommandID(SQUARE_ROOT);
            } else if (cmd.equals("9")) {
                editorPanel.processCommandID(RADICAL);
            } else if (cmd.equals("1")) {
                editorPanel.processCommandID(SUBSCRIPT);
            } else if (cmd.equals("2")) {
                editorPanel.processCommandID(SUPERSCRIPT);
            } else if (cmd.equals("3")) {
                editorPanel.processCommandID(SUB_SUPERSCRIPT);
            } else if (cmd.equals("92")) {
                editorPanel.processCommandID(SUBPRESCRIPT);
            } else if (cmd.equals("91")) {
                editorPanel.processCommandID(SUPERPRESCRIPT);
            } else if (cmd.equals("93")) {
                editorPanel.processCommandID(SUB_SUPERPRESCRIPT);
            } else if (cmd.equals("4")) {
                editorPanel.processCommandID(UNDERSCRIPT);
            } else if (cmd.equals("5")) {
                editorPanel.processCommandID(OVERSCRIPT);
            } else if (cmd.equals("6")) {
                editorPanel.processCommandID(UNDER_OVERSCRIPT);
            } else if (cmd.equals("12")) {
                editorPanel.processCommandID(TEXT);
            } else if (cmd.equals("14")) {
                editorPanel.processCommandID(PARENTHESIZED_EXPRESSION);
            }
        }
    }

    /**
     * makeEditMenu never calls this, so Paste starts out enabled when the menu is built.
     */
    public void disablePasteMenu() {
        if (PASTE_MENU >= 0) {
            // The index was recorded straight after adding a JMenuItem, so getItem returns that
            // item and not a separator's null.
            editMenu.getItem(PASTE_MENU).setEnabled(false);
        }
    }

    public void enablePasteMenu() {
        if (PASTE_MENU >= 0) {
            editMenu.getItem(PASTE_MENU).setEnabled(true);
        }
    }

    public void disableUndoMenu() {
        if (UNDO_MENU >= 0) {
            editMenu.getItem(UNDO_MENU).setEnabled(false);
        }
    }

    public void enableUndoMenu() {
        if (UNDO_MENU >= 0) {
            editMenu.getItem(UNDO_MENU).setEnabled(true);
        }
    }

    public void disableCutMenu() {
        if (CUT_MENU >= 0) {
            editMenu.getItem(CUT_MENU).setEnabled(false);
        }
    }

    public void enableCutMenu() {
        if (CUT_MENU >= 0) {
            editMenu.getItem(CUT_MENU).setEnabled(true);
        }
    }

    public void disableCopyMenu() {
        if (COPY_MENU >= 0) {
            editMenu.getItem(COPY_MENU).setEnabled(false);
        }
    }

    public void enableCopyMenu() {
        if (COPY_MENU >= 0) {
            editMenu.getItem(COPY_MENU).setEnabled(true);
        }
    }

    /**
     * Only the top-level menus are switched, so each item keeps its own state, and enableAllMenus
     * brings back the earlier per-item enablement. getMenu gives null for a component that is not
     * a JMenu, which the check skips.
     */
    public void disableAllMenus() {
        int nTopMenus = menubar.getMenuCount();
        for (int i = 0; i < nTopMenus; i++) {
            JMenu menu = menubar.getMenu(i);
            if (menu != null) {
                menu.setEnabled(false);
            }
        }
    }

    /**
     * The bar holds only the JMenus added by initMenu, so getMenu returns a menu for each index
     * here.
     */
    public void enableAllMenus() {
        int nTopMenus = menubar.getMenuCount();
        for (int i = 0; i < nTopMenus; i++) {
            JMenu menu = menubar.getMenu(i);
            menu.setEnabled(true);
        }
    }

    /**
     * Menus are added in the fixed order File, Edit, Insert, Help, and each one is gated by its
     * entry id. Ids that were never set count as included.
     */
    public void initMenu(Font font) {
        if (!configInfo.getMenuBarIncluded()) {
            return; // don't show menu bar if configInfo specifies this
        }

        // attach the menu bar to the owning window
        if (menuOwner instanceof JFrame) {
            ((JFrame) menuOwner).setJMenuBar(menubar);
        } else if (menuOwner instanceof JDialog) {
            ((JDialog) menuOwner).setJMenuBar(menubar);
        }

        // add menu sets
        menubar.setFont(font);
        menubar.setBorderPainted(false);

        // Because of short-circuit evaluation, makeFileMenu runs only when entry 1 is included. It
        // always returns true, so the File menu is added whenever entry 1 is.
        if (configInfo.getMenuEntryIncluded(1) && makeFileMenu(font)) {
            fileMenu.setMnemonic(KeyEvent.VK_F);
            menubar.add(fileMenu);
        }
        if (configInfo.getMenuEntryIncluded(4)) {
            makeEditMenu(font);
            editMenu.setMnemonic(KeyEvent.VK_E);
            menubar.add(editMenu);
        }
        if (configInfo.getMenuEntryIncluded(19)) {
            makeInsertMenu(font);
            insertMenu.setMnemonic(KeyEvent.VK_I);
            menubar.add(insertMenu);
        }
        if (configInfo.getMenuEntryIncluded(72)) {
            makeHelpMenu(font);
            helpMenu.setMnemonic(KeyEvent.VK_H);
            menubar.add(helpMenu);
        }
    }

    /**
     * Gated by entries 2 and 3; afterwards setupSubMenu sets the font on each item and registers
     * this object as its listener.
     */
    protected boolean makeFileMenu(Font font) {
        JMenuItem menu_item;
        setupTopMenu(fileMenu, font);

        // add menu items
        if (configInfo.getMenuEntryIncluded(2)) {
            menu_item = new JMenuItem(Messages.getString("New"));
            menu_item.setActionCommand("New");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
            fileMenu.add(menu_item);
            // The separator depends only on New, so if Exit is excluded the menu ends with a
            // separator.
            fileMenu.addSeparator();
        }
        if (configInfo.getMenuEntryIncluded(3)) {
            menu_item = new JMenuItem(Messages.getString("Exit"));
            menu_item.setActionCommand("Exit");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
            fileMenu.add(menu_item);
        }
        // Passing getItemCount covers every position; separators come back as null from getItem
        // and are skipped.
        setupSubMenu(fileMenu, font, fileMenu.getItemCount());
        return true;
    }

    protected void makeEditMenu(Font font) {
        JMenuItem menu_item;
        setupTopMenu(editMenu, font);

        // add menu items
        if (configInfo.getMenuEntryIncluded(5)) {
            menu_item = new JMenuItem(Messages.getString("Undo"));
            menu_item.setActionCommand("Undo");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
            editMenu.add(menu_item);
            // The index is taken as count minus one straight after the add and before the
            // separator is appended. For example, with Undo, a separator, Cut, Copy and Paste, the
            // indexes are UNDO=0, CUT=2, COPY=3 and PASTE=4.
            UNDO_MENU = editMenu.getItemCount() - 1;
            editMenu.addSeparator();
        }
        if (configInfo.getMenuEntryIncluded(7)) {
            menu_item = new JMenuItem(Messages.getString("Cut"));
            menu_item.setActionCommand("Cut");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
            editMenu.add(menu_item);
            CUT_MENU = editMenu.getItemCount() - 1;
        }
        if (configInfo.getMenuEntryIncluded(8)) {
            menu_item = new JMenuItem(Messages.getString("Copy"));
            menu_item.setActionCommand("Copy");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
            editMenu.add(menu_item);
            COPY_MENU = editMenu.getItemCount() - 1;
        }
        if (configInfo.getMenuEntryIncluded(9)) {
            menu_item = new JMenuItem(Messages.getString("Paste"));
            menu_item.setActionCommand("Paste");
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
            editMenu.add(menu_item);
            PASTE_MENU = editMenu.getItemCount() - 1;
        }
        if (configInfo.getMenuEntryIncluded(10)) {
            menu_item = new JMenuItem(Messages.getString("Select All"));
            // The string "212" is the branch in actionPerformed that sends SELECT_ALL.
            menu_item.setActionCommand("212"); // cmdid used instead of keywd
            menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
            editMenu.add(menu_item);
        }
        if (configInfo.getMenuEntryIncluded(11)) {
            // The separator is added only together with the clipboard item, so it never ends the
            // menu on its own.
            editMenu.addSeparator();
            menu_item = new JMenuItem(Messages.getString("Show System Clipboard"));
            menu_item.setActionCommand("148");
            menu_item.setMnemonic(KeyEvent.VK_S);
            editMenu.add(menu_item);
        }
        // disable menu items unless they are active
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();
        setupSubMenu(editMenu, font, editMenu.getItemCount());
    }

    /**
     * Builds two optional submenus, Layouts (entry 20) and Scripts (entry 32). Each item's action
     * command is the numeric string that actionPerformed maps to a command constant.
     */
    protected void makeInsertMenu(Font font) {
        JMenuItem menu_item;
        setupTopMenu(insertMenu, font);

        // Layout menu
        if (configInfo.getMenuEntryIncluded(20)) {
            JMenu layouts_menu = new JMenu(Messages.getString("Layouts"));

            if (configInfo.getMenuEntryIncluded(21)) {
                menu_item = new JMenuItem(Messages.getString("Fraction"));
                menu_item.setActionCommand("7");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
                layouts_menu.add(menu_item);
                // This index counts within layouts_menu and not within insertMenu.
                MFRAC_MENU = layouts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(22)) {
                menu_item = new JMenuItem(Messages.getString("Square Root"));
                menu_item.setActionCommand("8");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
                layouts_menu.add(menu_item);
                MSQRT_MENU = layouts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(23)) {
                menu_item = new JMenuItem(Messages.getString("Radical"));
                menu_item.setActionCommand("9");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
                layouts_menu.add(menu_item);
                MROOT_MENU = layouts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(25)) {
                menu_item = new JMenuItem(Messages.getString("Text"));
                menu_item.setActionCommand("12");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
                layouts_menu.add(menu_item);
                MTEXT_MENU = layouts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(26)) {
                menu_item = new JMenuItem(Messages.getString("Expression Group"));
                menu_item.setActionCommand("10");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
                layouts_menu.add(menu_item);
                MROW_MENU = layouts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(27)) {
                menu_item = new JMenuItem(Messages.getString("Parenthesized Expression"));
                menu_item.setActionCommand("14");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
                layouts_menu.add(menu_item);
                PAREN_MENU = layouts_menu.getItemCount() - 1;
            }
            setupSubMenu(layouts_menu, font, layouts_menu.getItemCount());
            insertMenu.add(layouts_menu);
            // Taken straight after adding the submenu, so update can read the JMenu back at this
            // position. If Layouts is excluded and Scripts included, SCRIPTS_MENU becomes 0.
            LAYOUTS_MENU = insertMenu.getItemCount() - 1;
        }

        // Scripts menu
        if (configInfo.getMenuEntryIncluded(32)) {
            JMenu scripts_menu = new JMenu(Messages.getString("Scripts"));

            if (configInfo.getMenuEntryIncluded(33)) {
                menu_item = new JMenuItem(Messages.getString("Subscript"));
                menu_item.setActionCommand("1");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
                scripts_menu.add(menu_item);
                // Sub, super and the combined item get their accelerators here; the prescript and
                // under/over items below have none.
                MSUB_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(34)) {
                menu_item = new JMenuItem(Messages.getString("Superscript"));
                menu_item.setActionCommand("2");
                menu_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
                scripts_menu.add(menu_item);
                MSUP_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(35)) {
                menu_item = new JMenuItem(Messages.getString("Sub- and Superscript"));
                menu_item.setActionCommand("3");
                scripts_menu.add(menu_item);
                MSUBSUP_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(36)) {
                menu_item = new JMenuItem(Messages.getString("Subprescript"));
                menu_item.setActionCommand("92");
                scripts_menu.add(menu_item);
                MPRESUB_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(37)) {
                menu_item = new JMenuItem(Messages.getString("Superprescript"));
                menu_item.setActionCommand("91");
                scripts_menu.add(menu_item);
                MPRESUP_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(38)) {
                menu_item = new JMenuItem(Messages.getString("Sub- and Superprescript"));
                menu_item.setActionCommand("93");
                scripts_menu.add(menu_item);
                MPRESUBSUP_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(40)) {
                menu_item = new JMenuItem(Messages.getString("Underscript"));
                menu_item.setActionCommand("4");
                scripts_menu.add(menu_item);
                MUNDER_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(41)) {
                menu_item = new JMenuItem(Messages.getString("Overscript"));
                menu_item.setActionCommand("5");
                scripts_menu.add(menu_item);
                MOVER_MENU = scripts_menu.getItemCount() - 1;
            }

            if (configInfo.getMenuEntryIncluded(42)) {
                menu_item = new JMenuItem(Messages.getString("Under- and Overscript"));
                menu_item.setActionCommand("6");
                scripts_menu.add(menu_item);
                MUNDEROVER_MENU = scripts_menu.getItemCount() - 1;
            }
            setupSubMenu(scripts_menu, font, scripts_menu.getItemCount());
            insertMenu.add(scripts_menu);
            // This is the Scripts submenu's position within insertMenu, which update uses to reach
            // its items.
            SCRIPTS_MENU = insertMenu.getItemCount() - 1;
        }
        // Sets the font on the Layouts and Scripts submenu headers; their own items were already
        // set up by the setupSubMenu calls above.
        setupSubMenu(insertMenu, font, insertMenu.getItemCount());
    }

    protected void makeHelpMenu(Font font) {
        JMenuItem menu_item;

        setupTopMenu(helpMenu, font);

        if (configInfo.getMenuEntryIncluded(73)) {
            // The label is a message template whose placeholder is filled with the product name
            // from VersionInfo.
            menu_item = new JMenuItem(Messages.getString("{0} Editor Help", VersionInfo.getProduct()));
            menu_item.setActionCommand("119");
            helpMenu.add(menu_item);
            // This separator follows the help item whether or not the About item is added after
            // it.
            helpMenu.addSeparator();
        }

        if (configInfo.getMenuEntryIncluded(74)) {
            menu_item = new JMenuItem(Messages.getString("About {0} Editor", VersionInfo.getProduct()));
            menu_item.setActionCommand("140");
            helpMenu.add(menu_item);
        }
        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }

    // Setup submenu -- add action listener and set menu font
    protected void setupSubMenu(JMenu menu, Font font, int count) {
        // The count is clamped to the real item count, so a larger value can't index past the end.
        // Each call adds this listener once more, so setting up the same menu twice would deliver
        // each selection twice.
        int nItems = menu.getItemCount();
        if (count > nItems) {
            count = nItems;
        }
        for (int i = 0; i < count; i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null) {
                item.setFont(font);
                item.addActionListener(this);
            }
        }
    }

    // Setup top menu -- set menu font
    protected void setupTopMenu(JMenu menu, Font font) {
        menu.setFont(font);
    }

    // -------------------------------------------------------------------------
    // update
    // -------------------------------------------------------------------------

    public void update(String current, String previous) {

        // enable cut/copy if appropriate
        if (!editorPanel.getMathMLDocument().haveSelection) {
            // Applies the same selection test as the panel's updateMenu, but reads it through
            // getMathMLDocument instead of the panel's eq field.
            disableCutMenu();
            disableCopyMenu();
        } else {
            enableCutMenu();
            enableCopyMenu();
        }

        // When the Insert menu is excluded, LAYOUTS_MENU and SCRIPTS_MENU stay at -1 anyway, so
        // returning early skips only the string checks.
        if (!configInfo.getMenuEntryIncluded(19)) {
            return; // no need for rest if the Insert menu is not included
        }

        // Disabling comes first and enabling second, so when both names are in the set the items
        // end up enabled. For example, previous MRow with current MFrac disables both submenus;
        // previous MFrac with current MRow only enables them; previous MFrac with current MSqrt
        // changes nothing. At the top level the panel passes equal names, so the state stays as
        // before.
        if (previous.equals("welmefen.schema.MRow")
                || previous.equals("welmefen.schema.MStyle")
                    || previous.equals("welmefen.schema.Box")
                        || previous.equals("welmefen.schema.MTd")) {
            if (LAYOUTS_MENU >= 0) {
                // The entry at LAYOUTS_MENU is the JMenu added in makeInsertMenu, so the cast
                // holds. Each item is switched one by one, so the submenu header itself stays
                // enabled.
                JMenu submenu = (JMenu) insertMenu.getItem(LAYOUTS_MENU);
                for (int i = 0; i < submenu.getItemCount(); i++) {
                    JMenuItem item = submenu.getItem(i);
                    if (item != null) {
                        item.setEnabled(false);
                    }
                }
            }

            if (SCRIPTS_MENU >= 0) {
                JMenu submenu = (JMenu) insertMenu.getItem(SCRIPTS_MENU);
                for (int i = 0; i < submenu.getItemCount(); i++) {
                    JMenuItem item = submenu.getItem(i);
                    if (item != null) {
                        item.setEnabled(false);
                    }
                }
            }
        }
        // The same four schema class names as above: items are enabled only when the cursor's
        // current parent is one of them.
        if (current.equals("welmefen.schema.MRow")
                || current.equals("welmefen.schema.MStyle")
                    || current.equals("welmefen.schema.Box")
                        || current.equals("welmefen.schema.MTd")) {
            if (LAYOUTS_MENU >= 0) {
                JMenu submenu = (JMenu) insertMenu.getItem(LAYOUTS_MENU);
                for (int i = 0; i < submenu.getItemCount(); i++) {
                    JMenuItem item = submenu.getItem(i);
                    if (item != null) {
                        item.setEnabled(true);
                    }
                }
            }

            if (SCRIPTS_MENU >= 0) {
                JMenu submenu = (JMenu) insertMenu.getItem(SCRIPTS_MENU);
                for (int i = 0; i < submenu.getItemCount(); i++) {
                    JMenuItem item = submenu.getItem(i);
                    if (item != null) {
                        item.setEnabled(true);
                    }
                }
            }
        }
    }
}
