/*
 * Tests the panel's equation model by loading MathML, driving the editing area with synthetic key
 * events and comparing the packed MathML written back. press and type call the area's key
 * listeners directly instead of posting to the event queue, so each key takes effect before the
 * next line. SimpleEditorPanelTest reuses both helpers.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import org.junit.Test;

import welmefen.schema.Box;
import welmefen.util.EquationUtilities;

public class EquationTest {
    private final SimpleEditorPanel panel = new SimpleEditorPanel();
    /**
     * Component 1 of the panel is taken to be the editing area that owns the key listeners.
     */
    private final JComponent area = (JComponent) panel.getComponent(1);

    static void press(JComponent area, int keyCode, int modifiers) {
        // A pressed event carries only a key code and modifiers, with no character.
        KeyEvent event = new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : area.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }

    static void type(JComponent area, String text) {
        for (char ch : text.toCharArray()) {
            // AWT requires typed events to carry VK_UNDEFINED as the key code, with the character
            // in the last argument.
            KeyEvent event = new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch);
            for (KeyListener listener : area.getKeyListeners()) {
                listener.keyTyped(event);
            }
        }
    }

    private String packed() {
        return EquationUtilities.getPackedMathML(panel.getMathMLDocument());
    }

    @Test
    public void everyLayoutIsReadAndWrittenBackUnchanged() {
        // This covers every layout, attributes on mstyle, and the empty elements mprescripts, none
        // and mrow, because the packed output must equal the input text character for character.
        String mathML = "<math><mfrac><mi>a</mi><mn>2</mn></mfrac><msqrt><mi>x</mi><mo>+</mo><mn>1</mn></msqrt>"
                + "<mroot><mi>y</mi><mn>3</mn></mroot><msub><mi>x</mi><mn>1</mn></msub><msup><mi>e</mi><mi>x</mi></msup>"
                + "<msubsup><mo>\u222B</mo><mn>0</mn><mn>1</mn></msubsup><munder><mi>lim</mi><mi>n</mi></munder>"
                + "<mover><mi>v</mi><mo>\u2192</mo></mover><munderover><mo>\u2211</mo><mi>i</mi><mi>n</mi></munderover>"
                + "<mmultiscripts><mi>C</mi><mprescripts/><mn>1</mn><none/></mmultiscripts><mtext>if any</mtext>"
                + "<mstyle displaystyle=\"true\" mathcolor=\"red\"><mi>z</mi><mrow/></mstyle></math>";
        panel.setMathML(mathML);
        assertEquals(mathML, packed());
        // A prefixed input is accepted, but the writer's default form has no prefix and no
        // namespace.
        panel.setMathML("<m:math xmlns:m=\"http://www.w3.org/1998/Math/MathML\"><m:mi>q</m:mi></m:math>");
        assertEquals("<math><mi>q</mi></math>", packed());
    }

    @Test
    public void cursorWalksThroughFractionSlotsAndOut() {
        panel.setMathML("<math><mi>a</mi><mfrac><mi>b</mi><mi>c</mi></mfrac></math>");
        Equation eq = panel.getMathMLDocument();
        Box fraction = eq.root.children.get(1);
        press(area, KeyEvent.VK_HOME, 0);
        // The first Right passes a and the second enters the fraction, leaving the cursor in the
        // numerator row; three more Rights reach the denominator.
        press(area, KeyEvent.VK_RIGHT, 0);
        press(area, KeyEvent.VK_RIGHT, 0);
        assertEquals(fraction.children.get(0), eq.getECursor().getBox().getParent());
        press(area, KeyEvent.VK_RIGHT, 0);
        press(area, KeyEvent.VK_RIGHT, 0);
        press(area, KeyEvent.VK_RIGHT, 0);
        assertEquals(fraction.children.get(1), eq.getECursor().getBox().getParent());
        type(area, "d");
        // Right at the end of the denominator leaves the fraction for the top row.
        press(area, KeyEvent.VK_RIGHT, 0);
        assertTrue(eq.isAtTop());
        press(area, KeyEvent.VK_LEFT, 0);
        press(area, KeyEvent.VK_LEFT, 0);
        type(area, "2");
        // Two Lefts go back into the denominator before d, so 2 lands between c and d. A slot with
        // several items is written as an mrow.
        assertEquals("<math><mi>a</mi><mfrac><mi>b</mi><mrow><mi>c</mi><mn>2</mn><mi>d</mi></mrow></mfrac></math>",
                packed());
    }

    @Test
    public void badMathMLLeavesTheEquation() {
        panel.setMathML("<math><mi>x</mi></math>");
        // A fraction missing a slot, unclosed markup and an unclosed insert are all refused,
        // leaving the first equation untouched.
        panel.setMathML("<math><mfrac><mi>a</mi></mfrac></math>");
        panel.setMathML("<math><mi>y</mi>");
        panel.insertMathMLAtCursor("<mi>z");
        assertEquals("<math><mi>x</mi></math>", packed());
    }
}
