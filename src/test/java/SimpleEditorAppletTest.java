/*
 * Tests SimpleEditorApplet as a page runs it, giving it parameters through AppletViewer and
 * reading private fields by reflection. One test covers licence handling. The other turns the
 * licence check off through the static skipLicense field, loads an equation and settings from
 * parameters, and reads them back through the applet's page calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.telberen.mathflow.sdk.editor.SimpleEditorApplet;

public class SimpleEditorAppletTest {
    private static final String PLACEHOLDER_KEY = "Your MathFlow SDK product key goes here";

    private static SimpleEditorApplet init(SimpleEditorApplet applet, String... parameters) throws Exception {
        applet.setStub(new AppletViewer(parameters));
        applet.init();
        return applet;
    }

    private static Field field(String name) throws Exception {
        // This reaches a private field of SimpleEditorApplet; static fields are then read or set
        // with a null target.
        Field field = SimpleEditorApplet.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void licenceIsRefusedAndPlaceholderRunsOnlyLocally() throws Exception {
        SimpleEditorApplet refused = init(new SimpleEditorApplet());
        // With no key the applet records an error text and builds no editor, so a later page call
        // fails with NullPointerException.
        assertEquals("The license for Simple Editor is invalid\n", field("errorString").get(refused));
        try {
            refused.getMathML();
            fail("the editor is built without a licence");
        } catch (NullPointerException expected) {
        }
        // The placeholder key runs when the code base is the local directory, which AppletViewer
        // uses by default.
        assertTrue(init(new SimpleEditorApplet(PLACEHOLDER_KEY, 1)).isEquationEmpty());
        // The codebase parameter gives AppletViewer a remote code base, which the placeholder key
        // refuses.
        SimpleEditorApplet remote = init(new SimpleEditorApplet(PLACEHOLDER_KEY, 1), "codebase=http://example.com/");
        assertEquals("The license for Simple Editor can only be run locally\n", field("errorString").get(remote));
    }

    @Test
    public void parametersAreReadBackThroughPageCalls() throws Exception {
        // skipLicense is static and shared, so the finally block resets it and later tests run
        // with the check again.
        field("skipLicense").set(null, true);
        try {
            String mathML = "<math><mi>f</mi><mo>(</mo><mi>x</mi><mo>)</mo></math>";
            SimpleEditorApplet applet = init(new SimpleEditorApplet(),
                    "urlEncodedMathML=" + URLEncoder.encode(mathML, StandardCharsets.UTF_8), "pointSize=24",
                    "foreground=red", "displayStyle=true", "autoItalics=false", "spacebarBehavior=1",
                    "p2cFunctionNames=f g", "toolbar=<toolbar><button insert='x'/></toolbar>");
            applet.start();
            assertEquals(mathML, applet.getPackedMathML());
            // Because p2cFunctionNames lists f, "f ( x )" becomes an apply of ci f to x.
            assertEquals("<math><apply><ci>f</ci><ci>x</ci></apply></math>", applet.getPackedContentMathML());
            assertEquals(24, applet.getPointSize());
            applet.setDefaultEquationFont(new Font(Font.SERIF, Font.PLAIN, 18));
            assertEquals(18, applet.getPointSize());
            assertEquals("red", applet.getForegroundColor());
            assertTrue(applet.getDisplayStyle());
            assertFalse(applet.getAutoItalics());
            // Auto functions was not among the parameters, yet it is expected to be on.
            assertTrue(applet.getAutoFunctions());
            assertEquals(1, applet.getSpacebarBehavior());
            // The applet height includes the toolbar given by the toolbar parameter, so it exceeds
            // the equation's preferred height.
            assertTrue(applet.appletHeight(24) > applet.preferredHeight(24));
            applet.clearEquation();
            assertTrue(applet.isEmpty());
            applet.destroy();
        } finally {
            field("skipLicense").set(null, false);
        }
    }
}
