package com.microchip.core.util;

/**
 * Base of the text-field validators. validate gives the normal form of valid input or null,
 * display gives the text to show for a value, and positionCaret where display left the caret.
 */
public abstract class AValidator {

    public abstract String validate(String input);

    public abstract String display(String value);

    public abstract int positionCaret();
}
