package com.evtelin.display;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

import javax.swing.JScrollPane;

/**
 * ImageBase visualisée dans un scrollPanel.
 */
public class ScrollPreviewView extends ViewLayer
{
  /** le scrollpane vue. */
  JScrollPane scrollPane;

  /** bloque les debordements. */
  boolean clamped = true;

  public ScrollPreviewView(JScrollPane scrollPane)
  {
    super(scrollPane);
    this.scrollPane = scrollPane;
  }

  /**
   * getter pour la taille de la page source.
   *
   * @return Dimension2D
   */
  public Dimension2D getPageSize()
  {
    // The page size is the viewport area inside the scroll pane border, not the scrolled content
    // size.
    Rectangle bounds = scrollPane.getViewportBorderBounds();
    return bounds.getSize();
  }

  /**
   * getter pour l'affinetransform de la pageSource.
   *
   * @param ref ViewLayer
   * @return AffineTransform
   */
  public AffineTransform getTransform(ViewLayer ref)
  {
    // Translating by the negated view position maps content coordinates to scroll pane
    // coordinates. The ref argument is ignored.
    Point location = scrollPane.getViewport().getViewPosition();
    double dx = -location.getX();
    double dy = -location.getY();
    return AffineTransform.getTranslateInstance(dx,dy);
  }

  /**
   * colle le viewport au centre de la zone.
   *
   * @param center Point2D
   * @param ref ViewLayer
   */
  public void mapToParent(Point2D center,ViewLayer ref)
  {
    Dimension viewSize = scrollPane.getViewport().getExtentSize();
    Dimension imageSize = scrollPane.getViewport().getView().getSize();

    // place du scroll
    double oX = imageSize.getWidth()-viewSize.getWidth();
    double oY = imageSize.getHeight()-viewSize.getHeight();
    double x = center.getX()-viewSize.getWidth()/2;
    double y = center.getY()-viewSize.getHeight()/2;

    // bloque en x ou y le scroll
    if (clamped==true)
    {
      // In clamped mode, an axis whose content is smaller than the viewport keeps its current
      // position.
      if (oX>=0 || oY>=0)
      {
        Point location = scrollPane.getViewport().getViewPosition();
        if (oX>=0)
        {
          if (x>oX) x = oX;
          if (x<0) x = 0;
          location.x = (int)x;
        }
        if (oY>=0)
        {
          if (y>oY) y = oY;
          if (y<0) y = 0;
          location.y = (int)y;
        }
        scrollPane.getViewport().setViewPosition(location);
      }
    }
    else
    {
      // bloque en X si necessaire
      if (oX>=0 && x>oX) x = oX;
      if (oY>=0 && y>oY) y = oY;

      // borne a 0
      if (x<0) x = 0;
      if (y<0) y = 0;

      // change la position
      scrollPane.getViewport().setViewPosition(new Point((int)x,(int)y));
    }
  }

  /**
   * getter pour le point au centre du viewPort.
   *
   * @return Point
   */
  public Point getCenterPoint()
  {
    Point location = scrollPane.getViewport().getViewPosition();
    Dimension viewSize = scrollPane.getViewport().getExtentSize();
    // The center is truncated to int by Point.setLocation.
    location.setLocation(location.getX()+viewSize.getWidth()/2,location.getY()+viewSize.getHeight()/2);
    return location;
  }

  /**
   * awt.
   *
   * @param g2d Graphics2D
   */
  public void paint(Graphics2D g2d)
  {
    scrollPane.paint(g2d);
  }
}
