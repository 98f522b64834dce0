package com.evtelin.images;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.RenderContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;

/**
 * Image decoded from a block of encoded bytes through the AWT toolkit, or wrapped around an
 * existing Image; width and height stay -1 until the size is known.
 */
public class CodedImage
	extends ImageBase
{

protected ByteBlock code = null;
private ImageTile bitmap = null;
/**
 * -1 means not computed yet; loadImage fills both from the bitmap size times resolution.
 */
int width = -1, height = -1;
private double resolution = 1.0;

boolean purgeable = true;
int bufferedImageType = -1;
boolean discardCodeOnLoad = false;


/**
 * Rescales only once a size is known; a 400x300 bitmap at 0.5 gives 200x150, and the int cast
 * truncates, so 333 at 0.5 gives 166. Without a bitmap the size is unknown again, and the next
 * load computes it.
 */
public void setImageResolution(double res)
{
	resolution = res;
	if (bitmap == null) width = height = -1;
	if (width != -1) {
		width = (int)(bitmap.getBufferedImage().getWidth(CommonsContext.getComponent()) * resolution);
		height = (int)(bitmap.getBufferedImage().getHeight(CommonsContext.getComponent()) * resolution);
		}
}


public CodedImage()
{
}

public CodedImage(Image p_image)
{
	setImage(p_image);
}

/**
 * A null image is ignored and the previous bitmap kept; when not purgeable the holder is pinned
 * with an access that is not ended here.
 */
public void setImage(Image p_image)
{
	if (p_image == null) return;
	bitmap = new ImageTile(p_image);
	if (purgeable == false) {
		bitmap.beginAccess();
		}
	width = (int)(p_image.getWidth(null) * resolution);
	height = (int)(p_image.getHeight(null) * resolution);
}


public CodedImage(ByteBlock p_code)
{
	code = p_code;
}

/**
 * Acts only on a change; switching purgeable off pins the code block, switching it on unpins it.
 */
public void setPurgeable(boolean pur)
{
	if (purgeable != pur) {
		purgeable = pur;
		if (pur == false && code != null) code.beginAccess();
		if (pur && code != null) code.endAccess();
		}
}

	/**
	 * Forces a load first so width and height are no longer -1.
	 */
	public Dimension getImageSize() {
		loadImage(null);
		return new Dimension(width,height);
	}
	/**
	 * Returns the configured default, not the resolution field.
	 */
	public double getImageResolution() {
		return AConfiguration.defaultImageResolution;
	}
	public int getBufferedImageType() {
		return bufferedImageType;
	}


/**
 * With discardCodeOnLoad the code block goes back to the pool after decoding starts, so callers
 * must recheck code for null.
 */
protected Image createImageFromCode()
{
	Image img = Toolkit.getDefaultToolkit().createImage(code.getBytes());
	if (discardCodeOnLoad) {
		if (code != null) code.releaseFromPool();
		code = null;
		}
	return img;
}

/**
 * Decodes the code into the bitmap if needed, and updates size and pixel type.
 */
public synchronized void loadImage(Component p_component)
{
	// A released holder is dropped so it gets rebuilt; a live one is pinned until the endAccess at
	// the end.
	if (bitmap!=null && bitmap.isReleased()) {
		bitmap = null;
	} else if (bitmap!=null) {
		bitmap.beginAccess();
	}
	if (bitmap==null) {
		if (code != null) {
			// Access is begun before the released check so the pool cannot release the block
			// between the check and getBytes.
			code.beginAccess();
			if (code.isReleased()) {
				if (purgeable == false) System.out.println("NON PURGEABLE HAS BEEN PURGED ????  " + getPath());
				code.endAccess();
				code = null;
				}
			}
		if (code == null) System.out.println("CODE HAS BEEN PURGED ????  " + getPath());
		if (code != null) {
			Image img = createImageFromCode();
			// code may already be null here when discardCodeOnLoad is set.
			if (code != null) code.endAccess();
			if (img!=null)
			{
			if (p_component==null) p_component = CommonsContext.getComponent();
				// Waits for decoding so the holder reports real dimensions.
				waitForImageToComplete(img, p_component);
				bitmap = new ImageTile(img);
			}
		}
	}
	// Size is computed once; later changes go through setImageResolution. With no bitmap (no code,
	// or purged) both stay unknown.
	if (width == -1 && bitmap != null) {
		width = (int)(bitmap.getWidth() * resolution);
		height = (int)(bitmap.getHeight() * resolution);
		}
	if (bufferedImageType == -1 && bitmap != null) {
		bufferedImageType = bitmap.getType();
		}
	if (bitmap!=null) bitmap.endAccess();
}

public void paint(RenderContext p_context)
{
	Component comp = null;
	if (p_context!=null && p_context.view!=null) {
		comp = p_context.view.getComponent();
	} else {
		comp = CommonsContext.getComponent();
	}

	loadImage(comp);

	if (bitmap != null) {
	if (resolution == 1.0) {
		p_context.drawImage(bitmap.getBufferedImage(), null, comp);
		} else {
		p_context.drawImage(bitmap.getBufferedImage(), AffineTransform.getScaleInstance(resolution, resolution), comp);
		}
		// width and height are already scaled, so the covered area matches the drawn one.
		p_context.subtractRect(new Rectangle(0, 0, width, height));
	}
}

public void purge()
{
	super.purge();

	if (code != null) code.releaseFromPool();
	code = null;

	if (bitmap != null) bitmap.releaseFromPool();
	bitmap = null;
}



/**
 * Ready while either the decoded bitmap or the encoded bytes are still held by the pool.
 */
public boolean isReady()
{
	if (bitmap!=null && !bitmap.isReleased()) {
		return true;
		}
	if (code!=null && !code.isReleased()) {
		return true;
		}
	return false;
}

}
