package welmefen.app;

import welmefen.editor.SimpleEditorJMenu;

/**
 * Simplified EditorPanel with its own menu and configuration info.
 */
public class SimpleEditorPanel extends EditorPanel {
    private SimpleConfigurationInfo configInfo; // holds simple-specific cfg info
    private SimpleEditorJMenu editorMenu; // simple-specific menu
    String current_parent = "";
    String prev_parent = "";

    public SimpleEditorPanel() {
        super();
    }

    public SimpleEditorPanel(Handler handler) {
        super(handler);
    }

    /**
     * Constructor that allows handler and simple-specific cfg info to be set.
     */

    public SimpleEditorPanel(Handler handler, SimpleConfigurationInfo configInfo) {
        super(handler);
        this.configInfo = configInfo;
    }

    /**
     * Returns the SimpleConfigurationInfo object associated with this simple
     * editor instance.
     */

    public SimpleConfigurationInfo getSimpleConfigInfo() {
        // Created on first use so the one- and no-argument constructors still give a config. Its
        // defaults turn the menu bar off, so a menu built from it stays empty.
        if (configInfo == null) {
            configInfo = new SimpleConfigurationInfo();
        }
        return configInfo;
    }

    public void setEditorMenu(SimpleEditorJMenu m) {
        // May stay null, so every menu method below checks for null before forwarding.
        editorMenu = m;
    }

    public SimpleEditorJMenu getEditorMenu() {
        return editorMenu;
    }

    /**
     * Disables the "Undo" menu item
     */

    @Override
    public void disableUndoMenu() {
        super.disableUndoMenu(); // call superclass method first
        if (editorMenu != null) {
            editorMenu.disableUndoMenu();
        }
    }

    /**
     * Enables the "Undo" menu item
     */

    @Override
    public void enableUndoMenu() {
        super.enableUndoMenu(); // call superclass method first
        if (editorMenu != null) {
            editorMenu.enableUndoMenu();
        }
    }

    /**
     * Disables the "Paste" menu item
     */

    @Override
    public void disablePasteMenu() {
        super.disablePasteMenu(); // call superclass method first
        if (editorMenu != null) {
            editorMenu.disablePasteMenu();
        }
    }

    /**
     * Enables the "Paste" menu item
     */

    @Override
    public void enablePasteMenu() {
        super.enablePasteMenu(); // call superclass method first
        if (editorMenu != null) {
            editorMenu.enablePasteMenu();
        }
    }

    /**
     * Disables all menus
     */

    @Override
    public void disableAllMenus() {
        // Only the simple menu is switched off here; the superclass version is not called.
        if (editorMenu != null) {
            editorMenu.disableAllMenus();
        }
    }

    /**
     * Enables all menus
     */

    @Override
    public void enableAllMenus() {
        if (editorMenu != null) {
            editorMenu.enableAllMenus();
        }
    }

    /**
     * Updates appropriate menu items based on the current selection in the
     * equation area, such as Cut, Copy and the Insert menu entries.
     * <p>
     * This can be overriden by subclasses to update more specific menu items.
     */

    @Override
    public void updateMenu() {
        super.updateMenu(); // call superclass method first
        if (editorMenu != null) {
            if (eq.haveSelection == false) {
                editorMenu.disableCutMenu();
                editorMenu.disableCopyMenu();
            } else {
                editorMenu.enableCutMenu();
                editorMenu.enableCopyMenu();
            }

            // updates for Insert menu
            prev_parent = current_parent;
            if (!eq.isAtTop()) {
                // At the top level, current_parent keeps its last value, so it then equals
                // prev_parent. The class name is compared in update against the welmefen.schema
                // names.
                current_parent = eq.getECursor().getBox().getParent().getClass().getName();
            }
            editorMenu.update(current_parent, prev_parent);
        }
    }

    /**
     * Performs the "New" command, deleting the current math expression.
     */

    @Override
    public void eqNew() {
        resetClipboard();
        resetState();
        clearCurrentEquation();
    }

    /**
     * Performs the "Quit" command.
     */
    @Override
    public void eqQuit() {
        eq.getECursor().destroy();
        window.dispose();
    }
}
