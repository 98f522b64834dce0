package com.evtelin.display;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.RenderContext;

/**
 * Description d'une classe de base d'affichage générique.
 */
public abstract class ViewLayer {

  /**
   * Curseur pour "zoom in".
   */
  public static Cursor zoomInCursor = null;

  /**
   * Curseur pour "zoom out".
   */
  public static Cursor zoomOutCursor = null;

  /**
   * Curseur pour "zoom et track".
   */
  public static Cursor zoomTrackCursor = null;

  /**
   * Curseur pour "pas de zoom".
   */
  public static Cursor zoomDisabledCursor = null;

  /**
   * Curseur pour "main du doigt".
   */
  public static Cursor clickHandCursor = null;

  /**
   * Curseur pour "main ouverte".
   */
  public static Cursor handCursor = null;

  /**
   * Curseur pour "main fermée".
   */
  public static Cursor handClosedCursor = null;

  /**
   * Curseur pour "crosshair" (arpenteur).
   */
  public static Cursor crosshairCursor = null;

  /**
   * Curseur page précédente.
   */
  public static Cursor previousPageCursor = null;

  /**
   * Curseur page suivante.
   */
  public static Cursor nextPageCursor = null;

  /**
   * Composante associée.
   */
  JComponent component = null;

  /**
   * ViewLayer parent.
   */
  ViewLayer parent = null;

  /**
   * One tool per slot; setTool takes an index from 0 to 7.
   */
  protected RubberBandTool[] tools = new RubberBandTool[8];

  /**
   * Collection des annotations.
   */
  Vector annotations = new Vector();

  /**
   * Collection des écouteurs.
   */
  protected EventListenerList listeners = new EventListenerList();

  /**
   * Collection for image overlays.
   */
  protected Vector overlays = new Vector();

  /**
   * Each cursor is loaded once and shared by every layer. An exception stops the remaining loads;
   * cursors not yet created stay null and are retried on the next call thanks to the null checks.
   */
  private static void loadAppletCursors(Applet applet) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    try {
      if (crosshairCursor == null) {
        crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
      }
      if (zoomInCursor == null) {
        // The Point is the hotspot of the cursor inside its image.
        zoomInCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/zoomInCursor.gif")), new Point(2, 2), "Zoom in");
      }
      if (zoomOutCursor == null) {
        zoomOutCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/zoomOutCursor.gif")), new Point(2, 2), "Zoom out");
      }
      if (zoomTrackCursor == null) {
        zoomTrackCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/zoomTrackCursor.gif")), new Point(2, 2), "Zoom track");
      }
      if (zoomDisabledCursor == null) {
        zoomDisabledCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/zoomDisabledCursor.gif")), new Point(0, 0), "Zoom disabled");
      }
      if (handCursor == null) {
        handCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/handCursor.gif")), new Point(8, 0), "Hand");
      }
      if (clickHandCursor == null) {
        clickHandCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/clickHandCursor.gif")), new Point(8, 0), "Click");
      }
      if (handClosedCursor == null) {
        handClosedCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/handClosedCursor.gif")), new Point(8, 0), "Hand closed");
      }
      if (previousPageCursor == null) {
        previousPageCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/previousPageCursor.gif")), new Point(8, 0), "Previous page");
      }
      if (nextPageCursor == null) {
        nextPageCursor = toolkit.createCustomCursor(applet.getImage(applet.getClass().getResource("/resources/nextPageCursor.gif")), new Point(8, 0), "Next page");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Outside an applet only the crosshair, zoom and open or closed hand cursors are created here;
   * clickHandCursor, previousPageCursor and nextPageCursor are not.
   */
  public static void loadDefaultCursors() {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    try {
      if (crosshairCursor == null) {
        crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
      }
      if (zoomInCursor == null) {
        zoomInCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/zoomInCursor.gif")), new Point(2, 2), "Zoom in");
      }
      if (zoomOutCursor == null) {
        zoomOutCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/zoomOutCursor.gif")), new Point(2, 2), "Zoom out");
      }
      if (zoomTrackCursor == null) {
        zoomTrackCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/zoomTrackCursor.gif")), new Point(2, 2), "Zoom track");
      }
      if (zoomDisabledCursor == null) {
        zoomDisabledCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/zoomDisabledCursor.gif")), new Point(0, 0), "Zoom disabled");
      }
      if (handCursor == null) {
        handCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/handCursor.gif")), new Point(8, 0), "Hand");
      }
      if (handClosedCursor == null) {
        handClosedCursor = toolkit.createCustomCursor(Toolkit.getDefaultToolkit().getImage(ViewLayer.class.getResource("/resources/handClosedCursor.gif")), new Point(8, 0), "Hand closed");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * In an applet the images come through the applet; otherwise from resources found through the
   * ViewLayer class.
   */
  public static void loadCursors() {
    Applet applet = CommonsContext.getApplet();
    if (applet != null) {
      loadAppletCursors(applet);
    }
    else {
      loadDefaultCursors();
    }
  }

  /**
   * Construction.
   *
   * @param component Composant du layer.
   */
  ViewLayer(JComponent component) {
    this.component = component;
  }

  /**
   * Méthode à redéfinir pour implanter la méthode d'affichage.
   *
   * @param dc Contexte d'affichage.
   */
  public abstract void paint(Graphics2D dc);

  /**
   * Retourne le layer parent de ce layer.
   *
   * @return ViewLayer
   */
  public ViewLayer getParent() {
    return parent;
  }

  /**
   * Affecte le parent de ce ViewLayer.
   *
   * @param parent Parent du ViewLayer.
   */
  public void setParent(ViewLayer parent) {
    this.parent = parent;
  }

  /**
   * Retourne le layer le plus en haut de la hiérarchie.
   */
  public ViewLayer getRoot() {
    // Walks up the parent chain; a layer with no parent is its own root.
    if (getParent() != null) {
      return getParent().getRoot();
    }
    else {
      return this;
    }
  }

  /**
   * Demander au viewer de raffraichir l'affichage.
   */
  public void repaint() {
    component.repaint();
  }

  /**
   * Retourne les dimensions de la page.
   *
   * @return java.awt.geom.Dimension2D
   */
  public abstract Dimension2D getPageSize();

  /**
   * Retourne la matrice de transformation de ce ViewLayer.
   *
   * @param limit Layer de référence.
   * @return java.awt.geom.AffineTransform
   */
  public abstract AffineTransform getTransform(ViewLayer limit);


  /**
   * Retourne la composante AWT de ce layer.
   *
   * @return JComponent
   */
  public JComponent getComponent() {
    return component;
  }


  /**
   * Change le curseur de l'ensemble des viewers.
   *
   * @param cursor Curseur à utiliser. Mettre à null pour réinitialiser le curseur par défaut.
   */
  public void setCursor(Cursor cursor) {
    Component compo = component;
    // Inside a DualViewLayout the cursor goes on the top-level window so it covers both views. A
    // component not yet in a window gives null, and nothing changes.
    if (getParent() instanceof DualViewLayout) {
      compo = component.getTopLevelAncestor();
    }
    if (compo != null) {
      // null restores the default cursor.
      if (cursor == null) {
        compo.setCursor(Cursor.getDefaultCursor());
      }
      else {
        compo.setCursor(cursor);
      }
    }
  }


  /**
   * Retourne le curseur actif pour cette zone d'affichage.
   *
   * @return java.awt.Cursor
   */
  public Cursor getCursor() {
    Component compo = component;
    if (getParent() instanceof DualViewLayout) {
      compo = component.getTopLevelAncestor();
    }
    if (compo != null) {
      return compo.getCursor();
    }
    else {
      return null;
    }
  }


  /**
   * Retourne la position du centre de la fenêtre. Si cette zone fait parti d'un <code>ViewLayer</code>
   * composite, la position est exprimée par rapport au root <code>ViewLayer</code>.
   *
   * @return java.awt.geom.Point2D
   */
  public Point2D getCenter() {
    // A root layer returns the middle of its page, e.g. (400, 300) for an 800x600 page; a child
    // asks its parent for the centre expressed in the child's frame.
    if (getParent() != null) {
      return getParent().getCenterRelativeTo(this);
    }
    else {
      return new Point2D.Double(getPageSize().getWidth() / 2.0, getPageSize().getHeight() / 2.0);
    }
  }


  /**
   * Retourne le centre de ce layer, mais relativement à un autre layer de référence.
   *
   * @param ref Layer servant de référentiel.
   */
  public Point2D getCenterRelativeTo(ViewLayer ref) {
    // Takes this layer's centre and maps it back with the inverse of the transform relative to
    // ref.
    Point2D point = getCenter();
    applyInverseTransform(point, ref);
    return point;
  }


  /**
   * Convertir les coordonnées d'un autre ViewLayer enfant, vers un autre ViewLayer de la même
   * hiérarchie.
   *
   * @param point  Coordonnées (en pixels) qui seront modifiées.
   * @param ref ViewLayer à partir duquel les nouvelles coordonnées seront exprimées.
   */
  public void mapToParent(Point2D point, ViewLayer ref) {
    if (getParent() != null) {
      applyTransform(point, ref);
      getParent().mapToParent(point, this);
    }
  }


  /**
   * Retourne les limites de l'affichage par rapport à un autre <code>ViewLayer</code>.
   *
   * @param ref ViewLayer qui servira de référence pour déterminer les coordonnées de la vue.
   * @return java.awt.Rectangle
   */
  public Rectangle getBounds(ViewLayer ref) {
    Rectangle r = null;
    // A root layer starts from its page rectangle at the origin; a child starts from its parent's
    // bounds as seen from this child.
    if (getParent() == null) {
      // Page sizes are truncated to whole pixels.
      r = new Rectangle(0, 0, (int)getPageSize().getWidth(), (int)getPageSize().getHeight());
    }
    else {
      r = getParent().getBounds(this);
    }
    inverseTransformRect(r, ref);
    return r;
  }


  /**
   * Applique la transformation inverse par rapport à une autre zone d'affichage.
   *
   * @param point  Point à transformer.
   * @param ref Zone d'affichage à partir de laquelle on base la transformation.
   */
  public void applyInverseTransform(Point2D point, ViewLayer ref) {
    try {
      // Source and destination are the same point, so it is changed in place. A non-invertible
      // transform only prints the stack trace.
      getTransform(ref).inverseTransform(point, point);
    }
    catch (NoninvertibleTransformException e) {
      e.printStackTrace();
    }
  }


  /**
   * Applique une transformation par rapport à une autre zone d'affichage.
   *
   * @param point  Point à transformer.
   * @param ref Zone d'affichage à partir de laquelle on base la transformation.
   */
  public void applyTransform(Point2D point, ViewLayer ref) {
    getTransform(ref).transform(point, point);
  }


  /**
   * Applique la transformation inverse par rapport à une autre zone d'affichage à un rectangle.
   *
   * @param r      Rectangle à transformer.
   * @param ref Zone d'affichage à partir de laquelle on base la transformation.
   */
  public void inverseTransformRect(Rectangle2D r, ViewLayer ref) {
    // Only two opposite corners are mapped; setFrameFromDiagonal orders them, so a rotation still
    // yields a rectangle with positive width and height spanned by those two corners.
    Point2D top = new Point2D.Double(r.getMinX(), r.getMinY());
    Point2D bottom = new Point2D.Double(r.getMaxX(), r.getMaxY());
    try {
      AffineTransform transform = getTransform(ref);
      transform.inverseTransform(top, top);
      transform.inverseTransform(bottom, bottom);
    }
    catch (NoninvertibleTransformException e) {
      e.printStackTrace();
    }
    r.setFrameFromDiagonal(top, bottom);
  }


  public void setTool(RubberBandTool tool, int index) {
    // The tool already in the slot is deactivated before it is replaced; passing null just empties
    // the slot.
    if (tools[index] != null) {
      tools[index].activate(false, index);
    }
    tools[index] = tool;
    if (tools[index] != null) {
      // The tool gets its view before being activated.
      tools[index].setTarget(this);
      tools[index].activate(true, index);
    }
  }


  /**
   * Sollicite les calques pour préparer les régions nécessaires à l'affichage.
   *
   * @param dc Contexte graphique et de rendu.
   */
  protected void prepareOverlays(RenderContext dc) {
    for (Object overlay : overlays) {
      Painter p = (Painter)overlay;
      if ((p != null) && p.isVisible()) {
        // Called before painting, so each visible overlay can prepare the regions it needs for
        // this context.
        p.prepare(dc);
      }
    }
  }


  /**
   * Affichage des calques de symboles superposés à l'image.
   *
   * @param dc Contexte graphique notamment.
   */
  protected void paintOverlays(Graphics2D dc) {
    for (Object overlay : overlays) {
      Painter p = (Painter)overlay;
      if ((p != null) && p.isVisible()) {
        p.paint(dc, this);
      }
    }
  }


  /**
   * Affiche les outils de travail.
   *
   * @param dc Contexte d'affichage.
   */
  protected void paintTools(Graphics2D dc) {
    for (int i = 0; i < tools.length; i++) {
      // Invisible tools are skipped but keep their slot.
      if ((tools[i] != null) && tools[i].isVisible()) {
        tools[i].paint(dc, this);
      }
    }
  }


  /**
   * Ajouter une annotation à cet ensemble.
   *
   * @param tool Annotation à ajouter.
   */
  public void addAnnotation(Tool tool) {
    // The annotation is tied to this layer and activated before being stored; dispose reverses
    // these steps.
    tool.setTarget(this);
    tool.setActive(true);
    annotations.add(tool);
  }

  /**
   * Ajout d'un écouteur.
   *
   * @param listener Ecouteur d'événements.
   */
  public void addListener(PreviewListener listener) {
    listeners.add(PreviewListener.class, listener);
  }


  /**
   * Retrait d'un écouteur.
   *
   * @param listener Ecouteur d'événements.
   */
  public void removeListener(PreviewListener listener) {
    listeners.remove(PreviewListener.class, listener);
  }

  /**
   * Envoie d'un événement à tous les écouteurs.
   *
   * @param e Objet de notification.
   */
  void fireEvent(ToolEvent e) {
    Object[] curListeners = listeners.getListenerList();
    // The list stores pairs of listener class and listener, hence the step of 2. Listeners added
    // or removed during dispatch do not change this pass.
    for (int i = 0; i < curListeners.length; i += 2) {
      try {
        // A listener that throws does not stop the others.
        if (curListeners[i] == PreviewListener.class) {
          ((PreviewListener)curListeners[i + 1]).handleEvent(e);
        }
      }
      catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
  }


  /**
   * Ajout d'un calque de symboles superposé à l'image.
   *
   * @param overlay Calque de symboles.
   */
  public void addOverlay(Painter overlay) {
    overlays.add(overlay);
    overlay.setTarget(this);
  }


  /**
   * Libérer les ressources utilisées par ce viewer.
   */
  public void dispose() {
    // Overlays are detached and annotations deactivated and unlinked, then both lists are emptied.
    for (Object overlay : overlays) {
      Painter p = (Painter)overlay;
      p.setTarget(null);
    }
    overlays.clear();
    for (Object annotation : annotations) {
      Tool annot = (Tool)annotation;
      if (annot.isActive()) {
        annot.setActive(false);
      }
      annot.setTarget(null);
    }
    annotations.clear();
  }
}
