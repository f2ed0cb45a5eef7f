/*
 * Holds one global switch that decides whether the differential d is kept as it is or swapped for
 * a plain d before tokens are measured and drawn.
 */
package welmefen.constants;

/**
 * Maps token text to what is drawn.
 */
public class FontMapper {
    /**
     * Shared by every equation; Token calls map in both layout and paint.
     */
    private static boolean differentialDDoubleStruck;

    public static boolean getDifferentialDDoubleStruck() {
        return differentialDDoubleStruck;
    }

    public static void setDifferentialDDoubleStruck(boolean doubleStruck) {
        differentialDDoubleStruck = doubleStruck;
    }

    /**
     * With the flag off, the differential d (U+2146) is drawn as a plain d, which the caller sets
     * in italics.
     */
    public static String map(String text) {
        return differentialDDoubleStruck ? text : text.replace('\u2146', 'd');
    }
}
