/*
 * A Swing applet that shows a paged document. The main page image sits in a scroll pane, with a
 * thumbnail preview, a pager bar and a page list on the left and a toolbar of image tools,
 * rotation, print and contrast/brightness sliders on top. init sets up the shared context and asks
 * the configuration for a page source and metadata. It then preloads page 0, builds the interface
 * through lazy getters and opens the first page, plus an optional start page. All navigation goes
 * through openPage, which clamps the index, loads both views and syncs the number field and list
 * selection. The listener classes reach private state through the static accessors at the end, and
 * destroy stops the views before shutting down the shared context.
 */
package com.evtelin.demo;

import com.evtelin.display.AlignedScrollPane;
import com.evtelin.display.PreviewCanvas;
import com.evtelin.display.PreviewImageView;
import com.evtelin.display.ScrollPreviewView;
import com.evtelin.display.ImageDisplayView;
import com.evtelin.b.overlay.AnnotationLayer;
import com.evtelin.b.overlay.BrightnessContrastOverlay;
import com.evtelin.b.overlay.SelectionOverlay;
import com.evtelin.b.tool.MenuTool;
import com.evtelin.b.tool.PanTool;
import com.evtelin.b.tool.PointerTool;
import com.evtelin.b.tool.RectangleSelectTool;
import com.evtelin.b.tool.ZoomComboTool;
import com.evtelin.b.tool.ZoomOutTool;
import com.evtelin.b.tool.ZoomRectTool;
import com.evtelin.page.PageCellRenderer;
import com.evtelin.page.PageCollection;
import com.evtelin.page.PageController;
import com.evtelin.page.PageListModel;
import com.evtelin.page.PageSelectionListener;
import com.evtelin.page.Pix2WebPageListConfiguration;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.NoticeBase;
import com.evtelin.ui.SplashPanel;
import com.evtelin.ui.ToolbarButton;
import com.evtelin.ui.ToolbarToggleButton;
import com.sun.java.browser.dom.DOMAccessException;
import com.sun.java.browser.dom.DOMService;
import com.sun.java.browser.dom.DOMUnsupportedException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.w3c.dom.html.HTMLDocument;

/**
 * As the PageController, this applet owns the current page index and the two image views that
 * every page change loads into or clears.
 */
public final class Pix2WebMultiPage extends JApplet implements PageController {
	/** Identifiant de releve logicielle
	 */
	private static final long serialVersionUID = 1L;
	// base de valeur de la version logicielle
	private static final String version = "1.03";
	
	// Autres elements de l'IHM
	private JPanel contentPane = null;
	/**
	 * Holds only the image scroll pane, which gives the main image all of the space left by the
	 * toolbar and side panel.
	 */
	private JPanel mainImagePanel = null;
	private JToolBar mainToolBar = null;
	
	/**
	 * Vertical column with the thumbnail preview, the pager bar and the page list; its layout is a
	 * BoxLayout along the Y axis.
	 */
	private JPanel thumbnailPanel = null;

	//Panneau scrollable contenant l'image
	private AlignedScrollPane imageScrollPane = null;
	//Composant dessine affichant l'image
	private PreviewCanvas imageComponent = null;
	/**
	 * Wraps imageScrollPane and is made the parent of imageView, so the main view can work with
	 * the scroll pane around it.
	 */
	private ScrollPreviewView scrollView = null;
	/**
	 * Main view drawn on imageComponent; it stays null until getContentPanel runs, and openPage
	 * and closePage return early while it is null.
	 */
	private ImageDisplayView imageView = null;

	/**
	 * Canvas inside the side panel that thumbnailView draws the current page on.
	 */
	private PreviewCanvas previewComponent = null;
	/**
	 * Centered view of the whole page; it shares the outline overlay with imageView and carries
	 * the left-button PointerTool.
	 */
	private ImageDisplayView thumbnailView = null;

	// Les differents decorateurs
	private AnnotationLayer imageSelectionDecorator = null;
	/**
	 * A single instance is added to both views, so each of them draws the same selection outline.
	 */
	private SelectionOverlay imageOutlineDecorator = null;
	/**
	 * Built on both views and bound to the left button of the thumbnail view only.
	 */
	private PointerTool imageClickPositionTool = null;
	/**
	 * Bound to the contrast and brightness sliders and added as an overlay on the main view only.
	 */
	private BrightnessContrastOverlay contrastBrightnessDecorator = null;
	
	// Le document associe a l'affichage
	private NoticeBase document = null;
	/**
	 * Page source from the configuration; when it is null, init shows an error splash and builds
	 * no interface.
	 */
	private PageCollection pageList = null;

	// Gestion de la configuration de l'applet
	Pix2WebPageListConfiguration configuration = new Pix2WebPageListConfiguration();
	
	// Currently selected image tool button
	private ToolbarToggleButton currentImageTool = null;
	/**
	 * Name of the active tool, set together with currentImageTool by setImageTool; it is "" when
	 * no tool is chosen.
	 */
	private String currentImageToolName = "";

	// Les outils
	private ToolbarButton arrowButton = null;
	private ToolbarToggleButton zoomInButton = null;
	private ToolbarToggleButton zoomOutButton = null;
	private ToolbarToggleButton handButton = null;
	private ToolbarButton printButton = null;
	private ToolbarToggleButton selectImageButton = null;
	private JComboBox zoomComboBox = null;
	private ToolbarButton rotateLeftButton = null;
	private ToolbarButton rotateRightButton = null;
	private JSlider contrastSlider = null;
	private JSlider brightnessSlider = null;
	private JLabel contrastLabel = null;
	private JLabel brightnessLabel = null;
	private JButton resetContrastButton = null;
	
	// Liste des vignettes
	private JScrollPane pageListScrollPane = null;
	/**
	 * Thumbnail list whose row index is the zero-based page index, the same value openPage and
	 * closePage select.
	 */
	private JList pageListView = null;
	
	// Page courante
	public int currentPageIdx = 0;
	
	// Controles du paginateur
	private JToolBar pageSelectorToolBar = null;
	private JButton firstPageButton = null;
	private JButton previousPageButton = null;
	private JButton nextPageButton = null;
	private JButton lastPageButton = null;
	/**
	 * Shows the page number from getPageNumber, which is not the zero-based index; a negative
	 * number is shown without its sign.
	 */
	private JTextField pageNumberTextField = null;
	
	/**
	 * The getters below read these static colors only when they first create a component, so this
	 * must run before the interface is built for the theme to show. A failing look-and-feel call
	 * is printed, and the colors set before it stay in place.
	 */
	public void applySkin(String theme) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			if ("caom".equals(theme)) {
				Pix2WebPageListConfiguration.backgroundColor = new Color(0x135E46);
				Pix2WebPageListConfiguration.previewBackgroundColor = new Color(0xF7BEA2);
				Pix2WebPageListConfiguration.tbBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
				Pix2WebPageListConfiguration.tbListBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
				Pix2WebPageListConfiguration.listBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
				Pix2WebPageListConfiguration.listSelectColor = new Color(0xFCE3D7);
				Pix2WebPageListConfiguration.errorScreen = "/resources/errorCAOM.gif";
				Pix2WebPageListConfiguration.trackColor = new Color(0x135E46);
				Pix2WebPageListConfiguration.borderColor = new Color(0xF1EFE2);
				Pix2WebPageListConfiguration.outsideBorderVisible = false;
				// These UIManager defaults apply only to Swing components created after this
				// point, such as the scroll bars and viewports built later by the getters.
				UIManager.put("Viewport.background", new ColorUIResource(Pix2WebPageListConfiguration.backgroundColor));
				UIManager.put("ScrollBarUI", "javax.swing.plaf.basic.BasicScrollBarUI");
				UIManager.put("ScrollBar.track",new ColorUIResource(0xE0F6E9));
				UIManager.put("ScrollBar.trackHighlight",new ColorUIResource(Color.white));
				UIManager.put("ScrollBar.thumb",new ColorUIResource(0x135E46));
				UIManager.put("ScrollBar.thumbHighlight",new ColorUIResource(Color.white));
				UIManager.put("ScrollBar.thumbDarkShadow",new ColorUIResource(0x45AE92));
				UIManager.put("ScrollBar.thumbShadow",new ColorUIResource(Color.black));
				UIManager.put("ToolTip.background",new ColorUIResource(0xD9F78E));
			} else {
				// Any theme name other than "caom", including null, keeps the default colors and
				// only sets a white viewport background.
				UIManager.put("Viewport.background", new ColorUIResource(Color.WHITE));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
		
	public void init() {
		if (Pix2WebPageListConfiguration.showAppletEntryPointsToConsole) System.out.println("+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+");
		super.init();
		try {
			System.out.println("Version Pix2Web Collection: " + version);
			System.out.println("MemoryManager=" + (Pix2WebPageListConfiguration.useMemoryManager ? "On" : "Off"));
			System.out.println("Init des systèmes généraux...");
			// The shared context must be ready before createPageSource and createMetadata run, and
			// it is torn down again in destroy.
			CommonsContext.init(this, this.configuration);
			this.pageList = configuration.createPageSource(this);
			if (this.pageList == null) {
				this.setContentPane(new SplashPanel("Document indisponible...", Pix2WebPageListConfiguration.errorScreen));
				return;
			}
			this.document = configuration.createMetadata(this);
			int initialPage = 0;
			String initpage = getParameter("initpage");
			if (initpage != null && initpage.length() > 0) {
				try {
					// The parameter is one-based, so "3" becomes index 2; text that does not parse
					// leaves index 0, and only values above 0 lead to a second openPage.
					initialPage = Integer.parseInt(initpage) - 1;
				} catch (Exception e) {}
			}
			if (this.pageList.isCollection()) {
				Log.debug("Début chargement du premier thumbnail...");
				this.pageList.loadThumbnail(0);
				Log.debug("Fin chargement du premier thumbnail...");
			} else {
				// A single document has no list to show; calling the getters here creates the
				// components early, so they already exist, hidden, when getThumbnailPanel adds
				// them.
				getPageListView().setVisible(false);
				getPageSelectorToolBar().setVisible(false);
				getPageListScrollPane().setVisible(false);
			}
			// Pré-charger l'image dès maintenant
			Log.debug("Début pré-chargement de la premiere page...");
			pageList.loadPageInto(0, null);
			Log.debug("Fin pré-chargement de la premiere page...");
			System.out.println("Init de l'interface...");
			// The content panel must be built before openPage, which does nothing while imageView
			// is null.
			setContentPane(getContentPanel());
			// Page 0 is always opened first, which also sizes the list cells. An initpage beyond
			// the last page is clamped to the last index by openPage.
			this.openPage(0);
			if (initialPage > 0) {
				openPage(initialPage);
			}
			System.out.println("Fin init de l'interface...");
			// A view that is not ready after loading replaces the whole interface with the error
			// splash, just as an exception anywhere in init does.
			if (imageView == null || !imageView.isReady()) {
				this.setContentPane(new SplashPanel("Service indisponible...", Pix2WebPageListConfiguration.errorScreen));
			}
		} catch (Throwable x) {
			x.printStackTrace();
			this.setContentPane(new SplashPanel("Service indisponible...", Pix2WebPageListConfiguration.errorScreen));
		}
		System.out.println("Fin de l'init de l'applet...");
		if (Pix2WebPageListConfiguration.showAppletEntryPointsToConsole) System.out.println("-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-");
	}
	
	public HTMLDocument getHtmlDocument() {
		HTMLDocument doc = null;
		try {
			// invokeAndWait blocks until the lookup action has run against the browser DOM and
			// returns its result. Either DOM exception is printed and yields null, so callers must
			// handle a null document.
			doc = (HTMLDocument)DOMService.getService(this).invokeAndWait(new DocumentLookupAction(this, this));
		}  catch (DOMUnsupportedException e) {
		    System.out.println("DOM not supported");
		} catch (DOMAccessException e2) {
		    System.out.println("DOM cannot be accessed");
		}
		return doc;
	}
	
	public void destroy() {
		if (Pix2WebPageListConfiguration.showAppletEntryPointsToConsole) System.out.println("+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+");
		System.out.println("Destroy de l'applet...");
		try {
			// Each view has its animator stopped and is disposed before any image is cleared. A
			// Throwable here skips the rest of this block, but shared-context shutdown still runs
			// in its own try.
			if (imageView != null) {
				imageView.stopAnimator();
				imageView.dispose();
			}
			if (thumbnailView != null) {
				thumbnailView.stopAnimator();
				thumbnailView.dispose();
			}
			if (imageView != null) imageView.clearImage();
			if (thumbnailView != null) thumbnailView.clearImage();
		} catch (Throwable x) {
			x.printStackTrace();
		}
		System.out.println("Shutdown des systèmes généraux...");
		try {
			CommonsContext.deinit();
			System.out.println("All systems stopped..");
		} catch (Throwable x) {
			x.printStackTrace();
		}
		super.destroy();
		if (Pix2WebPageListConfiguration.showAppletEntryPointsToConsole) System.out.println("-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-");
	}
	
	/**
	 * Built once. The panels are added first because that creates the scroll pane, the canvases,
	 * the sliders and the zoom combo box that the views and overlays below are built on.
	 */
	private JPanel getContentPanel() {
		if (contentPane == null) {
			contentPane = new JPanel();
			if (Pix2WebPageListConfiguration.outsideBorderVisible)
			    contentPane.setBorder(BorderFactory.createLineBorder(Pix2WebPageListConfiguration.borderColor));
			contentPane.setLayout(new BorderLayout());
			// The center and west regions are filled here, but the views that draw into them are
			// only wired below, before the animators start.
			contentPane.add(getMainImagePanel(), BorderLayout.CENTER);
			contentPane.add(getMainToolBar(), BorderLayout.NORTH);
			contentPane.add(getThumbnailPanel(), BorderLayout.WEST);
			scrollView = new ScrollPreviewView(imageScrollPane);
			imageView = new ImageDisplayView(imageComponent);
			imageView.setParent(scrollView);
			// This static flag is set before the layer is created, and setting it affects every
			// AnnotationLayer that reads it, not only this one.
			AnnotationLayer.singleSelection = true;
			imageSelectionDecorator = new AnnotationLayer();
			imageView.addOverlay(imageSelectionDecorator);
			// The zoom combo box is tied to the main view through this tool, so zoom changes and
			// the box stay in step.
			imageView.addAnnotation(new ZoomComboTool(getZoomComboBox()));
			imageView.setZoom(configuration.initialImageScale);
			imageScrollPane.setHorizontalAlign(0);
			// By default the right button pans; setImageTool replaces this mapping whenever a tool
			// is picked.
			imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
			thumbnailView = new ImageDisplayView(previewComponent);
			thumbnailView.setCentered(true);
			thumbnailView.setZoom(-1.0);
			// The outline overlay knows both views, so the thumbnail can show the part of the page
			// visible in the main view.
			imageOutlineDecorator = new SelectionOverlay(imageView, thumbnailView);
			imageView.addOverlay(imageOutlineDecorator);
			thumbnailView.addOverlay(imageOutlineDecorator);		
			imageClickPositionTool = new PointerTool(imageView, thumbnailView);
			thumbnailView.setTool(imageClickPositionTool, MouseEvent.BUTTON1);
			contrastBrightnessDecorator = new BrightnessContrastOverlay(getContrastSlider(), getBrightnessSlider());
			imageView.addOverlay(contrastBrightnessDecorator);
			imageScrollPane.revalidate();
			thumbnailPanel.revalidate();
			
			// Animators start only after both panels are revalidated.
			imageView.startAnimator();
			thumbnailView.startAnimator();
		}
		return contentPane;
	}
	
	private JPanel getMainImagePanel() {
		if (mainImagePanel == null) {
			mainImagePanel = new JPanel();
			mainImagePanel.setLayout(new BorderLayout());
			mainImagePanel.add(getImageScrollPane(), BorderLayout.CENTER);
		}
		return mainImagePanel;
	}
	
	private JToolBar getMainToolBar() {
		if (mainToolBar == null) {
			brightnessLabel = new JLabel();
			brightnessLabel.setText("Luminosité : ");
			contrastLabel = new JLabel();
			contrastLabel.setText("Contraste : ");
			mainToolBar = new JToolBar();
			if (Pix2WebPageListConfiguration.tbBackgroundColor != null)
			mainToolBar.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
			mainToolBar.add(getArrowButton());
			mainToolBar.add(getZoomInButton());
			mainToolBar.add(getZoomOutButton());
			mainToolBar.add(getHandButton());
			mainToolBar.add(getSelectImageButton());			
			mainToolBar.add(getZoomComboBox());
			mainToolBar.addSeparator();
			mainToolBar.add(getRotateLeftButton());
			mainToolBar.add(getRotateRightButton());
			mainToolBar.add(getPrintButton());
			mainToolBar.addSeparator();
			mainToolBar.add(contrastLabel);
			mainToolBar.add(getContrastSlider());
			mainToolBar.addSeparator();
			mainToolBar.add(brightnessLabel);
			mainToolBar.add(getBrightnessSlider());
			mainToolBar.addSeparator();
			mainToolBar.add(getResetContrastButton());
			mainToolBar.addSeparator();
			mainToolBar.add(Box.createHorizontalGlue());
		}
		return mainToolBar;
	}
	
	private JPanel getThumbnailPanel() {
		if (thumbnailPanel == null) {
			thumbnailPanel = new JPanel();
			// thumbnailPanel is already assigned at this point, so the nested getter call returns
			// the same panel instead of recursing.
			thumbnailPanel.setLayout(new BoxLayout(getThumbnailPanel(), BoxLayout.Y_AXIS));
			if (Pix2WebPageListConfiguration.insideBorderVisible)
				thumbnailPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Pix2WebPageListConfiguration.borderColor));
			else
				thumbnailPanel.setBorder(null);
			// The 4-pixel struts keep the preview canvas apart from the top edge and from the
			// pager bar below it.
			thumbnailPanel.add(Box.createVerticalStrut(4));
			thumbnailPanel.add(getPreviewComponent());
			thumbnailPanel.add(Box.createVerticalStrut(4));
			if (Pix2WebPageListConfiguration.previewBackgroundColor != null)
			thumbnailPanel.setBackground(Pix2WebPageListConfiguration.previewBackgroundColor);
			thumbnailPanel.add(getPageSelectorToolBar(), null);
			thumbnailPanel.add(getPageListScrollPane());
		}
		return thumbnailPanel;
	}
	
	private AlignedScrollPane getImageScrollPane() {
		if (imageScrollPane == null) {
			imageScrollPane = new AlignedScrollPane();
			if (Pix2WebPageListConfiguration.trackColor != null) imageScrollPane.setBackground(Pix2WebPageListConfiguration.trackColor);
			// The canvas is the viewport view, so the scroll bars follow the size of the drawn
			// image.
			imageScrollPane.setViewportView(getImageComponent());
			if (Pix2WebPageListConfiguration.insideBorderVisible)
				imageScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Pix2WebPageListConfiguration.borderColor));
			else
				imageScrollPane.setBorder(null);
		}
		return imageScrollPane;
	}
	
	private PreviewCanvas getImageComponent() {
		if (imageComponent == null) {
			imageComponent = new PreviewCanvas();
			imageComponent.setBackground(Pix2WebPageListConfiguration.backgroundColor);
		}
		return imageComponent;
	}
	
	private PreviewCanvas getPreviewComponent() {
		if (previewComponent == null) {
			previewComponent = new PreviewCanvas();
		}
		return previewComponent;
	}
	
	/**
	 * Both button mappings are cleared and the old toggle button is unselected first, so exactly
	 * one tool's buttons stay pressed. A null, empty or unknown name leaves both mouse buttons
	 * with no tool, which also removes the right-button pan that getContentPanel installs.
	 */
	void setImageTool(String toolName) {
		if (this.currentImageTool != null) {
			this.currentImageTool.setSelected(false);
		}
		imageView.setTool(null, MouseEvent.BUTTON1);
		imageView.setTool(null, MouseEvent.BUTTON3);
		currentImageToolName = "";
		currentImageTool = null;

		if (toolName == null || toolName.length() == 0) {
		} else if ("zoomIn".equals(toolName)) {
			imageView.setTool(new ZoomRectTool(), MouseEvent.BUTTON1);
			imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
			currentImageTool = zoomInButton;
			currentImageToolName = "zoomIn";
		} else if ("zoomOut".equals(toolName)) {
			imageView.setTool(new ZoomOutTool(), MouseEvent.BUTTON1);
			imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
			currentImageTool = zoomOutButton;
			currentImageToolName = "zoomOut";
		} else if ("hand".equals(toolName)) {
			imageView.setTool(new PanTool(), MouseEvent.BUTTON1);
			imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
			currentImageTool = handButton;
			currentImageToolName = "hand";
		} else if ("select".equals(toolName)) {
			// One menu tool is shared: the rectangle tool on the left button gets it, and the
			// right button opens it directly, both acting on the same selection layer and
			// document.
			MenuTool menuTool = new MenuTool(this.document, imageSelectionDecorator, true, false);
			imageView.setTool(new RectangleSelectTool(imageSelectionDecorator, menuTool), MouseEvent.BUTTON1);
			imageView.setTool(menuTool, MouseEvent.BUTTON3);
			currentImageTool = selectImageButton;
			currentImageToolName = "select";
		}

		if (currentImageTool != null) {
			currentImageTool.setSelected(true);
		}
	}
	
	/**
	 * The arrow is a plain button, not a toggle, so it never stays pressed; its listener receives
	 * this applet.
	 */
	private ToolbarButton getArrowButton() {
		if (arrowButton == null) {
			arrowButton = new ToolbarButton();
			arrowButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow.gif")));
			arrowButton.addActionListener(new ClearToolListener(this));
		}
		return arrowButton;
	}
	
	/**
	 * Each tool getter creates its button once and gives the listener this applet, which the
	 * listener then uses through the static accessors.
	 */
	private ToolbarToggleButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new ToolbarToggleButton();
			zoomInButton.setIcon(new ImageIcon(getClass().getResource("/resources/zoomIn.gif")));
			zoomInButton.addActionListener(new ZoomInListener(this));
		}
		return zoomInButton;
	}
	
	private ToolbarToggleButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new ToolbarToggleButton();
			zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/resources/zoomOut.gif")));
			zoomOutButton.addActionListener(new ZoomOutListener(this));
		}
		return zoomOutButton;
	}
	
	private ToolbarToggleButton getHandButton() {
		if (handButton == null) {
			handButton = new ToolbarToggleButton();
			handButton.setIcon(new ImageIcon(getClass().getResource("/resources/hand.gif")));
			handButton.addActionListener(new HandToolListener(this));
		}
		return handButton;
	}
	
	/**
	 * The combo box starts empty; ZoomComboTool in getContentPanel is what links it to the main
	 * view's zoom.
	 */
	private JComboBox getZoomComboBox() {
		if (zoomComboBox == null) {
			zoomComboBox = new JComboBox();
			if (Pix2WebPageListConfiguration.tbBackgroundColor != null)
			zoomComboBox.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
		}
		return zoomComboBox;
	}
	
	private ToolbarButton getRotateLeftButton() {
		if (rotateLeftButton == null) {
			rotateLeftButton = new ToolbarButton();
			rotateLeftButton.setToolTipText("Rotation dans le sens inverse des aiguilles d'une montre");
			rotateLeftButton.setIcon(new ImageIcon(getClass().getResource("/resources/rotateLeft.gif")));
			rotateLeftButton.addActionListener(new RotateLeftListener(this));
		}
		return rotateLeftButton;
	}
	
	private ToolbarButton getRotateRightButton() {
		if (rotateRightButton == null) {
			rotateRightButton = new ToolbarButton();
			rotateRightButton.setToolTipText("Rotation dans le sens des aiguilles d'une montre");
			rotateRightButton.setIcon(new ImageIcon(getClass().getResource("/resources/rotateRight.gif")));
			rotateRightButton.addActionListener(new RotateRightListener(this));
		}
		return rotateRightButton;
	}
	
	private ToolbarToggleButton getSelectImageButton() {
		if (selectImageButton == null) {
			selectImageButton = new ToolbarToggleButton();
			selectImageButton.setToolTipText("Outil de sélection de zone");
			selectImageButton.setName("selectImageButton");
			selectImageButton.setIcon(new ImageIcon(getClass().getResource("/resources/selectImage.gif")));
			selectImageButton.addActionListener(new SelectToolListener(this));
		}
		return selectImageButton;
	}
	
	private ToolbarButton getPrintButton() {
		if (printButton == null) {
			printButton = new ToolbarButton();
			printButton.setIcon(new ImageIcon(getClass().getResource("/resources/printImage.gif")));
			printButton.setToolTipText("Impression de l'image");
			printButton.addActionListener(new PrintListener(this));
		}
		return printButton;
	}
	
	private JSlider getContrastSlider() {
		if (contrastSlider == null) {
			contrastSlider = new JSlider();
			if (Pix2WebPageListConfiguration.tbBackgroundColor != null) contrastSlider.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
			// JSlider starts with a range of 0 to 100, so lowering the minimum to -100 and setting
			// the value to 0 centers the knob; ticks every 10 give 21 marks across the range.
			contrastSlider.setMinimum(-100);
			contrastSlider.setToolTipText("Réglage du contraste");
			contrastSlider.setPaintTicks(true);
			contrastSlider.setPaintTrack(true);
			contrastSlider.setMajorTickSpacing(10);
			contrastSlider.setValue(0);
			// Setting the minimum, maximum and preferred sizes to 96 by 20 keeps the toolbar
			// layout from stretching or shrinking the slider.
			int sliderWidth = 96;
			contrastSlider.setMinimumSize(new Dimension(sliderWidth, 20));
			contrastSlider.setMaximumSize(new Dimension(sliderWidth, 20));
			contrastSlider.setPreferredSize(new Dimension(sliderWidth, 20));
		}
		return contrastSlider;
	}
	
	private JSlider getBrightnessSlider() {
		if (brightnessSlider == null) {
			brightnessSlider = new JSlider();
			if (Pix2WebPageListConfiguration.tbBackgroundColor != null) brightnessSlider.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
			brightnessSlider.setMajorTickSpacing(10);
			// Same range as contrast, -100 to 100, with 0 as the centered starting value that
			// reset returns to.
			brightnessSlider.setMinimum(-100);
			brightnessSlider.setPaintTicks(true);
			brightnessSlider.setPaintTrack(true);
			brightnessSlider.setValue(0);
			brightnessSlider.setToolTipText("Réglage de la luminosité");
			int sliderWidth = 96;
			brightnessSlider.setMinimumSize(new Dimension(sliderWidth, 20));
			brightnessSlider.setMaximumSize(new Dimension(sliderWidth, 20));
			brightnessSlider.setPreferredSize(new Dimension(sliderWidth, 20));
		}
		return brightnessSlider;
	}
	
	private JButton getResetContrastButton() {
		if (resetContrastButton == null) {
			resetContrastButton = new JButton();
			if (Pix2WebPageListConfiguration.tbBackgroundColor != null) resetContrastButton.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
			resetContrastButton.setText("RAZ");
			resetContrastButton.setToolTipText("Revenir au réglage initial");
			resetContrastButton.addActionListener(new ResetSlidersListener(this));
		}
		return resetContrastButton;
	}
	
	private JScrollPane getPageListScrollPane() {
		if (pageListScrollPane == null) {
			pageListScrollPane = new JScrollPane();
			pageListScrollPane.setBorder(null);
			// The scroll bar is always shown, so the viewport width, and with it the thumbnail
			// cell width, does not change as pages are added.
			pageListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			pageListScrollPane.setViewportView(getPageListView());
		}
		return pageListScrollPane;
	}
	
	private JList getPageListView() {
		if (pageListView == null) {
			pageListView = new JList();
			pageListView.setFont(new Font("MS Sans Serif", Font.BOLD, 12));
			// With horizontal wrap and a visible row count equal to the number of pages, the list
			// lays out one column; 12 pages give 12 rows of one cell.
			pageListView.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			pageListView.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			pageListView.setCellRenderer(new PageCellRenderer());
			pageListView.setModel(new PageListModel(pageList, pageListView));
			pageListView.setVisibleRowCount(pageListView.getModel().getSize());
			pageListView.setAlignmentY(Component.CENTER_ALIGNMENT);
			if (Pix2WebPageListConfiguration.listBackgroundColor != null)
			pageListView.setBackground(Pix2WebPageListConfiguration.listBackgroundColor);
			pageListView.addListSelectionListener(new PageSelectionListener(pageList, this, 1, null));
			// The selection is set after the listener is added, so that listener receives this
			// first selection event.
			pageListView.setSelectedIndex(0);
		}
		return pageListView;
	}
		
  	// Interface PageController
	public int getCurrentPageIdx() {
		return currentPageIdx;
	}
	/**
	 * The view is ignored; every caller gets the current index.
	 */
	public int getPageIndex(PreviewImageView imageView) {
		return currentPageIdx;
	}
	public void showFirstPage() {
		openPage(0);
	}
	public void showPreviousPage() {
		// On page 0 this gives -1, and nothing is opened.
		int previousIndex = getCurrentPageIdx()-1;
		if (previousIndex >= 0) openPage(previousIndex);
	}
	public void showNextPage() {
		int nextIndex = getCurrentPageIdx() + 1;
		if (nextIndex < pageList.getPageCount()) openPage(nextIndex);
	}
	public void showLastPage() {
		// With zero pages this passes -1, which openPage clamps to 0.
		openPage(pageList.getPageCount()-1);
	}		
	// Ouverture d'une page
	public void closePage(int pageIdx) {
		if (this.imageView == null) return;
		if (pageIdx <= 0) {
			pageIdx = 0;
		} else if (pageIdx >= pageList.getPageCount()) {
			pageIdx = pageList.getPageCount() - 1;
		}
		// Vider les vues
		this.imageView.clearImage();
		this.imageView.repaint();
		this.thumbnailView.clearImage();
		this.thumbnailView.repaint();
		
		// Nouvelle page
		int pageNumber = pageList.getPageNumber(pageIdx);
		this.getPageNumberTextField().setText(String.valueOf(pageNumber >= 0 ? pageNumber : -pageNumber));
		currentPageIdx = pageIdx;
		this.imageScrollPane.setHorizontalAlign(0);
		// Selecting the row notifies the list's PageSelectionListener, and ensureIndexIsVisible
		// scrolls the list to that row.
		this.pageListView.setSelectedIndex(pageIdx);
		this.pageListView.ensureIndexIsVisible(pageIdx);
	}

	// Ouverture d'une page
	private void selectPageNumber(int pageNumber) {
		// indexOfPage is negative when the page is marked missing; its negation is then passed to
		// closePage. When found, the index is read again after the thumbnail load, and the page is
		// closed only if it is still found and is not the current page, whose row is already
		// selected, so the list would not open it again.
		int index = this.pageList.indexOfPage(pageNumber);
		if (index >= 0) {
			// Affichage de la page courante dans thumbnail
			this.pageList.loadThumbnail(index);
			// Recuperer le nouvel index de page
			index = this.pageList.indexOfPage(pageNumber);
			if (index >= 0 && index != currentPageIdx)
				this.closePage(index);
		} else {
			// closePage clamps the negated value, so a result beyond the page count lands on the
			// last index.
			this.closePage(-index);
		}
	}
	
	// Ouverture d'une page
	public void openPage(int pageIdx) {
		if (this.imageView == null) return;
		if (pageIdx <= 0) {
			pageIdx = 0;
		} else if (pageIdx >= pageList.getPageCount()) {
			pageIdx = pageList.getPageCount() - 1;
		}
		// Chargement de la page dans les vues
		this.pageList.loadPageIntoViews(pageIdx, this.imageView, this.thumbnailView);
		
		// Nouvelle page
		int pageNumber = pageList.getPageNumber(pageIdx);
		this.getPageNumberTextField().setText(String.valueOf(pageNumber >= 0 ? pageNumber : -pageNumber));
		currentPageIdx = pageIdx;
		this.imageScrollPane.setHorizontalAlign(0);
		// Cell sizes are fixed from the thumbnail canvas the first time page 0 opens. The width is
		// the larger of the canvas and its parent, and the height is three quarters of it: 150
		// gives 150*3/4 = 112. A computed width of 0 leaves the check true, so sizing is tried
		// again on the next visit to page 0.
		if (pageIdx == 0 && this.pageListView.getFixedCellWidth() <= 0) {
			// Définir les dimensions des cellules de la liste
			Dimension size = this.thumbnailView.getComponent().getSize();
			Dimension parentSize = this.thumbnailView.getComponent().getParent().getSize();
			int width = size.width < parentSize.width ? parentSize.width : size.width;
			this.pageListView.setFixedCellWidth(width);
			this.pageListView.setFixedCellHeight(width * 3/4);
		}
		this.pageListView.setSelectedIndex(pageIdx);
		this.pageListView.ensureIndexIsVisible(pageIdx);
	}
	
	private JToolBar getPageSelectorToolBar() {
		if (pageSelectorToolBar == null) {
			pageSelectorToolBar = new JToolBar();
			// The 300 by 30 maximum stops the vertical BoxLayout of the side panel from stretching
			// the pager bar to fill spare height.
			pageSelectorToolBar.setMaximumSize(new Dimension(300, 30));
			pageSelectorToolBar.setLayout(new GridBagLayout());
			pageSelectorToolBar.setFloatable(false);
			if (Pix2WebPageListConfiguration.tbListBackgroundColor != null)
			pageSelectorToolBar.setBackground(Pix2WebPageListConfiguration.tbListBackgroundColor);
			// Default GridBagConstraints place each control next to the previous one, so the five
			// controls sit in one centered row.
			pageSelectorToolBar.add(getFirstPageButton(), new GridBagConstraints());
			pageSelectorToolBar.add(getPreviousPageButton(), new GridBagConstraints());
			pageSelectorToolBar.add(getPageNumberTextField(), new GridBagConstraints());
			pageSelectorToolBar.add(getNextPageButton(), new GridBagConstraints());
			pageSelectorToolBar.add(getLastPageButton(), new GridBagConstraints());
			if (Pix2WebPageListConfiguration.insideBorderVisible)
				pageSelectorToolBar.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Pix2WebPageListConfiguration.borderColor));
			else
				pageSelectorToolBar.setBorder(null);
		}
		return pageSelectorToolBar;
	}
	private JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton();
			firstPageButton.setBorder(BorderFactory.createEmptyBorder(3, 1, 2, 1));
			// The buttons are not opaque, so the pager bar's background color shows through behind
			// the icons.
			firstPageButton.setOpaque(false);
			firstPageButton.setIcon(new ImageIcon(getClass().getResource("/resources/firstPage.gif")));
			firstPageButton.setToolTipText("Aller à la première page");
			firstPageButton.addActionListener(new FirstPageListener(this));
		}
		return firstPageButton;
	}
	private JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton();
			previousPageButton.setBorder(BorderFactory.createEmptyBorder(3, 1, 2, 1));
			previousPageButton.setOpaque(false);
			previousPageButton.setIcon(new ImageIcon(getClass().getResource("/resources/previousPage.gif")));
			previousPageButton.setToolTipText("Aller à la page précédente");
			previousPageButton.addActionListener(new PreviousPageListener(this));
		}
		return previousPageButton;
	}
	private JButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new JButton();
			nextPageButton.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 1));
			nextPageButton.setOpaque(false);
			nextPageButton.setIcon(new ImageIcon(getClass().getResource("/resources/nextPage.gif")));
			nextPageButton.setToolTipText("Aller à la page suivante");
			nextPageButton.addActionListener(new NextPageListener(this));
		}
		return nextPageButton;
	}
	private JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton();
			lastPageButton.setBorder(BorderFactory.createEmptyBorder(3, 1, 2, 1));
			lastPageButton.setOpaque(false);
			lastPageButton.setIcon(new ImageIcon(getClass().getResource("/resources/lastPage.gif")));
			lastPageButton.setToolTipText("Aller à la dernière page");
			lastPageButton.addActionListener(new LastPageListener(this));
		}
		return lastPageButton;
	}
	private JTextField getPageNumberTextField() {
		if (pageNumberTextField == null) {
			pageNumberTextField = new JTextField();
			pageNumberTextField.setColumns(3);
			pageNumberTextField.setText("");
			pageNumberTextField.setOpaque(true);
			// The maximum size is pinned to the three-column preferred size, so the layout never
			// widens the field.
			pageNumberTextField.setMaximumSize(pageNumberTextField.getPreferredSize());
			pageNumberTextField.setHorizontalAlignment(JTextField.CENTER);
			pageNumberTextField.setAlignmentX(Component.CENTER_ALIGNMENT);
			pageNumberTextField.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
			pageNumberTextField.setBackground(Color.WHITE);
			pageNumberTextField.addKeyListener(new PageNumberKeyAdapter(this));
		}
		return pageNumberTextField;
	}
	
	/**
	 * These static accessors give the listener classes, which get this applet as their owner,
	 * direct access to private fields. They return the fields as they are, so each is null until
	 * its lazy getter or getContentPanel has run.
	 */
	static ToolbarToggleButton getCurrentImageTool(Pix2WebMultiPage owner) { return owner.currentImageTool; }  
	static ToolbarToggleButton getHandButton(Pix2WebMultiPage owner) { return owner.handButton; }  
	static ImageDisplayView getImageView(Pix2WebMultiPage owner) { return owner.imageView; }
	static ToolbarToggleButton getSelectImageButton(Pix2WebMultiPage owner) { return owner.selectImageButton; }
	static NoticeBase getDocument(Pix2WebMultiPage owner) { return owner.document; }
	static AnnotationLayer getImageSelectionDecorator(Pix2WebMultiPage owner) { return owner.imageSelectionDecorator; }
	static BrightnessContrastOverlay getContrastBrightnessDecorator(Pix2WebMultiPage owner) { return owner.contrastBrightnessDecorator; }
	static JSlider getBrightnessSliderOf(Pix2WebMultiPage owner) { return owner.brightnessSlider; }
	static JSlider getContrastSliderOf(Pix2WebMultiPage owner) { return owner.contrastSlider; }
	static JTextField getPageNumberFieldOf(Pix2WebMultiPage owner) { return owner.pageNumberTextField ; }
	/**
	 * Used for a page number typed by the user; it goes through the page-number lookup rather than
	 * treating the value as an index.
	 */
	static void selectPageOf(Pix2WebMultiPage owner, int pageNumber) { owner.selectPageNumber(pageNumber); }  
}
