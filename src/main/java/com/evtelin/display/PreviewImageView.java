package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.AConfiguration;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

/**
 * Abstract view holding one image and a descending ladder of zoom levels derived from its size.
 */
public abstract class PreviewImageView extends ViewLayer implements ComponentListener
{
  /** le component synchronise. */
  protected PreviewCanvas canvas;

  /** image choisie. */
  volatile ImageBase image = null;

  /** true si le listener sur la vue racine est installe. */
  boolean listening = false;

  /** zoom du rendu. */
  double zoomLevels[] = null;

  /**
   * constructeur.
   *
   * @param canvas PreviewCanvas
   */
  public PreviewImageView(PreviewCanvas canvas)
  {
    super(canvas);
    this.canvas = canvas;
    this.canvas.setView(this);
  }

  /**
   * getter pour le Canvas.
   *
   * @return PreviewCanvas
   */
  public PreviewCanvas getCanvas()
  {
    return canvas;
  }

  /**
   * change l'image choisie.
   *
   * @param image ImageBase
   */
  public void setImage(ImageBase image)
  {
    // The resize listener on the root component is added only once; the listening flag records it.
    if (image!=null && listening==false)
    {
      // listener sur le resize du composant
      getRoot().getComponent().addComponentListener(this);
      listening = true;
    }

    if (image==null && listening==true)
    {
      // listener
      getRoot().getComponent().removeComponentListener(this);
      listening = false;
    }

    this.image = image;
    // The levels are reset so they are recomputed for the new image.
    this.zoomLevels = null;

    if (this.image!=null)
    {
      computeZoomLevels();
    }
    else
    {
      clearImage();
    }

    // Event code 1 is fired on every call, including when the image is cleared.
    fireEvent(new ToolEvent(this,1));
  }

  /**
   * oublie l'image.
   */
  public void clearImage()
  {
    // listener
    if (listening==true)
    {
      getRoot().getComponent().removeComponentListener(this);
      listening = false;
    }

    image = null;
    this.zoomLevels = null;
  }

  /**
   * getter pour l'image.
   *
   * @return ImageBase
   */
  public ImageBase getImage()
  {
    return image;
  }

  /**
   * true si contient une image.
   *
   * @return boolean
   */
  public boolean hasImage()
  {
    return image!=null;
  }

  /**
   * getter pour la rotation de la page, en degres.
   *
   * @return double
   */
  public abstract double getRotation();

  /**
   * calcul les niveaux de zoom valables.
   */
  private void computeZoomLevels()
  {
    if (zoomLevels==null && hasImage()==true)
    {
      Vector list = new Vector();
      list.clear();

      Dimension size= getImage().getImageSize();
      // With a null size, zoomLevels stays null.
      if (size!=null)
      {
        // largeur et hauteur de l'image
        double w = size.getWidth();
        double h = size.getHeight();

        // arret quand la taille disponible est atteinte
        double zoom = AConfiguration.maxZoomFactor;
        // Levels halve from AConfiguration.maxZoomFactor. The loop runs at least once and stops
        // when both halved sides drop below 128. For example, 1000x600 with a maximum of 8 gives
        // [8, 4, 2].
        do
        {
          list.add(new Double(zoom));
          zoom /= 2;
          w /= 2;
          h /= 2;
        }
        while (w>=128 || h>=128);

        zoomLevels = new double[list.size()];
        for (int i=0;i<list.size();i++)
        {
          zoomLevels[i] = ((Double)list.get(i)).doubleValue();
        }
      }
    }
  }

  /**
   * liste les niveaux de zoom valides.
   *
   * @return double[]
   */
  public double[] getZoomLevels()
  {
    computeZoomLevels();
    return zoomLevels;
  }

  /**
   * getter pour le double du niveau de zoom superieur.
   *
   * @param origin double
   * @return double
   */
  public double findZoomAbove(double origin)
  {
    // Without an image, or while its size is unknown, 1 is returned and no levels are computed.
    if (hasImage()==false) return 1D;

    computeZoomLevels();
    if (zoomLevels==null) return 1D;

    // The array is descending, so the scan starts at the smallest level. It returns the smallest
    // level above origin, or the largest when none is above. With [8, 4, 2]: origin 2 gives 4,
    // origin 8 gives 8.
    int index = zoomLevels.length-1;
    while (index>0 && zoomLevels[index]<=origin)
    {
      index--;
    }
    return zoomLevels[index];
  }

  /**
   * getter pour le double du niveau de zoom inferieur.
   *
   * @param origin double
   * @return double
   */
  public double findZoomBelow(double origin)
  {
    if (hasImage()==false) return 1D;

    computeZoomLevels();
    if (zoomLevels==null) return 1D;

    // Returns the largest level below origin, or the smallest when none is below. With [8, 4, 2]:
    // origin 4 gives 2, origin 1 gives 2.
    int index = 0;
    while (index<zoomLevels.length-1 && zoomLevels[index]>=origin)
    {
      index++;
    }
    return zoomLevels[index];
  }

  //-- methodes ComponentListener ----------------------------------------------------------------

  /**
   * callback composant cache.
   *
   * @param e ComponentEvent
   */
  public void componentHidden(ComponentEvent e)
  {
  }

  /**
   * callback composant deplace.
   *
   * @param e ComponentEvent
   */
  public void componentMoved(ComponentEvent e)
  {
  }

  /**
   * callback composant redimensionne.
   *
   * @param e ComponentEvent
   */
  public void componentResized(ComponentEvent e)
  {
  }

  /**
   * callback composant visible.
   *
   * @param e ComponentEvent
   */
  public void componentShown(ComponentEvent e)
  {
  }
}
