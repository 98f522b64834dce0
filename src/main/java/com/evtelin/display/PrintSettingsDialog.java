package com.evtelin.display;

import com.evtelin.b.overlay.AnnotationLayer;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.NoticeBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Dialogue pour régler les paramètres de l'impression.
 */
public class PrintSettingsDialog extends JDialog {

  /**
   * Couleur du fond.
   */
  private static Color backgroundColor = null;

  /**
   * Couleur des bordures supérieures.
   */
  private static Color borderColor = null;

  /**
   * Contiendra les boutons et les paramètres.
   */
  private JPanel mainPanel = null;

  /**
   * Contiendra les boutons.
   */
  private JPanel buttonPanel = null;

  /**
   * Bouton pour annuler l'impression.
   */
  private JButton cancelButton = null;

  /**
   * Bouton pour imprimer.
   */
  private JButton printButton = null;

  /**
   * Notice dont les textes sont imprimés avec l'image.
   */
  private NoticeBase printInfo = null;

  /**
   * Image sélectionnée.
   */
  private PreviewImageView pageView = null;

  /**
   * Document contenant les régions sélectionnées.
   */
  private AnnotationLayer document = null;
  /**
   * The radio buttons below are created by their getters while the constructor builds the content
   * pane, so once construction has returned the static accessors further down never see them null.
   */
  private JButton previewButton = null;
  private JPanel optionsPanel = null;
  private JPanel printAreaPanel = null;
  private JRadioButton allImageRadio = null;
  private JRadioButton selectionRadio = null;
  private JRadioButton visibleAreaRadio = null;
  private JPanel sizePanel = null;
  private JRadioButton singlePageRadio = null;
  private JRadioButton originalSizeRadio = null;

  /**
   * Construction.
   *
   * @param printInfo Notice dont les textes sont imprimés avec l'image.
   * @param pageView Image qui tient lieu de base.
   * @param document Document contenant les régions sélectionnées.
   */
  public PrintSettingsDialog(NoticeBase printInfo, PreviewImageView pageView, AnnotationLayer document) {
    // These fields must be set before initialize(), because building the print area panel reads
    // pageView and document.
    this.printInfo = printInfo;
    this.pageView = pageView;
    this.document = document;
    initialize();
  }

  /**
   * Construction intérieure.
   */
  private void initialize() {
    this.setSize(300, 200);
    // Modal: the call that shows the dialog blocks until something hides it again.
    this.setModal(true);
    this.setTitle("Impression");
    // Building the main panel creates every sub-panel and every radio button in one pass.
    this.setContentPane(getMainPanel());
  }

  /**
   * Retourne le panneau principal contenant les paramètres et les boutons en bas.
   *
   * @return javax.swing.JPanel
   */
  private JPanel getMainPanel() {
    if (mainPanel == null) {
      mainPanel = new JPanel();
      mainPanel.setLayout(new java.awt.BorderLayout());
      mainPanel.add(getOptionsPanel(), java.awt.BorderLayout.CENTER);
      mainPanel.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
    }
    return mainPanel;
  }

  /**
   * Retourne le panneau qui contient les boutons.
   *
   * @return javax.swing.JPanel
   */
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      // While the shared colour is null the look-and-feel default is kept; the same rule applies
      // to every panel and radio button here.
      if (backgroundColor != null) {
        buttonPanel.setBackground(backgroundColor);
      }
      buttonPanel.add(getPreviewButton(), null);
      buttonPanel.add(getPrintButton(), null);
      buttonPanel.add(getCancelButton(), null);
    }
    return buttonPanel;
  }


  /**
   * Retourne le bouton "Cancel".
   *
   * @return javax.swing.JButton
   */
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton();
      cancelButton.setText("Annuler");
      cancelButton.addActionListener(new HideDialogListener(this));
      cancelButton.setText("Annuler");
    }
    return cancelButton;
  }


  /**
   * Retourne le bouton "Print".
   *
   * @return javax.swing.JButton
   */
  private JButton getPrintButton() {
    if (printButton == null) {
      printButton = new JButton();
      printButton.setText("Imprimer...");
      printButton.addActionListener(new PrintDirectListener(this));
    }
    return printButton;
  }


  /**
   * Retourne le bouton "Previsualization".
   *
   * @return javax.swing.JButton
   */
  private JButton getPreviewButton() {
    if (previewButton == null) {
      previewButton = new JButton();
      previewButton.setText("Aperçu...");
      previewButton.setActionCommand("");
      previewButton.addActionListener(new PrintPreviewListener(this));
    }
    return previewButton;
  }


  /**
   * Retourne le panneau principal avec les paramètres de l'impression.
   *
   * @return javax.swing.JPanel
   */
  private JPanel getOptionsPanel() {
    if (optionsPanel == null) {
      optionsPanel = new JPanel();
      // optionsPanel is already assigned at this point, so the nested getter call returns this
      // same panel instead of building another one.
      optionsPanel.setLayout(new javax.swing.BoxLayout(this.getOptionsPanel(), javax.swing.BoxLayout.Y_AXIS));
      optionsPanel.add(getPrintAreaPanel(), null);
      optionsPanel.add(getSizePanel(), null);
    }
    return optionsPanel;
  }


  /**
   * Retourne le cadre de la partie de l'image à imprimer.
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPrintAreaPanel() {
    if (printAreaPanel == null) {
      java.awt.GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(1);
      printAreaPanel = new JPanel();
      if (backgroundColor != null) {
        printAreaPanel.setBackground(backgroundColor);
      }
      printAreaPanel.setBorder(BorderFactory.createTitledBorder(null, "Zone d'impression :", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, borderColor));
      printAreaPanel.setLayout(gridLayout);
      // The getters create the radio buttons; the group below reads the fields directly, so it
      // must come after these calls.
      printAreaPanel.add(getAllImageRadio(), null);
      printAreaPanel.add(getVisibleAreaRadio(), null);
      printAreaPanel.add(getSelectionRadio(), null);
      // Préparation du groupe de boutons-radio
      ButtonGroup group = new ButtonGroup();
      // Grouping makes the three print areas mutually exclusive.
      group.add(allImageRadio);
      group.add(visibleAreaRadio);
      group.add(selectionRadio);
      // Sélection d'après la dernière configuration
      if (CommonsContext.getPrintSettings().printSelection) {
        // This choice from the last settings is only a default; the checks below can override it.
        selectionRadio.setSelected(true);
      }
      else {
        allImageRadio.setSelected(true);
      }
      // Requires pageView and its image to be non-null.
      Rectangle r = pageView.getBounds(null);
      Dimension size = pageView.getImage().getImageSize();
      // The view shows only part of the image when its bounds are smaller in either axis, e.g.
      // bounds 800x600 on a 2000x1500 image.
      boolean partialView = (r.width < size.width) || (r.height < size.height);
      // A non-empty selection always wins: the selection choice is selected, and the visible-area
      // choice stays usable only for a partial view.
      if ((document != null) && (document.count() != 0)) {
        selectionRadio.setEnabled(true);
        selectionRadio.setSelected(true);
        visibleAreaRadio.setEnabled(partialView);
      }
      else {
        // Without a selection, the visible area is preferred for a partial view; otherwise only
        // the whole image remains available.
        selectionRadio.setEnabled(false);
        if (partialView) {
          visibleAreaRadio.setSelected(true);
        }
        else {
          visibleAreaRadio.setEnabled(false);
          allImageRadio.setSelected(true);
        }
      }
    }
    return printAreaPanel;
  }


  /**
   * Retourne le bouton radio pour imprimer l'image entière.
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getAllImageRadio() {
    if (allImageRadio == null) {
      allImageRadio = new JRadioButton();
      if (backgroundColor != null) {
        allImageRadio.setBackground(backgroundColor);
      }
      allImageRadio.setText("toute l'image");
    }
    return allImageRadio;
  }


  /**
   * Retourne le bouton radio pour imprimer uniquement la sélection.
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getSelectionRadio() {
    if (selectionRadio == null) {
      selectionRadio = new JRadioButton();
      if (backgroundColor != null) {
        selectionRadio.setBackground(backgroundColor);
      }
      selectionRadio.setText("seulement la sélection");
    }
    return selectionRadio;
  }


  /**
   * Retourne le bouton radio pour imprimer la zone visible.
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getVisibleAreaRadio() {
    if (visibleAreaRadio == null) {
      visibleAreaRadio = new JRadioButton();
      if (backgroundColor != null) {
        visibleAreaRadio.setBackground(backgroundColor);
      }
      visibleAreaRadio.setText("zone visible");
    }
    return visibleAreaRadio;
  }


  /**
   * Retourne le cadre pour régler la taille de l'impression.
   *
   * @return javax.swing.JPanel
   */
  private JPanel getSizePanel() {
    if (sizePanel == null) {
      java.awt.GridLayout gridLayout = new GridLayout();
      gridLayout.setRows(1);
      sizePanel = new JPanel();
      if (backgroundColor != null) {
        sizePanel.setBackground(backgroundColor);
      }
      sizePanel.setBorder(BorderFactory.createTitledBorder(null, "Taille d'impression :", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, borderColor));
      sizePanel.setLayout(gridLayout);
      sizePanel.add(getSinglePageRadio(), null);
      sizePanel.add(getOriginalSizeRadio(), null);
      // Préparation du groupe de boutons-radio
      ButtonGroup group = new ButtonGroup();
      // Same order as for the print area: the radios exist before grouping. Here the last
      // fit-to-page setting decides and nothing overrides it.
      group.add(singlePageRadio);
      group.add(originalSizeRadio);
      // Sélection d'après la dernière configuration
      if (CommonsContext.getPrintSettings().printSinglePage) {
        singlePageRadio.setSelected(true);
      }
      else {
        originalSizeRadio.setSelected(true);
      }
    }
    return sizePanel;
  }


  /**
   * Retourne le bouton radio pour imprimer sur une seule page.
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getSinglePageRadio() {
    if (singlePageRadio == null) {
      singlePageRadio = new JRadioButton();
      if (backgroundColor != null) {
        singlePageRadio.setBackground(backgroundColor);
      }
      singlePageRadio.setText("sur une seule page");
    }
    return singlePageRadio;
  }


  /**
   * Retourne le bouton radio pour imprimer à la taille originale.
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getOriginalSizeRadio() {
    if (originalSizeRadio == null) {
      originalSizeRadio = new JRadioButton();
      if (backgroundColor != null) {
        originalSizeRadio.setBackground(backgroundColor);
      }
      originalSizeRadio.setText("à la taille originale");
    }
    return originalSizeRadio;
  }


  /**
   * Retourne le bouton radio pour imprimer uniquement la sélection.
   *
   * @param dlg Dialogue demandé.
   * @return javax.swing.JRadioButton
   */
  static JRadioButton getSelectionRadioOf(PrintSettingsDialog dlg) {
    // These package-level accessors let the listener classes read the user's choices from a given
    // dialog.
    return dlg.selectionRadio;
  }

  /**
   * Retourne le bouton radio pour imprimer sur une seule page.
   *
   * @param dlg Dialogue demandé.
   * @return javax.swing.JRadioButton
   */
  static JRadioButton getSinglePageRadioOf(PrintSettingsDialog dlg) {
    return dlg.singlePageRadio;
  }


  /**
   * Retourne le bouton radio pour imprimer la zone visible.
   *
   * @param dlg Dialogue demandé.
   * @return javax.swing.JRadioButton
   */
  static JRadioButton getVisibleAreaRadioOf(PrintSettingsDialog dlg) {
    return dlg.visibleAreaRadio;
  }


  /**
   * Retourne le document contenant les régions sélectionnées.
   *
   * @param dlg Dialogue demandé.
   * @return com.evtelin.b.overlay.AnnotationLayer
   */
  static AnnotationLayer getDocumentOf(PrintSettingsDialog dlg) {
    return dlg.document;
  }


  /**
   * Retourne la page (vue de l'image) à imprimer.
   *
   * @param dlg Dialogue demandé.
   * @return com.evtelin.display.PreviewImageView
   */
  static PreviewImageView getPageViewOf(PrintSettingsDialog dlg) {
    return dlg.pageView;
  }


  /**
   * Retourne la notice dont les textes sont imprimés avec l'image.
   *
   * @param dlg Dialogue demandé.
   * @return NoticeBase
   */
  static NoticeBase getPrintInfoOf(PrintSettingsDialog dlg) {
    return dlg.printInfo;
  }


  /**
   * Retourne le panneau des options d'impression.
   *
   * @param dlg Dialogue demandé.
   * @return javax.swing.JPanel
   */
  static JPanel getOptionsPanelOf(PrintSettingsDialog dlg) {
    // Goes through the getter, so the panel is built if it does not exist yet.
    return dlg.getOptionsPanel();
  }

}
