package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.NoticeBase;
import com.evtelin.tools.PrintSettings;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.ProgressMonitor;

/**
 * Imprime une zone d'une image sur son propre thread, avec un moniteur de progression. Les
 * dialogues statiques gardent le job et les attributs dans les réglages d'impression partagés.
 */
public class ImagePrinterThread extends Thread {

  private final PrinterJob job;
  private final PageFormat format;
  private final ImageBase image;
  private final Rectangle area;
  private final NoticeBase info;
  private final boolean fitOnOnePage;

  /**
   * Création.
   * @param job Job d'impression.
   * @param format Format de la page.
   * @param image Image à imprimer.
   * @param area Zone de l'image à imprimer, null pour l'image entière.
   * @param info Informations des pages de début et de fin.
   * @param fitOnOnePage <b><code>true</code></b> pour tout imprimer sur une seule page,
   *                     <b><code>false</code></b> pour la taille originale sur plusieurs pages.
   */
  public ImagePrinterThread(PrinterJob job, PageFormat format, ImageBase image, Rectangle area, NoticeBase info, boolean fitOnOnePage) {
    super("ImagePrinterThread");
    this.job = job;
    this.format = format;
    this.image = image;
    this.area = area;
    this.info = info;
    this.fitOnOnePage = fitOnOnePage;
  }

  /**
   * Affiche le dialogue d'impression.
   * @return le job, ou null si l'utilisateur a annulé.
   */
  public static PrinterJob showPrintDialog() {
    PrintSettings settings = CommonsContext.getPrintSettings();
    if (settings.printerJob == null) {
      settings.printerJob = PrinterJob.getPrinterJob();
    }
    if (!settings.printerJob.printDialog()) {
      return null;
    }
    return settings.printerJob;
  }

  /**
   * Affiche le dialogue de mise en page.
   * @param job Job d'impression.
   * @return le format choisi, ou null si l'utilisateur a annulé.
   */
  public static PageFormat showPageSetupDialog(PrinterJob job) {
    PageFormat original = job.defaultPage();
    PageFormat format = job.pageDialog(original);
    // pageDialog rend le format d'origine quand le dialogue est annulé
    if (format == original) {
      return null;
    }
    return format;
  }

  /**
   * Affiche le dialogue d'impression à attributs ; les attributs choisis sont conservés.
   * @return le job, ou null si l'utilisateur a annulé.
   */
  public static PrinterJob showPrintDialogWithAttributes() {
    PrintSettings settings = CommonsContext.getPrintSettings();
    if (settings.printerJob == null) {
      settings.printerJob = PrinterJob.getPrinterJob();
    }
    if (settings.attributes == null) {
      settings.attributes = new HashPrintRequestAttributeSet();
    }
    if (!settings.printerJob.printDialog(settings.attributes)) {
      return null;
    }
    return settings.printerJob;
  }

  /**
   * Retourne le format de page correspondant aux attributs choisis dans le dialogue.
   * @return PageFormat
   */
  public static PageFormat getPageFormatFromAttributes() {
    PrintSettings settings = CommonsContext.getPrintSettings();
    return settings.printerJob.getPageFormat(settings.attributes);
  }

  /**
   * Impression.
   */
  public void run() {
    ProgressMonitor progressMonitor = new ProgressMonitor(null, "Impression de l'image", "Téléchargement en cours...", 0, 100);
    progressMonitor.setMillisToPopup(0);
    progressMonitor.setMillisToDecideToPopup(0);
    Printable printable;
    if (fitOnOnePage) {
      printable = new ScaledPagePrinter(image, area, info, progressMonitor);
    }
    else {
      printable = new PreviewPrintable(image, format, area, info, progressMonitor);
    }
    job.setPrintable(printable, format);
    try {
      job.print();
    }
    catch (PrinterException e) {
      e.printStackTrace();
    }
    progressMonitor.close();
  }
}
