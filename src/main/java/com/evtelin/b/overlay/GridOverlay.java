package com.evtelin.b.overlay;

import com.evtelin.display.Painter;
import com.evtelin.display.PreviewImageView;
import com.evtelin.display.PreviewPrintable;
import com.evtelin.display.ViewLayer;
import com.evtelin.images.ImageBase;
import com.evtelin.tools.NoticeBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

/**
 * Draws a red grid of printable page cells over a preview image, one cell per printed page.
 */
public class GridOverlay extends Painter
{
	PageFormat pageFormat = null;
	boolean hidden = false;
	PreviewPrintable layout = null;
	private int cellWidth, cellHeight;
	private int offsetX, offsetY;
	private Rectangle area;
	private NoticeBase document = null;
	
	public GridOverlay(NoticeBase document, Rectangle area, PageFormat pageFormat, boolean hidden)
	{
		super();

		this.document = document;
		this.pageFormat = pageFormat;
		this.hidden = hidden;
		this.area = area;
	}
	
	// Total size of the page grid (cell size times number of columns & rows)
	public Dimension getLayoutSize()
	{
		// The layout is built on first use because it needs the target's image, which the
		// constructor does not get.
		if (layout == null)
			buildLayout();
		
		// E.g. 2250-pixel cells in 3 columns give a width of 6750.
		return new Dimension(cellWidth *  layout.columns, cellHeight *  layout.rows);
	}
	
	private void buildLayout()
	{
		// The target must be a PreviewImageView.
		ImageBase image = ((PreviewImageView)getTarget()).getImage();
		
		layout = new PreviewPrintable(image, pageFormat, area, document, null);
		// Printable size in inches times resolution in ppi, truncated, e.g. 7.5 x 300.0 gives 2250.
		cellWidth = (int)(layout.printableWidth * layout.resolution);
		cellHeight = (int)(layout.printableHeight * layout.resolution);
		offsetX = 0;
		// Rows are shifted up by the half-inch header band, e.g. 150 pixels at 300 ppi.
		offsetY = (int)(0.5 * layout.resolution);
	}
	
	public void paint(Graphics2D g, ViewLayer source)
	{
		if (hidden)
			return;

		if (layout == null)
			buildLayout();

		// The previous colour is restored afterwards so later painters are not drawn in red.
		Color old = g.getColor();

		g.setColor(Color.RED);
		// only draw the grid when the layout spans several pages
		if (layout.rows > 1 || layout.columns > 1)
		{
			for (int r = 0; r < layout.rows; r++)
				for (int c = 0; c < layout.columns; c++)
				{
					g.drawRect(c * cellWidth - offsetX, r * cellHeight - offsetY, cellWidth, cellHeight);
				}
		}
		
		g.setColor(old);
	}

}
