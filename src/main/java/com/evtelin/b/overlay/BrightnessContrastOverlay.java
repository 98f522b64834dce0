/*
 * Turns two sliders into a brightness/contrast lookup that the render pass applies as an image
 * operation; the overlay itself paints nothing. setTarget subscribes to the sliders while the
 * overlay is attached, and stateChanged rescales a settled slider value to -1..1. rebuildLookup
 * recomputes the 256-entry table, and prepare hands the resulting LookupOp to the RenderContext
 * when the overlay is visible.
 */
package com.evtelin.b.overlay;

import com.evtelin.display.Painter;
import com.evtelin.display.ViewLayer;
import com.evtelin.tools.RenderContext;

import java.awt.Graphics2D;
import java.awt.image.ByteLookupTable;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BrightnessContrastOverlay extends Painter implements ChangeListener
{
	JSlider contrastSlider;
	JSlider brightnessSlider;
	
	/**
	 * Both values lie in -1..1, and 0 for both means no adjustment.
	 */
	double contrast = 0.0;
	double brightness = 0.0;
	LookupOp lookupOp = null;
	
	public BrightnessContrastOverlay(JSlider contrastSlider, JSlider brightnessSlider)
	{
		this.contrastSlider = contrastSlider;
		this.brightnessSlider = brightnessSlider;
		
		rebuildLookup();
	}
	
	public void setTarget(ViewLayer target)
	{
		super.setTarget(target);
		
		// A null target removes the listeners again, so a detached overlay stops reacting to the
		// sliders.
		if (target != null)
		{
			if (contrastSlider != null)
				contrastSlider.addChangeListener(this);
			if (brightnessSlider != null)
				brightnessSlider.addChangeListener(this);
		}
		else
		{
			if (contrastSlider != null)
				contrastSlider.removeChangeListener(this);
			if (brightnessSlider != null)
				brightnessSlider.removeChangeListener(this);
		}
	}
	
	private void rebuildLookup()
	{
		// A null op makes prepare set no image operation on the context, as at start-up when both
		// values are 0.
		if (brightness == 0.0 && contrast == 0.0)
			lookupOp = null;
		else
		{
			String osName = System.getProperty("os.name");
			// Windows gets a byte table and other systems a short table; both hold the same
			// values.
			if (osName != null && osName.toUpperCase().startsWith("WINDOWS"))
			{
				byte data[] = new byte[256];
				// Contrast sets the slope around mid-grey: -1 gives 0 (flat grey), 0 gives
				// tan(pi/4) = 1 (unchanged), and 0.5 gives about 2.41.
				double slope = Math.tan((contrast + 1.0) * Math.PI / 4);
				for (int i = 0; i < 256; i++)
				{
					// Brightness above 0 moves v toward 1, and below 0 scales it toward 0; for
					// example 0.5 turns 0.2 into 0.6, and -0.5 turns 0.2 into 0.1.
					double v = i / 255.0;
					
					// translate
					if (brightness > 0)
						v += (1.0 - v) * brightness;
					else
						v *= (1.0 + brightness);
					
					// contrast
					v = 0.5 + slope * (v - 0.5);
					
					// clip
					if (v < 0)
						v = 0;
					else if (v > 1)
						v = 1;
					
					// convert to byte
					data[i] = (byte)(v * 255);
				}
				
				ByteLookupTable lut = new ByteLookupTable(0, data);
				lookupOp = new LookupOp(lut, null);
			}
			else
			{
				short data[] = new short[256];
				double slope = Math.tan((contrast + 1.0) * Math.PI / 4);
				for (int i = 0; i < 256; i++)
				{
					double v = i / 255.0;

					// translate
					if (brightness > 0)
						v += (1.0 - v) * brightness;
					else
						v *= (1.0 + brightness);
					
					// contrast
					v = 0.5 + slope * (v - 0.5);
					
					// clip
					if (v < 0)
						v = 0;
					else if (v > 1)
						v = 1;
					
					// convert to short
					data[i] = (short)(v * 255);
				}
				
				ShortLookupTable lut = new ShortLookupTable(0, data);
				lookupOp = new LookupOp(lut, null);
			}
		}
	}
	
	public void setContrast(double value)
	{
		contrast = value;
		rebuildLookup();
	}
	
	public void setBrightness(double value)
	{
		brightness = value;
		rebuildLookup();
	}
	
	protected void prepare(RenderContext ctx)
	{
		super.prepare(ctx);
		
		if (isVisible())
			ctx.imageOp = lookupOp;
	}
	
	protected void paint(Graphics2D g, ViewLayer source)
	{
		// Do not paint anything
	}
	
	public void stateChanged(ChangeEvent e)
	{
        JSlider slider = (JSlider)e.getSource();
        // Skips values reported mid-drag, so the table is rebuilt only once the knob is released.
        if (!slider.getValueIsAdjusting())
        {
        	double range = (double)slider.getMaximum() - slider.getMinimum();
        	// Normalises to 0..1 and then to -1..1; for example a 0..100 slider at 75 gives 0.75
        	// and then 0.5.
        	double value = ((double)slider.getValue() - slider.getMinimum()) / range;
        	
        	if (slider == brightnessSlider)
        		brightness = value * 2.0 - 1.0;
        	else if (slider == contrastSlider)
        		contrast = value * 2.0 - 1.0;
        	
        	rebuildLookup();
        	
        	getTarget().repaint();
        }
	}
}
