/*
 * Holds a text value that starts as null and is set back to null by clear.
 */
package com.evtelin.ui;

public class TextHolder {
    String text = null;
    public TextHolder() {
        text = null;
    }

    public void clear() {
        text = null;
    }
}
