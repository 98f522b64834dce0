package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.RenderContext;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ProgressMonitor;

/**
 * Affichage interactif d'une image : zoom, rotation, outils et calques.
 */
public class ImageDisplayView extends PreviewImageView {

  /**
   * Negative values are automatic modes: -3 fits the whole page (the default), -2 fits the width,
   * -1 fits the configured preview size. A positive value is a fixed factor.
   */
  private double zoomMode = -3.0;
  /**
   * 0 means the factor is not known yet (no image, or no area to fit in).
   */
  private double scale = 0.0;
  private boolean centered = false;
  /**
   * Rotation de la page en degrés, dans le sens horaire : 0, 90, 180 ou 270.
   */
  private double rotation = 0.0;
  /**
   * Thread qui redessine la vue pendant le chargement progressif.
   */
  private UpdatePollingThread animator = null;

  /**
   * Création.
   * @param canvas Zone graphique de la vue.
   */
  public ImageDisplayView(PreviewCanvas canvas) {
    super(canvas);
  }

  /**
   * Change l'image ; le facteur d'un mode automatique est recalculé pour la nouvelle page.
   * @param image Nouvelle image.
   */
  public void setImage(ImageBase image) {
    scale = 0.0;
    super.setImage(image);
    relayout();
    repaint();
  }

  /**
   * Définition du centrage de la page dans son canvas (vue racine seulement).
   * @param centered <b><code>true</code></b> si on doit centrer la page, <b><code>false</code></b> sinon.
   */
  public void setCentered(boolean centered) {
    this.centered = centered;
  }

  /**
   * Affecte le zoom spécifié.
   * @param factor Facteur à utiliser : une valeur négative pour un mode d'ajustement
   *               automatique, ou un facteur positif. 0 (aucun choix) est ignoré.
   */
  public void setZoom(double factor) {
    if (factor == 0.0) {
      return;
    }
    zoomMode = factor;
    updateScale();
    zoomChanged();
  }

  /**
   * Retourne le mode de zoom : négatif pour un ajustement automatique, sinon le facteur.
   * @return double
   */
  public double getZoomMode() {
    return zoomMode;
  }

  /**
   * Retourne le facteur effectif, 0 tant qu'il ne peut pas être calculé.
   * @return double
   */
  public double getZoomScale() {
    if (scale == 0.0) {
      updateScale();
    }
    return scale;
  }

  public double getRotation() {
    return rotation;
  }

  /**
   * Tourne la page d'un quart de tour dans le sens anti-horaire.
   */
  public void rotateLeft() {
    rotate(-90.0);
  }

  /**
   * Tourne la page d'un quart de tour dans le sens horaire.
   */
  public void rotateRight() {
    rotate(90.0);
  }

  private void rotate(double angle) {
    rotation = (rotation + angle + 360.0) % 360.0;
    updateScale();
    zoomChanged();
  }

  /**
   * Change le zoom en gardant le point d'ancrage à la même place dans la fenêtre.
   * @param zoom Mode ou facteur, comme pour setZoom.
   * @param anchor Point d'ancrage en coordonnées image.
   */
  public void applyZoom(double zoom, Point anchor) {
    Point2D center = null;
    if (getParent() != null) {
      // Centre de la fenêtre en coordonnées image
      center = getCenter();
      applyInverseTransform(center, null);
    }
    double before = getZoomScale();
    setZoom(zoom);
    if ((center != null) && (before != 0.0) && (getZoomScale() != 0.0)) {
      // The centre moves toward the anchor by the ratio of the factors. Example: zooming from 1 to
      // 2 with the anchor 100 px right of the centre moves the centre 50 px toward the anchor.
      double ratio = before / getZoomScale();
      center.setLocation(anchor.getX() + (center.getX() - anchor.getX()) * ratio,
                         anchor.getY() + (center.getY() - anchor.getY()) * ratio);
      mapToParent(center, null);
    }
  }

  /**
   * Zoome pour que le rectangle remplisse la fenêtre, et le centre.
   * @param r Rectangle en coordonnées image.
   */
  public void zoomToRectangle(Rectangle r) {
    Dimension2D area = getParent().getPageSize();
    Dimension size = turned(r.getSize());
    // The factor stays within the top zoom level, the limit the zoom tools stop at.
    setZoom(Math.min(AConfiguration.maxZoomFactor,
                     ScaledPagePrinter.computeScale(area.getWidth(), area.getHeight(), size.getWidth(), size.getHeight())));
    mapToParent(new Point2D.Double(r.getCenterX(), r.getCenterY()), null);
  }

  /**
   * Indique si l'image est chargée et prête à être affichée.
   * @return boolean
   */
  public boolean isReady() {
    return hasImage() && getImage().isReady();
  }

  /**
   * Démarre le rafraichissement pendant le chargement progressif (sans effet s'il tourne déjà).
   */
  public void startAnimator() {
    if (animator == null) {
      animator = new UpdatePollingThread(this);
      animator.startAndWait();
    }
  }

  /**
   * Arrête le rafraichissement (sans effet s'il n'a pas été démarré).
   */
  public void stopAnimator() {
    if (animator != null) {
      animator.stopAndJoin();
      animator = null;
    }
  }

  /**
   * Copie une zone de l'image dans le presse-papiers du système.
   * @param area Zone en coordonnées image.
   * @param progressMonitor Moniteur du téléchargement et du rendu.
   */
  public void copyToClipboard(Rectangle area, ProgressMonitor progressMonitor) {
    BufferedImage bitmap = getImage().getBitmap(area, progressMonitor);
    // null quand l'utilisateur a annulé
    if (bitmap != null) {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(bitmap), null);
    }
  }

  /**
   * Recalcule le facteur d'après le mode, la rotation et la zone disponible.
   */
  private void updateScale() {
    scale = 0.0;
    if (zoomMode > 0.0) {
      scale = zoomMode;
      return;
    }
    if ((getImage() == null) || (getImage().getImageSize() == null)) {
      return;
    }
    Dimension size = turned(getImage().getImageSize());
    if (zoomMode == -1.0) {
      // Ajustement à la taille de prévisualisation configurée, 128x192 tant qu'elle est inconnue
      double width = 128;
      double height = 192;
      if ((AConfiguration.previewWidth > 0) && (AConfiguration.previewHeight > 0)) {
        width = AConfiguration.previewWidth;
        height = AConfiguration.previewHeight;
      }
      scale = ScaledPagePrinter.computeScale(width, height, size.getWidth(), size.getHeight());
    }
    else if (getParent() != null) {
      // The area is the parent's visible size; while it is still empty the factor stays unknown.
      Dimension2D area = getParent().getPageSize();
      if ((area.getWidth() > 0) && (area.getHeight() > 0)) {
        if (zoomMode == -3.0) {
          // Ajustement à la page entière
          scale = ScaledPagePrinter.computeScale(area.getWidth(), area.getHeight(), size.getWidth(), size.getHeight());
        }
        else if (zoomMode == -2.0) {
          // Ajustement à la largeur
          scale = area.getWidth() / size.getWidth();
        }
      }
    }
  }

  /**
   * The page size changed: the canvas is laid out again, listeners (zoom combo, zoom tool cursors)
   * resync on a state-2 event, and the view is repainted.
   */
  private void zoomChanged() {
    relayout();
    fireEvent(new ToolEvent(this, 2));
    repaint();
  }

  /**
   * Lays the canvas out. The page's new size can show or hide a scroll bar, which changes the area
   * the page and width fits fill, so their factor is computed once more on the new area.
   */
  private void relayout() {
    canvas.refreshLayout();
    double before = scale;
    if (zoomMode < -1.0) {
      updateScale();
      if (scale != before) {
        canvas.refreshLayout();
      }
    }
  }

  /**
   * Retourne une taille dont largeur et hauteur sont échangées à un quart de tour.
   */
  private Dimension turned(Dimension size) {
    if ((rotation % 180) != 0.0) {
      return new Dimension(size.height, size.width);
    }
    return size;
  }

  /**
   * Retourne les dimensions de la page en tenant compte du zoom et de la rotation.
   * @return java.awt.Dimension
   */
  public Dimension2D getPageSize() {
    if ((getImage() == null) || (getImage().getImageSize() == null)) {
      return null;
    }
    // While the factor is unknown, a 1x1 placeholder is returned instead of a zero-sized page.
    if (getZoomScale() == 0.0) {
      return new Dimension(1, 1);
    }
    Dimension size = turned(getImage().getImageSize());
    // Rounded, not raised as Dimension.setSize(double, double) does: a fitted width such as
    // 855 / 1600 * 1600 comes out a hair above 855 and would become 856, one pixel too wide.
    return new Dimension((int) Math.round(size.getWidth() * scale), (int) Math.round(size.getHeight() * scale));
  }

  /**
   * Retourne la matrice de transformation des coordonnées image vers celles du canvas.
   * @param limit Arrêter la recherche à ce paramètre.
   * @return java.awt.geom.AffineTransform
   */
  public AffineTransform getTransform(ViewLayer limit) {
    AffineTransform transform = new AffineTransform();
    // A centred root view shifts the page to the middle of its canvas; the offset is part of the
    // transform so paint and the tools' clicks agree.
    if ((getParent() == null) && centered && (getPageSize() != null)) {
      double dx = Math.max(0.0, canvas.getWidth() - getPageSize().getWidth());
      double dy = Math.max(0.0, canvas.getHeight() - getPageSize().getHeight());
      transform.translate(dx / 2.0, dy / 2.0);
    }
    if (getZoomScale() != 0.0) {
      transform.scale(scale, scale);
    }
    Dimension dim = (getImage() != null) ? getImage().getImageSize() : null;
    if ((rotation != 0.0) && (dim != null)) {
      // The image turns about its centre, then the turned page is moved back to the origin.
      Dimension page = turned(dim);
      transform.translate(page.getWidth() / 2, page.getHeight() / 2);
      transform.rotate(Math.toRadians(rotation));
      transform.translate(-dim.getWidth() / 2, -dim.getHeight() / 2);
    }
    return transform;
  }

  /**
   * Rendu de l'affichage.
   * @param g Contexte graphique.
   */
  public void paint(Graphics2D g) {
    ImageBase current = getImage();
    if ((current == null) || (current.getImageSize() == null)) {
      return;
    }
    if (scale == 0.0) {
      // Le facteur se calcule dès que la zone disponible est connue ; la page change de taille.
      if (getZoomScale() == 0.0) {
        return;
      }
      relayout();
    }
    // Mémoriser la transformation en cours, puis passer en coordonnées image
    AffineTransform previous = g.getTransform();
    AffineTransform transform = new AffineTransform(previous);
    transform.concatenate(getTransform(null));
    g.setTransform(transform);
    // Only the visible part of the image is painted.
    Dimension size = current.getImageSize();
    Rectangle bounds = getBounds(null).intersection(new Rectangle(0, 0, size.width, size.height));
    RenderContext rc = new RenderContext(g, bounds, this);
    // Overlays prepare the context first, e.g. the brightness and contrast lookup in rc.imageOp.
    prepareOverlays(rc);
    current.paint(rc);
    // Overlays draw in image coordinates.
    paintOverlays(g);
    g.setTransform(previous);
    paintTools(g);
  }

  /**
   * La vue racine a changé de taille : un mode automatique recalcule son facteur.
   * @param e ComponentEvent
   */
  public void componentResized(ComponentEvent e) {
    if (zoomMode < 0.0) {
      updateScale();
      zoomChanged();
    }
  }
}
