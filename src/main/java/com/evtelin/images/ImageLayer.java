/*
 * Holds one layer of a pyramidal image: a zoom, a tile size, a compression type and, depending on
 * the storage mode, an embedded image, a stream specification or nothing, all read by
 * internalizeData. paint scales the render context by 1/zoom, adds a light smoothing convolution
 * in one configuration, paints the embedded image if there is one, and then restores the context.
 */
package com.evtelin.images;

import com.evtelin.serial.DataLoader;
import com.evtelin.serial.DataReader;
import com.evtelin.serial.Internalizable;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.Rational;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.SerializableDimension;

import java.awt.geom.AffineTransform;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

class ImageLayer implements Internalizable {

    /**
     * 0, 1 and 2 stand for the "empty", "image" and "streamSpecification" modes set by
     * internalizeData.
     */
    int storageMode; // empty, image, stream
    /**
     * Index into the compression list internalizeData reads; -1 until read, and 1 when the
     * attribute is absent.
     */
    int compressionType; // j2k, jpeg, g4...
    /**
     * paint divides by this, so it must be non-null before painting.
     */
    Rational zoom;
    SerializableDimension tileSize;

    ImageBase image;
    String specification;

    private final APyramidalImage pyramid;

    private ImageLayer(APyramidalImage pyramid){
        this.pyramid = pyramid;
        storageMode = 0;
        compressionType = -1;
        zoom = null;
        tileSize = new SerializableDimension();
        image = null;
        specification = "";
    }
        
    /**
     * Returns before deriving when already canceled, so no restore is owed then; otherwise the
     * derived context is always restored, with or without an image. A zoom of 0.25 gives a scale
     * of 4 in both axes.
     */
    public void paint(RenderContext rcFull){
        
        if (rcFull.progressMonitor != null && rcFull.progressMonitor.isCanceled()) return;
        
        RenderContext rc = rcFull.derive(AffineTransform.getScaleInstance(1/zoom.doubleValue(), 1/zoom.doubleValue()));
        
        // si c'est un press local, j'applique une lg de masquage
        if (CommonsContext.getConfiguration().getBasePath().equals("pressindex") && zoom.doubleValue() != 1.0 && rc.graphics.getTransform().getScaleX() == 1.0)
        {
        	// Each of the eight neighbours weighs 0.05, and the centre weighs 1 - 8*0.05 = 0.6.
        	// The weights sum to 1, so overall brightness is kept. The kernel applies only for the
        	// "pressindex" base path, at a zoom other than 1 and a graphics X scale of exactly 1.
        	float neighbourWeight = 0.05f;
        	float[] coeffs = new float[9];
        	for (int ii = 0; ii < 9; ii ++)
        		coeffs[ii] = neighbourWeight;
        	coeffs[4] = 1 - 8 * neighbourWeight;
        	Kernel k = new Kernel(3, 3, coeffs);
        	rc.imageOp = new ConvolveOp(k, ConvolveOp.EDGE_NO_OP, null);
        }                
        
        if(image != null){
        	
        	// The start time is taken on every paint, but the duration is logged only when the
        	// sondeEnabled option is on.
        	long t0 = Clock.getInstance().currentNanos ();
        	
            image.paint(rc);
            
            if (AConfiguration.sondeEnabled)
            {
            	PerfLog.logEmpty (Clock.getInstance().currentNanos () - t0, "temps du paint dans paintLayerImage  en ms"); 
            }
            	
            	
        }
        
        rc.restore();
    }

    // =============================================
    // SERIALISATION
    // =============================================

    public void internalizeData(DataReader reader) {
        String stMode = reader.getString("storageMode");
        if (stMode.equals("empty")) {
            storageMode = 0;
            image = null;
            specification = "";
        } else if (stMode.equals("image")) {
            storageMode = 1;
            specification = "";

            reader.enterChild("image");
            image = (ImageBase)DataLoader.load(reader);
            reader.exitChild("image");
        } else if (stMode.equals("streamSpecification")) {
            storageMode = 2;
            image = null;
            specification = reader.getString("specification");
        }
        
        if (reader.hasAttribute("compressionType")) {
            compressionType = reader.getIndex("compressionType", "/0:unknownCompression/1:luratechCompression/2:jpeg2kCompression/3:jbigCompression/4:jpegCompression/5:g4Compression/");
        } else compressionType = 1;

        if (reader.hasAttribute("tileSize")) {
            String dimString = reader.getString("tileSize");
            tileSize.parse(dimString);
        } else {
            tileSize = new SerializableDimension(0, 0);
        }
    }

    ImageLayer(APyramidalImage pyramid, ImageLayerAccess access) {
        this(pyramid);
    }

}
