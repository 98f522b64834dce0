package com.evtelin.tools;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

import javax.swing.JPanel;

import sun.awt.image.ToolkitImage;

/**
 * Pixel buffer tracked by the bitmap pool. The pool is told the size before allocating and gets
 * the tile once it is built.
 */
public class ImageTile
        extends ManagedBlock
{

    private BufferedImage image = null;

    int width;
    int height;

    int imageType;

    public String name = "<noname>";


    public ImageTile(int width, int height, int type) {

        this.width = width;
        this.height = height;
        this.imageType = type;

        // Reserve before allocating so the pool can make room first.
        if (CommonsContext.getBitmapPool() != null) {
            CommonsContext.getBitmapPool().reserve(getMemorySize());
        }

        // If allocation fails, the error is printed and image stays null, so isReleased() reports
        // true.
        try {
            image = new BufferedImage(width, height, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppThread.checkpoint();

        // Register only after the buffer exists.
        if (CommonsContext.getBitmapPool() != null) {
            CommonsContext.getBitmapPool().register(this);
        }

    }


    @SuppressWarnings("sunapi")
	public ImageTile(Image source, Component observer) {
		width = source.getWidth(null);
		height = source.getHeight(null);


		// Without a bitmap pool, reuse the buffer already held by a toolkit image
		if(CommonsContext.getBitmapPool() == null)
		{
			if (source instanceof ToolkitImage){
				this.image = ((ToolkitImage) source).getBufferedImage();
				if (this.image != null){
					imageType = this.image.getType();
				}
			}
		}


		if (this.image == null)
		{


			// Sample a single pixel to find out the source color model
			PixelGrabber pg = new PixelGrabber(source, 0, 0, 1, 1, false);
			try
			{
				// If interrupted, the color model may be null and the type stays TYPE_INT_RGB.
				pg.grabPixels();
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
			ColorModel cm = pg.getColorModel();

			imageType = BufferedImage.TYPE_INT_RGB;
			if(cm != null)
			{
				int size = cm.getPixelSize();
				// An 8-bit model without a colour palette becomes gray. Any other size other
				// than 1 becomes TYPE_INT_RGB.
				if(size == 1)
				{
					imageType = BufferedImage.TYPE_BYTE_BINARY;
				}
				else if(size == 8 && !(cm instanceof IndexColorModel))
				{
					imageType = BufferedImage.TYPE_BYTE_GRAY;
				}
				else
				{
					imageType = BufferedImage.TYPE_INT_RGB;
				}
			}
			else
			{
				System.out.println("color model == null !");
			}
			if(CommonsContext.getBitmapPool() != null)
			{
				CommonsContext.getBitmapPool().reserve(getMemorySize());
			}

			this.image = new BufferedImage(width, height, imageType);
		}
		// observer is used for sources that are still loading.
		Graphics2D g = this.image.createGraphics();
		g.drawImage(source, 0, 0, observer);
		g.dispose();
		AppThread.checkpoint();

		if(CommonsContext.getBitmapPool() != null)
		{
			CommonsContext.getBitmapPool().register(this);
		}
	}

    public ImageTile(Image source) {
        // A throwaway panel serves only as the image observer.
        this(source, new JPanel());
    }


    public ImageTile(BufferedImage source) {

        // Keeps the given image itself, without copying it.
        this.image = source;
        width = image.getWidth();
        height = image.getHeight();
        imageType = image.getType();

        if (CommonsContext.getBitmapPool() != null) {
            CommonsContext.getBitmapPool().reserve(getMemorySize());
        }

        AppThread.checkpoint();

        if (CommonsContext.getBitmapPool() != null) {
            CommonsContext.getBitmapPool().register(this);
        }
    }


    /**
     * Uses the stored width, height and type, so it still reports a size after release().
     */
    public int getMemorySize() {
        return bytesFor(getWidth(), getHeight(), getType());
    }


    /**
     * Also true when allocation failed in the constructor.
     */
    public boolean isReleased() {
        return (image == null);
    }


    public void release() {
        image = null;
    }


    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();
    }


    /**
     * Returns null once released.
     */
    public BufferedImage getBufferedImage() {
        AppThread.checkpoint();
        return image;
    }


    public int getType() {
        return imageType;
    }


    public int getHeight() {
        return height;
    }


    public int getWidth() {
        return width;
    }


    @Override
    public void drawTo(RenderContext rc) {
        // Fast renders skip this tile entirely.
        if (!rc.fast) {
            AppThread.checkpoint();
            if (image != null) {



                rc.drawBufferedImage(image);
                // Marks the tile area as covered so nothing underneath is drawn there.
                rc.subtractRect(new Rectangle(0, 0, width, height));
            }
        }
    }


    // Estimated memory footprint in bytes of an image of the given type
    static public int bytesFor(int width, int height, int type) {
        int size = width * height;
        if (type == BufferedImage.TYPE_BYTE_BINARY) {
            size /= 8;
        } else if (type == BufferedImage.TYPE_BYTE_GRAY) {
            size *= 1;
        }
        else if (type == BufferedImage.TYPE_3BYTE_BGR) {
            size *= 3;
        }
        else if ((type == BufferedImage.TYPE_INT_RGB) || (type == BufferedImage.TYPE_INT_ARGB)
                || (type == BufferedImage.TYPE_4BYTE_ABGR)) {
            size *= 4;
        }

        return size;
    }
}
