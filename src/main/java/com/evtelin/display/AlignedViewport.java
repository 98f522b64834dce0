package com.evtelin.display;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JViewport;

/**
 * A viewport that overrides the requested position when the contents are smaller than the visible
 * extent, using the owner's alignment.
 */
class AlignedViewport extends JViewport {

    //
    // Private data members

    private final AlignedScrollPane owner;


    //
    // Constructor methods

    AlignedViewport(AlignedScrollPane owner) {
        super();
        this.owner = owner;
    }


    //
    // Viewport methods

    /** Sets the view position of this viewport. This method is responsible
        for modifying the value of the <tt>point</tt> parameter to reflect
        the actual view position which will be assigned. */
    public void setViewPosition(Point point) {

        Dimension viewDim = getViewSize();
        // The extent is converted to view coordinates so it can be compared with the view size.
        Dimension thisDim = toViewCoordinates(getSize());

        // Align the contents of the scrollpane in the preferred locations
        // so long as the contents are smaller than the window itself.
        // Alignment 0 centres the contents, 1 aligns them to the start, 2 to the end.
        if (thisDim.width > viewDim.width || thisDim.height > viewDim.height) {
            // An axis whose alignment is outside 0 to 2 keeps the requested position.
            if (thisDim.height > viewDim.height) {
                if (owner.verticalAlign == 0) {
                    // A view height of 200 in an extent of 600 gives y=-200, which centres the
                    // contents.
                    point.y = ( viewDim.height - thisDim.height ) / 2;
                } else if (owner.verticalAlign == 1) {
                    point.y = 0;
                } else if (owner.verticalAlign == 2) {
                    // A negative offset of the size difference pushes the contents to the far
                    // edge.
                    point.y = viewDim.height - thisDim.height;
                }
            }
            if (thisDim.width > viewDim.width) {
                if (owner.horizontalAlign == 0) {
                    point.x = ( viewDim.width - thisDim.width ) / 2;
                } else if (owner.horizontalAlign == 1) {
                    point.x = 0;
                } else if (owner.horizontalAlign == 2) {
                    point.x = viewDim.width - thisDim.width;
                }
            }
        }

        // Pass the modified point up to the parent version of the method.
        super.setViewPosition(point);
    }
}
