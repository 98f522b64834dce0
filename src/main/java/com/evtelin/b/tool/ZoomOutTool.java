package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.ToolEvent;
import com.evtelin.display.ViewLayer;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class ZoomOutTool extends ActiveTool
{

	public ZoomOutTool()
	{
		super();
	}

	ImageDisplayView getDocument()
	{
		return (ImageDisplayView)getTarget();
	}
	
	/**
	 * At the limit when the next step down is not smaller than the current scale.
	 */
	private boolean atLimit()
	{
		double zoom = getDocument().getZoomScale();
        return (getDocument().findZoomBelow(zoom) >= zoom); // check if can zoom more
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
					getTarget().setCursor(ViewLayer.zoomOutCursor);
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
	
	public void mouseReleased(MouseEvent e)
	{
		// A click at the limit does nothing.
		if (isActive() && e.getButton() == getMode() && !atLimit())
		{
			Point current = e.getPoint();
			// The zoom anchor is in image coordinates.
			getTarget().applyInverseTransform(current, null);
			
			double zoom = getDocument().getZoomScale();
			double nextZoom = getDocument().findZoomBelow(zoom);
			getDocument().applyZoom(nextZoom, current);
			
			// The new scale may reach the limit, so the cursor is refreshed.
			updateCursor();
		}
	}
	
	// update the cursor on tool events
	public void handleEvent( ToolEvent e )
	{
		updateCursor();
	}
}
