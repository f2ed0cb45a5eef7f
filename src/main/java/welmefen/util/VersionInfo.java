/*
 * Joins the product name, a space, and DSIProductInfo's major and minor numbers separated by a
 * dot.
 */
package welmefen.util;

/**
 * Product name and version texts.
 */
public class VersionInfo {
    public static String getProduct() {
        return "Welmefen";
    }

    public static String getVersion() {
        return DSIProductInfo.getMajorVersion() + "." + DSIProductInfo.getMinorVersion();
    }

    public static String getProductAndVersion() {
        return getProduct() + " " + getVersion();
    }
}
