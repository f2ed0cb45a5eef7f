/*
 * Reads runtime and operating-system facts once, when the class loads.
 */
package welmefen.util;

/**
 * Facts about the Java runtime and operating system.
 */
public class SystemInfo {
    public static final String JAVA_VERSION = System.getProperty("java.version");
    public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
    public static final int OS_MAJOR_NUMERICAL_VERSION = leadingNumber(System.getProperty("os.version"));

    /**
     * Takes the leading digits of os.version, so "10.15.7" gives 10; null or a text without
     * leading digits gives 0.
     */
    private static int leadingNumber(String version) {
        String digits = version == null ? "" : version.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
