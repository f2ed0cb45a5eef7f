/*
 * Measures and draws a single piece of text. layout picks the font and measures the text as
 * FontMapper maps it, stretchTo lets a fence take on its row's height, and paint scales the glyphs
 * vertically by the factor found there. write emits the token with its text; a token is never a
 * row and has no slots, so the cursor never enters it.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import welmefen.constants.FontMapper;
import welmefen.fonts.FontBroker;

/**
 * A token: mi, mn, mo, mtext, mspace, and the empty markers none and mprescripts.
 */
public class Token extends Box {
    /**
     * A tag without an entry keeps the caller's colour while highlighting.
     */
    private static final Map<String, Color> HIGHLIGHT_COLORS = Map.of("mi", new Color(0, 0, 192), "mn",
            new Color(0, 128, 0), "mo", new Color(176, 0, 0), "mtext", Color.GRAY);
    /** While on, tokens are coloured by kind. */
    public static boolean highlight;
    public String text;
    private Font font;
    /**
     * space pads both sides of an operator; naturalAscent is the font ascent before stretching,
     * which paint needs to place the scaled glyphs.
     */
    private int space, naturalAscent;
    /**
     * Vertical scale factor; 1 means unstretched.
     */
    private double stretch = 1;

    public Token(String tag, String text) {
        super(tag);
        this.text = text;
    }

    @Override
    public boolean isRow() {
        return false;
    }

    @Override
    public List<Box> slots() {
        return List.of();
    }

    public boolean isFence() {
        // Only single brackets, braces, parentheses and the bar count; other operators, such as +,
        // get spacing instead.
        return tag.equals("mo") && text.matches("[()\\[\\]{}|]");
    }

    @Override
    public boolean isStretchy() {
        // Stretchy unless the stretchy attribute is exactly false; any other value, or none, keeps
        // it stretchy.
        return isFence() && !"false".equals(attributes.get("stretchy"));
    }

    /** A single-letter mi is italic unless its mathvariant is normal. */
    @Override
    public void layout(int size, boolean displayStyle) {
        String shown = FontMapper.map(text);
        // Mapped text that differs from the text means a differential d was replaced, and that
        // plain d is set in italics too.
        boolean italic = tag.equals("mi") && shown.length() == 1 && !"normal".equals(attributes.get("mathvariant"))
                || !shown.equals(text);
        font = FontBroker.getFont(italic ? Font.ITALIC : Font.PLAIN, size);
        FontMetrics metrics = FontBroker.getFontMetrics(font);
        // Operators other than fences get a sixth of the size on each side: at size 18 an operator
        // is 6 wider than its text.
        space = tag.equals("mo") && !isFence() ? size / 6 : 0;
        width = metrics.stringWidth(shown) + 2 * space;
        ascent = naturalAscent = metrics.getAscent();
        descent = metrics.getDescent();
        // Reset on every layout so a fence stretched earlier starts again at its natural height.
        stretch = 1;
    }

    @Override
    public void stretchTo(int rowAscent, int rowDescent) {
        // Fences only grow: a row total of 30 against a token's 20 gives stretch 1.5 and the row's
        // ascent and descent.
        if (isStretchy() && rowAscent + rowDescent > ascent + descent) {
            stretch = (rowAscent + rowDescent) / (double) (ascent + descent);
            ascent = rowAscent;
            descent = rowDescent;
        }
    }

    @Override
    public void paint(Graphics2D g, int x, int y) {
        paintX = x;
        paintY = y;
        Graphics2D token = (Graphics2D) g.create();
        if (highlight) {
            token.setColor(HIGHLIGHT_COLORS.getOrDefault(tag, g.getColor()));
        }
        // The origin is moved so that, after scaling by stretch, the glyph top lands at the
        // stretched ascent, naturalAscent times stretch below the top edge.
        token.translate(x + space, y - ascent + naturalAscent * stretch);
        token.scale(1, stretch);
        FontBroker.drawString(token, FontMapper.map(text), font, 0, 0);
        token.dispose();
    }

    @Override
    public Element write(Document document, String prefix) {
        Element element = document.createElement(prefix + tag);
        attributes.forEach(element::setAttribute);
        // Empty text leaves the element without content, as for none.
        if (!text.isEmpty()) {
            element.setTextContent(text);
        }
        return element;
    }
}
