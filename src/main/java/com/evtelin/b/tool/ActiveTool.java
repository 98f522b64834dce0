package com.evtelin.b.tool;

import com.evtelin.display.RubberBandTool;

/**
 * Base class for ZoomIn/Out/Pan tools, tracks whether a drag
 * operation is ongoing.
 */
public abstract class ActiveTool extends RubberBandTool
{
    /**
     * True between beginDrag and endDrag.
     */
    boolean dragging = false;
    
	public ActiveTool()
	{
		super();
	}
	
    protected void beginDrag()
    {
        dragging = true;
    }
    
    protected void endDrag()
    {
        dragging = false;
    }
}
