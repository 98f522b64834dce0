package com.evtelin.images.jpeg2000;

import com.evtelin.tools.ImageTile;

/**
 * Interface for image decoders.
 *
 */
public interface ImageDecoder {
	/**
	 * Jpeg2kImageDecoder returns null on failure and pads data only when isPartial.
	 */
	ImageTile decode(byte[] data, boolean isPartial);
}
