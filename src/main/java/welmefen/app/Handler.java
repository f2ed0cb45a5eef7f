/*
 * Keeps a default status text and passes status messages to the applet given through
 * setParameters; until then every call is dropped, and a new default is stored but not shown.
 */
package welmefen.app;

import java.applet.Applet;

/**
 * The status board: shows status texts through the applet, when there is one.
 */
public class Handler {
    private Applet applet;
    private String defaultStatus = "";

    public void setParameters(Applet applet) {
        this.applet = applet;
    }

    public void setDefaultStatus(String status) {
        defaultStatus = status;
        showStatus(status);
    }

    /**
     * Shows the text, or the default status for an empty one.
     */
    public void showStatus(String status) {
        if (applet != null) {
            // Null and empty both fall back to the default, so an empty string puts the default
            // back in place of a passing message.
            applet.showStatus(status == null || status.isEmpty() ? defaultStatus : status);
        }
    }
}
