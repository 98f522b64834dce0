package com.evtelin.images;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.Clock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.Log;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.SerializableDimension;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * JPEG 2000 image whose code can arrive in pieces; decodedLength against the code size tells
 * whether newer code still needs decoding.
 */
public class Jpeg2kImage
	extends BitmapImage
{

	int colorSpace = 0, bitDepth = 0, componentCount = 0;

	/** size returned by getImageSize when set */
	SerializableDimension sizeOverride = null;
	/** resolution returned by getImageResolution when set */
	double resolutionOverride = 0.0;
	/** the length of data actually decompressed in the image memory bitmap */
	volatile long decodedLength = 0;
	/** decompressing task, if any running */
	volatile Jpeg2kDecompressTask decodeTask = null;
	/** the compressed data of the image */
	ByteBlock code = null;
	/** the total compressed size of the image */
	long totalCodeLength = 0;

	static int instanceCount = 0;
	boolean purgeable = true;
	
	/** decompress the code attached to this image into its bitmap; without code it does nothing */
	private void decompressForeground()
	{
		if (code == null) return;
		long startMillis = Clock.getInstance().currentMillis() ;
		long startNanos = Clock.getInstance().currentNanos();
		Log.debug("starting fg init decompression for image " + getPath() + " (len=" + code.getMemorySize() + ")", "AJpeg2kImage");

		//prevent the code byteblock from being flushed while being decoded
		code.beginAccess();
		if (code.isReleased()) {
			code.endAccess();
			code = null;
		} else {
			// The flag is true when only part of the code is present, for example 40000 of 100000
			// bytes.
			setBitmap(CommonsContext.getImageDecoder().decode(code.getBytes(), (code.getMemorySize() != totalCodeLength)));
			code.endAccess();
			decodedLength = code.getMemorySize();
			}
		long duration = Clock.getInstance().currentNanos() - startNanos;
		if (AConfiguration.sondeEnabled && code != null) {
			PerfLog.logJpegDecodeSpeedKo(code.getMemorySize(), duration, getPath(), "foreground");
			PerfLog.logJpegDecodeSpeedKpx(getBitmap().getHeight()*getBitmap().getWidth(), duration, getPath(), "foreground");
			}

		Log.debug("ending fg init decompression for image " + getPath() + " (" + (Clock.getInstance().currentMillis()-startMillis) + " ms)", "AJpeg2kImage");

		if (getContainingImage() != null) getContainingImage().markModified(getSubImageId());
	}

	/**
	 * Pins the code when not purgeable, unpinning the code it replaces, then decodes now, in the
	 * background, or waits for painting, depending on configuration.
	 */
	public void setCode(ByteBlock p_code, long totalLength)
	{
		if (purgeable == false && code != null) code.endAccess();
		code = p_code;
		if (purgeable == false) code.beginAccess();
		totalCodeLength = totalLength;
		Log.debug("image " + getPath() + " got new code (len=" + code.getMemorySize() + ")", "AJpeg2kImage");

		if (!AConfiguration.delayJp2kDecodingTillPainting) {
			if (AConfiguration.decompressJp2kInBackground) {
				decodeTask = new Jpeg2kDecompressTask(this);
				CommonsContext.getBackgroundScheduler().submit(decodeTask);
			} else {
				decompressForeground();
			}
		}
	}

	public void setPurgeable(boolean pur)
	{
		if (purgeable != pur)
		{
		purgeable = pur;
		
		// A block the pool has already released is dropped before pinning or unpinning.
		if (code!=null && code.isReleased()) code = null;
		if (purgeable == false && code != null) code.beginAccess();
		if (purgeable && code != null) code.endAccess();
		}
	}

	/** decompressing in background here if possible */
	protected void onNeeded()
	{
		// Called when the sub-image gets its first needer; schedules a background decode only if
		// the code is newer than the bitmap, with priority 10 when there is no bitmap yet.
		if (decodeTask == null && AConfiguration.decompressJp2kInBackground && code!=null && decodedLength<code.getMemorySize())
		{
			Log.debug("asking for decompression for image " + getPath() + " (len=" + code.getMemorySize() + ")", "AJpeg2kImage");
			decodeTask = new Jpeg2kDecompressTask(this);
			if (getBitmap()==null) decodeTask.setPriority(10);
			if (CommonsContext.getBackgroundScheduler()!=null) CommonsContext.getBackgroundScheduler().submit(decodeTask);
		}
		// This access is ended in onNotNeeded, so the two calls must stay paired.
		if (getBitmap()!=null) getBitmap().beginAccess();
	}

	/** cancels a pending background decompression */
	protected void onNotNeeded()
	{
		// Called when the last needer goes away; drops a pending decode and ends the access begun
		// in onNeeded.
		if (decodeTask != null && AConfiguration.decompressJp2kInBackground) {
			if (CommonsContext.getBackgroundScheduler()!=null) CommonsContext.getBackgroundScheduler().cancel(decodeTask);
			decodeTask = null;

			if (code!=null) {
				Log.debug("canceling decompression for image " + getPath() + " (len=" + code.getMemorySize() + ")", "AJpeg2kImage");
			} else {
				Log.debug("canceling decompression for image " + getPath(), "AJpeg2kImage");
				}
		}
		if (getBitmap()!=null) getBitmap().endAccess();
	}

	public void paint(RenderContext p_context)
	{
		if (p_context.progressMonitor != null && p_context.progressMonitor.isCanceled()) return;
		if (!p_context.fast) {
			ImageTile bitmap = getBitmap();
			if (bitmap != null) {
				bitmap.beginAccess();
				if (bitmap.isReleased()) {
					bitmap.endAccess();
					bitmap = null;
					// A released bitmap forces a full decode of the current code.
					decodedLength = 0;
				}
			}
			// May replace the bitmap, so the one to draw is read and pinned again afterwards.
			if (code != null && (getBitmap() == null || decodedLength < code.getMemorySize())) {
				decodeBitmap(p_context);
				if (bitmap != null) bitmap.endAccess();
				bitmap = getBitmap();
				if (bitmap != null) bitmap.beginAccess();
			}
			if (bitmap != null) {
				long t0 = Clock.getInstance().currentNanos();
				bitmap.drawTo(p_context);
				if (AConfiguration.sondeEnabled) PerfLog.logNanos(Clock.getInstance().currentNanos() - t0, "temps du paint de la bitmap " + bitmap.name + " en ns");
				bitmap.endAccess();
			}
		}
		// amount of code considered enough for this image
		long limit;
		// With 100000 bytes in all and a ratio of 0.6 the limit is 60000; a ratio above 1 is capped
		// at the total.
		if (getBufferedImageType() == BufferedImage.TYPE_BYTE_GRAY) {
			limit = (long)(totalCodeLength * AConfiguration.grayLevelImageJp2kCodeRatio);
		} else {
			limit = (long)(totalCodeLength * AConfiguration.colorImageJp2kCodeRatio);
		}
		if (limit > totalCodeLength) limit = totalCodeLength;
		if (code == null || code.getMemorySize() < limit) p_context.incompleteImages.add(getPath());
		// More code is requested only when no decode is pending, the context allows network
		// requests and is neither opaque nor ignoring alpha.
		if (decodeTask == null && !p_context.opaque && !p_context.ignoreAlpha && getContainingImage() != null && (code == null || code.getMemorySize() < limit) && !p_context.noNetworkRequests) {
			if (code != null) {
				Log.debug("image " + getPath() + " requesting new code (len=" + code.getMemorySize() + "/total=" + totalCodeLength + "/limit=" + limit + ")", "AJpeg2kImage");
			} else {
				Log.debug("image " + getPath() + " requesting new code (len=0 / total=" + totalCodeLength + "/limit=" + limit + ")", "AJpeg2kImage");
			}
			getContainingImage().requestSubImageDefault(getSubImageId());
		}
	}

	public Dimension getImageSize()
	{
		// Order: explicit override, then the superclass value, then, once a pending background
		// decode has ended, a synchronous decode if nothing is decoded yet.
		if (sizeOverride != null) return sizeOverride;
		if (super.getImageSize() != null) return super.getImageSize();
		// The call above may have handed the decode to the background pool; it is waited for.
		try {
			while (decodeTask != null) Thread.sleep(10);
		} catch (InterruptedException e) {}
		if (getBitmap() == null && decodeTask == null) decompressForeground();
		return super.getImageSize();
	}

	public double getImageResolution()
	{
		if (resolutionOverride != 0.0) return resolutionOverride;
		if (super.getImageResolution() != 0.0) return super.getImageResolution();
		if (getBitmap() == null && decodeTask == null) decompressForeground();
		return super.getImageResolution();
	}

	public int getBufferedImageType()
	{
		// Derived from header fields when the bit depth is known, with no decoding.
		if (bitDepth != 0) return pixelFormatCode(componentCount, bitDepth, colorSpace);
		if (super.getBufferedImageType() != -1) return super.getBufferedImageType();
		if (getBitmap() == null && decodeTask == null) decompressForeground();
		return super.getBufferedImageType();
	}

	public void decodeBitmap(RenderContext p_context)
	{
		//printing situation : do the decompression NOW
		if (p_context!=null && p_context.clipped) {
			long startMillis = Clock.getInstance().currentMillis() ;
			Log.debug("starting printing decompression for image " + getPath() + " (len=" + code.getMemorySize() + ")", "AJpeg2kImage");
			//prevent the code byteblock from being flushed while being decoded
			code.beginAccess();
			if (code.isReleased()) {
				code.endAccess();
				code = null;
			} else {
				setBitmap(CommonsContext.getImageDecoder().decode(code.getBytes(), (code.getMemorySize() != totalCodeLength)));
				code.endAccess();
				decodedLength = code.getMemorySize();
				}
			if (getContainingImage() != null) getContainingImage().markModified(getSubImageId());
			Log.debug("ending printing decompression for image " + getPath() + " (" + (Clock.getInstance().currentMillis()-startMillis) + " ms)", "AJpeg2kImage");
		} else if (p_context!=null && p_context.ignoreAlpha) {
			decompressForeground();
			if (getContainingImage() != null) getContainingImage().markModified(getSubImageId());
		} else if (p_context==null || !p_context.opaque) {
			if (AConfiguration.decompressJp2kInBackground) {
				if (decodeTask == null) {
					decodeTask = new Jpeg2kDecompressTask(this);
					if (getBitmap()==null) decodeTask.setPriority(10);
					if (CommonsContext.getBackgroundScheduler()!=null) CommonsContext.getBackgroundScheduler().submit(decodeTask);
					}
			} else {
				decompressForeground();
				if (getContainingImage() != null) getContainingImage().markModified(getSubImageId());
				}
		}
	}

	public void purge()
	{
		// A task that has not started is cancelled instead of awaited.
		if ((decodeTask!=null) && (CommonsContext.getBackgroundScheduler()!=null) && !decodeTask.isStarted())
	 	{
			CommonsContext.getBackgroundScheduler().cancel(decodeTask);
			decodeTask = null;
	 	}
		
		// wait for a running decompression to finish
		if (decodeTask != null)  {
			// Polls every 10 ms until decodeTask is cleared on another thread; an interrupt ends
			// the wait.
			try {
				while (decodeTask!=null) Thread.sleep(10);
			} catch (InterruptedException e) {}
			}
			
		super.releaseBitmap();
		
		if (purgeable == false && code != null) code.endAccess();
		this.code = null;
	}
	
	public boolean isReady()
	{
		if (super.isReady())
		{
			return true;
		}
		// Having code counts as ready even before any bitmap exists.
		return code!=null;
	}

}
