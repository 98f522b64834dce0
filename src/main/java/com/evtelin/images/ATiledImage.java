package com.evtelin.images;

import com.evtelin.tools.RenderContext;
import com.evtelin.tools.SerializableDimension;
import com.evtelin.serial.DataReader;
import com.evtelin.serial.DataWriter;
import com.evtelin.serial.Internalizable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An image made of a grid of tiles, each tile being a sub image loaded on demand.
 */
public class ATiledImage
  extends MultipleImage implements Internalizable
{

  Random random = new Random();

  private int channelSize = 0;
  private int channelCount = 0;
  private SerializableDimension size = new SerializableDimension();
  private int colorSpace = 0;
  private SerializableDimension resolution = new SerializableDimension();
  private SerializableDimension tileSize = new SerializableDimension();
  private SerializableDimension tileGrid = new SerializableDimension();
  private String tileStreamSpec = "";
  private boolean irregular = false;
  private boolean withBackground = false;

  /**
   * Describes the tiles of the image. There is one item in this array for each
   * tile in the tile grid.
   * 
   */
  private TiledSubImageSlot[] tiles = null;

  /**
   * Whether the parts of the tiles outside of the paint region are preserved.
   * 
   */
  private boolean preserveTiles = false;

  public ATiledImage() 
  {
  }

  public ATiledImage(boolean preserveTiles)
  {
    this.preserveTiles = preserveTiles;
  }

  void createTileSlots() 
  {
    tiles = new TiledSubImageSlot[tileGrid.width*tileGrid.height];

    for (int y = 0; y < tileGrid.height; ++y)
      for (int x = 0; x < tileGrid.width; ++x)
      {
        int index = y*tileGrid.width + x;
        tiles[index] = new TiledSubImageSlot(this, index);
      }
  }

  public void preloadSubImages() 
  {
  }

  /**
   * This method is used by the Requester to notify an ATiledImage that a
   * subimage has been received and to trigger the display or redisplay of
   * it's content
   * 
   */
  public void updateImage(int anIndex) {
    tiles[anIndex].update();
  }

  public Dimension getImageSize() {
    return size;
  }

  public double getImageResolution() {
    return resolution.getWidth();
  }


  public void paint(RenderContext cxt)
  {


    for (int y = 0; y < tileGrid.height; ++y)
    {
      int ry = y * tileSize.height;

      for (int x = 0 ; x < tileGrid.width; ++x)
      {
	if(cxt.progressMonitor!=null) // break as needed
	{
	  if(cxt.progressMonitor.isCanceled())
	  {
	    return;
	  }
	}
	int rx = x * tileSize.width;
	int w = tileSize.width;
	int h = tileSize.height;

	// store the calculation here
	Rectangle r = new Rectangle(rx, ry, w, h);

	// if tile outside of the area ignore it
	if (!cxt.clipArea.intersects(r))
	  continue;
	int index = y*tileGrid.width+x;

	if(!cxt.opaque)
	  cxt.completedRegions.add(getSubImagePath(index));
	TiledSubImageSlot ti = tiles[index];

	if (!ti.isLoaded()) 
	  ti.load(index);

	if(!ti.isLoaded())
	{
	  if(!cxt.opaque && !cxt.ignoreAlpha)
	  {
	    // the close tiles compared to the current view don't have the same priority
	    int priority = 1000 - (y*tileGrid.width+x) + 5;
	    if(!cxt.printing)
	      startNetworkRequest(index, priority);
	    cxt.pendingRegions.add(getSubImagePath(index));
	  }
	  else if(cxt.ignoreAlpha) // if it's only background, then we set a high priority.
	  {
	    if(!cxt.printing)
	      startNetworkRequest(index, 1000);
	    cxt.pendingRegions.add(getSubImagePath(index));
	  }
	}

	// if the tile is loaded try to paint it
	if (ti.isLoaded())
	{
	  // on translate le contexte mais le clip est le meme...
	  // il est repris par derive
	  RenderContext cxt2 = cxt.derive(AffineTransform.getTranslateInstance(rx,ry));
	  ti.paint(cxt2);
	  cxt2.restore();
	}
      }
    }
  }

  /**
   * This method determines the BufferedImage type code for the
   * given format
   */
  public int getBufferedImageType() {
    return pixelFormatCode(channelCount, channelSize, colorSpace);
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
    super.internalizeData (aReader);

    // Read parameters
    int iPixelType;
    int iTileType;

    aReader.enterChild("size");
    size.internalizeData(aReader);
    aReader.exitChild("size");
    channelSize = aReader.getInt("channelSize");
    channelCount = aReader.getInt("channelCount");
    colorSpace = aReader.getIndex("colorSpace",
        "/0:rgbSpace/1:grayScaleSpace/2:cmySpace/3:cmykSpace/4:cielabSpace/5:xyzSpace/6:noSpace/");	
    iPixelType = aReader.getIndex("pixelType", "/0:continuousColors/1:indexedColors/");
    aReader.enterChild("resolution");
    resolution.internalizeData (aReader);
    aReader.exitChild("resolution");
    aReader.enterChild("tileSize");
    tileSize.internalizeData (aReader);
    aReader.exitChild("tileSize");
    tileGrid = new SerializableDimension ((size.getWidth() - 1) / tileSize.getWidth()	+ 1,
                                          (size.getHeight() - 1) / tileSize.getHeight() + 1);

    tileStreamSpec = "";

    iTileType = aReader.getIndex("tileType",
        "/0:simpleFormat/1:simpleFormatWithBackground/2:irregularFormat/3:irregularFormatWithBackground/");
    switch (iTileType)
    {
    case 0 /* SIMPLE_FORMAT */ :
      irregular = false;
      withBackground = false;
      break;
    case 1 /* SIMPLE_FORMAT_WITH_BACKGROUND */ :
      irregular = false;
      withBackground = true;
      break;
    case 2 /* IRREGULAR_FORMAT */ :
      irregular = true;
      withBackground = false;
      break;
    case 3 /* IRREGULAR_FORMAT_WITH_BACKGROUND */ :
      irregular = true;
      withBackground = true;
      break;
    default :
      break;
    }
    aReader.getBoolean("isVectorized");
    aReader.getBoolean("isOpaque"); 
    tileStreamSpec = aReader.getString("tileStreamSpecTemplate"); 

    createTileSlots(); 
  }


  ////////////////////////////////////////////////////////////////////////
  // MultipleImage stuff
  ////////////////////////////////////////////////////////////////////////

  public int getNbSubImages() {
    return tiles.length;
  }

  public String getSubImageStreamSpecification(int index) 
  {
    int y = index/tileGrid.width;
    int x = index%tileGrid.width;

    String _y = "0000"+String.valueOf(y);
    _y = _y.substring(_y.length()-4);

    String _x = "0000"+String.valueOf(x);
    _x = _x.substring(_x.length()-4);

    String s =tileStreamSpec.replaceFirst("%04d",_y);
    return s.replaceFirst("%04d",_x);
  }


  public ImageBase getSubImage(int index) {
    return tiles[index].getImage();
  }

  public Rectangle getSubImageRectangleIntoImageRectangle(int index)
  {
    int y = index/tileGrid.width;
    int x = index%tileGrid.width;

    int ax = x*tileSize.width;
    int ay = y*tileSize.height;
    int aw=tileSize.width;
    int ah=tileSize.height;

    if ( ax+aw > size.width )
      aw = size.width - ax;

    if ( ay+ah > size.height )
      ah = size.height - ay;

    return new Rectangle(ax,ay,aw,ah);
  }

  public AffineTransform getSubImageToImageTransform(int index)
  {
    int y = index/tileGrid.width;
    int x = index%tileGrid.width;

    int ax = x*tileSize.width;
    int ay = y*tileSize.height;

    return AffineTransform.getTranslateInstance(ax, ay);
  }

  public List getSubImagesPathsFor(double zoom, Rectangle2D region)
  {
    List  v = new ArrayList();

    for (int y = 0; y < tileGrid.height; ++y)
    {
      int rY = y * tileSize.height;

      for (int x = 0; x < tileGrid.width; ++x)
      {
	int rX = x * tileSize.width;
	int	rW = tileSize.width;
	int	rH = tileSize.height;
	Rectangle r = new Rectangle(rX, rY, rW, rH);

	if(region.intersects(r))
	{
	  int index = y*tileGrid.width+x;
	  v.add(getSubImagePath(index));

	  TiledSubImageSlot ti = tiles[index];
          
	  if (!ti.isLoaded())
	    ti.load(index);
	  
	  if(ti.isLoaded())
	  {
	    if(ti.getImage().getNbSubImages()>0)
	    {
	      Rectangle2D r2 = region.createIntersection(r);
	      r2.setRect(r2.getX()-rX,r2.getY()-rY,r2.getWidth(),r2.getHeight());
	      v.addAll(((MultipleImage)ti.getImage()).getSubImagesPathsFor(zoom,r2));
	    }
	  }
	}
      }
    }
    return v;
  }

  /**
   * Purges the images of all the tiles.
   */

  public void purge()
  {
    for (int y = tileGrid.height-1; y >=0; --y)
    {
      for (int x = tileGrid.width-1; x >= 0; --x)
      {
	int index = y*tileGrid.width+x;
	tiles[index].purge();
      }
    }
  }

  public boolean isReady()
  {
    return true;
  }
  
  static int getChannelSize(ATiledImage tiledImage) {
    return tiledImage.channelSize;
  }
  
  static int getChannelCount(ATiledImage tiledImage) {
    return tiledImage.channelCount;
  }
  
  static int getColorSpace(ATiledImage tiledImage) {
    return tiledImage.colorSpace;
  }
  
  static SerializableDimension getResolution(ATiledImage tiledImage) {
    return tiledImage.resolution;
  }
  
}
