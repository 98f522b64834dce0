package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.NoticeBase;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.ProgressMonitor;

/**
 * permet d'imprimer une image sur plusieurs pages.
 */
public class PreviewPrintable implements Printable
{
  /** informations a ecrire en page de garde et fin. */
  NoticeBase printInfo = null;

  /** barre de progression de l'impression. */
  ProgressMonitor progressMonitor = null;

  /** pour le rendu. */
  PreviewCanvas canvas = null;

  /** pour le rendu. */
  PrintPageView renderer = null;

  /** largeur totale de l'image. */
  public double totalWidth = 0;

  /** hauteur totale de l'image. */
  public double totalHeight = 0;

  /** largeur de la partie imprimee. */
  public double imageWidth = 0;

  /** hauteur de la partie imprimee. */
  public double imageHeight = 0;

  /** resolution de l'image en ppi. */
  public double resolution = 0;

  /** largeur de la partie imprimable de la page. */
  public double printableWidth = 0;

  /** hauteur de la partie imprimable de la page. */
  public double printableHeight = 0;

  /** nombre de colonnes de pages pour imprimer l'image. */
  public int columns = 0;

  /** nombre de rangees de pages pour imprimer l'image. */
  public int rows = 0;

  /**
   * constructeur.
   *
   * @param image l'image a imprimer.
   * @param format le format de la page.
   * @param printArea la zone a imprimer.
   * @param printInfo les infos a ecrire dans les pages de debut et fin.
   * @param progressMonitor barre de progression de l'impression.
   */
  public PreviewPrintable(ImageBase image,PageFormat format,Rectangle printArea,NoticeBase printInfo,ProgressMonitor progressMonitor)
  {
    this.printInfo = printInfo;
    this.progressMonitor = progressMonitor;

    canvas = new PreviewCanvas();
    renderer = new PrintPageView(canvas,progressMonitor);
    renderer.setImage(image,printArea);
    renderer.setZoom(1D);

    // recupere la resolution de l'image
    resolution = image.getImageResolution();

    // taille de l'image en pouces, sert à calculer le nombre de pages
    if (printArea==null)
    {
      imageWidth = image.getImageSize().getWidth()/resolution;
      imageHeight = image.getImageSize().getHeight()/resolution;
    }
    else
    {
      imageWidth = printArea.getWidth()/resolution;
      imageHeight = printArea.getHeight()/resolution;
    }
    totalWidth = imageWidth;
    // One inch more than the image height: the header and footer each use a 36-point (half-inch)
    // band.
    totalHeight = imageHeight+1D;

    // zone disponible par page
    printableWidth = format.getImageableWidth()/72D;
    printableHeight = format.getImageableHeight()/72D;

    // compte les pages necessaires pour imprimer l'image
    columns = (int)(imageWidth/printableWidth);
    if ((imageWidth-columns*printableWidth)>0.1) columns++;
    rows = (int)(imageHeight/printableHeight);
    if ((imageHeight-rows*printableHeight)>0.1) rows++;
  }

  /**
   * impression de la page.
   *
   * @param graphics le contexte graphique de la page a imprimer.
   * @param format le format de la page.
   * @param index l'indice de la page a imprimer.
   * @return int.
   */
  public int print(Graphics graphics,PageFormat format,int index)
  {
    // calcul la page a tracer
    int col = index%columns;
    int row = index/columns;
    if (row>=rows) return Printable.NO_SUCH_PAGE;

    // decalage en pouces
    double gx = (-col*printableWidth);
    // Each page shifts the image left and up by one printable area. The extra half inch pushes it
    // below the header band on every page.
    double gy = (-row*printableHeight)+.5D;

    // decalage sous Java2D
    int tx = (int)(gx*resolution);
    int ty = (int)(gy*resolution);

    // contexte graphique
    Graphics2D g2d = (Graphics2D)graphics;

    // decoupage page
    g2d.setClip((int)format.getImageableX(),(int)format.getImageableY(),(int)format.getImageableWidth(),(int)format.getImageableHeight());

    // debug
    System.out.println("paper = "+format.getWidth()+" / "+format.getHeight());
    System.out.println("imageable = "+format.getImageableWidth()+" / "+format.getImageableHeight());

    System.out.println("printImageView = "+renderer.getPageSize().getWidth()+" / "+renderer.getPageSize().getHeight());

    // informations
    if (printInfo!=null && row==0)
    {
      // contexte
      FontRenderContext frc = g2d.getFontRenderContext();

      // Layout
      Font font = new Font("sansserif",Font.PLAIN,9);
      TextLayout tl = new TextLayout(printInfo.getTopLeftText(),font,frc);

      // position
      double y = format.getImageableY()+(36D-tl.getBounds().getHeight())/2D;
      double x = format.getImageableX()+4D;

      // trace
      if (col==0) tl.draw(g2d,(float)x,(float)y);

      // valeur
      tl = new TextLayout(printInfo.getTopRightText(),font,frc);

      // position
      x = format.getImageableX()+format.getImageableWidth()-tl.getBounds().getWidth()-4D;

      // trace
      if (col==columns-1) tl.draw(g2d,(float)x,(float)y);
    }
    // The footer is drawn on the last row only. With a single row, header and footer share the
    // page.
    if (printInfo!=null && row==rows-1)
    {
      // contexte
      FontRenderContext frc = g2d.getFontRenderContext();

      // Layout
      Font font = new Font("sansserif",Font.PLAIN,9);
      TextLayout tl = new TextLayout(printInfo.getBottomLeftText(),font,frc);

      // position
      double y = format.getImageableY()+format.getImageableHeight()-(36D-tl.getBounds().getHeight())/2D;
      double x = format.getImageableX()+4D;

      // trace
      if (col==0) tl.draw(g2d,(float)x,(float)y);

      // valeur
      tl = new TextLayout(printInfo.getBottomRightText(),font,frc);

      // position
      x = format.getImageableX()+format.getImageableWidth()-tl.getBounds().getWidth()-4D;

      // trace
      if (col==columns-1) tl.draw(g2d,(float)x,(float)y);
    }

    // transformee en sauvegarde
    AffineTransform save = g2d.getTransform();

    // nouvelle transformee
    AffineTransform af = new AffineTransform();
    // Order matters: device transform, then move to the imageable origin, then scale pixels to
    // points (300 ppi gives 0.24), then apply the tile offset in image pixels.
    af.concatenate(save);
    af.concatenate(AffineTransform.getTranslateInstance((int)format.getImageableX(),(int)format.getImageableY()));
    af.concatenate(AffineTransform.getScaleInstance(72/resolution,72/resolution));
    af.concatenate(AffineTransform.getTranslateInstance(tx,ty));
    g2d.setTransform(af);

    // evalue l'echelle determinee par la transformee
    AffineTransform check = g2d.getTransform();
    double a = check.getScaleX();
    double b = check.getShearX();
    double c = check.getScaleY();
    double d = check.getShearY();
    // This value is only printed and does not affect rendering.
    double scaleValue = Math.sqrt(((a-b)*(a-b)+(c+d)*(c+d))/2D);
    System.out.println("estimatedScale = "+scaleValue);

    // trace page
    renderer.paint(g2d);

    // restaure transformee
    g2d.setTransform(save);

    // Cancellation is checked after drawing, so this page is reported absent, which ends the job.
    if (progressMonitor!=null && progressMonitor.isCanceled()==true)
      return Printable.NO_SUCH_PAGE;
    else
      return Printable.PAGE_EXISTS;
  }
}
