/*
 * Turns colour attribute values into AWT colours, trying the hex forms first and the name table
 * last.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Map;

/**
 * Colours by HTML name or hex value.
 */
public class ColorDictionary {
    /**
     * Keys are lower case to match the lower-casing done before lookup.
     */
    private static final Map<String, Integer> NAMES = Map.ofEntries(Map.entry("black", 0x000000),
            Map.entry("silver", 0xC0C0C0), Map.entry("gray", 0x808080), Map.entry("white", 0xFFFFFF),
            Map.entry("maroon", 0x800000), Map.entry("red", 0xFF0000), Map.entry("purple", 0x800080),
            Map.entry("fuchsia", 0xFF00FF), Map.entry("green", 0x008000), Map.entry("lime", 0x00FF00),
            Map.entry("olive", 0x808000), Map.entry("yellow", 0xFFFF00), Map.entry("navy", 0x000080),
            Map.entry("blue", 0x0000FF), Map.entry("teal", 0x008080), Map.entry("aqua", 0x00FFFF));

    /**
     * Resolves #rgb, #rrggbb or one of the 16 HTML colour names, in any case; null for null or
     * unknown.
     */
    public static Color resolveColor(String name) {
        if (name == null) {
            return null;
        }
        String s = name.trim().toLowerCase();
        if (s.matches("#[0-9a-f]{3}")) {
            // Each digit is doubled, so #f80 becomes #ff8800 and then takes the six-digit branch
            // below.
            s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
        }
        if (s.matches("#[0-9a-f]{6}")) {
            // The hex text is parsed as a 24-bit RGB value; a Color built from it this way is
            // fully opaque.
            return new Color(Integer.parseInt(s.substring(1), 16));
        }
        Integer rgb = NAMES.get(s);
        return rgb == null ? null : new Color(rgb);
    }
}
