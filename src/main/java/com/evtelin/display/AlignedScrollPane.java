package com.evtelin.display;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Scroll pane whose viewport aligns contents that are smaller than the window.
 */
public class AlignedScrollPane extends JScrollPane {

    //
    // Data members

    boolean alignEnabled = true;
    /** Alignment of the contents: 0 centres them, 1 aligns them to the start, 2 to the end. */
    int horizontalAlign = 0;
    int verticalAlign = 0;


    //
    // Constructors

    public AlignedScrollPane() {
        // JScrollPane's constructor calls createViewport before the field initialisers run, when
        // alignEnabled is still false. The aligned viewport is therefore installed here.
        if (alignEnabled) {
            setViewport(new AlignedViewport(this));
            getViewport().setLayout(new ScrollViewportLayout(this));
        }
    }


    //
    // Accessor methods

    /** Sets the method by which the image will be aligned horizontally
        within the scrollpane. */
    public void setHorizontalAlign(int align) {
        // Only the value is stored; it takes effect at the next layout or view position change.
        horizontalAlign = align;
    }


    //
    // JScrollPane methods

    protected JViewport createViewport() { 
        JViewport vp;
        if (alignEnabled) {
            vp = new AlignedViewport(this);
            vp.setLayout(new ScrollViewportLayout(this));
        } else {
            vp = super.createViewport();
        }
        return vp;
    }
}
