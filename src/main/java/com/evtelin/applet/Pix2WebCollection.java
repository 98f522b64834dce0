/*
 * Runs a page viewer as a Swing applet. init() gets a page source, preloads the first page, builds
 * the interface and opens the start page, and shows a splash panel instead when the source is
 * missing, setup throws, or the main view is not ready. Each build method creates its component on
 * the first call and returns that same instance afterwards, so the zoom combo and sliders reached
 * from several builders are shared objects. An image view and a thumbnail view draw into two
 * canvases and share one selection overlay. openPage and closePage keep the stored index, the page
 * field and the list selection in step.
 */
package com.evtelin.applet;

import com.evtelin.display.AlignedScrollPane;
import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.PreviewCanvas;
import com.evtelin.display.PreviewImageView;
import com.evtelin.display.ScrollPreviewView;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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

/**
 * This instance is passed to CommonsContext, to the configuration's page source and metadata
 * factories, and to the page list's selection listener. Its components are lazily built fields
 * declared after the builders.
 */
public final class Pix2WebCollection extends JApplet implements PageController {

    private static final long serialVersionUID = 1L;

    /**
     * Applies the skin. The look and feel is always switched to
     * the system one, and only the "caom" skin overrides the colours. Those colours are static
     * fields of Pix2WebPageListConfiguration, so they are shared by every instance in the JVM and
     * are read only by components built afterwards. Call this before init() builds the interface.
     * Any failure is printed and the current look and feel is kept.
     */
    public void applySkin(String skin) {
        // The system look and feel is installed for every skin value, including null, before any
        // colour key is overridden.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());

            // Comparing from the literal side makes a null skin fall through to the else branch
            // instead of throwing.
            if("caom".equals(skin)) {
                Pix2WebPageListConfiguration.backgroundColor = new java.awt.Color(0x135E46);
                Pix2WebPageListConfiguration.previewBackgroundColor = new java.awt.Color(0xF7BEA2);
                // The toolbar, navigation bar and list backgrounds all reuse the same preview
                // colour object.
                Pix2WebPageListConfiguration.tbBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
                Pix2WebPageListConfiguration.tbListBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
                Pix2WebPageListConfiguration.listBackgroundColor = Pix2WebPageListConfiguration.previewBackgroundColor;
                Pix2WebPageListConfiguration.listSelectColor = new java.awt.Color(0xFCE3D7);
                Pix2WebPageListConfiguration.errorScreen = "/resources/errorCAOM.gif";

                Pix2WebPageListConfiguration.trackColor = new java.awt.Color(0x135E46);
                Pix2WebPageListConfiguration.borderColor = new java.awt.Color(0xF1EFE2);
                // With this flag false, buildContentPanel leaves the outer content panel without
                // its line border.
                Pix2WebPageListConfiguration.outsideBorderVisible = false;
                // Wrapping the colour in ColorUIResource marks it as a look-and-feel default,
                // which viewports created later pick up as their background.
                javax.swing.UIManager.put("Viewport.background", new javax.swing.plaf.ColorUIResource(Pix2WebPageListConfiguration.backgroundColor));

                // Switching to the basic scroll bar UI makes Swing read the ScrollBar colour keys
                // set on the following lines, which a system look and feel may not use.
                javax.swing.UIManager.put("ScrollBarUI", "javax.swing.plaf.basic.BasicScrollBarUI");
                javax.swing.UIManager.put("ScrollBar.track", new javax.swing.plaf.ColorUIResource(0xE0F6E9));
                javax.swing.UIManager.put("ScrollBar.trackHighlight", new javax.swing.plaf.ColorUIResource(java.awt.Color.white));
                javax.swing.UIManager.put("ScrollBar.thumb", new javax.swing.plaf.ColorUIResource(0x135E46));
                javax.swing.UIManager.put("ScrollBar.thumbHighlight", new javax.swing.plaf.ColorUIResource(java.awt.Color.white));
                javax.swing.UIManager.put("ScrollBar.thumbDarkShadow", new javax.swing.plaf.ColorUIResource(0x45AE92));
                javax.swing.UIManager.put("ScrollBar.thumbShadow", new javax.swing.plaf.ColorUIResource(java.awt.Color.black));
                javax.swing.UIManager.put("ToolTip.background", new javax.swing.plaf.ColorUIResource(0xD9F78E));
            } else {
                // Without the caom skin only the viewport background changes, to white. The
                // configuration colours keep whatever values they already hold.
                javax.swing.UIManager.put("Viewport.background", new javax.swing.plaf.ColorUIResource(java.awt.Color.WHITE));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes the applet
     */
    public void init() {
        // The banner lines at the start and end of this method are printed only when the
        // configuration asks for entry points to be traced.
        if(Pix2WebPageListConfiguration.showAppletEntryPointsToConsole)
            System.out.println("+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+INIT+");
        super.init();

        try {
            // Conf
            System.out.println("Version Pix2Web Collection: 1.03");
            System.out.println("MemoryManager=" + (Pix2WebPageListConfiguration.useMemoryManager?"On":"Off"));
            System.out.println("Init des systèmes généraux...");
            // Shared services are set up with this applet and the configuration before the page
            // source is requested. destroy() undoes this with CommonsContext.deinit().
            CommonsContext.init(this, config);
            pageSource = config.createPageSource(this);
            // A missing source replaces the interface with a splash panel and returns at once, so
            // metadata, views and controls are never created.
            if(pageSource == null) {
                setContentPane(new SplashPanel("Document indisponible...", Pix2WebPageListConfiguration.errorScreen));
                return;
            }

            // Composants de service
            metadata = config.createMetadata(this);

            // Init de l'état du visualiseur
            int pageIndex = 0;
            // The initpage parameter is one-based: "3" parses to 3 and the decrement makes it
            // index 2. A missing, empty or non-numeric value leaves index 0, because the parse
            // error is swallowed. This local shadows the pageIndex field.
            String initpage = getParameter("initpage");
            if(initpage != null && initpage.length() > 0)
            try {
                pageIndex = Integer.parseInt(initpage);
                pageIndex--;
            } catch(Exception ex) {}

            // Premier appel vers la source de pages
            if(pageSource.isCollection()) {
                Log.debug("Début chargement du premier thumbnail...");
                // For a collection, the first thumbnail is loaded before the first page is
                // preloaded.
                pageSource.loadThumbnail(0);
                Log.debug("Fin chargement du premier thumbnail...");
            } else {
                // For a single document the page list, navigation bar and list scroll pane are
                // built early and hidden. buildSidePanel later receives these same hidden
                // instances from the lazy builders. The list must be built after pageSource is
                // set, because its model is made from it.
                buildPageList().setVisible(false);
                buildNavigationToolBar().setVisible(false);
                buildListScrollPane().setVisible(false);
            }
            Log.debug("Début pré-chargement de la premiere page...");
            // The first page is preloaded with a null target before any view exists. openPage(0)
            // below then puts it into the views.
            pageSource.loadPageInto(0, null);
            Log.debug("Fin pré-chargement de la premiere page...");

            // Création de l'interface utilisateur sous Swing
            System.out.println("Init de l'interface...");
            // Must come before openPage(), which does nothing while imageView is null.
            setContentPane(buildContentPanel());

            // Chargement des pages dans leurs vues
            openPage(0);
            // Page 0 is opened first because openPage fixes the list cell size only when it opens
            // index 0. A later start page, such as index 5 from initpage "6", is opened next and
            // clamped by openPage. Index -1 from initpage "0" is skipped.
            if(pageIndex > 0)
                openPage(pageIndex);

            System.out.println("Fin init de l'interface...");
            // A view that exists but reports not ready still ends on the splash panel, which
            // replaces the interface that was just installed.
            if(imageView == null || !imageView.isReady()) {
                setContentPane(new SplashPanel("Service indisponible...", Pix2WebPageListConfiguration.errorScreen));
            }
        } catch(Throwable ex) {
            // Throwable is caught so that errors as well as exceptions end on the splash panel
            // instead of propagating out of init().
            ex.printStackTrace();
            setContentPane(new SplashPanel("Service indisponible...", Pix2WebPageListConfiguration.errorScreen));
        }

        System.out.println("Fin de l'init de l'applet...");
        if(Pix2WebPageListConfiguration.showAppletEntryPointsToConsole)
            System.out.println("-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-INIT-");
    }

    /**
     * Asks the browser's DOM service, through the Java Plug-in API, to run a DocumentLookupAction,
     * and blocks until it returns. The result is cast to HTMLDocument. Returns null after printing
     * which case occurred when the DOM is unsupported or cannot be accessed.
     */
    public org.w3c.dom.html.HTMLDocument getHtmlDocument()
    {
        org.w3c.dom.html.HTMLDocument doc = null;

        try {
            doc = (org.w3c.dom.html.HTMLDocument)com.sun.java.browser.dom.DOMService.getService(this).invokeAndWait(new DocumentLookupAction(this, this));
        }
        catch (com.sun.java.browser.dom.DOMUnsupportedException e) {
            System.out.println("DOM not supported");
        }
        catch (com.sun.java.browser.dom.DOMAccessException e) {
            System.out.println("DOM cannot be accessed");
        }
        return doc;
    }

    /**
     * Cleanup method which is called automatically when the applet is destroyed
     */
    public void destroy() {
        if(Pix2WebPageListConfiguration.showAppletEntryPointsToConsole)
            System.out.println("+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+DESTROY+");

        System.out.println("Destroy de l'applet...");
        try {
            // Both views are stopped and disposed first, and their images are cleared only
            // afterwards. The null checks cover the cases where init() returned early or failed
            // before the views were built.
            if(imageView != null) {
                imageView.stopAnimator();
                imageView.dispose();
            }
            if(thumbnailView != null) {
                thumbnailView.stopAnimator();
                thumbnailView.dispose();
            }

            if(imageView != null) {
                imageView.clearImage();
            }
            if(thumbnailView != null) {
                thumbnailView.clearImage();
            }
        } catch(Throwable ex) {
            ex.printStackTrace();
        }

        System.out.println("Shutdown des systèmes généraux...");
        // Dans l'ordre inverse de l'init
        try {
            // This has its own try block, so a failure while releasing the views still lets the
            // shared services shut down and lets super.destroy() run.
            CommonsContext.deinit();
            System.out.println("All systems stopped..");
        } catch(Throwable ex) {
            ex.printStackTrace();
        }

        super.destroy();

        if(Pix2WebPageListConfiguration.showAppletEntryPointsToConsole)
            System.out.println("-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-DESTROY-");
    }

    /**
     * This method initializes contentPane
     */
    private JPanel buildContentPanel() {
        // Only the first call builds. The three sub-panels are added before the view controllers
        // are made, because building them is what creates imageScrollPane, imagePanel and
        // thumbnailPanel, and the controllers below wrap those fields. Reordering these steps
        // would hand nulls to the constructors.
        if(contentPanel == null) {
            contentPanel = new JPanel();
            if(Pix2WebPageListConfiguration.outsideBorderVisible)
                contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(Pix2WebPageListConfiguration.borderColor));
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(buildCenterPanel(), java.awt.BorderLayout.CENTER);
            contentPanel.add(buildToolBar(), java.awt.BorderLayout.NORTH);
            contentPanel.add(buildSidePanel(), java.awt.BorderLayout.WEST);

            // Init des contrôleurs d'image
            scrollView = new ScrollPreviewView(imageScrollPane);
            // The main view draws on imagePanel and is parented to the scroll preview view that
            // wraps the image scroll pane.
            imageView = new ImageDisplayView(imagePanel);
            imageView.setParent(scrollView);
            // singleSelection is a static field, so the value set here, before the layer is
            // created, is seen by every AnnotationLayer in the JVM.
            AnnotationLayer.singleSelection = true;
            imageSelectionDecorator = new AnnotationLayer();
            imageView.addOverlay(imageSelectionDecorator);
            // buildZoomCombo returns the combo already placed in the toolbar, so the tool is
            // attached to that visible control.
            imageView.addAnnotation(new ZoomComboTool(buildZoomCombo()));
            imageView.setZoom(config.initialImageScale);
            imageScrollPane.setHorizontalAlign(0);
            // The right button pans from the start. Any later setTool call clears it and may
            // assign it again.
            imageView.setTool(new PanTool(), MouseEvent.BUTTON3);

            thumbnailView = new ImageDisplayView(thumbnailPanel);
            thumbnailView.setCentered(true);
            thumbnailView.setZoom(-1.0);

            // One SelectionOverlay object is added to both views, so the main and thumbnail views
            // share its state.
            syncController = new SelectionOverlay(imageView, thumbnailView);
            imageView.addOverlay(syncController);
            thumbnailView.addOverlay(syncController);

            // The pointer tool is given both views and is bound to the thumbnail's left button
            // only.
            viewportHandler = new PointerTool(imageView, thumbnailView);
            thumbnailView.setTool(viewportHandler, MouseEvent.BUTTON1);

            // The sliders returned here are the ones the toolbar already holds, so the overlay is
            // tied to the visible controls.
            adjustmentController = new BrightnessContrastOverlay(buildContrastSlider(), buildBrightnessSlider());
            imageView.addOverlay(adjustmentController);

            // Revalidation comes after the controllers are attached, so the scroll pane and side
            // panel lay out again with their final contents.
            imageScrollPane.revalidate();
            sidePanel.revalidate();

            // The animators start last, after every overlay and tool is attached. destroy() stops
            // them before disposing the views.
            imageView.startAnimator();
            thumbnailView.startAnimator();
        }

        return contentPanel;
    }

    /**
     * This method initializes jPanel
     */
    private JPanel buildCenterPanel() {
        if(centerPanel == null) {
            centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            // The image scroll pane fills the whole centre of this panel.
            centerPanel.add(buildImageScrollPane(), java.awt.BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * This method initializes jToolBar
     */
    private JToolBar buildToolBar() {
        // The labels are created inside the null check, so they also exist only once. The add
        // order is the left-to-right order of the controls, and the trailing horizontal glue takes
        // up leftover width so the controls stay packed to the left.
        if(toolBar == null) {
            brightnessLabel = new JLabel();
            brightnessLabel.setText("Luminosité : ");
            contrastLabel = new JLabel();
            contrastLabel.setText("Contraste : ");
            toolBar = new JToolBar();
            if(Pix2WebPageListConfiguration.tbBackgroundColor != null)
                toolBar.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
            toolBar.add(buildArrowButton());
            toolBar.add(buildZoomInButton());
            toolBar.add(buildZoomOutButton());
            toolBar.add(buildHandButton());
            toolBar.add(buildSelectImageButton());
            // This is the same combo that buildContentPanel later hands to ZoomComboTool.
            toolBar.add(buildZoomCombo());
            toolBar.addSeparator();
            toolBar.add(buildRotateLeftButton());
            toolBar.add(buildRotateRightButton());
            toolBar.add(buildPrintButton());
            toolBar.addSeparator();
            toolBar.add(contrastLabel);
            toolBar.add(buildContrastSlider());
            toolBar.addSeparator();
            toolBar.add(brightnessLabel);
            toolBar.add(buildBrightnessSlider());
            toolBar.addSeparator();
            toolBar.add(buildResetButton());
            toolBar.addSeparator();
            toolBar.add(javax.swing.Box.createHorizontalGlue());
        }
        return toolBar;
    }

    /**
     * This method initializes jPanel1
     */
    private JPanel buildSidePanel() {
        if(sidePanel == null) {
            sidePanel = new JPanel();
            // Here buildSidePanel() returns the sidePanel assigned on the line above, because
            // BoxLayout must be given the container it lays out.
            sidePanel.setLayout(new BoxLayout(buildSidePanel(), BoxLayout.Y_AXIS));
            if(Pix2WebPageListConfiguration.insideBorderVisible)
                sidePanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, Pix2WebPageListConfiguration.borderColor));
            else
                sidePanel.setBorder(null);
            // Four-pixel struts separate the thumbnail canvas from the top edge and from the
            // navigation bar.
            sidePanel.add(Box.createVerticalStrut(4));
            sidePanel.add(buildThumbnailPanel());
            sidePanel.add(Box.createVerticalStrut(4));
            if(Pix2WebPageListConfiguration.previewBackgroundColor != null)
                sidePanel.setBackground(Pix2WebPageListConfiguration.previewBackgroundColor);
            // For a single document these controls were built and hidden in init(), and the
            // builders return those hidden instances here.
            sidePanel.add(buildNavigationToolBar(), null);
            sidePanel.add(buildListScrollPane());
        }
        return sidePanel;
    }

    /**
     * This method initializes jScrollPane
     */
    private AlignedScrollPane buildImageScrollPane() {
        if(imageScrollPane == null) {
            imageScrollPane = new AlignedScrollPane();
            // The background is set only when a track colour exists. The inside-border flag
            // chooses between a top-and-left matte line and no border.
            if(Pix2WebPageListConfiguration.trackColor != null)
                imageScrollPane.setBackground(Pix2WebPageListConfiguration.trackColor);
            imageScrollPane.setViewportView(buildImagePanel());
            if(Pix2WebPageListConfiguration.insideBorderVisible)
                imageScrollPane.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 0, Pix2WebPageListConfiguration.borderColor));
            else
                imageScrollPane.setBorder(null);
        }
        return imageScrollPane;
    }

    /**
     * This method initializes jPanel
     */
    private PreviewCanvas buildImagePanel() {
        if(imagePanel == null) {
            imagePanel = new PreviewCanvas();
            imagePanel.setBackground(Pix2WebPageListConfiguration.backgroundColor);
        }
        return imagePanel;
    }

    /**
     * This method initializes jPanel1
     */
    private PreviewCanvas buildThumbnailPanel() {
        if(thumbnailPanel == null) {
            thumbnailPanel = new PreviewCanvas();
        }
        return thumbnailPanel;
    }

    /**
     * Affecte le nouvel outil, en s'assurant que l'outil précédent a été désinitialisé
     */
    void setTool(String toolName) {
        // Désactivation de l'outil précédent
        if(selectedButton != null)
            selectedButton.setSelected(false); // Après un clic sur le bouton, il est automatiquement activé par le composant, il faut
                                               // le désactiver explicitement

        // Désinitialisation de l'outil précédent
        imageView.setTool(null, MouseEvent.BUTTON1);
        // With both buttons cleared, a null, empty or unrecognised name leaves the main view with
        // no tool on either button, including the right-button pan set at build time.
        imageView.setTool(null, MouseEvent.BUTTON3);
        // toolName stays empty unless one of the four names below matches.
        this.toolName = "";
        selectedButton = null;

        if(toolName == null || toolName.length() == 0)
            return;
        else if("zoomIn".equals(toolName)) {
            // The zoom tools keep panning on the right button. The hand tool puts panning on both
            // buttons.
            imageView.setTool(new ZoomRectTool(), MouseEvent.BUTTON1);
            imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
            selectedButton = zoomInButton;
            this.toolName = "zoomIn";
        } else if("zoomOut".equals(toolName)) {
            imageView.setTool(new ZoomOutTool(), MouseEvent.BUTTON1);
            imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
            selectedButton = zoomOutButton;
            this.toolName = "zoomOut";
        } else if("hand".equals(toolName)) {
            imageView.setTool(new PanTool(), MouseEvent.BUTTON1);
            imageView.setTool(new PanTool(), MouseEvent.BUTTON3);
            selectedButton = handButton;
            this.toolName = "hand";
        } else if("select".equals(toolName)) {
            // The selection menu gets a clipboard entry but no print entry.
            boolean hasClipboardTool = true;
            boolean hasPrintTool = false;

            // One MenuTool instance is given to the rectangle tool and is also bound directly to
            // the right button. Both share the view's annotation layer.
            MenuTool menuTool = new MenuTool(metadata, imageSelectionDecorator, hasPrintTool, hasClipboardTool);
            imageView.setTool(new RectangleSelectTool(imageSelectionDecorator, menuTool), MouseEvent.BUTTON1);
            imageView.setTool(menuTool, MouseEvent.BUTTON3);
            selectedButton = selectImageButton;
            this.toolName = "select";
        }

        // Réactivation du bouton de l'outil initialisé
        if(selectedButton != null)
            selectedButton.setSelected(true);
    }

    /**
     * This method initializes jButton
     */
    private ToolbarButton buildArrowButton() {
        // The arrow is a plain button rather than a toggle, so it never becomes selectedButton.
        // Its listener receives this applet.
        if(arrowButton == null) {
            arrowButton = new ToolbarButton();
            arrowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow.gif")));
            arrowButton.addActionListener(new ClearToolListener(this));
        }
        return arrowButton;
    }

    /**
     * This method initializes jButton1
     */
    private ToolbarToggleButton buildZoomInButton() {
        // This is the toggle that setTool selects for "zoomIn"; its listener receives this applet.
        if(zoomInButton == null) {
            zoomInButton = new ToolbarToggleButton();
            zoomInButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/zoomIn.gif")));
            zoomInButton.addActionListener(new ZoomInListener(this));
        }
        return zoomInButton;
    }

    /**
     * This method initializes jButton2
     */
    private ToolbarToggleButton buildZoomOutButton() {
        if(zoomOutButton == null) {
            zoomOutButton = new ToolbarToggleButton();
            zoomOutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/zoomOut.gif")));
            zoomOutButton.addActionListener(new ZoomOutListener(this));
        }
        return zoomOutButton;
    }

    /**
     * This method initializes jButton3
     */
    private ToolbarToggleButton buildHandButton() {
        if(handButton == null) {
            handButton = new ToolbarToggleButton();
            handButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/hand.gif")));
            handButton.addActionListener(new HandToolListener(this));
        }
        return handButton;
    }

    /**
     * This method initializes jComboBox
     */
    private JComboBox buildZoomCombo() {
        // No items are added here. The same instance is placed in the toolbar and handed to
        // ZoomComboTool in buildContentPanel.
        if(zoomCombo == null) {
            zoomCombo = new JComboBox();
            if(Pix2WebPageListConfiguration.tbBackgroundColor != null)
                zoomCombo.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
        }
        return zoomCombo;
    }

    /**
     * This method initializes jButton4
     */
    private ToolbarButton buildRotateLeftButton() {
        if(rotateLeftButton == null) {
            rotateLeftButton = new ToolbarButton();
            rotateLeftButton.setToolTipText("Rotation dans le sens inverse des aiguilles d'une montre");
            rotateLeftButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/rotateLeft.gif")));
            rotateLeftButton.addActionListener(new RotateLeftListener(this));
        }
        return rotateLeftButton;
    }

    /**
     * This method initializes jButton5
     */
    private ToolbarButton buildRotateRightButton() {
        if(rotateRightButton == null) {
            rotateRightButton = new ToolbarButton();
            rotateRightButton.setToolTipText("Rotation dans le sens des aiguilles d'une montre");
            rotateRightButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/rotateRight.gif")));
            rotateRightButton.addActionListener(new RotateRightListener(this));
        }
        return rotateRightButton;
    }

    /**
     * This method initializes jToggleButton
     */
    private ToolbarToggleButton buildSelectImageButton() {
        if(selectImageButton == null) {
            selectImageButton = new ToolbarToggleButton();
            selectImageButton.setToolTipText("Outil de sélection de zone");
            selectImageButton.setName("selectImageButton");
            selectImageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/selectImage.gif")));
            selectImageButton.addActionListener(new SelectToolListener(this));
        }
        return selectImageButton;
    }

    /**
     * Plain print button whose listener receives this applet. The selection menu built in setTool
     * has its print entry turned off.
     */
    private ToolbarButton buildPrintButton() {
        if(printButton == null) {
            printButton = new ToolbarButton();
            printButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/printImage.gif")));
            printButton.setToolTipText("Impression de l'image");
            printButton.addActionListener(new PrintListener(this));
        }
        return printButton;
    }

    /**
     * This method initializes jSlider
     */
    private JSlider buildContrastSlider() {
        // The range runs from -100 to JSlider's default maximum of 100, and setValue(0) puts the
        // knob at the midpoint instead of the default 50. Major ticks every 10 give 21 marks.
        // Minimum, maximum and preferred sizes are all 96 by 20, so the toolbar can neither
        // stretch nor squeeze it.
        if(contrastSlider == null) {
            contrastSlider = new JSlider();
            if(Pix2WebPageListConfiguration.tbBackgroundColor != null)
                contrastSlider.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
            contrastSlider.setMinimum(-100);
            contrastSlider.setToolTipText("Réglage du contraste");
            contrastSlider.setPaintTicks(true);
            contrastSlider.setPaintTrack(true);
            contrastSlider.setMajorTickSpacing(10);
            contrastSlider.setValue(0);
            int sliderWidth = 96;
            contrastSlider.setMinimumSize(new Dimension(sliderWidth, 20));
            contrastSlider.setMaximumSize(new Dimension(sliderWidth, 20));
            contrastSlider.setPreferredSize(new Dimension(sliderWidth, 20));
        }
        return contrastSlider;
    }

    /**
     * This method initializes jSlider1
     */
    private JSlider buildBrightnessSlider() {
        // Same range, tick spacing, starting value and fixed 96 by 20 size as the contrast slider.
        if(brightnessSlider == null) {
            brightnessSlider = new JSlider();
            if(Pix2WebPageListConfiguration.tbBackgroundColor != null)
                brightnessSlider.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
            brightnessSlider.setMajorTickSpacing(10);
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

    /**
     * This method initializes jButton6
     */
    private JButton buildResetButton() {
        if(resetButton == null) {
            resetButton = new JButton();
            if(Pix2WebPageListConfiguration.tbBackgroundColor != null)
                resetButton.setBackground(Pix2WebPageListConfiguration.tbBackgroundColor);
            resetButton.setText("RAZ");
            resetButton.setToolTipText("Revenir au réglage initial");
            // The listener receives this applet rather than the sliders themselves.
            resetButton.addActionListener(new ResetSlidersListener(this));
        }
        return resetButton;
    }

    /**
     * This method initializes jScrollPane1
     */
    private JScrollPane buildListScrollPane() {
        if(listScrollPane == null) {
            listScrollPane = new JScrollPane();
            listScrollPane.setBorder(null);
            // The vertical scroll bar is always shown, so the list keeps the same visible width
            // whether or not the pages overflow.
            listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            listScrollPane.setViewportView(buildPageList());
        }
        return listScrollPane;
    }

    /**
     * This method initializes jList
     */
    private JList buildPageList() {
        // pageSource must already be set, because the model is built from it. init() ensures this
        // by building the list only after createPageSource.
        if(pageList == null) {
            pageList = new JList();

            pageList.setFont(new java.awt.Font("MS Sans Serif", java.awt.Font.BOLD, 12));
            // With HORIZONTAL_WRAP and a visible row count equal to the number of pages, the cells
            // are laid out one per row, so ten pages give a single column of ten.
            pageList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
            pageList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            pageList.setCellRenderer(new PageCellRenderer());
            pageList.setModel(new PageListModel(pageSource, pageList));
            pageList.setVisibleRowCount(pageList.getModel().getSize());
            pageList.setAlignmentY(Component.CENTER_ALIGNMENT);
            if(Pix2WebPageListConfiguration.listBackgroundColor != null)
                pageList.setBackground(Pix2WebPageListConfiguration.listBackgroundColor);
            // The listener is added before setSelectedIndex(0), so that first selection change is
            // delivered to it as well.
            pageList.addListSelectionListener(new PageSelectionListener(pageSource, this, 1, null));
            pageList.setSelectedIndex(0);
        }
        return pageList;
    }

    /**
     * Retourne le numéro de page courant
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Retourne le numéro de la page passée en paramètres
     */
    public int getPageIndex(PreviewImageView imageView) {
        // Always returns the current page index, whatever view is passed.
        return pageIndex;
    }

    /**
     * Retourne à la première page
     */
    public void firstPage() {
        openPage(0);
    }

    /**
     * Retourne à la page précédente
     */
    public void previousPage() {
        // At index 0 this does nothing, so the first page is the lower stop.
        int previousPage = getPageIndex() - 1;
        if(previousPage >= 0)
            openPage(previousPage);
    }

    /**
     * Avance à la page suivante
     */
    public void nextPage() {
        // This stops at the last page. With 10 pages, index 9 gives 10, which is not below the
        // count, so nothing opens.
        int nextPage = getPageIndex() + 1;
        if(nextPage < pageSource.getPageCount())
            openPage(nextPage);
    }

    /**
     * Va à la dernière page
     */
    public void lastPage() {
        // With an empty source the index is -1, which openPage clamps to 0.
        openPage(pageSource.getPageCount() - 1);
    }

    /**
     * Ferme la page indiquée
     */
    public void closePage(int pageIndex) {
        // Does nothing until buildContentPanel has created the views.
        if(imageView == null)
            return;

        // Out-of-range indexes are clamped rather than rejected. With 10 pages, -2 becomes 0 and
        // 12 becomes 9.
        if(pageIndex <= 0)
            pageIndex = 0;
        else if(pageIndex >= pageSource.getPageCount())
            pageIndex = pageSource.getPageCount() - 1;

        // Unlike openPage, nothing is loaded here. Both views are emptied and repainted, while the
        // field, stored index and list selection still move to the page.
        imageView.clearImage();
        imageView.repaint();

        // Clear des thumbnail
        thumbnailView.clearImage();
        thumbnailView.repaint();

        int pageNumber = pageSource.getPageNumber(pageIndex);
        // The field shows the absolute page number, so a page number of -5 is displayed as 5.
        buildPageField().setText(String.valueOf(pageNumber >= 0? pageNumber: -pageNumber));
        this.pageIndex = pageIndex;
        imageScrollPane.setHorizontalAlign(0);

        // Sélection de la page dans la liste des thumbnail
        pageList.setSelectedIndex(pageIndex);
        pageList.ensureIndexIsVisible(pageIndex);
    }

    /**
     * Recharge si besoin la vignette de la page indiquée, puis ferme la page correspondante, sauf
     * si c'est la page courante : sa ligne est déjà sélectionnée, la liste ne la rouvrirait pas
     * @param pageNumber le numéro de la page
     */
    private void selectPageNumber(int pageNumber) {
        // A negative lookup result is negated and closed as an index; for example, -3 closes index
        // 3.
        int index = pageSource.indexOfPage(pageNumber);
        if(index >= 0) {
            pageSource.loadThumbnail(index);
            // The index is looked up again after the thumbnail load and checked afresh, so a
            // second negative result closes nothing.
            index = pageSource.indexOfPage(pageNumber);
            if(index >= 0 && index != this.pageIndex)
                closePage(index);
        } else
            closePage(-index);
    }

    /**
     * Ouvre la page donnée dans le visualiseur
     */
    public void openPage(int pageIndex) {
        if(imageView == null)
            return;

        // The index is clamped the same way as in closePage, so every navigation method can pass
        // an unchecked value.
        if(pageIndex <= 0)
            pageIndex = 0;
        else if(pageIndex >= pageSource.getPageCount())
            pageIndex = pageSource.getPageCount() - 1;

        // The page is loaded into the main and thumbnail views first. The field, stored index and
        // list selection are updated only after that.
        pageSource.loadPageIntoViews(pageIndex, imageView, thumbnailView);

        int pageNumber = pageSource.getPageNumber(pageIndex);
        buildPageField().setText(String.valueOf(pageNumber >= 0? pageNumber: -pageNumber));
        this.pageIndex = pageIndex;
        imageScrollPane.setHorizontalAlign(0);

        // Cell size is fixed once: when index 0 opens and no fixed width is set yet (JList starts
        // at -1). Width is the larger of the thumbnail canvas and its parent, and height is three
        // quarters of that. Widths 120 and 150 give a 150 by 112 cell, because 450 / 4 rounds down
        // in integer division.
        if(pageIndex == 0 && pageList.getFixedCellWidth() <= 0) {
            Dimension size = thumbnailView.getComponent().getSize();
            Dimension parentSize = thumbnailView.getComponent().getParent().getSize();

            int thumbnailDimension = (size.width < parentSize.width)? parentSize.width: size.width;

            pageList.setFixedCellWidth(thumbnailDimension);
            pageList.setFixedCellHeight(thumbnailDimension * 3 / 4);
        }

        // Sélection de la page dans la liste des thumbnail
        pageList.setSelectedIndex(pageIndex);
        pageList.ensureIndexIsVisible(pageIndex);
    }

    /**
     * This method initializes jToolBar1
     */
    private JToolBar buildNavigationToolBar() {
        // GridBagLayout with default constraints puts the five controls in one centred row in the
        // order they are added. The 300 by 30 maximum keeps the side panel's BoxLayout from
        // stretching the bar, and floating is off so the bar cannot be dragged out.
        if(navigationToolBar == null) {
            navigationToolBar = new JToolBar();
            navigationToolBar.setMaximumSize(new Dimension(300, 30));
            navigationToolBar.setLayout(new java.awt.GridBagLayout());
            navigationToolBar.setFloatable(false);
            if(Pix2WebPageListConfiguration.tbListBackgroundColor != null)
                navigationToolBar.setBackground(Pix2WebPageListConfiguration.tbListBackgroundColor);
            navigationToolBar.add(buildFirstPageButton(), new GridBagConstraints());
            navigationToolBar.add(buildPreviousPageButton(), new GridBagConstraints());
            // buildPageField returns the same field that openPage and closePage write the page
            // number into.
            navigationToolBar.add(buildPageField(), new GridBagConstraints());
            navigationToolBar.add(buildNextPageButton(), new GridBagConstraints());
            navigationToolBar.add(buildLastPageButton(), new GridBagConstraints());
            if(Pix2WebPageListConfiguration.insideBorderVisible)
                navigationToolBar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, Pix2WebPageListConfiguration.borderColor));
            else
                navigationToolBar.setBorder(null);
        }
        return navigationToolBar;
    }

    /**
     * This method initializes jButton
     */
    private JButton buildFirstPageButton() {
        if(firstPageButton == null) {
            firstPageButton = new JButton();
            // Small empty borders and no opaque fill make the icon buttons sit flat on the bar.
            // The next-page button has one extra pixel of padding on the left.
            firstPageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 1, 2, 1));
            firstPageButton.setOpaque(false);
            firstPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/firstPage.gif")));
            firstPageButton.setToolTipText("Aller à la première page");
            firstPageButton.addActionListener(new FirstPageListener(this));
        }
        return firstPageButton;
    }

    /**
     * This method initializes jButton1
     */
    private JButton buildPreviousPageButton() {
        if(previousPageButton == null) {
            previousPageButton = new JButton();
            previousPageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 1, 2, 1));
            previousPageButton.setOpaque(false);
            previousPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/previousPage.gif")));
            previousPageButton.setToolTipText("Aller à la page précédente");
            previousPageButton.addActionListener(new PreviousPageListener(this));
        }
        return previousPageButton;
    }

    /**
     * This method initializes jButton2
     */
    private JButton buildNextPageButton() {
        if(nextPageButton == null) {
            nextPageButton = new JButton();
            nextPageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 2, 2, 1));
            nextPageButton.setOpaque(false);
            nextPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/nextPage.gif")));
            nextPageButton.setToolTipText("Aller à la page suivante");
            nextPageButton.addActionListener(new NextPageListener(this));
        }
        return nextPageButton;
    }

    /**
     * This method initializes jButton3
     */
    private JButton buildLastPageButton() {
        if(lastPageButton == null) {
            lastPageButton = new JButton();
            lastPageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 1, 2, 1));
            lastPageButton.setOpaque(false);
            lastPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/lastPage.gif")));
            lastPageButton.setToolTipText("Aller à la dernière page");
            lastPageButton.addActionListener(new LastPageListener(this));
        }
        return lastPageButton;
    }

    /**
     * This method initializes jTextField1
     */
    private JTextField buildPageField() {
        // Three columns set the preferred width, and the maximum is capped at that preferred size
        // so box layouts do not widen the field. Typed keys go to an adapter that receives this
        // applet.
        if(pageField == null) {
            pageField = new JTextField();
            pageField.setColumns(3);
            pageField.setText("");
            pageField.setOpaque(true);
            pageField.setMaximumSize(pageField.getPreferredSize());
            pageField.setHorizontalAlignment(JTextField.CENTER);
            pageField.setAlignmentX(Component.CENTER_ALIGNMENT);
            pageField.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
            pageField.setBackground(Color.WHITE);
            pageField.addKeyListener(new PageNumberKeyAdapter(this));
        }
        return pageField;
    }

    // Composants graphiques utilisés
    private JPanel contentPanel = null;
    private JPanel centerPanel = null;
    private JToolBar toolBar = null;
    private JPanel sidePanel = null;
    /**
     * openPage and closePage reset its horizontal alignment to 0 each time a page changes.
     */
    private AlignedScrollPane imageScrollPane = null;

    private PreviewCanvas imagePanel = null;
    private ScrollPreviewView scrollView = null;
    /**
     * Null until buildContentPanel runs. openPage and closePage test it to tell whether the
     * interface exists.
     */
    private ImageDisplayView imageView = null;
    private PreviewCanvas thumbnailPanel = null;
    private ImageDisplayView thumbnailView = null;
    /**
     * The annotation layer shared by the main view's overlays, the select tools and
     * getImageSelectionDecorator.
     */
    private AnnotationLayer imageSelectionDecorator = null;
    private SelectionOverlay syncController = null;
    private PointerTool viewportHandler = null;
    private BrightnessContrastOverlay adjustmentController = null;
    /**
     * Created in init() right after the page source and left null when the source is missing. The
     * selection menu tool receives it.
     */
    private NoticeBase metadata = null;
    /**
     * Set once in init(). The navigation methods read its page count, and openPage and closePage
     * read its page numbers.
     */
    private PageCollection pageSource = null;

    /**
     * Package-visible and created with the applet, so it exists before init() passes it to
     * CommonsContext and asks it for the page source and metadata.
     */
    Pix2WebPageListConfiguration config = new Pix2WebPageListConfiguration();

    // Sélection de l'outil
    private ToolbarToggleButton selectedButton = null;
    /**
     * Name of the active tool, or empty when there is none. setTool empties it first and sets it
     * only for zoomIn, zoomOut, hand or select.
     */
    private String toolName = "";

    private ToolbarButton arrowButton = null;
    private ToolbarToggleButton zoomInButton = null;
    private ToolbarToggleButton zoomOutButton = null;
    private ToolbarToggleButton handButton = null;
    private ToolbarButton printButton = null;
    private ToolbarToggleButton selectImageButton = null;
    private JComboBox zoomCombo = null;
    private ToolbarButton rotateLeftButton = null;
    private ToolbarButton rotateRightButton = null;
    private JSlider contrastSlider = null;
    private JSlider brightnessSlider = null;
    private JLabel contrastLabel = null;
    private JLabel brightnessLabel = null;
    private JButton resetButton = null;
    private JScrollPane listScrollPane = null;
    private JList pageList = null;
    /**
     * Zero-based index of the open page, written by openPage and closePage and read by the
     * navigation methods. It is public, and init() uses a local variable of the same name for the
     * requested start page.
     */
    public int pageIndex = 0;
    private JToolBar navigationToolBar = null;
    private JButton firstPageButton = null;
    private JButton previousPageButton = null;
    private JButton nextPageButton = null;
    private JButton lastPageButton = null;
    private JTextField pageField = null;

    /**
     * Crée une nouvelle instance de cette applet
     */
    public Pix2WebCollection() {
        super();
    }

    /**
     * These static accessors take the applet explicitly and expose its private fields to code in
     * this package. Each field starts out null, so an accessor returns null until the matching
     * builder, init() step or setTool call has run.
     */
    static ToolbarToggleButton getSelectedButton(Pix2WebCollection main) {
        return main.selectedButton;
    }

    static ToolbarToggleButton getHandButton(Pix2WebCollection main) {
        return main.handButton;
    }

    static ImageDisplayView getImageView(Pix2WebCollection main) {
        return main.imageView;
    }

    static ToolbarToggleButton getSelectImageButton(Pix2WebCollection main) {
        return main.selectImageButton;
    }

    static NoticeBase getMetadata(Pix2WebCollection main) {
        return main.metadata;
    }

    static AnnotationLayer getImageSelectionDecorator(Pix2WebCollection main) {
        return main.imageSelectionDecorator;
    }

    static BrightnessContrastOverlay getAdjustmentController(Pix2WebCollection main) {
        return main.adjustmentController;
    }

    static JSlider getBrightnessSlider(Pix2WebCollection main) {
        return main.brightnessSlider;
    }

    static JSlider getContrastSlider(Pix2WebCollection main) {
        return main.contrastSlider;
    }

    static JTextField getPageField(Pix2WebCollection main) {
        return main.pageField;
    }

    /**
     * Entry point from this package to selectPageNumber().
     */
    static void selectPage(Pix2WebCollection main, int pageNumber) {
        // pageNumber is a page number of the kind shown in the page field, not a list index. The
        // conversion to an index happens in selectPageNumber through indexOfPage.
        main.selectPageNumber(pageNumber);
    }
}
