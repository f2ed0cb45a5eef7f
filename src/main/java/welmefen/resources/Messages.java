/*
 * Returns keys unchanged as display text, going through MessageFormat only when an argument is
 * given.
 */
package welmefen.resources;

import java.text.MessageFormat;

/**
 * User-visible texts. The keys are the English texts themselves.
 */
public class Messages {
    public static String getString(String key) {
        return key;
    }

    /**
     * Fills {0} in the text with the argument.
     */
    public static String getString(String key, String arg) {
        // MessageFormat treats single quotes as quoting, so an apostrophe in a key must be doubled
        // to appear.
        return MessageFormat.format(key, arg);
    }
}
