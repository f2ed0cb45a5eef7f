/*
 * Fixed integer codes for editor commands. The values have gaps, so none can be worked out from
 * another by arithmetic.
 */
package welmefen.constants;

/**
 * Ids of the commands that the menus and toolbars send to the editor panel.
 */
public interface CommandIDConstants {
    int SUBSCRIPT = 1;
    int SUPERSCRIPT = 2;
    int SUB_SUPERSCRIPT = 3;
    int UNDERSCRIPT = 4;
    int OVERSCRIPT = 5;
    int UNDER_OVERSCRIPT = 6;
    int FRACTION = 7;
    int SQUARE_ROOT = 8;
    int RADICAL = 9;
    int EXPRESSION_GROUP = 10;
    int TEXT = 12;
    int PARENTHESIZED_EXPRESSION = 14;
    int SUPERPRESCRIPT = 91;
    int SUBPRESCRIPT = 92;
    int SUB_SUPERPRESCRIPT = 93;
    int EDITOR_HELP = 119;
    int ABOUT = 140;
    int SHOW_SYSTEM_CLIPBOARD = 148;
    int SELECT_ALL = 212;
}
