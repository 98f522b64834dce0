package com.evtelin.display;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * JComponent synchronise avec une ViewLayer.
 */
public class PreviewCanvas extends JComponent implements ComponentListener, Scrollable
{
  /** vue parent. */
  ViewLayer view = null;

  /** position de l'infobulle. */
  Point toolTipLocation = null;

  /** derniere taille. */
  Dimension lastSize = null;

  /**
   * change la vue synchro.
   *
   * @param view ViewLayer
   */
  public void setView(ViewLayer view)
  {
    this.view = view;

    // The canvas listens to its own resizes only while a view is set, because componentResized
    // dereferences getView().
    if (this.view!=null)
    {
      addComponentListener(this);
    }
    else
    {
      removeComponentListener(this);
    }
  }

  /**
   * getter de la vue synchro.
   *
   * @return ViewLayer
   */
  public ViewLayer getView()
  {
    return view;
  }

  /**
   * appelle les procedures de re-calcul de la presentation.
   */
  public void refreshLayout()
  {
    // Size, maximum and minimum are all pinned to the preferred size (the view's page size when
    // present), so layout managers cannot stretch or shrink the canvas.
    setSize(getPreferredSize());
    setMaximumSize(getPreferredSize());
    setMinimumSize(getPreferredSize());

    // Requires a non-null view. This walks up to the root view and revalidates its component so
    // every enclosing container lays out again.
    if (getView().getParent()!=null)
    {
      // invalide tous les parents
      ViewLayer parent = getView().getParent();
      while (parent.getParent()!=null)
      {
        parent = parent.getParent();
      }
      parent.getComponent().invalidate();
      parent.getComponent().validate();
    }
    else
    {
      invalidate();
      validate();
    }
  }

  //-- methodes JComponent -----------------------------------------------------------------------

  /**
   * rendu avec le Graphics2D.
   *
   * @param g Graphics
   */
  protected void paintComponent(Graphics g)
  {
    // RuntimeExceptions thrown while painting are printed and swallowed, so one failing paint does
    // not propagate into Swing's paint cycle.
    try
    {
      super.paintComponent(g);

      // desssine les elements.
      if (view!=null)
      {
        Graphics2D g2D = (Graphics2D)g;
        view.paint(g2D);
      }
    }
    catch (RuntimeException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * getter pour la taille preferree.
   *
   * @return Dimension
   */
  public Dimension getPreferredSize()
  {
    Dimension size = null;

    if (view!=null)
    {
      // The cast requires the view's page size to be a Dimension. Another Dimension2D subclass
      // throws ClassCastException.
      size = (Dimension)view.getPageSize();
    }

    if (size==null)
    {
      return super.getPreferredSize();
    }
    else
    {
      return size;
    }
  }

  //-- methodes Scrollable -----------------------------------------------------------------------

  /**
   * getter pour la taille du ViewPort.
   *
   * @return Dimension
   */
  public Dimension getPreferredScrollableViewportSize()
  {
    return null;
  }

  /**
   * taille du defilement.
   *
   * @param visibleRect Rectangle
   * @param orientation int
   * @param direction int
   * @return int
   */
  public int getScrollableUnitIncrement(Rectangle visibleRect,int orientation,int direction)
  {
    // Requires a non-null view. Along an axis where the whole page already fits, the step is 0;
    // otherwise it is 16 px.
    if (orientation==SwingUtilities.VERTICAL)
    {
      if (visibleRect.getHeight()>=view.getPageSize().getHeight())
      {
        return 0;
      }
      else
      {
        return 16;
      }
    }
    else
    {
      if (visibleRect.getWidth()>=view.getPageSize().getWidth())
      {
        return 0;
      }
      else
      {
        return 16;
      }
    }
  }

  /**
   * taille du defilement, differente.
   *
   * @param visibleRect Rectangle
   * @param orientation int
   * @param direction int
   * @return int
   */
  public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation,int direction)
  {
    // A block scroll keeps 64 px of the previous view visible. For example, a 400 px high viewport
    // scrolls 336 px.
    if (orientation==SwingUtilities.HORIZONTAL)
    {
      return (int)(visibleRect.getWidth()-64);
    }
    else
    {
      return (int)(visibleRect.getHeight()-64);
    }
  }

  /**
   * true si le viewPort suit la taille du composant.
   *
   * @return boolean
   */
  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  /**
   * true si le viewPort suit la taille du composant.
   *
   * @return boolean
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * position de l'infobulle.
   *
   * @param me MouseEvent
   * @return Point
   */
  public Point getToolTipLocation(MouseEvent me)
  {
    if (toolTipLocation==null)
    {
      return super.getToolTipLocation(me);
    }
    else
    {
      return toolTipLocation;
    }
  }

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
    // lastSize starts null and Dimension.equals(null) is false, so the first resize always fires,
    // with a null old size.
    if (e.getComponent()==this)
    {
      // ne reagit que si la taille a change
      if (!getSize().equals(lastSize))
      {
        // propage un ResizeEvent avec l'ancienne et la nouvelle taille
        getView().fireEvent(new ResizeEvent(getView(),lastSize,getSize()));

        lastSize = new Dimension(getSize());
      }
    }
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
