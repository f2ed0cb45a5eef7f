/*
 * Keeps product and version numbers in static fields for the whole run. The product stays -1 until
 * setVersionInfo is called, the only way to change any of the three, and both version numbers read
 * 0 before that.
 */
package welmefen.util;

/**
 * The product and version recorded for this run; product -1 means none yet.
 */
public class DSIProductInfo {
    private static int product = -1;
    private static int majorVersion;
    private static int minorVersion;

    public static int getProduct() {
        return product;
    }

    /**
     * Records the version of this editor (product 0).
     */
    public static void setVersionInfo(int major, int minor) {
        product = 0;
        majorVersion = major;
        minorVersion = minor;
    }

    public static int getMajorVersion() {
        return majorVersion;
    }

    public static int getMinorVersion() {
        return minorVersion;
    }
}
