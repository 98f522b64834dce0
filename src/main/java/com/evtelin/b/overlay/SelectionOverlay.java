package com.evtelin.b.overlay;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.Painter;
import com.evtelin.display.ViewLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Draws, on thumbnailView, a red outline of the area shown by mainView, clipped to thumbnailView's page.
 */
public class SelectionOverlay extends Painter
{
	ImageDisplayView mainView = null;
	ImageDisplayView thumbnailView = null;
	
	Rectangle bounds = new Rectangle();
	
	public SelectionOverlay(ImageDisplayView mainView, ImageDisplayView thumbnailView)
	{
		this.mainView = mainView;
		this.thumbnailView = thumbnailView;
	}
				
	public void paint(Graphics2D g, ViewLayer source)
	{
		// When mainView paints, only its bounds are recorded; the outline is drawn when the other
		// view paints.
		if (source == mainView)
		{
			Rectangle rect = mainView.getBounds(null);
			// Repainting thumbnailView only on a change stops every mainView paint from forcing another
			// repaint of thumbnailView.
			if (!rect.equals(bounds))
			{
				bounds = rect;
				// Shrinks by one pixel per side, e.g. 100x80 at (0,0) becomes 98x78 at (1,1).
				bounds.grow(-1, -1);
				thumbnailView.repaint();
			}
		}
		else if (!bounds.isEmpty() && mainView.getComponent().isVisible())
		{
			// Draw selected area of view, clipped to the page
			AffineTransform at = thumbnailView.getTransform(null);
			
			Rectangle vb = at.createTransformedShape(bounds).getBounds();
			// The page rectangle is one pixel short in each direction, e.g. a 600x800 page clips
			// to 599x799.
			Rectangle clip = new Rectangle(0, 0, (int)thumbnailView.getPageSize().getWidth() - 1, (int)thumbnailView.getPageSize().getHeight() - 1).createIntersection(vb.getBounds()).getBounds();
			
			Rectangle display;
			display = null;
			try
			{
				display = at.createInverse().createTransformedShape(clip).getBounds();
			}
			catch (NoninvertibleTransformException e)
			{
			}
			
			g.setColor(Color.RED);
			// A 16-pixel stroke is centred on the edge, so half of it falls outside the rectangle.
			g.setStroke(new BasicStroke(16.0f));
			g.draw(display);
		}
	}
}
