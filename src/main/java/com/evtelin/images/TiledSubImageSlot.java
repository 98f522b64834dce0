package com.evtelin.images;

import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.SerializableDimension;

import java.awt.Rectangle;

/**
 * Holds the image of one tile of an ATiledImage. The image is loaded on
 * demand and may be purged.
 * 
 *
 */

class TiledSubImageSlot
{
  /**
   * The owner image
   */
  private final ATiledImage owner;
  /**
   * index of this region in the sub-image array of its owner
   */
  int index;
  /**
   * The image of the tile, or null when it is not loaded.
   */

  ImageBase image;



  /**
   * Creates a new TiledSubImageSlot, associated to the given owner
   */
  TiledSubImageSlot(ATiledImage parent, int index) 
  {
    owner = parent;
    image = null;
    this.index = index;
  }

  private synchronized void releaseIfInvalid() 
  {
    if (image == null)
    {
      // Nothing to do
    }
    else if (image.isReady())
    {
      // Nothing to do
    } 
    else 
    {
      // Dispose the image
      image.purge();
      image = null;
      image = null;
    }
  }

  /**
   * A TiledSubImageSlot is always instanciated, but the image itself is created
   * on demand only. 
   */
  boolean isLoaded() 
  {
    releaseIfInvalid();
    return image != null;
  }

  /**
   * @return  Donne l'image associée a la tuile.
   * Une tuile a la particularité d'avoir son image qui peut être purgée et qui ensuite
   * reviens d'elle-même dans le navigateur. L'utilisateur de cette méthode doit donc vérifié
   * que le return est pas nul.
   */
  public ImageBase getImage()
  {
    releaseIfInvalid();
    return image;
  }

  public void load(int index) 
  {
    if(CommonsContext.getCachedFileSystem()!=null)
    {
      String	iPath = owner.getSubImageFullStreamSpecification(this.index);

      if (CommonsContext.getCachedFileSystem().isCached(iPath))
      {
        image = ImageBase.loadAImage(iPath,owner,this.index);
        if(image!=null)
        {
          image.setPosition(owner,index);
          // Jpeg2k images take their format, resolution and size from the
          // tiled image
          if(image instanceof Jpeg2kImage)
          {
            Jpeg2kImage jImage = (Jpeg2kImage)image;
            jImage.bitDepth = ATiledImage.getChannelSize(owner);
            jImage.componentCount = ATiledImage.getChannelCount(owner);
            jImage.colorSpace = ATiledImage.getColorSpace(owner);

            jImage.resolutionOverride = ATiledImage.getResolution(owner).getWidth();

            Rectangle r = owner.getSubImageRectangleIntoImageRectangle(index);
            jImage.sizeOverride = new SerializableDimension(r.getSize());
          }
        }
      }
    } 
  }

  public void update() 
  {
    if (image != null)
    {
      String	iPath = owner.getSubImageFullStreamSpecification(index);
      image = ImageBase.updateAImage(image, iPath);
    } else {
      load(index);
    }
    owner.markModified(index);
  }

  public void paint(RenderContext cxt) 
  {
    if(isLoaded())
    {
      getImage().paint(cxt);
    } 
  }

  public synchronized void purge()
  {
    if(image!=null)
      image.purge();
    image = null;
  }

}
