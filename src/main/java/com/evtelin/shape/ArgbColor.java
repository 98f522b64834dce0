/*
 * Holds an optional AWT colour and converts it to and from text of the form "argb:" followed by
 * hex digits. A null colour prints as "none".
 */
package com.evtelin.shape;

import java.awt.Color;

public class ArgbColor {

    // -------------------------------------------------
    // Attributes ---- --------------------------------

    Color        color = null;


    public ArgbColor () { }

    public ArgbColor (Color c) { color = c; }

    public Color getColor () { return color; }

    public void setArgb (String str) {
        if (str.indexOf("argb:") == 0) {
            // This parses as a long because an eight-digit value such as ff0000ff exceeds int. The
            // cast keeps the low 32 bits, alpha included.
            long argb = Long.parseLong (str.substring(5), 16);
            color = new Color((int)argb, true);
        }
        else color = null;
    }

    public String toString () {
        return (color != null ? "argb:" + Integer.toHexString(color.getRGB()) : "none");
    }
}
