package com.evtelin.display;

import com.evtelin.tools.RenderContext;

import java.awt.Graphics2D;

/**
 * dessinnateur dans un ViewLayer.
 */
public abstract class Painter
{
  /** la vue cible. */
  private ViewLayer target = null;

  /** visibilite. */
  boolean visible = true;

  /**
   * change la vue cible.
   *
   * @param target ViewLayer
   */
  public void setTarget(ViewLayer target)
  {
    this.target = target;
  }

  /**
   * getter de la vue cible.
   *
   * @return ViewLayer
   */
  public ViewLayer getTarget()
  {
    return target;
  }

  /**
   * true si visible.
   *
   * @return boolean
   */
  public boolean isVisible()
  {
    // Returns the package-visible flag, which starts true.
    return visible;
  }

  // trace le Painter.
  protected abstract void paint(Graphics2D g2d, ViewLayer view);

  // ne fait rien par defaut.
  protected void prepare(RenderContext rc)
  {

  }
}
