/*
 * A JButton whose minimum and maximum sizes both return its preferred size, so layouts that honour
 * those bounds neither stretch nor shrink it.
 */
package welmefen.util;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A button that keeps its preferred size in any layout.
 */
public class FixedSizeButton extends JButton {
    public FixedSizeButton(String label) {
        super(label);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
