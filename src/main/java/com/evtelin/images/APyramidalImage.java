package com.evtelin.images;

import com.evtelin.serial.DataReader;
import com.evtelin.serial.DataWriter;
import com.evtelin.serial.Internalizable;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.Rational;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The APyramidalImage manages a list of ImageLayer objects. The ImageLayers store
 * several AImage versions, with zoom factors.
 */


public class APyramidalImage 
  extends MultipleImage implements Internalizable
{

  // Defaults
  private int nbChannels = -1;
  private int channelSize = -1;
  private int colorSpace = -1;
  private int width = -1;
  private int height = -1;
  private int resolution = -1;
  private Rational layerReduction = new Rational();

  
  private Rational[] layerInfos = new Rational[16];
  
  private Vector  layers;
  
  public APyramidalImage()
  {
    super();
    layers = new Vector();    
  }

  /**
   * Sets the quality mode of APyramidalImage objects.
   * @param aMode either of the modes
   * defined in AConfiguration
   *
   */
  public static void setMode(int aMode) {
    AConfiguration.qualityMode = aMode;
  }

  public Dimension getImageSize() {
    return new Dimension(width, height);
  }

  public double getImageResolution() {
    return resolution;
  }

  public int getBufferedImageType() {
    return super.pixelFormatCode(nbChannels, channelSize, colorSpace);
  }
  
  

  ////////////////////////////////////////////////////////////////////////
  // MultipleImage stuff
  ////////////////////////////////////////////////////////////////////////

  public int getNbSubImages() {
    return layers.size();
  }

  public String getSubImageStreamSpecification(int anIndex) {
    return ((ImageLayer) layers.get(anIndex)).specification;
  }


  public ImageBase getSubImage(int anIndex) {
    return ((ImageLayer) layers.get(anIndex)).image;
  }

  public Rectangle getSubImageRectangleIntoImageRectangle(int anIndex) {
    return new Rectangle(0, 0, width, height);
  }

  public AffineTransform getSubImageToImageTransform(int anIndex) {
    ImageLayer  iInfo = (ImageLayer)layers.get(anIndex);
    
    return AffineTransform.getScaleInstance(1.0/iInfo.zoom.doubleValue(), 
                                            1.0/iInfo.zoom.doubleValue());
  }
  
  
  public List getSubImagesPathsFor(double zoom, Rectangle2D r)
  {
    List  v = new ArrayList();
    
    int index = findLayerIndex(zoom);
    v.add(getSubImagePath(index));
    
    if ((getSubImage(index) != null) && (getSubImage(index).getNbSubImages() > 0))
    {
      MultipleImage   mi = (MultipleImage)getSubImage(index);
      double          zf = layerInfos[index].doubleValue();
      Rectangle2D     r2 = 
        new Rectangle2D.Double(r.getX() * zf,
                               r.getY() * zf,
                               r.getWidth() * zf,
                               r.getHeight() * zf);
      
      v.addAll(mi.getSubImagesPathsFor(zoom/zf, r2));
    }
    return v;
  }






  ////////////////////////////////////////////////////////////////////////
  // Requester stuff
  ////////////////////////////////////////////////////////////////////////


  public void preloadSubImages() {
    // We have to bring every one of them to the
    // memory because some of them are purgeable.

    for (int i = 0; i < layers.size(); ++i) {
      ImageLayer iInfo = (ImageLayer) layers.get(i);
      //for some storage mode we request in background
      if (iInfo.storageMode == 2) {
        requestSubImage(i);
      }
      if (iInfo.image != null && iInfo.image.getNbSubImages() > 0 &&
          (iInfo.compressionType == 1 || iInfo.compressionType == 2))
        ((MultipleImage)iInfo.image).setProgressiveRequests(true);
    }
    // we preload the first layer and don't init it
    ImageLayer iInfo = (ImageLayer) layers.get(0);
    if (iInfo.image != null) {
      iInfo.image.setPurgeable(false);
      if (iInfo.image.getNbSubImages() > 0)
        ((MultipleImage)iInfo.image).requestSubImage(0);
    }
  }

  /**
   * This method is used by the Requester to notify an APyramidalImage that a
   * subimage has been received
   * 
   */
  public void updateImage(int anIndex) {
    ImageLayer iInfo = (ImageLayer) layers.get(anIndex);
    if (iInfo.storageMode == 2 && iInfo.image == null)
      iInfo.image = loadAImage(getSubImageFullStreamSpecification(anIndex), this, anIndex);
    markModified(anIndex);
  }
  
  
  /**
   * This method allows to choose a layer from a given zoom factor,
   * depending on AConfiguration.qualityMode.
   * 
   * @param zoom
   *          the zoom at which you want to paint the APyramidalImage
   * @return the index in layers of the layer matching at best the given zoom factor
   */
  private int findLayerIndex(double zoom) {
    
    int     iIndex = layers.size() - 1;
    double  iScale = layerInfos[iIndex].doubleValue();
    
    if (iIndex > 0)
    {
      double lastScale = layerInfos[iIndex-1].doubleValue();
      
      while (iIndex > 0 && (AConfiguration.qualityMode != 1 || !(zoom > lastScale)) &&
             (AConfiguration.qualityMode != 2 || !(zoom >= iScale))
             && (!(AConfiguration.qualityMode == 0 && 
                   zoom >= lastScale * 2.0)))
      {
        --iIndex;
        iScale = lastScale;
        if (iIndex > 0)
          lastScale = layerInfos[iIndex-1].doubleValue();
      }
    }
    return iIndex;
  }




  /*
	check if the image is a good choice for performances
   */
  public void paint(RenderContext cxt)
  {
    AffineTransform   at = cxt.graphics.getTransform();
    Point2D.Double    p1 = new Point2D.Double(1.0, 0.0);
    Point2D.Double    p2 = new Point2D.Double(0.0, 1.0);
    Point2D           p3 = new Point2D.Double(0.0, 0.0);
    Point2D           p4 = new Point2D.Double(0.0, 0.0);

    at.deltaTransform(p1, p3);
    at.deltaTransform(p2, p4);

    double zoom = Math.max(
      Math.sqrt(p3.getX()*p3.getX() + p3.getY()*p3.getY()),
      Math.sqrt(p4.getX()*p4.getX() + p4.getY()*p4.getY()));

    int layerIndex = findLayerIndex(zoom), upLayer=layerIndex;

    boolean savedOpaque = cxt.opaque;
    boolean savedIgnoreAlpha = cxt.ignoreAlpha;
    Shape clip = cxt.graphics.getClip();
    cxt.graphics.setClip(cxt.originalClip);

    if(!cxt.opaque)
      cxt.completedRegions.add(getSubImagePath(layerIndex));
    if(layers.get(layerIndex)!=null)
    {
      ImageLayer  iInfo = (ImageLayer)layers.get(layerIndex);

      if (iInfo.image == null)
      {
        cxt.pendingRegions.add(getSubImagePath(layerIndex));
      }
      else
      {
        long starttime = Clock.getInstance().currentNanos();
        iInfo.paint (cxt);
        if(AConfiguration.sondeEnabled){
          PerfLog.logEmpty(Clock.getInstance().currentNanos() - starttime, "temps du paint dans APyramidalImage en ms");
        }
      }

      cxt.graphics.setClip(cxt.originalClip);
    }

    // see if there are pending render or complete render;    
    if (AConfiguration.sondeEnabled)
    {
      if (!PerfLog.findEvent(PerfLog.firstTileEvent).isHappened() && !cxt.originalClip.equals(cxt.clipArea))
        PerfLog.logDisplay(PerfLog.firstTileEvent, Clock.getInstance().currentMillis());

      if (!PerfLog.findEvent(PerfLog.allTilesEvent).isHappened() && cxt.originalClip.isEmpty())
        PerfLog.logDisplay(PerfLog.allTilesEvent, Clock.getInstance().currentMillis());
    }

    // important for the clipping. A subimage is not made of screents
    cxt.opaque=true;

    ++layerIndex;
    while(!cxt.originalClip.isEmpty() && layerIndex < layers.size())
    {
      if(layers.get(layerIndex)!=null)
      {
        ImageLayer  iInfo = (ImageLayer)layers.get(layerIndex);
        iInfo.paint(cxt);
      }
      ++layerIndex;
      cxt.graphics.setClip(cxt.originalClip);
    }

    // for cancelled rendering
    layerIndex=upLayer-1;
    while(!cxt.originalClip.isEmpty() && layerIndex >= 0)
    {
      if(layers.get(layerIndex)!=null)
      {
        ImageLayer  iInfo = (ImageLayer)layers.get(layerIndex);
        iInfo.paint(cxt);
      }
      --layerIndex;
      cxt.graphics.setClip(cxt.originalClip);
    }

    cxt.graphics.setClip(clip);
    cxt.opaque=savedOpaque;
    cxt.ignoreAlpha = savedIgnoreAlpha;
  }


  ////////////////////////////////////////////////////////////////////////
  // Internalizable
  ////////////////////////////////////////////////////////////////////////

  public void externalizeData(DataWriter aWriter)
  {
    super.externalizeData (aWriter);
  }

  /**
   * This method is called when the internalizeObject function of the aReader
   * detects an InternalizationStart by means of isNewObject method.
   * 
   */
  public void internalizeData(DataReader aReader) 
  {
    super.internalizeData(aReader);
    int   nbLayers;

    // Read parameters and connect them to the layers
    width = aReader.getInt("width");
    height = aReader.getInt("height");
    resolution = aReader.getInt("resolution");
    channelSize = aReader.getInt("channelSize");
    nbChannels = aReader.getInt("nbChannels");

    colorSpace = aReader.getIndex("colorSpace",
        "/0:rgbSpace/1:grayScaleSpace/2:cmySpace/3:cmykSpace/4:cielabSpace/5:xyzSpace/6:noSpace/");
    int   pixelTypeIndex = aReader.getIndex ("pixelType", "/0:continuousColors/1:indexedColors/");

    String  clippingPolyString = aReader.getString("clippingPoly");
    String  vectorizedString = aReader.getString("vectorized");
    String  opaqueString = aReader.getString("opaque");
    String  backgroundString = aReader.getString("background");
    String  layerReductionString = aReader.getString("layerReduction");
    layerReduction.parse(layerReductionString);
    nbLayers = aReader.getInt("nbLayers");
    if (nbLayers > layerInfos.length)
    {
      layerInfos = new Rational[nbLayers];
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Read Layers, going from the last to the first
    ////////////////////////////////////////////////////////////////////////


    aReader.enterChild("layers");
    for (int i = 0; i < nbLayers; ++i)
    {
      aReader.enterChild("APyramidLayer");
      ImageLayer iInfo = new ImageLayer (this, null);
      iInfo.internalizeData(aReader);
      if (iInfo.image != null)
      {
        iInfo.image.setPosition (this, nbLayers-1-i);
      }

      layers.add (0, iInfo);
      aReader.exitChild("APyramidLayer");
    }
    aReader.exitChild("layers");
    ////////////////////////////////////////////////////////////////////////
    // Zoom factors: either read for each layer, or the last layer has
    // zoom 1 and each previous one is divided by the layer reduction.
    ////////////////////////////////////////////////////////////////////////

    if (layerReduction.isZero())
    {
      for (int i = 0; i < nbLayers; ++i)
      {
        Rational iInfo = new Rational();
        aReader.enterChild("layerInfo");
        iInfo.parse(aReader.getString("layerReduction"));
        layerInfos[i] = iInfo;
        aReader.exitChild("layerInfo");
      }
    } 
    else 
    {
      long denominator = 1l;
      for (int j = nbLayers - 1; j >= 0; --j)
      {
        layerInfos[j] = new Rational(1l, denominator);
        denominator *= layerReduction.denominator;
      }
    }

    for (int j = 0; j < nbLayers; ++j)
    {
      ((ImageLayer)layers.get(j)).zoom = layerInfos[j];
    }

    Rational  maxZoom = layerInfos[0];
    Rational  minZoom = layerInfos[layers.size()-1];
  }  


  public void purge()
  {
    for (int i = 0; i < layers.size (); ++i)
    {
      ImageLayer   iInfo = (ImageLayer)layers.get (i);
      if (iInfo.image != null)
        iInfo.image.purge();
      iInfo.image=null;
    }
  }




  public boolean isReady()
  {
    return true;
  }

}
