/*
 * Tests EquationUtilities on equations built by Equation.parse. It covers the namespace,
 * indenting, declaration and selection options of getFormattedMathML, shows that the encoded forms
 * decode back to the packed text, and checks the precedence, merging, function and type-hint rules
 * of content conversion.
 */
package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import welmefen.app.Equation;

public class EquationUtilitiesTest {
    /**
     * Each test loads into this one Equation. setRoot replaces the content, but functionNames and
     * contentHints stay set for later loads in the same test.
     */
    private final Equation eq = new Equation();

    private Equation load(String items) throws Exception {
        eq.setRoot(Equation.parse("<math>" + items + "</math>"));
        return eq;
    }

    @Test
    public void formattingOptions() throws Exception {
        load("<mi>x</mi><mo>+</mo><mn>1</mn>");
        String ns = "http://www.w3.org/1998/Math/MathML";
        assertEquals("<math xmlns=\"" + ns + "\"><mi>x</mi><mo>+</mo><mn>1</mn></math>",
                EquationUtilities.getFormattedMathML(eq, 0, 1, false, "", 0, false));
        assertEquals("<m:math xmlns:m=\"" + ns + "\"><m:mi>x</m:mi><m:mo>+</m:mo><m:mn>1</m:mn></m:math>",
                EquationUtilities.getFormattedMathML(eq, 0, 2, false, "", 0, false));
        // Carriage returns are removed so the comparison holds whatever line separator the
        // serializer writes.
        assertEquals("<math>\n   <mi>x</mi>\n   <mo>+</mo>\n   <mn>1</mn>\n</math>",
                EquationUtilities.getFormattedMathML(eq, 0, 0, true, "", 3, false).replace("\r", ""));
        assertTrue(EquationUtilities.getFormattedMathML(eq, 0, 0, false, "1.0", 0, false)
                .startsWith("<?xml version=\"1.0\""));
        // With anchor 1 and the selection flag set, the expected text shows the selected items are
        // + and 1.
        eq.anchor = 1;
        eq.haveSelection = true;
        assertEquals("<math><mo>+</mo><mn>1</mn></math>", EquationUtilities.getFormattedMathML(eq, 0, 0, false, "", 0, true));
    }

    @Test
    public void escapedFormsDecodeToThePackedText() throws Exception {
        // The parser turns the entities into < and & characters, and the serializer escapes them
        // again, so the encoded forms carry entities too.
        load("<mi>a</mi><mo>&lt;</mo><mi>b</mi><mo>&amp;</mo>");
        String packed = EquationUtilities.getPackedMathML(eq);
        assertEquals(packed, URLDecoder.decode(EquationUtilities.getURLEncodedMathML(eq), StandardCharsets.UTF_8));
        // The double-escaped form needs exactly two decodes to reach the packed text.
        assertEquals(packed, EquationUtilities.getURLDecodedString(
                EquationUtilities.getURLDecodedString(EquationUtilities.getDoubleEscapedMathML(eq))));
        assertNull(EquationUtilities.getURLDecodedString(null));
        assertEquals("<mo>&\"</mo>", EquationUtilities.unescapeMathML("&lt;mo&gt;&amp;&quot;&lt;/mo&gt;"));
    }

    private String content(String items) throws Exception {
        String packed = EquationUtilities.getPackedContentMathML(load(items));
        // Cutting off the math tags by length works only because the packed form has no prefix,
        // namespace or indenting.
        return packed.substring("<math>".length(), packed.length() - "</math>".length());
    }

    @Test
    public void contentMathMLFollowsTheRules() throws Exception {
        // Implicit times binds tighter than plus, and all three summands share one plus.
        assertEquals("<apply><plus/><apply><times/><cn>2</cn><ci>x</ci></apply><apply><times/><ci>a</ci><ci>b</ci>"
                + "</apply><cn>1</cn></apply>", content("<mn>2</mn><mi>x</mi><mo>+</mo><mi>a</mi><mo>\u00D7</mo><mi>b</mi><mo>+</mo><mn>1</mn>"));
        // Both minus characters map to minus; the leading one negates only x.
        assertEquals("<apply><minus/><apply><minus/><ci>x</ci></apply><apply><divide/><cn>1</cn><ci>y</ci></apply></apply>",
                content("<mo>\u2212</mo><mi>x</mi><mo>-</mo><mfrac><mn>1</mn><mi>y</mi></mfrac>"));
        // The root's degree comes before its base, the reverse of the presentation order.
        assertEquals("<apply><eq/><apply><power/><ci>x</ci><cn>2</cn></apply><apply><root/><degree><cn>3</cn></degree>"
                + "<ci>y</ci></apply></apply>", content("<msup><mi>x</mi><mn>2</mn></msup><mo>=</mo><mroot><mi>y</mi><mn>3</mn></mroot>"));
        // Adding f makes f followed by a group an applied function, while sin works without an
        // entry because it is built in.
        eq.functionNames.add("f");
        assertEquals("<apply><times/><apply><sin/><ci>x</ci></apply><apply><ci>f</ci><apply><plus/><ci>x</ci><cn>1</cn>"
                + "</apply></apply></apply>", content("<mi>sin</mi><mi>x</mi><mi>f</mi><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn><mo>)</mo>"));
        // Once contentHints is set, every ci gets a type. The msub has no content rule, so it
        // stays as presentation markup inside a ci.
        eq.contentHints = "real";
        assertEquals("<apply><leq/><ci type=\"real\"><msub><mi>x</mi><mn>1</mn></msub></ci><pi/></apply>",
                content("<msub><mi>x</mi><mn>1</mn></msub><mo>\u2264</mo><mi>\u03C0</mi>"));
    }
}
