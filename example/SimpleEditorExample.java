/*
 * Shows the equation editor in a Swing frame: all setup runs on the event dispatch thread, the
 * panel and its menu are wired to each other, and the equation comes from the first argument or an
 * empty math row.
 */
import javax.swing.JFrame;

import welmefen.app.Handler;
import welmefen.app.SimpleConfigurationInfo;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.editor.SimpleEditorJMenu;
import welmefen.util.DSIProductInfo;

/**
 * The simple editor panel with its menu bar in a frame.
 * {@code java -cp target/classes SimpleEditorExample ['<math>...</math>']}
 */
public class SimpleEditorExample {
    public static void main(String[] arguments) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            DSIProductInfo.setVersionInfo(6, 0);
            JFrame frame = new JFrame("Simple Editor");
            SimpleConfigurationInfo config = new SimpleConfigurationInfo();
            config.setMenuBarIncluded(true);
            SimpleEditorPanel panel = new SimpleEditorPanel(new Handler(), config);
            SimpleEditorJMenu menu = new SimpleEditorJMenu(frame, panel);
            // The panel needs its menu before initMenu runs so the menu hooks have somewhere to
            // report to.
            panel.setEditorMenu(menu);
            menu.initMenu(UIConstants.EDITOR_FONT);
            frame.setContentPane(panel.getContentPane(frame));
            panel.setToolbarNameAndConfig("#standard", null);
            panel.initDesignViewMathML(arguments.length > 0 ? arguments[0] : "<math><mrow></mrow></math>");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setSize(760, 260);
            frame.setVisible(true);
            // Runs only after the frame is visible, so the caret starts blinking and focus can go
            // to the shown equation area.
            panel.notifyComponentShown();
            panel.updateAll();
            panel.renewFocus();
        });
    }
}
