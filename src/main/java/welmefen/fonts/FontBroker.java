/*
 * Supplies every font that tokens use, each made from one global default font, and measures them
 * against an offscreen image so layout needs no screen. drawString then renders either as filled
 * glyph outlines or as ordinary text, depending on the global model.
 */
package welmefen.fonts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Equation fonts and text drawing. Model 1 fills the glyph outlines (the editor's own engine),
 * model 2 draws with the system fonts.
 */
public class FontBroker {
    private static int fontModel = 2;
    private static Font defaultFont = new Font(Font.SERIF, Font.PLAIN, 12);
    /**
     * The graphics of a 1-by-1 image, kept for the life of the class, give font metrics without
     * any visible component.
     */
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public static void setFontModel(int model) {
        fontModel = model;
    }

    /**
     * Sets the family and style of the equation font.
     */
    public static void setDefaultFont(Font font) {
        defaultFont = font;
    }

    public static Font getFont(int style, int size) {
        // The requested style is OR-ed with the default's, so a bold default asked for ITALIC
        // gives bold italic; a style can be added but never taken away.
        return new Font(defaultFont.getFamily(), defaultFont.getStyle() | style, size);
    }

    public static FontMetrics getFontMetrics(Font font) {
        return MEASURE.getFontMetrics(font);
    }

    public static void drawString(Graphics2D g, String text, Font font, float x, float y) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (fontModel == 1) {
            // The outline is placed at x, y and filled with the current paint, so the caller's
            // colour and transforms still apply.
            g.fill(font.createGlyphVector(g.getFontRenderContext(), text).getOutline(x, y));
        } else {
            g.setFont(font);
            g.drawString(text, x, y);
        }
    }
}
