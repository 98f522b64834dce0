/*
 * Keeps a zoom combo box and the target view in step. The list holds "Page" and "Largeur" followed
 * by one percentage per zoom level, so item i + 2 stands for level i. selectedZoom and selectZoom
 * translate between indexes and zoom modes, using -3.0 and -2.0 for the two fit entries. User
 * choices reach the view through actionPerformed, and handleEvent pulls the view's zoom back into
 * the combo.
 */
package com.evtelin.b.tool;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.Tool;
import com.evtelin.display.ToolEvent;
import com.evtelin.display.ViewLayer;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ZoomComboTool extends Tool implements ActionListener
{
	private JComboBox	combo = null;
	
	public ZoomComboTool(JComboBox combo)
	{
		this.combo = combo;
	}

	public void refresh()
	{
		// The listener is off while the items are rebuilt, so removeAllItems, addItem and
		// setSelectedIndex do not fire actionPerformed; it is added back at the end.
		combo.removeActionListener(this);
		ImageDisplayView doc = (ImageDisplayView)getTarget();

		if (combo.getItemCount() > 0)
			combo.removeAllItems();
		
		if (doc.hasImage())
		{
			double levels[] = doc.getZoomLevels();
			combo.setMaximumRowCount(levels.length + 2);
			
			combo.addItem("Page");
			combo.addItem("Largeur");
	                
			for (int i = 0; i < levels.length; i++)
			{
			    double z = levels[i];
			    // Truncates the percentage: 0.333 becomes "33%" and 1.0 becomes "100%".
			    combo.addItem((int)(z * 100) + "%");
			    if (doc.getZoomMode() == z)
			        combo.setSelectedIndex(i + 2);
			}
		}
        
		combo.setMaximumSize(combo.getPreferredSize());
        
		combo.addActionListener(this);
	}
		
	public void setTarget(ViewLayer target)
	{
		if (target != null)
		{
		    super.setTarget(target);
		    combo.addActionListener(this);
		    refresh();
		}
		else
		{
		    combo.removeActionListener(this);
		    super.setTarget(target);
		}		
	}
	
	// -3.0 selects "Page" (fit page), -2.0 selects "Largeur" (fit width)
	private double selectedZoom()
	{
        double levels[] = ((ImageDisplayView)getTarget()).getZoomLevels();
        int index = combo.getSelectedIndex();
        
        double zoom = 0.0;
        // No selection yields 0.0, which selectZoom treats as nothing to select.
        if (index < 0)
            zoom = 0.0;
        else
        {
            if (index == 0)
                zoom = -3.0;
            else if (index == 1)
                zoom = -2.0;
            else
                zoom = levels[index - 2];
        }
        
        return zoom;
	}
	
	private void selectZoom(double zoomMode)
	{
	    if (zoomMode == 0)
	        return;
	    
	    if (combo.getItemCount() <= 0)
	        return;
	    
	    if (zoomMode == -3.0)
	        combo.setSelectedIndex(0);
	    else if (zoomMode == -2.0)
	        combo.setSelectedIndex(1);
	    else
	    {
	        double levels[] = ((ImageDisplayView)getTarget()).getZoomLevels();
	        // A factor between levels (a zoom to a rectangle) leaves no entry selected.
	        combo.setSelectedIndex(-1);
	        
	        for (int i = 0; i < levels.length; i++)
	        {
	            // Needs an exact match; the count check guards against a list shorter than the
	            // levels array.
	            if (levels[i] == zoomMode && (i + 2) < combo.getItemCount())
	                combo.setSelectedIndex(i + 2);
	        }
	    }
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ImageDisplayView doc = (ImageDisplayView)getTarget();
		if (!doc.hasImage())
			return;

		double zoom = selectedZoom();
		double currentZoom = doc.getZoomMode();
	
		// Fit modes are applied again even when already current, so choosing "Page" twice refits
		// the page.
		if (currentZoom != zoom || (zoom == -3.0 || zoom == -2.0))
		{
			// Going from fit-page to fit-width uses applyZoom anchored at (0, 0) instead of
			// setZoom.
			if (currentZoom == -3.0 && zoom == -2.0)
			{
				doc.applyZoom(zoom, new Point(0, 0));
			}
			else
			{
				doc.setZoom(zoom);
			}
		}
	}

	public void handleEvent(ToolEvent e)
	{
		ImageDisplayView doc = (ImageDisplayView)getTarget();

		// State 1 rebuilds the list first, so the sync below works on fresh items.
		if (e.getState() == 1)
			refresh();
		
		double zoom = selectedZoom();

		// Make sure combo is up-to-date with current document zoom
		if (doc.getZoomMode() != zoom)
		{
		    selectZoom(doc.getZoomMode());
		}
	}

}
