package com.evtelin.tools;

import com.evtelin.display.ViewLayer;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ProgressMonitor;

/**
 * State of one rendering pass. Derived contexts draw on the same Graphics2D under a concatenated
 * transform and share the region sets and originalClip with the context they come from.
 */
public class RenderContext {
    public Graphics2D graphics;
    public ViewLayer view;
    /**
     * Only collect the missing regions; draw no bitmap
     */
    public boolean fast = false;
    public boolean opaque = false;
    public boolean clipped = false;
    public boolean ignoreAlpha = false;
    public boolean printing = false;
    public boolean noNetworkRequests = false;
    public ProgressMonitor progressMonitor = null;
    public Set<String> pendingRegions;
    public Set<String> completedRegions;
    public Set<String> incompleteImages;
    /**
     * The clip, in the current local coordinates
     */
    public Shape clipArea;
    /**
     * Area still to paint, in the coordinates the first context was made in
     */
    public Area originalClip;
    /**
     * Applied to the images before they are drawn, when set
     */
    public BufferedImageOp imageOp = null;
    /**
     * Local coordinates to originalClip coordinates
     */
    private AffineTransform toOriginal;
    /**
     * Graphics transform to put back on restore()
     */
    private AffineTransform saved = null;

    private RenderContext() {
    }

    public RenderContext(Graphics2D g, Rectangle clip, ViewLayer view) {
        graphics = g;
        this.view = view;
        pendingRegions = new HashSet<String>();
        completedRegions = new HashSet<String>();
        incompleteImages = new HashSet<String>();
        clipArea = clip;
        originalClip = new Area(clip);
        toOriginal = new AffineTransform();
    }

    /**
     * Returns a context whose local coordinates are these ones transformed by at. The graphics
     * transform is changed until restore() is called on the returned context.
     */
    public RenderContext derive(AffineTransform at) {
        RenderContext rc = new RenderContext();
        rc.graphics = graphics;
        rc.view = view;
        rc.fast = fast;
        rc.opaque = opaque;
        rc.clipped = clipped;
        rc.ignoreAlpha = ignoreAlpha;
        rc.printing = printing;
        rc.noNetworkRequests = noNetworkRequests;
        rc.progressMonitor = progressMonitor;
        rc.pendingRegions = pendingRegions;
        rc.completedRegions = completedRegions;
        rc.incompleteImages = incompleteImages;
        rc.originalClip = originalClip;
        rc.imageOp = imageOp;
        rc.toOriginal = new AffineTransform(toOriginal);
        rc.toOriginal.concatenate(at);
        try {
            rc.clipArea = at.createInverse().createTransformedShape(clipArea);
        } catch (NoninvertibleTransformException ex) {
            rc.clipArea = clipArea;
        }
        rc.saved = graphics.getTransform();
        AffineTransform t = graphics.getTransform();
        t.concatenate(at);
        graphics.setTransform(t);
        return rc;
    }

    /**
     * Puts back the graphics transform in force before derive().
     */
    public void restore() {
        if (saved != null)
            graphics.setTransform(saved);
    }

    public void drawImage(Image img, AffineTransform at, Component observer) {
        Image toDraw = img;
        if (imageOp != null) {
            BufferedImage filtered = applyImageOp(img, observer);
            if (filtered != null)
                toDraw = filtered;
        }
        graphics.drawImage(toDraw, (at != null) ? at : new AffineTransform(), observer);
    }

    /**
     * Draws the image at 0,0.
     */
    public void drawBufferedImage(BufferedImage img) {
        drawImage(img, null, (view != null) ? view.getComponent() : null);
    }

    /**
     * Removes a painted rectangle, given in local coordinates, from the area still to paint.
     */
    public void subtractRect(Rectangle r) {
        originalClip.subtract(new Area(toOriginal.createTransformedShape(r)));
    }

    /**
     * RGB and gray images are filtered as they are, into an image of their own type (a short table
     * would give a gray one 16-bit samples). Any other (indexed colours, byte and custom layouts,
     * transparency, toolkit images) is filtered as an RGB copy, its transparency put back
     * afterwards. Returns null while the image size is not known yet.
     */
    private BufferedImage applyImageOp(Image img, Component observer) {
        int w = img.getWidth(observer);
        int h = img.getHeight(observer);
        if (w <= 0 || h <= 0)
            return null;
        int type = (img instanceof BufferedImage) ? ((BufferedImage)img).getType() : BufferedImage.TYPE_CUSTOM;
        if (type == BufferedImage.TYPE_INT_RGB || type == BufferedImage.TYPE_INT_BGR
            || type == BufferedImage.TYPE_BYTE_GRAY)
            return imageOp.filter((BufferedImage)img, new BufferedImage(w, h, type));
        BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(img, 0, 0, observer);
        g.dispose();
        int[] argb = copy.getRGB(0, 0, w, h, null, 0, w);
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, w, h, argb, 0, w);
        int[] filtered = imageOp.filter(rgb, null).getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < argb.length; i++)
            filtered[i] = (argb[i] & 0xff000000) | (filtered[i] & 0xffffff);
        copy.setRGB(0, 0, w, h, filtered, 0, w);
        return copy;
    }
}
