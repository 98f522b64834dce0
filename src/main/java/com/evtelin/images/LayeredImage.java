/*
 * Builds one raster image from three separately encoded layers (mask, background and foreground)
 * that are given as byte arrays through setData. internalizeData reads only descriptive values
 * from a "characteristics" child, not the layer bytes. decodeBitmap decodes each layer with the
 * AWT toolkit and grabs its pixels. Wherever the mask byte is zero it takes the background pixel
 * instead of the foreground one, and it stores the result as an RGB tile. isReady holds once a
 * tile or all three arrays exist, and purge drops both.
 */
package com.evtelin.images;

import com.evtelin.serial.DataReader;
import com.evtelin.serial.Internalizable;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.SerializableDimension;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

public class LayeredImage extends BitmapImage implements Internalizable
{

	SerializableDimension imageSize = null;
	SerializableDimension imageResolution = null;

	int foregroundSubsampling = 0;
	int backgroundSubsampling = 0;

	int maskQuality = 0;
	int foregroundQuality = 0;
	int backgroundQuality = 0;

	boolean hasMask = false;
	boolean hasForeground = false;
	boolean hasBackground = false;

	byte[] maskData = null;
	byte[] foregroundData = null;
	byte[] backgroundData = null;

	public void setData(byte[] mask,
			byte[] background,
			byte[] foreground
	)
	{
		maskData = mask;
		backgroundData = background;
		foregroundData = foreground;
	}

	/**
	 * Does nothing, because the layers are plain byte arrays with no pooled block to pin or unpin.
	 */
	public void setPurgeable(boolean pur)
	{
	}

	public void internalizeData(DataReader reader)
	{
		// The reads are bracketed by enterChild and exitChild with the same name.
		reader.enterChild("characteristics");

		String sImageSize = reader.getString("imageSize");
		imageSize = new SerializableDimension();
		imageSize.parse(sImageSize);

		String sImageResolution = reader.getString("imageResolution");
		imageResolution = new SerializableDimension();
		imageResolution.parse(sImageResolution);

		foregroundSubsampling = reader.getInt("foregroundSubsampling");
		backgroundSubsampling = reader.getInt("backgroundSubsampling");

		foregroundQuality = reader.getInt("foregroundQuality");
		backgroundQuality = reader.getInt("backgroundQuality");
		maskQuality = reader.getInt("maskQuality");

		hasMask = reader.getBoolean("hasMask");
		hasForeground = reader.getBoolean("hasForeground");
		hasBackground = reader.getBoolean("hasBackground");

		reader.exitChild("characteristics");
	}

	public static boolean verbose = false;

	void decodeBitmap(RenderContext p_context)
	{
		// Decodes only when no tile is held.
		if (getBitmap() == null)
		{
			Component comp = null;
			if (p_context != null && p_context .view != null)
			{
				comp = p_context.view.getComponent();
			}
			else
			{
				comp = CommonsContext.getComponent();
			}
			byte[] maskBits = null;

			// mask layer
			Image maskImage = Toolkit.getDefaultToolkit().createImage(maskData);
			waitForImageToComplete(maskImage, comp);

			// The mask's size drives the merge: every layer is indexed from 0 to width*height-1.
			int width = maskImage.getWidth(null);
			int height = maskImage.getHeight(null);

			// The -1, -1 arguments grab the whole image. With forceRGB false, getPixels returns
			// byte[] or int[] depending on the image's colour model, which is why the branches
			// below test the type.
			PixelGrabber pg = new PixelGrabber(maskImage, 0, 0, -1, -1, false);
			try
			{
				pg.grabPixels();
				maskBits = (byte[]) pg.getPixels();
			}
			catch (InterruptedException e)
			{
				// On interruption the grabbed array stays null.
				e.printStackTrace();
			}

			// background layer
			Object bkgndLayerDecoded = null;
			Image bkgndLayer = Toolkit.getDefaultToolkit().createImage(backgroundData);
			waitForImageToComplete(bkgndLayer, comp);

			pg = new PixelGrabber(bkgndLayer, 0, 0, -1, -1, false);
			try
			{
				pg.grabPixels();
				bkgndLayerDecoded = pg.getPixels();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// foreground layer
			Object fgndLayerDecoded = null;
			Image fgndLayer = Toolkit.getDefaultToolkit().createImage(foregroundData);
			waitForImageToComplete(fgndLayer, comp);

			pg = new PixelGrabber(fgndLayer, 0, 0, -1, -1, false);
			try
			{
				pg.grabPixels();
				fgndLayerDecoded = pg.getPixels();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// merge the layers: where the mask is zero, the background shows through
			ImageTile bm = null;
			// An int[] foreground is merged in place, with each pixel whose mask byte is 0
			// replaced by the background pixel; for mask {0, 5}, foreground {A, B} and background
			// {C, D}, the result is {C, B}.
			if (fgndLayerDecoded instanceof int[])
			{
				if (bm == null)
				{
					int[] fgndBitsInt = (int[]) fgndLayerDecoded;
					int[] bkgndBitsInt = (int[]) bkgndLayerDecoded;
					
					for (int i = 0; i < width * height; i++)
					{
						if (maskBits[i] == 0x00)
						{
							fgndBitsInt[i] = bkgndBitsInt[i];
						}
					}
					bkgndBitsInt = null;
					maskBits = null;

					bm = new ImageTile(width, height, BufferedImage.TYPE_INT_RGB);

					bm.getBufferedImage().setRGB(0, 0, width, height, fgndBitsInt, 0, width);
				}
				// Setting this to null keeps the byte[] branch below from running for the same
				// layer.
				fgndLayerDecoded = null;
			}

			// Each chosen single-channel byte is copied into red, green and blue, so 0x80 becomes
			// 0x808080.
			if (fgndLayerDecoded instanceof byte[])
			{
				byte[] fgndBytes = (byte[]) fgndLayerDecoded;
				byte[] bkgndBytes = (byte[]) bkgndLayerDecoded;
				
				int[] blend = new int[bkgndBytes.length];
				for (int i = 0; i < width * height; i++)
				{
					int sblend = (fgndBytes[i]) & 0xFF;
					if (maskBits[i] == 0x00)
					{
						sblend = (bkgndBytes[i]) & 0xFF;
					}
					blend[i] = (sblend << 16) | (sblend << 8) | sblend;
				}

				bm = new ImageTile(width, height, BufferedImage.TYPE_INT_RGB);
				bm.getBufferedImage().setRGB(0, 0, width, height, blend, 0, width);
			}
			// If the foreground array is neither int[] nor byte[], for example null after an
			// interrupted grab, bm stays null and no tile is stored.
			setBitmap(bm);
		}
	}


public boolean isReady()
{
	if (super.isReady()) {
		return true;
		}
	// Without a tile, the image is ready only when all three layers are present.
	return maskData!=null && backgroundData!=null && foregroundData!=null;
}

public void purge()
{
	// This calls releaseBitmap rather than super.purge, so only the tile and the layer arrays are
	// dropped here.
	super.releaseBitmap();
	
	maskData = null;
	foregroundData = null;
	backgroundData = null;
}

}
