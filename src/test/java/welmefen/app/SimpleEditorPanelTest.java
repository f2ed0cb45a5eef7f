/*
 * Tests a fully built editor panel in a frame with its menu bar and standard toolbar: typing, menu
 * commands, undo and clipboard with their menu states, toolbar markup, and sizes and images. The
 * constructor wires things in a fixed order: the menu is given to the panel before initMenu, the
 * content pane is set before the toolbar, and the MathML is initialised before the panel is shown.
 * Each test starts from the empty row and checks the packed MathML.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static welmefen.app.EquationTest.press;
import static welmefen.app.EquationTest.type;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.Test;

import welmefen.constants.UIConstants;
import welmefen.editor.SimpleEditorJMenu;
import welmefen.util.EquationUtilities;

public class SimpleEditorPanelTest {
    private final JFrame frame = new JFrame();
    private final SimpleEditorPanel panel;
    private final SimpleEditorJMenu menu;
    private final JComponent area;

    public SimpleEditorPanelTest() {
        SimpleConfigurationInfo config = new SimpleConfigurationInfo();
        config.setMenuBarIncluded(true);
        panel = new SimpleEditorPanel(new Handler(), config);
        menu = new SimpleEditorJMenu(frame, panel);
        panel.setEditorMenu(menu);
        menu.initMenu(UIConstants.EDITOR_FONT);
        frame.setContentPane(panel.getContentPane(frame));
        panel.setToolbarNameAndConfig("#standard", null);
        panel.initDesignViewMathML("<math><mrow></mrow></math>");
        panel.notifyComponentShown();
        // As in EquationTest, component 1 is the editing area whose key listeners receive the
        // synthetic events.
        area = (JComponent) panel.getComponent(1);
    }

    private String packed() {
        return EquationUtilities.getPackedMathML(panel.getMathMLDocument());
    }

    private boolean editItemEnabled(int index) {
        // Menu 1 of the bar is the one whose item states are checked, by index.
        return frame.getJMenuBar().getMenu(1).getItem(index).isEnabled();
    }

    @Test
    public void typedKeysBecomeTokens() {
        panel.setAutoFunctions(true);
        // With auto functions on, sin becomes one mi between the two x. Backspace then removes the
        // 3, leaving 12 as one mn.
        type(area, "xsinx+123");
        press(area, KeyEvent.VK_BACK_SPACE, 0);
        panel.setAutoItalics(false);
        panel.setAutoStretchy(false);
        // With auto italics and auto stretchy off, y gets mathvariant normal and the parenthesis
        // gets stretchy false.
        type(area, "y(");
        assertEquals("<math><mi>x</mi><mi>sin</mi><mi>x</mi><mo>+</mo><mn>12</mn><mi mathvariant=\"normal\">y</mi>"
                + "<mo stretchy=\"false\">(</mo></math>", packed());
    }

    @Test
    public void insertCommandFromTheMenuWrapsTheSelection() {
        type(area, "a+b");
        // The expected markup shows the whole typed row a+b kept as one mrow inside the fraction,
        // so the selection is wrapped, not replaced.
        menu.actionPerformed(new ActionEvent(frame, 0, "212"));
        menu.actionPerformed(new ActionEvent(frame, 0, "7"));
        type(area, "2");
        press(area, KeyEvent.VK_END, 0);
        // End and Right bring the cursor out of the fraction to the top row before the next
        // command.
        press(area, KeyEvent.VK_RIGHT, 0);
        menu.actionPerformed(new ActionEvent(frame, 0, "2"));
        type(area, "n");
        assertEquals("<math><msup><mfrac><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow><mn>2</mn></mfrac><mi>n</mi>"
                + "</msup></math>", packed());
    }

    @Test
    public void undoCutAndPasteWithTheirMenuStates() {
        // Going by the assertions, item 0 turns on after an edit, items 2 and 3 while something is
        // selected, and item 4 after a cut.
        assertFalse(editItemEnabled(0));
        type(area, "ab");
        assertTrue(editItemEnabled(0));
        assertFalse(editItemEnabled(2));
        press(area, KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK);
        assertTrue(editItemEnabled(2) && editItemEnabled(3));
        menu.actionPerformed(new ActionEvent(frame, 0, "New"));
        // New clears the equation, and item 4 stays off because nothing has been cut yet.
        assertFalse(editItemEnabled(4));
        type(area, "ab");
        press(area, KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK);
        // Shift+Left selected b; Ctrl+X cuts it, then Home and Ctrl+V paste it at the start,
        // giving b a.
        press(area, KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
        assertTrue(editItemEnabled(4));
        press(area, KeyEvent.VK_HOME, 0);
        press(area, KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("<math><mi>b</mi><mi>a</mi></math>", packed());
        // Two undos reverse the paste and then the cut, bringing back a b.
        press(area, KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
        press(area, KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("<math><mi>a</mi><mi>b</mi></math>", packed());
    }

    @Test
    public void toolbarMarkupButtonsRunCommandsAndInsertText() {
        Container toolbar = (Container) panel.getComponent(0);
        panel.setToolbarString("<toolbar><button command='8' label='sqrt'/><button insert='\u03C0'/></toolbar>");
        panel.setToolbarString("<toolbar><button command='x'/></toolbar>");
        // The markup with command x leaves the toolbar as it was, still holding the two buttons of
        // the first string.
        assertEquals(2, toolbar.getComponentCount());
        ((AbstractButton) toolbar.getComponent(0)).doClick();
        ((AbstractButton) toolbar.getComponent(1)).doClick();
        // The command button made the square root, and the insert button then placed its character
        // inside it.
        assertEquals("<math><msqrt><mi>\u03C0</mi></msqrt></math>", packed());
    }

    @Test
    public void sizesAndImagesFollowTheEquation() {
        type(area, "x+1");
        assertTrue(panel.getPreferredWidth(48) > panel.getPreferredWidth(24));
        assertTrue(panel.getPreferredHeight(48) > panel.getPreferredHeight(24));
        // The applet height counts the toolbar, so after hideToolbar the two heights match.
        assertTrue(panel.getAppletHeight() > panel.getPreferredHeight());
        panel.hideToolbar();
        assertEquals(panel.getPreferredHeight(), panel.getAppletHeight());
        BufferedImage rgb = (BufferedImage) panel.getEquationImage();
        // With no argument the image has exactly the equation's preferred size.
        assertEquals(panel.getPreferredWidth(), rgb.getWidth());
        assertEquals(panel.getPreferredHeight(), rgb.getHeight());
        // Shifting right by 24 without sign keeps the alpha byte of the ARGB value, so 0 means the
        // corner pixel is transparent.
        assertEquals(0, ((BufferedImage) panel.getEquationImage(1)).getRGB(0, 0) >>> 24);
        assertEquals(BufferedImage.TYPE_BYTE_INDEXED, ((BufferedImage) panel.getEquationImage(2, "true")).getType());
    }
}
