/*
 * Base for shapes that are read in from serialized data. Subclasses supply a Shape, and getBounds
 * derives the enclosing Rectangle from it on each call.
 */
package com.evtelin.shape;

import java.awt.Rectangle;
import java.awt.Shape;

import com.evtelin.serial.Internalizable;

public abstract class BoundedShape extends Object implements Internalizable {

    // Abstract Methods ------------------------------------------------
    public abstract Shape getShape();

    // Member Methods --------------------------------------------------
    public Rectangle getBounds() {
        return this.getShape().getBounds();
    }
}
