/*
 * Converts sizes between points and internal pixels by 96/72 with rounding: 12 points become 16
 * pixels, and 16 pixels go back to 12 points.
 */
package welmefen.util;

/**
 * Internal units are pixels at 96 dpi; screen sizes are points at 72 dpi.
 */
public class BoxUtilities {
    public static int screenToInternalDPI(int points) {
        return Math.round(points * 96f / 72f);
    }

    public static int internalToScreenDPI(int internal) {
        return Math.round(internal * 72f / 96f);
    }
}
