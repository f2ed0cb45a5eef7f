package welmefen.app;

import java.util.Hashtable;

import welmefen.util.HelpInfo;

/**
 * Contains information about which menu entries, dialog buttons, etc to
 * include in a simplified version of WebEq.
 */
public class SimpleConfigurationInfo {

    private boolean menuBarIncluded;
    private boolean allowVersionCheck; // version check is not allowed
    private Hashtable<Integer, Boolean> menuConfig;

    public SimpleConfigurationInfo() {
        menuBarIncluded = false;
        allowVersionCheck = false;
        menuConfig = new Hashtable<>(10);
        // This is a static call, so each new instance resets the help editor type in HelpInfo, not
        // just a setting held by this object.
        HelpInfo.setEditorType(0); // default
    }

    public boolean getMenuBarIncluded() {
        return menuBarIncluded;
    }

    public void setMenuBarIncluded(boolean include) {
        menuBarIncluded = include;
    }

    /**
     * An id that was never set counts as included. An empty table therefore shows every entry, and
     * only an explicit false hides one.
     */
    public boolean getMenuEntryIncluded(int id) {
        if (!menuConfig.isEmpty() && menuConfig.containsKey(id)) {
            return menuConfig.get(id);
        }
        return true; // the default is true (included)
    }

    public void setMenuEntryIncluded(int id, boolean included) {
        // A later call for the same id replaces the earlier value.
        menuConfig.put(id, included);
    }

    public boolean getInsertMenuAvailable() {
        // Id 19 also decides whether SimpleEditorJMenu builds the Insert menu and handles its
        // commands.
        return getMenuEntryIncluded(19);
    }

    public void setInsertMenuAvailable(boolean included) {
        setMenuEntryIncluded(19, included);
    }

    public void setHelp(int helpType) {
        HelpInfo.setHelpType(helpType);
    }

    public void setHelp(int editorType, String URL) {
        HelpInfo.setHelpType(editorType, URL);
    }
}
