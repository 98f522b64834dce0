/*
 * Tracks the pointer while the mode button is held. A press converts the point through the
 * target's inverse transform, hands it to document.mapToParent and installs the motion listener.
 * Each drag repeats the conversion, and the release removes the motion listener again.
 */
package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.RubberBandTool;
import com.evtelin.display.ViewLayer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class PointerTool extends RubberBandTool
{
	ImageDisplayView document = null;
	ImageDisplayView thumbnailView = null;
		
	Rectangle bounds = new Rectangle();
	
	public PointerTool(ImageDisplayView document, ImageDisplayView thumbnailView)
	{
		super();
		
		this.document = document;
		this.thumbnailView = thumbnailView;
	}
	
	protected void updateCursor()
	{
		if (getMode() == MouseEvent.BUTTON1)
		{
			// crosshair cursor when this tool is active.
			if (isActive())
				getTarget().setCursor(ViewLayer.crosshairCursor);
			else
				getTarget().setCursor(null);
		}
	}
	
	public void activate(boolean value, int button)
	{
		super.activate(value, button);

		// Mouse listening follows activation, so an inactive tool receives no presses.
		if (isActive())
			installMouseListener();
		else
			uninstallMouseListener();

		updateCursor();
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if (isActive())
		{
			Point current = e.getPoint();
			getTarget().applyInverseTransform(current, null);
			document.mapToParent(current, null);
		}
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode())
		{
			uninstallMotionListener();
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode())
		{
			Point current = e.getPoint();
			getTarget().applyInverseTransform(current, null);
			document.mapToParent(current, null);
			installMotionListener();
		}
		
		// Runs on every press, whatever the button, so the cursor follows the current active
		// state.
		updateCursor();
	}
}
