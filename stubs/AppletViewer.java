/*
 * Hosts SimpleEditorApplet in a frame, with parameters from name=value arguments, and runs
 * BrowserControl calls read line by line from standard input. The tests use only its constructor,
 * as the applet's stub.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.telberen.mathflow.sdk.editor.SimpleEditorApplet;

import welmefen.editor.BrowserControl;

/**
 * Stand-in for the web browser that hosts the applet: it gives the applet its parameters, code
 * base and status line, and passes the page's script calls, read from standard input, to the
 * applet through BrowserControl.
 * <p>
 * {@code java -cp target/classes AppletViewer [name=value...]}; then lines such as
 * {@code setMathML <math><mn>2</mn></math>} or {@code getPreferredWidthAt 24}.
 */
public class AppletViewer implements AppletStub, AppletContext {
    private final Map<String, String> parameters = new HashMap<>();
    private final JLabel status = new JLabel(" ");
    private URL codeBase;
    private Applet applet;

    public AppletViewer(String... arguments) throws Exception {
        codeBase = new File(".").getCanonicalFile().toURI().toURL();
        for (String argument : arguments) {
            int equals = argument.indexOf('=');
            parameters.put(argument.substring(0, equals), argument.substring(equals + 1));
        }
        if (parameters.containsKey("codebase")) {
            codeBase = new URL(parameters.get("codebase"));
        }
    }

    public static void main(String[] arguments) throws Exception {
        AppletViewer viewer = new AppletViewer(arguments);
        Applet applet = new SimpleEditorApplet();
        SwingUtilities.invokeAndWait(() -> viewer.show(applet));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                String call = line.trim();
                SwingUtilities.invokeAndWait(() -> System.out.println(viewer.call(call)));
            }
        }
    }

    /** Shows the applet in a frame, as a browser shows its page, and starts it. */
    private void show(Applet shown) {
        applet = shown;
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(size("width", 500), size("height", 200)));
        JFrame frame = new JFrame("Applet Viewer");
        frame.add(applet, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        applet.init();
        frame.pack();
        frame.setVisible(true);
        SwingUtilities.invokeLater(applet::start);
    }

    private int size(String name, int otherwise) {
        return parameters.containsKey(name) ? Integer.parseInt(parameters.get(name)) : otherwise;
    }

    /**
     * Runs one call {@code name arg...} on the applet; a single String argument takes the rest of
     * the line. Returns what is to be printed.
     */
    String call(String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        for (Method method : BrowserControl.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean restOfLine = types.length == 1 && types[0] == String.class;
            if (!method.getName().equals(words[0]) || !restOfLine && types.length != words.length - 1) {
                continue;
            }
            try {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = restOfLine ? rest : words[i + 1];
                    values[i] = types[i] == int.class ? Integer.valueOf(word)
                            : types[i] == boolean.class ? Boolean.valueOf(word) : word;
                }
                Object result = method.invoke(applet, values);
                return result instanceof Image
                        ? ((Image) result).getWidth(null) + "x" + ((Image) result).getHeight(null)
                        : String.valueOf(result);
            } catch (NumberFormatException e) {
                // try another method of this name
            } catch (InvocationTargetException e) {
                return e.getCause().toString();
            } catch (Exception e) {
                return e.toString();
            }
        }
        return "No such call: " + line;
    }

    @Override
    public boolean isActive() {
        // Always true here, whereas a browser marks an applet active only between start and stop.
        return true;
    }

    @Override
    public URL getDocumentBase() {
        // Returns the code base, whereas a browser returns the page's own URL, which can differ.
        return codeBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
    }

    @Override
    public AudioClip getAudioClip(URL url) {
        // Returns null without loading anything, whereas a browser's context loads the clip from
        // the URL; getImage does the same.
        return null;
    }

    @Override
    public Image getImage(URL url) {
        return null;
    }

    @Override
    public Applet getApplet(String name) {
        // Always null, even for this applet, whereas a browser finds applets on the page by name.
        return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    @Override
    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    @Override
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    @Override
    public void showStatus(String text) {
        status.setText(text);
    }

    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
        return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
