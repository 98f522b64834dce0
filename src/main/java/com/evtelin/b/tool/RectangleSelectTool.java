/*
 * Lets the user drag a rubber band over the view and turns it into a red ZoneShape selection. A
 * press of the mode button sets the anchor, and drags update the band. The release converts the
 * band to image coordinates, clips it to the image, adds it to the AnnotationLayer and, when
 * enabled, opens the MenuTool popup at the release point. Deactivation clears the layer.
 */
package com.evtelin.b.tool;

import com.evtelin.b.overlay.AnnotationLayer;
import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.RubberBandTool;
import com.evtelin.display.ViewLayer;
import com.evtelin.shape.ArgbColor;
import com.evtelin.shape.RectangleShape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class RectangleSelectTool extends RubberBandTool
{
	private AnnotationLayer layer;
    private MenuTool menu;
	private boolean menuEnabled = true;
    private ZoneShape lastAnnotation = null;
    
	public RectangleSelectTool(AnnotationLayer layer, MenuTool menu)
	{
		super();
        
		this.layer = layer;
        this.menu = menu;
	}

    ImageDisplayView getDocument()
	{
		return (ImageDisplayView)getTarget();
	}
	
	public void activate(boolean value, int button)
	{
		super.activate(value, button);

		if (isActive())
		{
			// Listeners go straight onto the component, so they must be removed the same way on
			// deactivation.
			getTarget().getComponent().addMouseListener(this);
			getTarget().getComponent().addMouseMotionListener(this);
            // crosshair cursor while using this tool
			getTarget().getComponent().setCursor(ViewLayer.crosshairCursor);
		}
		else
		{
            // clear selection on deactivate
            layer.clear();
            
			getTarget().getComponent().removeMouseMotionListener(this);
			getTarget().getComponent().removeMouseListener(this);
            // restore default cursor again
			getTarget().getComponent().setCursor(Cursor.getDefaultCursor());
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode())
		{
			setAnchor(e.getPoint());
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if (isActive() && hasAnchor())
		{
			updateBand(e.getPoint());
		}
	}
    
	public void mouseMoved(MouseEvent e)
	{
		// Runs even when the tool is inactive: it shows the default cursor over an existing
		// selection and the crosshair elsewhere.
		if (layer.hasAt( e.getPoint()) )
			getTarget().getComponent().setCursor(Cursor.getDefaultCursor());
        else
			getTarget().getComponent().setCursor(ViewLayer.crosshairCursor);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode())
		{
			// A null band means no rectangle was dragged, so no selection is made.
			Rectangle bounds = clearBand();
			if (bounds != null)
			{
	            // bounds is converted in place.
	            getTarget().inverseTransformRect(bounds, null);
	            
                // Make sure that bounds are within the image.
	            Dimension imageSize = getDocument().getImage().getImageSize();
	            // Intersects into bounds itself, e.g. band x -20..50 on a 40-wide image becomes x 0,
	            // width 40.
	            Rectangle.intersect(bounds, new Rectangle(0, 0, imageSize.width, imageSize.height), bounds);
				
                ZoneShape item = new ZoneShape(new RectangleShape(bounds));
				item.setStrokeStyle(new ArgbColor(Color.RED));
				// Replaces the previous shape when AnnotationLayer.singleSelection is set.
				layer.add(item);
	            
                this.lastAnnotation = item;
                
                // MenuTool acts on the layer's first shape, which is this one only when the layer
                // held nothing else.
                if (this.menuEnabled)
					menu.showMenu(e);
			}
		}
	}
}
