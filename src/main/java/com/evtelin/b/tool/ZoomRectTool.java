package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.ToolEvent;
import com.evtelin.display.ViewLayer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 'rectangle zoom' tool. When the user clicks once with the mouse button the tool
 * steps to the next zoom level, when the user keeps the mouse button pressed and drags
 * a rectangle the document zooms to the specified rectangle instead
 * (by calling ImageDisplayView.zoomToRectangle).
 */
public class ZoomRectTool extends ActiveTool
{
	public ZoomRectTool()
	{
		super();
	}
	
	ImageDisplayView getDocument()
	{
		return (ImageDisplayView)getTarget();
	}
	
	/**
	 * At the limit when findZoomAbove gives a scale no greater than the current one.
	 */
	private boolean atLimit()
	{
		double zoom = getDocument().getZoomScale();
        return (getDocument().findZoomAbove(zoom) <= zoom); // check if can zoom more
	}
	
	protected void updateCursor()
	{
		if (getMode() == MouseEvent.BUTTON1)
		{
			// zoom cursor while tool is active.
			if (isActive())
			{
				if (atLimit())
					getTarget().setCursor(ViewLayer.zoomDisabledCursor);
				else
					getTarget().setCursor(ViewLayer.zoomInCursor);
			}
			else
				getTarget().setCursor(null);
		}
	}
	
	public void activate(boolean value, int button)
	{
		super.activate(value, button);

		if (isActive())
			installMouseListener();
		else
			uninstallMouseListener();

		updateCursor();
	}
	
	public void mousePressed(MouseEvent e)
	{
		// At the limit neither a click nor a band zooms.
		if (isActive() && e.getButton() == getMode() && !atLimit())
		{
			beginDrag();
			setAnchor(e.getPoint());
			installMotionListener();
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if (isActive() && hasAnchor() && !atLimit())
		{
			updateBand(e.getPoint());
		}
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode() && !atLimit())
		{
			Rectangle bounds = clearBand();
			
			// Motion tracking stops before zooming.
			uninstallMotionListener();
			
			// A plain click steps one level at the clicked image point and then centres on it.
			if (bounds == null) // no drag operation
			{
				Point current = e.getPoint();
				getTarget().applyInverseTransform(current, null);
				
				double zoom = getDocument().getZoomScale();
				double nextZoom = getDocument().findZoomAbove(zoom);
				getDocument().applyZoom(nextZoom, current);
				
				getDocument().mapToParent(current, null);
				updateCursor();
			}
			else
			{
				// Converted in place to image coordinates.
				getTarget().inverseTransformRect(bounds, null);
				
				getDocument().zoomToRectangle(bounds);
				updateCursor();
			}
			
			endDrag();
		}	
	}
	
	// update the cursor on tool events
	public void handleEvent( ToolEvent e )
	{
		updateCursor();
	}
}
