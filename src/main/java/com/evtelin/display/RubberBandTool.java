package com.evtelin.display;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Base for tools that draw a rubber band rectangle from an anchor point in XOR mode. The mouse and
 * key handlers here do nothing, so subclasses override the ones they need.
 */
public abstract class RubberBandTool extends Tool implements KeyListener, MouseListener,
                                MouseMotionListener {

    //
    // Data members

    /** The mode for which this tool should be active. */
    int mode = -1;

    /** A flag that indicates that the rubber band tool should
        receive focus when it is activated. */
    boolean focusOnActivate = true;

    protected Point anchor = null;
    protected Rectangle bandRect = null;
    protected Color bandColor = null;


    //
    // Event handling methods.

    /** Called before the tool is activated. */
    protected void setActive(boolean flag) {
        super.setActive(flag);
    }

    public void activate(boolean flag, int mode) {

        // The listener is registered or removed first. The mode is stored even when the tool is
        // being deactivated.
        setActive(flag);

        this.mode = mode;
        if (flag && focusOnActivate) {
            // Focus is requested only on activation, so the component can take keyboard input
            // while the tool is active.
            getTarget().getComponent().requestFocusInWindow();
        }
    }

    /** Registers this tool as a mouse listener on the target component. */
    protected void installMouseListener() {
        getTarget().getComponent().addMouseListener(this);
    }

    /** Removes this tool as a mouse listener from the target component. */
    protected void uninstallMouseListener() {
        getTarget().getComponent().removeMouseListener(this);
    }

    /** Registers this tool as a mouse motion listener on the target component. */
    protected void installMotionListener() {
        getTarget().getComponent().addMouseMotionListener(this);
    }

    /** Removes this tool as a mouse motion listener from the target component. */
    protected void uninstallMotionListener() {
        getTarget().getComponent().removeMouseMotionListener(this);
    }


    //
    // Accessor methods.

    /** Returns the mode for this tool. */
    public int getMode() {
        return mode;
    }

    /** Sets the anchor point for the rubber band. */
    public void setAnchor(Point point) {
        // Any previous band rectangle is forgotten without being redrawn, so the next updateBand
        // draws only the new band.
        bandRect = null;
        anchor = point;
    }

    /** Updates the drawing of the rubber band. */
    public void updateBand(Point point) {

        // Compute the dimensions of the band.
        double w = Math.abs(point.getX() - anchor.getX());
        // The anchor must already be set, or a NullPointerException is thrown. The rectangle is
        // normalised for any drag direction: anchor (10,10) and point (4,30) give x=4, y=10, w=6,
        // h=20.
        double h = Math.abs(point.getY() - anchor.getY());
        double x = Math.min(point.getX(), anchor.getX());
        double y = Math.min(point.getY(), anchor.getY());

        // A band is only shown once the mouse is more than 8 pixels
        // away from the anchor.
        double hyp = Math.sqrt(w * w + h * h);
        Rectangle newRect = null;
        // A 6x6 drag (about 8.49) shows a band, while 5x6 (about 7.81) does not. If the pointer
        // moves back inside 8 pixels, the old band is erased and bandRect becomes null.
        if (hyp > 8.0) {
            newRect = new Rectangle((int)x, (int)y, (int)w, (int)h);
        }

        // Draw the old rubber band and the new rubber band.
        if (bandRect != null || newRect != null) {
            // This draws straight onto the component, outside its paint cycle.
            Graphics2D g2 = (Graphics2D) getTarget().getComponent().getGraphics();
            if (bandColor != null) {
                g2.setColor(bandColor);
            }
            // In XOR mode, drawing the same rectangle twice restores the pixels. Redrawing the old
            // bandRect therefore erases it before the new one is drawn.
            g2.setXORMode(getTarget().getComponent().getBackground());
            if (bandRect != null) {
                g2.draw(bandRect);
            }
            if (newRect != null) {
                g2.draw(newRect);
            }
            g2.dispose();
            // bandRect always holds the rectangle currently visible on screen, or null.
            bandRect = newRect;
        }
    }

    /** Clears the rubber band, if one exists. Returns the
        coordinates of the rubber band, if one exists. */
    public Rectangle clearBand() {

        // Clear the old rubber band, if one exists.
        Rectangle result = null;
        if (bandRect != null) {

            // The last visible band is returned. The result is null when the pointer never got
            // more than 8 pixels from the anchor.
            result = bandRect;

            Graphics2D g2 = (Graphics2D) getTarget().getComponent().getGraphics();
            if (bandColor != null) {
                g2.setColor(bandColor);
            }
            g2.setXORMode(getTarget().getComponent().getBackground());
            if (bandRect != null) {
                g2.draw(bandRect);
            }
            g2.dispose();
            bandRect = null;
        }
        // The anchor is cleared even when no band was drawn, so hasAnchor returns false
        // afterwards.
        anchor = null;

        return result;

    }

    /** Returns true if the tool currently has an active anchor point. */
    public boolean hasAnchor() {
        return (anchor != null);
    }


    //
    // MouseListener methods.

    public void mouseClicked(MouseEvent event) {
    }

    /** Does nothing. */
    public void mouseEntered(MouseEvent event) {
    }

    /** Does nothing. */
    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }


    //
    // MouseMotionListener handlers

    /** Does nothing. */
    public void mouseDragged(MouseEvent event) {
    }

    /** Does nothing. */
    public void mouseMoved(MouseEvent event) {
    }


    //
    // KeyListener methods.

    /** Does nothing. */
    public void keyTyped(KeyEvent event) {
    }

    /** Does nothing. */
    public void keyPressed(KeyEvent event) {
    }

    /** Does nothing. */
    public void keyReleased(KeyEvent event) {
    }


    //
    // Misc. methods.

    /** Process any events that could be relevant to this tool. */
    public void handleEvent(ToolEvent evt) {
    }
}
