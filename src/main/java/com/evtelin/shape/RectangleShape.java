/*
 * A rectangle read in from named left, top, right and bottom integers. The constructor copies its
 * argument and getShape returns a copy, so the stored rectangle stays private.
 */
package com.evtelin.shape;

import com.evtelin.serial.DataReader;

import java.awt.Rectangle;
import java.awt.Shape;

public class RectangleShape extends BoundedShape {

    // Attributes ------------------------------------------------------
    Rectangle       rect = null;

    // Constructors
    public RectangleShape () { }

    public RectangleShape (Rectangle r) { rect = new Rectangle(r); }

    // Implemented Abstract Methods
    public Shape getShape() { return new Rectangle(rect); }

    // Member Methods
    public void internalizeData (DataReader reader) {
        int left   = reader.getInt ("left");
        int top    = reader.getInt ("top");
        int right  = reader.getInt ("right");
        int bottom = reader.getInt ("bottom");
        // Width and height are differences between the edges, e.g. left 10 and right 50 give width
        // 40.
        rect = new Rectangle (left, top, right-left, bottom-top);
    }
}
