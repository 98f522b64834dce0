/*
 * Holds a geometry plus stroke and fill colors, filled in from a reader and painted on demand.
 * internalizeData first descends into a "zone" element, where DataLoader builds the geometry from
 * that element's first child. It then reads visibility and colors from the zone's own attributes
 * and keeps the defaults for any that are absent. paint draws the outline first, dividing its
 * width by the transform's scale so it stays about strokeWidth device pixels wide. It then fills
 * at half opacity, restoring color, stroke and composite after each step.
 */
package com.evtelin.b.tool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import com.evtelin.serial.DataLoader;
import com.evtelin.serial.DataReader;
import com.evtelin.serial.Internalizable;
import com.evtelin.shape.ArgbColor;
import com.evtelin.shape.BoundedShape;

/**
 *
 * A zone with a shape and optional stroke and fill colors, which is loaded
 * from a DataReader and painted onto a Graphics2D.
 *
 */

public class ZoneShape implements Internalizable
{
    BoundedShape geometry;

    ArgbColor strokeStyle = new ArgbColor(); // if its color is null, no stroke is drawn
    ArgbColor fillStyle = new ArgbColor(); // if its color is null, no fill is drawn
    float strokeWidth = 1.0f; // 1 default width
    /**
     * Only the constructor sets this to true; paint does nothing while it is false.
     */
    boolean visible;


    /**
     * A zone built here is visible and outlined in black.
     */
    public ZoneShape(BoundedShape geom)
    {
        geometry = geom;
        strokeStyle = new ArgbColor(Color.BLACK);
        visible = true;
    }


    public ArgbColor getStrokeStyle() {
        return strokeStyle;
    }

    public void setStrokeStyle(ArgbColor strokeStyle) {
        this.strokeStyle = strokeStyle;
    }


    public Shape getShape() {
        return geometry.getShape();
    }

    public void paint(Graphics2D g)
    {
        if (visible)
        {
            Color oldColor = g.getColor();
            Composite old = g.getComposite();

            if (getStrokeStyle().getColor() != null)
            {
                g.setColor(getStrokeStyle().getColor());
                AffineTransform xform = g.getTransform();
                double scaleX = xform.getScaleX();
                double shearX = xform.getShearX();
                double scaleY = xform.getScaleY();
                double shearY = xform.getShearY();
                // Estimates the transform's scale: with a uniform scale of 2 and no shear, xi = 4
                // + 4 = 8 and zoom = sqrt(8 / 2) = 2, so a width of 1 becomes 0.5 user units,
                // which is 1 device pixel.
                double xi = (scaleX - shearX) * (scaleX - shearX) + (scaleY + shearY) * (scaleY + shearY);
                double zoom = Math.sqrt(xi / 2);
                Stroke oldStroke = g.getStroke();
                g.setStroke(new BasicStroke(strokeWidth / (float) zoom));
                g.draw(geometry.getShape());
                g.setColor(oldColor);
                g.setStroke(oldStroke);
            }


            if (getFillStyle().getColor() != null)
            {
                g.setPaint(getFillStyle().getColor());
                // Blends the fill at 50% over whatever is already drawn, including the inner half
                // of the outline just stroked.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g.fill(geometry.getShape());
                g.setColor(oldColor);
                g.setComposite(old);
            }

        }
    }


    public ArgbColor getFillStyle() {
        return fillStyle;
    }


    public void internalizeData(DataReader r)
    {
        r.enterChild("zone");
        // DataLoader enters the first child of the "zone" element, instantiates the class named by
        // its tag and lets that object read itself.
        geometry = (BoundedShape) DataLoader.load(r);
        r.exitChild("zone");

        if (r.hasAttribute("isVisible")) {
            visible = r.getBoolean("isVisible");
        }

        if (r.hasAttribute("strokeColor"))
        {
            strokeStyle.setArgb(r.getString("strokeColor"));
        }

        if (r.hasAttribute("fillColor"))
        {
            fillStyle.setArgb(r.getString("fillColor"));
        }
    }
}
