/*
 * Holds ZoneShape selections over a view. add and clear change the list and repaint the target,
 * and paint draws every shape in insertion order. pick maps a view point back through the target's
 * inverse transform before findAt hit-tests it.
 */
package com.evtelin.b.overlay;

import com.evtelin.b.tool.ZoneShape;
import com.evtelin.display.Painter;
import com.evtelin.display.ViewLayer;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

public class AnnotationLayer extends Painter
{
	/**
	 * Static, so it applies to every layer: when true, add drops any earlier shape, so the layer
	 * keeps at most one.
	 */
	public static boolean singleSelection = false;
	
	Vector items = new Vector(); 
	
	public AnnotationLayer()
	{
		super();
	}
	
	public ZoneShape pick(Point pt)
	{
		ZoneShape picked = null;
		
		if (items.size() > 0)
		{
			// Works on a copy so the caller's point is not altered.
			Point pix = new Point(pt);
			getTarget().applyInverseTransform(pix, null);
			
			picked = findAt(pix);
		}
		
		return picked;
	}
	
	public ZoneShape findAt(Point pix)
	{
		ZoneShape picked = null;

		if (items.size() > 0)
		{
			Iterator it = items.iterator();
			// The first match in insertion order wins, while paint draws later shapes on top of
			// it.
			while (it.hasNext())
			{
				ZoneShape item = (ZoneShape)it.next();
				if (item != null)
				{
					if (item.getShape().contains(pix))
					{
						picked = item;
						break;
					}
				}
			}
		}
		return picked;
	}
	
	public int count()
	{
		return items.size();
	}
	
	public ZoneShape get(int index)
	{
		return (ZoneShape)items.get(index);
	}
	
	public boolean hasAt(Point pt)
	{
		return (pick(pt) != null);
	}
	
	public void add(ZoneShape shape)
	{
		if (singleSelection && items.size() > 0)
			items.clear();
		items.add(shape);
		getTarget().repaint();
	}
	
	public void clear()
	{
		if (items.size() > 0)
		{
			items.clear();
			getTarget().repaint();
		}
	}
	
	public void paint(Graphics2D g, ViewLayer sender)
	{
		if (items.size() != 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				((ZoneShape)items.get(i)).paint(g);
			}
		}
	}
}
