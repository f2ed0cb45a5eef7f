/*
 * Keeps help settings in static fields shared by the whole program; setters write them and getters
 * read them back.
 */
package welmefen.util;

/**
 * Which help the editor shows: type 0 is the editor's own short help, type 2 the page at the help
 * URL.
 */
public class HelpInfo {
    private static int editorType;
    private static int helpType;
    private static String helpURL;

    public static void setEditorType(int type) {
        editorType = type;
    }

    public static void setHelpType(int type) {
        helpType = type;
    }

    /**
     * Sets the type and URL together; the one-argument form leaves the earlier URL in place.
     */
    public static void setHelpType(int type, String url) {
        helpType = type;
        helpURL = url;
    }

    public static int getHelpType() {
        return helpType;
    }

    public static String getHelpURL() {
        return helpURL;
    }
}
