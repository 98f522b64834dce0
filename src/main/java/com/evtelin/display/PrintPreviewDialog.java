package com.evtelin.display;

import com.evtelin.b.overlay.GridOverlay;
import com.evtelin.images.ImageBase;
import com.evtelin.tools.NoticeBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog previewing the part of an image that will be printed. The preview is sized to fit a
 * 512 by 512 box.
 */
public class PrintPreviewDialog extends JDialog
{
  /** panel principal. */
  private JPanel mainPanel = null;

  /** sous-panel avec les boutons. */
  private JPanel buttonPanel = null;

  /** bouton d'impression. */
  private JButton printButton = null;

  /** bouton d'annulation. */
  private JButton cancelButton = null;

  /** vue de la zone imprimable. */
  private JPanel previewPanel = null;

  /** pour le rendu. */
  private PreviewCanvas previewComponent = null;

  /** pour le rendu. */
  private PrintPageView renderer = null;

  /** pour le rendu. */
  private GridOverlay pageLayout = null;

  /** informations a ecrire en page de garde et fin. */
  private NoticeBase dataSource = null;

  /** l'image a imprimer. */
  private ImageBase image = null;

  /** la partie de l'image a imprimer. */
  private Rectangle printArea = null;

  /** le format de la page. */
  private PageFormat pageFormat = null;

  /** le job d'impression. */
  private PrinterJob printerJob = null;

  /** apercu ajuste aux pages. */
  private boolean fitToPage = true;

  /**
   * constructeur.
   *
   * @param dataSource informations a ecrire en page de garde et fin.
   * @param image image a imprimer.
   * @param printArea partie de l'image a imprimer.
   * @param printerJob le job d'impression.
   * @param format format de la page.
   * @param fitToPage true si l'apercu doit s'ajuster aux pages.
   */
  public PrintPreviewDialog(NoticeBase dataSource,ImageBase image,Rectangle printArea,PrinterJob printerJob,PageFormat format,boolean fitToPage)
  {
    super();

    this.dataSource = dataSource;
    this.image = image;
    this.printArea = printArea;
    this.pageFormat = format;
    this.printerJob = printerJob;
    this.fitToPage = fitToPage;

    initialize();
  }

  /**
   * initialisations graphiques.
   */
  private void initialize()
  {
    this.setBounds(new Rectangle(0,28,512,512));
    this.setModal(true);
    this.setTitle("Aperçu avant impression");
    // The lazy getters build the whole component tree on this call.
    this.setContentPane(getMainPanel());
  }

  /**
   * getter pour le panel principal.
   *
   * @return JPanel
   */
  private JPanel getMainPanel()
  {
    if (mainPanel==null)
    {
      mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(getButtonPanel(),BorderLayout.SOUTH);
      mainPanel.add(getPreviewPanel(),BorderLayout.CENTER);
    }
    return mainPanel;
  }

  /**
   * getter du panel avec les boutons.
   *
   * @return JPanel
   */
  private JPanel getButtonPanel()
  {
    if (buttonPanel==null)
    {
      buttonPanel = new JPanel();
      buttonPanel.add(getPrintButton(),null);
      buttonPanel.add(getCancelButton(),null);
    }
    return buttonPanel;
  }

  /**
   * getter du bouton d'impression.
   *
   * @return JButton
   */
  private JButton getPrintButton()
  {
    if (printButton==null)
    {
      printButton = new JButton();
      printButton.setText("Imprimer");
      printButton.addActionListener(new PrintActionListener(this));
    }
    return printButton;
  }

  /**
   * getter du bouton d'annulation.
   *
   * @return JButton
   */
  private JButton getCancelButton()
  {
    if (cancelButton==null)
    {
      cancelButton = new JButton();
      cancelButton.setText("Annuler");
      cancelButton.addActionListener(new CloseDialogListener(this));
    }
    return cancelButton;
  }

  /**
   * getter de l'apercu.
   */
  private JPanel getPreviewPanel()
  {
    if (previewPanel==null)
    {
      previewPanel = new JPanel();
      previewPanel.setLayout(new BorderLayout());
      previewPanel.setBackground(Color.white);
      previewPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(new Color(212,208,200),8),
        BorderFactory.createLineBorder(Color.gray,1)));

      // This must stay before the sizing block below. In the non-fit branch, pageLayout is created
      // inside getPreviewComponent, and line 188 reads it.
      previewPanel.add(getPreviewComponent(),BorderLayout.CENTER);

      // 18 is the compound border on both sides: (8 px outer line + 1 px gray line) * 2.
      int borderWidth = 18;
      if (fitToPage==true)
      {
        // The panel gets the page size scaled by the 512 by 512 fit scale, plus the border width,
        // so the whole page shows without scrolling.
        double echelle = ScaledPagePrinter.computeScale(512,512,pageFormat.getWidth(),pageFormat.getHeight());
        previewPanel.setPreferredSize(new Dimension((int)(echelle*pageFormat.getWidth())+borderWidth,(int)(echelle*pageFormat.getHeight())+borderWidth));
      }
      else
      {
        Dimension size = pageLayout.getLayoutSize();
        double echelle = ScaledPagePrinter.computeScale(512,512,size.getWidth(),size.getHeight());
        previewPanel.setPreferredSize(new Dimension((int)(echelle*size.getWidth())+borderWidth,(int)(echelle*size.getHeight())+borderWidth));
      }
    }
    return previewPanel;
  }

  /**
   * getter pour le component de previsualisation.
   *
   * @return PreviewCanvas
   */
  private PreviewCanvas getPreviewComponent()
  {
    if (previewComponent==null)
    {
      previewComponent = new PreviewCanvas();
      previewComponent.setBackground(Color.white);
      previewComponent.setName("printPreviewJComponent");

      renderer = new PrintPageView(previewComponent,null);
      renderer.setImage(image,printArea);

      if (fitToPage==true)
      {
        Dimension size = image.getImageSize();
        // A print area, when given, replaces the full image size, so the fit covers only the
        // selected part.
        if (printArea!=null) size = printArea.getSize();
        double pageScale = ScaledPagePrinter.computeScale(512,512,pageFormat.getWidth(),pageFormat.getHeight());
        // The zoom is the product of two scales: page into preview box, and image into imageable
        // area. For example, 0.5 * 0.25 gives a zoom of 0.125, so the image appears as it would on
        // the page.
        double imageScale = ScaledPagePrinter.computeScale(pageFormat.getImageableWidth(),pageFormat.getImageableHeight(),size.getWidth(),size.getHeight());

        renderer.setCentered(true);
        renderer.setZoom(pageScale*imageScale);
      }
      else
      {
        // The grid overlay exists only in this branch, so fitToPage is always false when it is
        // passed here.
        pageLayout = new GridOverlay(dataSource,printArea,pageFormat,fitToPage);
        renderer.addOverlay(pageLayout);

        // The zoom is taken from the overlay's layout size rather than the page, matching the
        // panel size set in getPreviewPanel.
        Dimension previewSize = pageLayout.getLayoutSize();
        double echelle = ScaledPagePrinter.computeScale(512,512,previewSize.getWidth(),previewSize.getHeight());

        renderer.setZoom(echelle);
      }
    }
    return previewComponent;
  }

  /**
   * getter pour le job d'impression.
   *
   * @param dialog PrintPreviewDialog
   * @return PrinterJob
   */
  static PrinterJob getPrinterJob(PrintPreviewDialog dialog)
  {
    // These package-level static accessors expose the dialog's private fields to other classes in
    // this package.
    return dialog.printerJob;
  }

  /**
   * getter pour le format de page.
   *
   * @param dialog PrintPreviewDialog
   * @return PageFormat
   */
  static PageFormat getPageFormat(PrintPreviewDialog dialog)
  {
    return dialog.pageFormat;
  }

  /**
   * getter pour l'image
   *
   * @param dialog PrintPreviewDialog
   * @return ImageBase
   */
  static ImageBase getImage(PrintPreviewDialog dialog)
  {
    return dialog.image;
  }

  /**
   * getter pour la zone a imprimer.
   *
   * @param dialog PrintPreviewDialog
   * @return Rectangle
   */
  static Rectangle getPrintArea(PrintPreviewDialog dialog)
  {
    return dialog.printArea;
  }

  /**
   * getter pour les infos de l'impression.
   *
   * @param dialog PrintPreviewDialog
   * @return NoticeBase
   */
  static NoticeBase getDataSource(PrintPreviewDialog dialog)
  {
    return dialog.dataSource;
  }

  /**
   * true si l'apercu est ajuste aux pages.
   *
   * @param dialog PrintPreviewDialog
   * @return boolean
   */
  static boolean isFitToPage(PrintPreviewDialog dialog)
  {
    return dialog.fitToPage;
  }
}
