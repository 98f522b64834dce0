/*
 * Carries a view layer's size before and after a resize, with its state flags always zero.
 */
package com.evtelin.display;

import java.awt.Dimension;

public class ResizeEvent extends ToolEvent {

    Dimension originalSize = null;
    Dimension newSize = null;

    public ResizeEvent(ViewLayer source, Dimension originalSize, Dimension newSize) {
        super(source, 0);
        // A null original size stays null, while the new size is always copied.
        if (originalSize != null) {
            this.originalSize = new Dimension(originalSize);
        }
        this.newSize = new Dimension(newSize);
    }
}
