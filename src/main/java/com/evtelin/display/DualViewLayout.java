package com.evtelin.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
  * A layout that places two image views next to each other to achieve a side-by-side
  * effect. This class is oriented around displaying two images horizontally.
  */
public class DualViewLayout extends ViewLayer {

    ImageDisplayView firstView;
    ImageDisplayView secondView;

    boolean firstVisible;
    boolean secondVisible;

    Rectangle2D firstBounds;
    Rectangle2D secondBounds;

    public DualViewLayout(JComponent component) {
        super(component);
    }

    /**
      * A utility method for deciding how to lay out the two child views inside this
      * layout. It reads the size of each child and positions them next to each other.
      * If both pages have a size, it will also enlarge the smaller page so that both
      * children are the same size in the final layout.
      */
    private void layoutViews() {

        // Determine the size that each of the two views occupies.
        Dimension dim1 = new Dimension(0, 0);
        Dimension dim2 = new Dimension(0, 0);
        // A hidden view, or one without a page size, starts as 0x0.
        if (firstVisible && firstView.getPageSize() != null) {
            dim1.setSize(firstView.getPageSize());
        }
        if (secondVisible && secondView.getPageSize() != null) {
            dim2.setSize(secondView.getPageSize());
        }

        // If either page is missing, set its value to that of the other page.
        if (firstVisible && dim1.getWidth() == 0) {
            dim1.setSize(dim2);
        }
        if (secondVisible && dim2.getWidth() == 0) {
            dim2.setSize(dim1);
        }

        // Once both pages have values, make them the same size.
        if (dim1.getWidth() != 0 && dim2.getWidth() != 0) {
            Dimension dim = new Dimension((int)Math.max(dim1.getWidth(), dim2.getWidth()),
                                          (int)Math.max(dim1.getHeight(), dim2.getHeight()));
            dim1 = (Dimension) dim.clone();
            dim2 = dim;
        }

        // Position the 2 views.
        Point point1 = new Point(0, 0);
        Point point2 = new Point(0, 0);
        // The second view starts after the first view's width only when the first view is visible;
        // otherwise it sits at the origin. The gap is always 0.
        if (firstVisible) {
            // No gap is left between the two views.
            double gap = 0.0 * firstView.getZoomScale();
            point2.translate((int)(dim1.getWidth() + gap), 0);
        }

        // Set the size of each bounding rectangle.
        firstBounds.setFrame(point1, dim1);
        secondBounds.setFrame(point2, dim2);

        // Set the position and visibility of the first view.
        firstView.getComponent().setVisible(firstVisible);
        if (firstVisible) {
            // Location and size are set only when they change, which avoids needless moves and
            // resizes.
            if (!point1.equals(firstView.getComponent().getLocation())) {
                firstView.getComponent().setLocation(point1);
            }
            if (!dim1.equals(firstView.getComponent().getSize())) {
                firstView.getComponent().setSize(dim1);
            }
        }

        // Set the position and visibility of the second view.
        secondView.getComponent().setVisible(secondVisible);
        if (secondVisible) {
            if (!point2.equals(secondView.getComponent().getLocation())) {
                secondView.getComponent().setLocation(point2);
            }
            if (!dim2.equals(secondView.getComponent().getSize())) {
                secondView.getComponent().setSize(dim2);
            }
        }
    }

    /** Returns the logical size of the two views laid out side by side,
        and sizes the layout's component to match. */
    public Dimension2D getPageSize() {

        // The layout is recomputed first, so the bounds reflect the current page sizes and
        // visibility.
        layoutViews();

        // Compute the bounding rectangle arounnd the two page views.
        Rectangle2D totalRect = (Rectangle2D) firstBounds.clone();
        Rectangle2D.union(firstBounds, secondBounds, totalRect);

        // Get the size of the layout page.
        Dimension size = new Dimension();
        // The size runs from the origin to the far corner of the union. Two 500x300 pages give
        // 1000x300.
        size.setSize(totalRect.getMaxX(), totalRect.getMaxY());

        // Return the size of the layout page.
        getComponent().setSize(size);
        return size;
    }

    /** Calculate the transform between the coordinate system of the child
        and the coordinate system of this layer. Returns null for a layer
        that is not one of the two views. */
    public AffineTransform getTransform(ViewLayer target) {

        layoutViews();

        // Offsets come from the bounds that layoutViews just computed.
        if (target == firstView) {
            return AffineTransform.getTranslateInstance(firstBounds.getX(),
                                                        firstBounds.getY());
        } else if (target == secondView) {
            return AffineTransform.getTranslateInstance(secondBounds.getX(),
                                                        secondBounds.getY());
        } else {
            return null;
        }
    }

    /** Returns the bounding rectangle of this layer, relative to the
        layer's parent. */
    public Rectangle getBounds(ViewLayer target) {

        // The split below applies only when both zoom modes are below -1. Otherwise the inherited
        // bounds are used.
        if (firstView.getZoomMode() >= -1.0 ||
            secondView.getZoomMode() >= -1.0) {
            return super.getBounds(target);
        }

        // Get the base rectangle.
        Rectangle rect = getParent().getBounds(this);

        // If both layers are visible, each one only paints half of
        // the rectangle currently in use.
        if (firstVisible && secondVisible) {
            // With a parent width of 801, the second view gets x+400 and each view gets width 400.
            if (target == secondView) {
                rect.x += (rect.width / 2);
            }
            rect.width /= 2;
        }

        // The rectangle is converted into the target view's coordinates.
        inverseTransformRect(rect, target);
        return rect;
    }

    /**
     * The composite, colour and paint are left as they were on entry.
     */
    public void paint(Graphics2D g) {

        // Save the graphics state.
        Composite oldComposite = g.getComposite();
        Color oldColor = g.getColor();
        Paint oldPaint = g.getPaint();

        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        g.setColor(oldColor);
        g.setPaint(oldPaint);

        // Restore the graphics state.
        g.setComposite(oldComposite);
    }

}
