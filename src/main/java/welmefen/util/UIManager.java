/*
 * Sets Swing's cross-platform look and feel. The call needs the full javax.swing name because this
 * class is also called UIManager.
 */
package welmefen.util;

/**
 * Look and feel of the editor.
 */
public class UIManager {
    /**
     * Uses Swing's cross-platform look and feel.
     */
    public static void initMathFlowLookAndFeel() {
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            // the current look and feel stays
        }
    }
}
