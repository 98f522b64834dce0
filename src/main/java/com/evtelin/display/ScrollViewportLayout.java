package com.evtelin.display;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.ViewportLayout;

/**
 * Layout that aligns a view smaller than the viewport according to the scroll pane's alignment.
 * Otherwise it falls back to the standard ViewportLayout.
 */
class ScrollViewportLayout extends ViewportLayout {

    //
    // Private data members

    private final AlignedScrollPane scrollPane;


    //
    // Constructor methods

    public ScrollViewportLayout(AlignedScrollPane scrollPane) {
        super();
        this.scrollPane = scrollPane;
    }


    //
    // ViewportLayout methods

    public void layoutContainer(Container parent) {
        JViewport vp = (JViewport) parent;
        Component vw = vp.getView();
        if (vw == null) {
            return;
        }

        Dimension vwPrefSize = vw.getPreferredSize();
        Dimension vpSize = vp.getSize();
        // The extent is converted to view coordinates so it can be compared with the preferred
        // size.
        Dimension vpExtentSize = vp.toViewCoordinates(vpSize);

        // If the window is larger than the preferred size, then we
        // must align the contents inside the pane.
        //
        // Otherwise the default behavior is used.
        //
        if (vpExtentSize.width > vwPrefSize.width ||
            vpExtentSize.height > vwPrefSize.height) {

            Scrollable sv = null;
            if (vw instanceof Scrollable) {
                sv = (Scrollable)vw;
            }

            Dimension viewSize = new Dimension(vwPrefSize);

            if (sv != null) {
                // A Scrollable view that tracks the viewport's width or height is stretched to
                // match it.
                if (sv.getScrollableTracksViewportWidth()) {
                    viewSize.width = vpSize.width;
                }
                if (sv.getScrollableTracksViewportHeight()) {
                    viewSize.height = vpSize.height;
                }
            }

            Point viewPosition = vp.getViewPosition();

            // Adjust the viewable area to accommodate the size
            // of the rectangle itself. Alignment 0 centres the contents,
            // 1 aligns them to the start, 2 to the end.
            if (vpExtentSize.width > viewSize.width) {
                if (scrollPane.horizontalAlign == 0) {
                    // A view width of 300 in an extent of 500 gives x=-100, which centres the
                    // view.
                    viewPosition.x = ( viewSize.width - vpExtentSize.width ) / 2;
                } else if (scrollPane.horizontalAlign == 1) {
                    viewPosition.x = 0;
                } else if (scrollPane.horizontalAlign == 2) {
                    viewPosition.x = viewSize.width - vpExtentSize.width;
                }
            } else if (vpExtentSize.width > viewSize.width) {
                viewPosition.x = viewSize.width - vpExtentSize.width;
            } else {
                // x is clamped into the range 0 to view width minus extent. For example, view 800,
                // extent 500, x=400 becomes 300.
                viewPosition.x = Math.max(0, Math.min(viewSize.width - vpExtentSize.width,
                                                      viewPosition.x));
            }

            /*
             * If the view is smaller than the viewport, we don't want to
             * allow the viewport to rest on any part of the view.  Normally
             * this won't happen, but it's possible to shrink the view
             * out from under an uninitialized or scrolled viewport.
             */
            // y is clamped into the range 0 to view height minus extent, as x is above, so a
            // negative position left from centring a smaller view does not survive once the view
            // fills the viewport.
            viewPosition.y = Math.max(0, Math.min(viewSize.height - vpExtentSize.height,
                                                  viewPosition.y));

            // When the view is shorter, the alignment overrides the clamp above.
            if (vpExtentSize.height > viewSize.height) {
                if (scrollPane.verticalAlign == 0) {
                    viewPosition.y = ( viewSize.height - vpExtentSize.height ) / 2;
                } else if (scrollPane.verticalAlign == 1) {
                    viewPosition.y = 0;
                } else if (scrollPane.verticalAlign == 2) {
                    viewPosition.y = viewSize.height - vpExtentSize.height;
                }
            } else if (sv == null) {
                // Only clobber the viewSize if we're not scrolling.
                if (viewPosition.x == 0 && (vpSize.width > vwPrefSize.width)) {
                    viewSize.width = vpSize.width;
                }
                if (viewPosition.y == 0 && (vpSize.height > vwPrefSize.height)) {
                    viewSize.height = vpSize.height;
                }
            }
            vp.setViewSize(viewSize);
            // An AlignedViewport may adjust the point inside setViewPosition, so the result is
            // checked and set again if it differs.
            vp.setViewPosition(viewPosition);
            if (!vp.getViewPosition().equals(viewPosition)) {
                vp.setViewPosition(viewPosition);
                viewPosition = vp.getViewPosition();
            }

        } else {
            // The default behaviour applies when the view fills the viewport in both directions.
            super.layoutContainer(parent);
        }
    }
}
