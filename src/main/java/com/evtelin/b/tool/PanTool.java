package com.evtelin.b.tool;

import com.evtelin.display.ScrollPreviewView;
import com.evtelin.display.ToolEvent;
import com.evtelin.display.ViewLayer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 
 * 'pan' (scroll) tool. The Cursor is changed to ViewLayer.handCursor when this tool is active on the first mouse button.
 */
public class PanTool extends ActiveTool
{
	/**
	 * Cursor in place before the drag, restored on release.
	 */
	Cursor	previousCursor	= null;

	/**
	 * Set on the first drag event of a gesture and cleared on release; offsets are measured from
	 * the press point.
	 */
	Point dragStart = null;
	Point startCenter = null;
	
	public PanTool()
	{
		super();
	}

	protected void updateCursor()
	{
		if (getMode() == MouseEvent.BUTTON1)
		{
			// hand open cursor while tool is active.
			if (isActive())
				getTarget().setCursor(ViewLayer.handCursor);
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
		if (isActive() && e.getButton() == getMode())
		{
            // while drag is ongoing use 'hand closed' cursor
			beginDrag();
			// Calling mouseDragged on press records dragStart and startCenter before any motion.
			mouseDragged(e);
			installMotionListener();
			previousCursor = getTarget().getCursor();
			getTarget().setCursor(ViewLayer.handClosedCursor);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if (isActive())
		{
			// The target's parent must be a ScrollPreviewView; points are taken in its
			// coordinates.
			ScrollPreviewView parent = (ScrollPreviewView)getTarget().getParent();

			Point current = new Point(e.getPoint());
			parent.applyTransform(current, null);
			
			if (dragStart == null)
			{
				dragStart = current;
				startCenter = parent.getCenterPoint();
			}
			else
			{
				// scroll target by mouse movement offset
				double dx = current.getX() - dragStart.getX();
				double dy = current.getY() - dragStart.getY();
				
				if (dx != 0 || dy != 0)
				{
					// The new centre is the starting centre minus the mouse offset, so dragging 30
					// px right moves the centre 30 px left.
					Point center = new Point(startCenter);
					
					parent.applyTransform(center, null);
					
					// Offsets are truncated toward zero.
					center.translate((int)-dx, (int)-dy);
					parent.applyInverseTransform(center, null);
					parent.mapToParent(center, null);
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (isActive() && e.getButton() == getMode())
		{
			uninstallMotionListener();
			// Clearing dragStart makes the next press start a new gesture.
			dragStart = null;
			getTarget().setCursor(previousCursor);
			endDrag();
		}
	}
	
	public void handleEvent(ToolEvent e)
	{
	}
}
