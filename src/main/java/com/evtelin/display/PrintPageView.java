package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.RenderContext;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;

import javax.swing.ProgressMonitor;

/**
 * Affichage d'une page à imprimer.
 */
public class PrintPageView extends PreviewImageView {

  /**
   * Rectangle dans l'image qui aura été choisi dans la zone de dialogue.
   */
  Rectangle clip = null;

  /**
   * Moniteur pour informer l'utilisateur du progrès de l'impression.
   */
  ProgressMonitor progressMonitor = null;
  /**
   * Negative values are automatic modes: -3 fits the whole page (the default), -2 fits the width,
   * -1 fits the configured preview size. A positive value is a fixed factor.
   */
  private double zoomMode = -3.0;
  /**
   * 0 means the factor is not computed yet; paint computes it on first use.
   */
  private double scale = 0.0;
  private boolean centered = false;
  private double rotation = 0.0;

  /**
   * Création.
   * @param canvas Zone graphique du renderer.
   * @param progressMonitor Moniteur de suivi de l'impression.
   */
  public PrintPageView(PreviewCanvas canvas, ProgressMonitor progressMonitor) {
    super(canvas);
    this.progressMonitor = progressMonitor;
  }

  /**
   * Affectation de l'image source.
   * @param image Image du renderer.
   * @param area Zone sélectionnée dans le dialogue.
   */
  public void setImage(ImageBase image, Rectangle area) {
    this.clip = area;
    setImage(image);
  }



  /**
   * Définition du centrage de la page dans la zone d'impression.
   * @param centered <b><code>true</code></b> si on doit centrer la page, <b><code>false</code></b> sinon.
   */
  public void setCentered(boolean centered) {
    this.centered = centered;
  }

  /**
   * Retourne le niveau de zoom en fonction du mode
   * @return double
   */
  public double getZoomScale() {
    return scale;
  }


  /**
   * Affecte le zoom spécifié.
   * @param factor Facteur à utiliser : une valeur négative pour un mode d'ajustement
   *               automatique, ou un facteur positif.
   */
  public void setZoom(double factor) {
    zoomMode = factor;
    if (zoomMode > 0.0) {
      scale = zoomMode;
    }
    else {
      // An automatic mode resets the factor, so it is recomputed on the next paint.
      scale = 0.0;
    }
  }

  @Override
  public double getRotation() {
    return rotation;
  }

  /**
   * Permet le calcul automatique du facteur de zoom.
   *
   * @param bounds la dimension de la fenêtre.
   * @param margin Marge à retirer des dimensions.
   */
  void updateScale(Rectangle bounds, int margin) {
    Dimension2D imageSize = getImage().getImageSize();
    if (clip != null) {
      imageSize = clip.getSize();
    }
    Dimension2D size = imageSize;
    // At a quarter turn the page width and height swap.
    if ((rotation % 180) != 0.0) {
      size = new Dimension((int)imageSize.getHeight(), (int)imageSize.getWidth());
    }
    // With a null area, fit-to-page and fit-to-width leave the factor unchanged.
    if (zoomMode == -3.0) {
      // Ajustement à la page entière
      if (bounds != null) {
        // Example: a 400x300 clip in an 850x1100 area with a margin of 50 gives min(800/400,
        // 1050/300) = min(2.0, 3.5) = 2.0.
        scale = Math.min((bounds.getWidth() - margin) / size.getWidth(), (bounds.getHeight() - margin) / size.getHeight());
      }
    }
    else if (zoomMode == -2.0) {
      // Ajustement à la largeur
      if (bounds != null) {
        scale = (bounds.getWidth() - margin) / size.getWidth();
      }
    }
    else if (zoomMode == -1.0) {
      // Ajustement à la taille de prévisualisation configurée
      scale = Math.min(AConfiguration.previewWidth / size.getWidth(), AConfiguration.previewHeight / size.getHeight());
    }
    else {
      scale = zoomMode;
    }
  }


  /**
   * Retourne les dimensions de la page en tenant compte du facteur de zoom.
   * @return java.awt.geom.Dimension2D
   */
  public Dimension2D getPageSize() {
    if (getImage() == null) {
      return null;
    }
    Dimension dim = getImage().getImageSize();
    if (dim == null) {
      return null;
    }
    // While an automatic mode has no factor yet, a 1x1 placeholder is returned instead of a
    // zero-sized page.
    if (((zoomMode == -3.0) || (zoomMode == -2.0) || (zoomMode == -1.0)) && (getZoomScale() == 0.0)) {
      return new Dimension(1, 1);
    }
    // Works on a copy so the image's own dimension is left untouched.
    Dimension2D size = (Dimension2D)dim.clone();
    if (clip != null) {
      size.setSize(clip.getSize());
    }
    if ((rotation % 180) == 0.0) {
      // Example: a 400x300 clip at factor 2 gives 800x600, or 600x800 when turned a quarter turn.
      size.setSize(size.getWidth() * getZoomScale(), size.getHeight() * getZoomScale());
    }
    else {
      size.setSize(size.getHeight() * getZoomScale(), size.getWidth() * getZoomScale());
    }
    return size;
  }


  /**
   * Retourne la matrice de transformation.
   * @param limit Arrêter la recherche à ce paramètre.
   * @return java.awt.geom.AffineTransform
   */
  @Override
  public AffineTransform getTransform(ViewLayer limit) {
    // Points go through these steps in reverse order: the clip origin moves to 0,0, the image
    // turns about its centre, then everything is scaled.
    AffineTransform transform = new AffineTransform();
    if (getZoomScale() != 0.0) {
      transform.scale(getZoomScale(), getZoomScale());
    }
    if (rotation != 0) {
      Dimension dim = getImage().getImageSize();
      if (clip != null) {
        dim = clip.getSize();
      }
      if ((getRotation() % 180) == 0.0) {
        transform.translate(dim.getWidth() / 2, dim.getHeight() / 2);
      }
      else {
        // For a quarter turn the first shift uses swapped sides, so the turned page starts at the
        // origin.
        transform.translate(dim.getHeight() / 2, dim.getWidth() / 2);
      }
      transform.rotate(Math.toRadians(getRotation()));
      transform.translate(-dim.getWidth() / 2, -dim.getHeight() / 2);
    }
    // Correction pour prendre en compte le clipping
    if (clip != null) {
      transform.translate(-clip.getX(), -clip.getY());
    }
    return transform;
  }


  /**
   * Rendu de l'affichage.
   * @param g Contexte graphique.
   */
  @Override
  public void paint(Graphics2D g) {
    if (getImage() == null) {
      return;
    }
    // Uses the graphics clip bounds with no margin. The layout is refreshed because the page size
    // changes with the new factor.
    if (getZoomScale() == 0.0) {
      // Si les valeurs n'ont pas été calculées, il le faut faire maintenant.
      updateScale(g.getClipBounds(), 0);
      canvas.refreshLayout();
    }
    // Mémoriser la transformation en cours
    AffineTransform previous = g.getTransform();
    // Calculer la matrice de transformation
    AffineTransform transform = new AffineTransform();
    // The caller's transform is kept and restored at the end, so later painting on g is not
    // shifted.
    transform.concatenate(previous);
    // Centring applies only to a root layer. Example: a canvas 1000 wide and a page 800 wide give
    // dx 200 and a shift of 100. A page wider than the canvas gets 0 and stays at the left or top
    // edge.
    if ((getParent() == null) && centered) {
      double dx = canvas.getWidth() - getPageSize().getWidth();
      double dy = canvas.getHeight() - getPageSize().getHeight();
      if (dx < 0.0) {
        dx = 0.0;
      }
      if (dy < 0.0) {
        dy = 0.0;
      }
      transform.concatenate(AffineTransform.getTranslateInstance(dx / 2.0, dy / 2.0));
    }
    transform.concatenate(getTransform(null));
    // Définir la matrice de transformation
    g.setTransform(transform);
    // Déterminer les limites de l'image
    Rectangle internal = getBounds(null);
    Dimension size = getImage().getImageSize();
    Rectangle area = new Rectangle(0, 0, size.width, size.height);
    if (clip != null) {
      area = clip;
    }
    // Painting is limited to the part of the view inside the image, or inside the clip when one is
    // set.
    Rectangle bounds = internal.intersection(area);
    // The images draw whole bitmaps, so the graphics is clipped to the bounds while they paint.
    Shape previousClip = g.getClip();
    g.clip(bounds);
    // Téléchargement des images si suivi
    if (CommonsContext.getNetworkServer() != null) {
      // With a network server, missing regions are fetched before the real rendering; this phase
      // covers progress 0 to 50.
      if (progressMonitor != null) {
        if (progressMonitor.isCanceled()) {
          // Annuler l'impression
          g.setClip(previousClip);
          g.setTransform(previous);
          return;
        }
        progressMonitor.setNote("Téléchargement en cours...");
        progressMonitor.setProgress(1);
      }
      int countRegions = 0;
      while (true) {
        // Each pass paints in fast mode only to collect and request the regions still missing; the
        // loop ends after a pass that finds none.
        RenderContext dc = new RenderContext(g, bounds, this);
        dc.fast = true;
        dc.printing = true;
        image.paint(dc);
        // Demander les régions encore incomplètes
        for (String req : dc.pendingRegions) {
          countRegions++;
          image.requestImage(req);
        }
        if (countRegions == 0) {
          // Aucune région n'était incomplète
          break;
        }
        // Polls every 200 ms until the server has no pending request left.
        while (CommonsContext.getNetworkServer().requestCount() > 0) {
          if (progressMonitor != null) {
            if (progressMonitor.isCanceled()) {
              // Annuler l'impression
              g.setClip(previousClip);
              g.setTransform(previous);
              return;
            }
            // Example: 10 regions requested with 4 still pending gives (10-4)*50/10 = 30.
            progressMonitor.setProgress((countRegions - CommonsContext.getNetworkServer().requestCount()) * 50 / countRegions);
          }
          try {
            Thread.sleep(200);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Reset so the next pass counts only the regions it finds missing.
        countRegions = 0;
      }
    }
    // Rendu
    RenderContext dc = new RenderContext(g, bounds, this);
    dc.printing = true;
    dc.clipped = true;
    // Overlays prepare their regions before the image and overlays are painted.
    prepareOverlays(dc);
    if (progressMonitor != null) {
      if (progressMonitor.isCanceled()) {
        // Annuler l'impression
        g.setClip(previousClip);
        g.setTransform(previous);
        return;
      }
      progressMonitor.setNote("Impression en cours...");
      progressMonitor.setProgress(50);
      // The image painting receives the monitor and runs after the download phase, which ended at
      // 50.
      dc.progressMonitor = this.progressMonitor;
    }
    image.paint(dc);
    g.setClip(previousClip);
    paintOverlays(g);
    g.setTransform(previous);
  }


}
