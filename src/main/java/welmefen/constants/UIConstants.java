/*
 * Shared font and background colour for the editor's controls, kept apart from the equation fonts
 * that FontBroker supplies.
 */
package welmefen.constants;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts and colours of the editor's own controls.
 */
public interface UIConstants {
    Font EDITOR_FONT = new Font("Dialog", Font.PLAIN, 12);
    Color BUTTON_PANEL_BACKGROUND = new Color(0xE0E0E0);
}
