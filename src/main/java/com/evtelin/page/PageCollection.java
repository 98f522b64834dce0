package com.evtelin.page;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.PreviewImageView;
import com.evtelin.images.CodedImage;
import com.evtelin.images.ImageBase;
import com.evtelin.network.NetworkRequest;
import com.evtelin.network.NetworkRequestListener;
import com.evtelin.serial.XmlReader;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.SyncThread;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Encapsulates a page collection (i.e. a set of pages with a common URL pattern)
 * including cached thumbnail images.
 */
public final class PageCollection {
    private int numberWidth = 1;
    private String pagePrefix = null;
    private String pageSuffix = null;
    private int firstPage = 0;
    private String baseUrl = null;
    private int pageCount = 0;
    private Image[] images = null;
    private boolean[] loading = null;
    private int pageNumbers[] = null;
    private String[] pageNames = null;
    private PageController pageController = null;
    private boolean singlePage = false;

    private static String identity(String source) {
        return source;
    }

    /**
     * Creates a collection object, without anything inside it, just their
     * configurations.
     *
     * @param baseUrl    folder for the page files. ends with / (slash)
     * @param firstPage  the first number in the collection
     * @param lastPage   the last number in the collection
     * @param numberWidth number of digits for the page number part in the suffix
     * @param controller the page controller
     */
    public PageCollection(String baseUrl, String pagePrefix,
            String pageSuffix, int firstPage, int lastPage, int numberWidth, PageController controller) {
        this.singlePage = false;
        this.baseUrl = baseUrl;
        this.pageSuffix = pageSuffix;
        this.pagePrefix = pagePrefix;
        this.pageController = controller;
        this.firstPage = firstPage;
        this.numberWidth = numberWidth;
        this.pageCount = lastPage - firstPage + 1;
        if (pageCount > 0) {
            images = new Image[pageCount];
            loading = new boolean[pageCount];
            pageNumbers = new int[pageCount];
            for (int i = 0; i < pageCount; i++) {
                images[i] = null;
                pageNumbers[i] = i + this.firstPage;
            }
        }
    }

    /**
     * Creates a page collection made of one image alone.
     *
     * @param baseUrl    folder for the page file.
     * @param controller the page controller
     */
    public PageCollection(String baseUrl, PageController controller) {
        this.singlePage = true;
        this.baseUrl = baseUrl;
        this.pageSuffix = "";
        this.pagePrefix = "";
        this.pageController = controller;
        this.firstPage = 1;
        this.numberWidth = 1;
        this.pageCount = 1;
        images = new Image[1];
        loading = new boolean[1];
        pageNumbers = new int[1];
        images[0] = null;
        pageNumbers[0] = 1;
    }

    /**
     * Creates a collection object from the XML description loaded from
     * baseUrl + fileName.
     *
     * @param baseUrl    the prefix of the url where to find page files
     * @param fileName   name of the xml file describing the collection, relative to baseUrl
     * @param firstPage  number of the first page to keep (non 0)
     * @param lastPage   number of the last page to keep (after firstPage)
     * @param controller the page controller
     */
    public PageCollection(String baseUrl, String fileName, int firstPage, int lastPage, PageController controller) {
        this.singlePage = false;
        this.baseUrl = baseUrl;
        this.pageController = controller;
        Log.debug("Début chargement de la collection...");
        StringBuffer buffer = new StringBuffer();
        int code = loadUnicodeFile(baseUrl + fileName, buffer, null);
        if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            if (buffer.indexOf("<collection")>=0) {
                parseCollection(new XmlReader(buffer.toString()), firstPage, lastPage);
            } else {
                System.out.println("Fichier " + fileName + " invalide...");
            }
        }
        Log.debug("Fin chargement de la collection : code " + code);
    }

    /**
     * Creates a collection object from the XML description given as text.
     *
     * @param baseUrl    the prefix of the url where to find page files
     * @param xmlText    the XML description of the collection
     * @param firstPage  number of the first page to keep (non 0)
     * @param lastPage   number of the last page to keep (after firstPage)
     * @param controller the page controller
     */
    public PageCollection(String baseUrl, StringBuffer xmlText, int firstPage, int lastPage, PageController controller) {
        this.singlePage = false;
        this.baseUrl = baseUrl;
        this.pageController = controller;
        if (xmlText.indexOf("<collection")>=0) {
            parseCollection(new XmlReader(xmlText.toString()), firstPage, lastPage);
        } else {
            System.out.println("Collection invalide...");
        }
    }

    /**
     * Creates a page collection object from the XML description held in the
     * comments of a node.
     *
     * @param baseUrl    folder for the page files. ends with / (slash)
     * @param collectionNode  node carrying the text of the XML description of the page collection.
     * @param firstPage  the first number in the collection
     * @param lastPage   the last number in the collection
     * @param controller the page controller
     */
    public PageCollection(String baseUrl, Node collectionNode, int firstPage, int lastPage, PageController controller) {
        this.singlePage = false;
        this.baseUrl = baseUrl;
        this.pageController = controller;
        System.out.println("class=" + collectionNode.getClass().getName());

        Log.debug("Début chargement de la collection...");
        String xmlText = 
    		readComments(collectionNode);
        parseCollection(new XmlReader(xmlText), firstPage, lastPage);
        Log.debug("...Fin chargement de la collection");

/*
<collection mode="pages" nbpage="8" nomin="1" nomax="8" largment="0.2" ht="0.4">
  <pages>
    <const no="5" value="_recto"/>
    <const no="6" value="_verso"/>
    <const no="7" value="_back"/>
    <const no="8" value="_front"/>
    <page no="1" name="$5/$8/$8_0002.jpg"/>
    <page no="2" name="$5/$8/$8_0003.jpg"/>
    <page no="3" name="$5/$7/$7_0002.jpg"/>
    <page no="4" name="$5/$7/$7_0003.jpg"/>
    <page no="5" name="$5/$6/$6_0002.jpg"/>
    <page no="6" name="$5/$6/$6_0003.jpg"/>
    <page no="7" name="$5/$5/$5_0002.jpg"/>
    <page no="8" name="$5/$5/$5_0003.jpg"/>
  </pages>
</collection>
*/
    }

    /**
     * Concatenates the text of the comment children of a node.
     *
     * @param collectionNode the node to read
     * @return the text of the comments, or null if there is none
     */
	private String readComments(Node collectionNode) {
		StringBuffer commentText= new StringBuffer();
		NodeList childnodes= collectionNode.getChildNodes();
		for (int nodeIndex=0; nodeIndex < childnodes.getLength(); nodeIndex++) {
			Node childNode= childnodes.item(nodeIndex);
			if (childNode.getNodeType() == Node.COMMENT_NODE) {
				commentText.append(childNode.getNodeValue());
			}
		}
		String xmlText= null;
		if(commentText.length() > 0) 
			xmlText= commentText.toString();
		return xmlText;
	}

    /**
     * Parses a collection XML description and configures the collection.
     * @return true if the operation succeeded, false if it failed.
     */
    private boolean parseCollection(XmlReader reader, int firstPage, int lastPage) {
        int nbpage, nomin, nomax, pageNo;
        String mode;
        String notnl;

        if (reader.isChildNamed("collection")) {
            reader.enterChild("collection");

            //--GET INFO WE NEED
            notnl = reader.getString("notnl");
            if (null != notnl && 0 < notnl.length()) {
                Pix2WebPageListConfiguration.isTnlFilePresent = false;
            }
            mode = reader.getString("mode");
            if (0 == mode.length()) {
                return false;
            }
            nbpage = reader.getInt("nbpage");
            nomin = reader.getInt("nomin");
            nomax = reader.getInt("nomax");

            //--EVALUATE FIRST AND LAST PAGE BASED ON PARMS AND AVAILABLE
            if (firstPage < nomin) {
                firstPage = nomin;
            }
            if (lastPage < 0 || lastPage > nomax) {
                lastPage = nomax;
            }
            pageCount = lastPage - firstPage + 1;
            this.firstPage = firstPage;
            if (pageCount > 0) {
                //--BUILD ITEM LIST: DEPENDING ON PATTERN OR SPECIFIC
                if (mode.equalsIgnoreCase("pattern")) {
                    reader.enterChild("pattern");
                    pagePrefix = reader.getString("pre");
                    pageSuffix = reader.getString("post");
                    numberWidth = reader.getInt("nbnum");
                    reader.exitChild("pattern");
                    reader.exitChild("collection");
                    this.pageNames = null;
                    images = new Image[pageCount];
                    loading = new boolean[pageCount];
                    pageNumbers = new int[pageCount];
                    for (int i = 0; i < pageCount; i++) {
                        images[i] = null;
                        pageNumbers[i] = i + this.firstPage;
                    }
                    return true;
                } else {
                    pagePrefix = null;
                    pageSuffix = null;
                    numberWidth = -1;
                    if (reader.isChildNamed("pages")) {
                        reader.enterChild("pages");
                        // each entry is the constant's number digit followed by its value
                        String predefParms[] = {
                            "", "", "", "", "", "", "", "", "", ""
                        };
                        int numPredef = 0;
                        while (reader.isChildNamed("const")) {
                            reader.enterChild("const");
                            int num = reader.getInt("no");
                            String value = reader.getString("value");
                            if (num >= 0 && num < predefParms.length && null != value
                                    && numPredef < predefParms.length) {
                                predefParms[numPredef] = "" + num + value;
                                numPredef++;
                            }
                            reader.exitChild("const");
                        }
                        if (nbpage > 0) {
                            int keptCount = 0;
                            images = new Image[nbpage];
                            loading = new boolean[nbpage];
                            pageNumbers = new int[nbpage];
                            pageNames = new String[nbpage];
                            for (int i = 0; i < nbpage; i++) {
                                if (reader.isChildNamed("page")) {
                                    reader.enterChild("page");
                                    pageNo = reader.getInt("no");
                                    if (pageNo >= firstPage && pageNo <= lastPage) {
                                        pageNumbers[keptCount] = pageNo;
                                        pageNames[keptCount] = reader.getString("name");
                                        // replace each "$n" by the value of constant n
                                        for (int j = 0; j < numPredef; j++) {
                                            pageNames[keptCount] = pageNames[keptCount].replaceAll("\\$" + predefParms[j].substring(0, 1), predefParms[j].substring(1));
                                        }
                                        loading[keptCount] = false;
                                        images[keptCount] = null;
                                        keptCount++;
                                    }
                                    reader.exitChild("page");
                                }
                            }
                            // adjust page count
                            pageCount = keptCount;
                        }
                        reader.exitChild("pages");
                    }
                }
                reader.exitChild("collection");
            }
            return pageCount > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns how many pages there are in this collection
     *
     * @return the number of pages
     */
    public int getPageCount() {
        return this.pageCount;
    }

    /**
     * Returns the file name giving a page index
     *
     * @param index index of the page we want the file name of (0,1...)
     *
     * @return a String containing the file or identifier of the page
     */
    private String getPageName(int index) {
        String number = "";
        if (null == pageNames) {
            number += index + firstPage;
            while (number.length() < numberWidth) {
                number = "0" + number;
            }
            String fullName = pagePrefix + number + pageSuffix;
            if (fullName.endsWith("_tnl"))
            {
                fullName = fullName.substring(0, fullName.length()-4);
            }
            return fullName;
        } else {
            return pageNames[index];
        }
    }

    /**
     * Returns the page number of a given page.
     *
     * @param index index of the page we want the number of (0,1...)
     *
     * @return the page number (1,2,...), negative if the page is missing, 0 if the index is out of range
     */
    public int getPageNumber(int index) {
        if (index >= 0 && index < pageNumbers.length) {
            return pageNumbers[index];
        } else {
            return 0;
        }
    }

    /**
     * Returns index of page with given number. The index is positive if the page
     * was found, negative if the page was found but marked as missing.
     * If the page is not found, 0 is returned for a number below the collection,
     * the last index for a number above it, and -1 otherwise.
     *
     * @param wantedPage number of the page we want the index of (0,1...)
     *
     * @return the negative or positive index  
     */
    public int indexOfPage(int wantedPage) {
        for (int i = 0; i < pageCount; i++) {
            if (pageNumbers[i] == wantedPage) {
                return i;
            } else {
                if (pageNumbers[i] == -wantedPage) {
                    return -i;
                }
            }
        }
        int nearest;
        if (wantedPage < pageNumbers[0])
        {
        	nearest = 0;
        }
        else
        {
        	if (wantedPage > pageNumbers[pageCount-1])
        	{
        		nearest = pageCount-1;
        	}
        	else
        	{
        		nearest = -1;
        	}
        }
        return nearest;
    }

    /**
     * Returns address of page
     */
    private String getImageUrl(int index) {
        String fname = getPageName(index);
        if (0 < fname.indexOf(".")) {
            return baseUrl + identity(fname);
        } else if (fname.endsWith("_jpg")||fname.endsWith(".jpg")) {
            return baseUrl + identity(fname.substring(0, fname.length() - 4)) + ".jpg";
        } else if (fname.endsWith("_tif")) {
            return baseUrl + identity(fname.substring(0, fname.length() - 4)) + ".tif";
        } else if (fname.endsWith("_gif")) {
            return baseUrl + identity(fname.substring(0, fname.length() - 4)) + ".gif";
        } else {
            return baseUrl + identity(getPageName(index)) + "_img.xml";
        }
    }

    /**
     * Returns address of thumbnail 
     */
    public String getThumbnailUrl(int index)
    {
        String fname = getPageName(index);
        if (0 < fname.indexOf(".")) {
            return baseUrl + identity(fname.substring(0, fname.indexOf("."))) + "_tnl.jpg";
        } else if (fname.endsWith("_jpg")||fname.endsWith("_tif") || fname.endsWith("_gif")) {
            return baseUrl + identity(fname.substring(0, fname.length() - 4)) + "_tnl.jpg";
        }
        else
        {
            return baseUrl + identity(fname)+ "_tnl.jpg";
        }
    }

    /**
     * Loads the image for a given page index. 
     *
     * @param index index of the page we want the image of (0,1...)
     *
     * @return the loaded image, or null if it could not be loaded
     */
    private ImageBase loadImage(int index) {
        String imageUrl = null;
        Log.debug("Début chargement image page " + index + "...");
        ImageBase imageBase = null;
        if (singlePage) {
            imageBase = ImageBase.loadAImage(baseUrl, null, -1);
        } else {
            imageUrl = getImageUrl(index);
            imageBase = ImageBase.loadAImage(imageUrl, null, -1);
        }
        Log.debug("Fin chargement image page " + index + "...");
        return imageBase;
    }//end loadImage(.)

    /**
     * Initializes a preview image view and loads a page in it. 
     * If the page is already in the view, nothing happens. 
     *
     * @param index        index of the page we want the image of (0,1...)
     * @param previewImage the view to load the image into
     * @see #loadPageIntoViews
     */
    public void loadPageInto(int index, PreviewImageView previewImage) {
        int selectedPageIndex = pageController.getPageIndex(previewImage);
        if (null != previewImage
                && previewImage.hasImage()
                && index == selectedPageIndex) {
            // image already in place! Don't fill it again, but keep it! 
            return;
        } 
        // else used to load another one

        if (index >= 0 && index < pageCount && previewImage != null) {
            // clear previous image
            if (previewImage.hasImage()) {
                ImageBase imgBase = previewImage.getImage();
                previewImage.clearImage();
                imgBase.purgeImageCache();
                imgBase.purge();
            }
            // load new one instead
            ImageBase ib = loadImage(index);
            if (ib != null) {
                previewImage.setImage(ib);
            } else {
                if (pageNumbers[index] > 0) {
                    pageNumbers[index] = -pageNumbers[index]; // say it doesn't exist ...
                }
            }
        }
   }// loadPageInto(.)

    /**
     * Initializes both a full image view and a preview one, each with a 
     * given page.
     * There are 3 cases to deal with:
     * <ul>
     * <li> page number is ready and not changed
     * <li> page number is ready but image is not in view
     * <li> page number is not ready
     * </ul>
     *
     * @param index        index of the page we want the image of (0,1...)
     * @param zoomableImageView the view for the full image
     * @param previewImage the preview view
     */
    public void loadPageIntoViews(int index, ImageDisplayView zoomableImageView,
                                  ImageDisplayView previewImage) {
        int selectedPageIndex = pageController.getPageIndex(zoomableImageView);
        if (null != zoomableImageView
                && zoomableImageView.hasImage()
                && index == selectedPageIndex) {
            // image already in place! Don't fill it again, but keep it! 
            return;
        } 
        // else used to load another one
        if (index >= 0 && index < pageCount) {
            if (null != zoomableImageView) {
                // clear previous image
                if (zoomableImageView.hasImage()) {
                    ImageBase imgBase = zoomableImageView.getImage();
                    zoomableImageView.clearImage();
                    imgBase.purgeImageCache();
                    imgBase.purge();
                }
                // load new one instead
                ImageBase ibase = loadImage(index);
                if (ibase != null) {
                    zoomableImageView.setImage(ibase);
                    previewImage.setImage(ibase);
                } else {
                    if (pageNumbers[index] > 0) {
                        pageNumbers[index] = -pageNumbers[index]; // say it doesn't exist ...
                    }
                }
            }
        } else {
            // empty cases: no image selected, or index points beyond the
            //          image count, nothing has been asked, I must empty the preview
            ImageBase dummy = ImageBase.loadAImage(CommonsContext.getConfiguration().getSiteUrl("page0.gif"), null, -1);
            if (dummy instanceof CodedImage) {
                ((CodedImage) dummy).setImageResolution(2.0833333333333335);
            }
            previewImage.setImage(dummy);
        }
    }// loadPageIntoViews(.)

    public Image getThumbnail(int index) {
        if (images == null) {
            return null;
        }
        Image image = null;
        if (index >= 0 && index < getPageCount()) {
            image = images[index];
        }
        return image;
    }

    public void loadThumbnail(int index) {
        if (Pix2WebPageListConfiguration.isTnlFilePresent == false)
        {
            return;
        }
        if (images[index] == null && loading[index] == false) {
            loading[index] = true;
            BufferedImage imgBuf = null;
            Image img = null;
            String fname = null;
            URL url;

                try {
                    fname = getThumbnailUrl(index);

                    String result = CommonsContext.getConfiguration().getPassthroughUrl(fname);
                    url = new URL(result);
                    img = CommonsContext.getApplet().getImage(url);


                    if (img != null) {
                        ImageBase.waitForImageToComplete(img, CommonsContext.getComponent());
                        if (img.getWidth(null) > 0 && img.getHeight(null) > 0) {
                            //on fixe la taille des miniatures
                            Pix2WebPageListConfiguration.previewWidth = Math.max(1, (int)(0.5 * img.getWidth(null)));
                            Pix2WebPageListConfiguration.previewHeight = (int)(0.5 * img.getHeight(null) + 1);

                            imgBuf = new BufferedImage(Pix2WebPageListConfiguration.previewWidth,
                                                       Pix2WebPageListConfiguration.previewHeight,
                                                       BufferedImage.TYPE_INT_RGB);
                            Graphics2D g2d = imgBuf.createGraphics();
                            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                                 RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                            g2d.drawImage(img, 0, 0, Pix2WebPageListConfiguration.previewWidth,
                                          Pix2WebPageListConfiguration.previewHeight, null);
                            img = imgBuf;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            if (img != null) {
                images[index] = img;
            }
        }
    }

    /**
     * Asks to load the thumbnail with given index.
     * Caller should not ask about a loading thumbnail.
     * Response to this request for thumbnail should be given by an object implementing {@link NetworkRequestListener},
     * for example a {@link PageListModel}.
     *
     * @param index
     * @param requestListener
     */
    public void requestThumbnail(int index, NetworkRequestListener requestListener) {
        if (Pix2WebPageListConfiguration.isTnlFilePresent == false)
        {
            loading[index] = true;
            return;
        }
        if (images[index] == null && loading[index] == false) {
            loading[index] = true;
            String fname = getThumbnailUrl(index);

            NetworkRequest request = new NetworkRequest(fname, false, 1000);
            request.setAttachment(new Integer(index));
            request.addListener(requestListener);
            CommonsContext.getNetworkServer().enqueue(request);
        }

    }

    /**
     * Loads the thumbnail of a page from the cached file system into the
     * images, at half its size. If it is not cached or does not decode, the page is marked as missing.
     * Called after an request for thumbnail was registered into the network server.
     *
     * @param index the index of the page to load
     * @see #requestThumbnail
     */
    public void loadCachedThumbnail(int index) {
        if (CommonsContext.getCachedFileSystem() == null) {
            return;
        }

        if (Pix2WebPageListConfiguration.isTnlFilePresent == false)
        {
            loading[index] = false;
            pageNumbers[index] = -pageNumbers[index]; // say it doesn't exist ...
            return;
        }

       Image img = null;
       String fname = null;
       fname = getThumbnailUrl(index);
       if (CommonsContext.getCachedFileSystem().isCached(fname)) //was already loaded...
       {
           loading[index] = false;
           img = Toolkit.getDefaultToolkit().createImage(CommonsContext.getCachedFileSystem().getBuffer(fname).getBytes());
           ImageBase.waitForImageToComplete(img, CommonsContext.getComponent());
           if (img.getWidth(null) <= 0 || img.getHeight(null) <= 0) {
               loading[index] = true; // as for a page not cached: not asked again
               pageNumbers[index] = -pageNumbers[index]; // undecodable, say it doesn't exist ...
               return;
           }
           int resizeW = Math.max(1, (int)(0.5 * img.getWidth(null)));
           int resizeH = Math.max(1, (int)(0.5 * img.getHeight(null)));
           BufferedImage imgBuf = new BufferedImage(resizeW, resizeH, BufferedImage.TYPE_INT_RGB);
           Graphics2D g2d = imgBuf.createGraphics();
           g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
           g2d.drawImage(img, 0, 0, resizeW, resizeH, null);
           images[index] = imgBuf;
       }
       else
       {
           pageNumbers[index] = -pageNumbers[index]; // say it doesn't exist ...
       }
    }

    public boolean isCollection() {
        return !singlePage;
    }

    /**
     * Loads the content of a file into a <CODE>StringBuffer</CODE>.
     * Content that is neither text nor XML is inflated before being appended.
     * Loading stops early when the calling thread is a {@link SyncThread}
     * that is asked to stop.
     *
     * @param  xmlFileUrl source file url
     * @param  content buffer where to write the file content
     * @param  currCollection not used
     *
     * @return the HTTP response code (200 for other protocols), -1 if no response was obtained
     */
    static int loadUnicodeFile(String xmlFileUrl, StringBuffer content, PageCollection currCollection) {
        Log.debug("Début loadUnicodeServletFile : "+xmlFileUrl);
        InputStream inputStream = null;
        int result = -1;
        content.setLength(0); //=== this is much more efficient than creating a new one
        String errorCodeMessage = null;

        SyncThread currentThread = null;
        URLConnection urlConnection;
        try {
            currentThread = (SyncThread) Thread.currentThread();
            Log.debug("loadUnicodeServletFile : current thread IS stoppable !");
        } catch (java.lang.ClassCastException e) {
            Log.debug("loadUnicodeServletFile : current thread is not stoppable...");
        }

        try {
            java.net.URL finalUrl = null;

            Log.debug("creating url");
            if (Pix2WebPageListConfiguration.tryToLoadUrlsThroughClassLoader) {
                // no lookup through the class loader: the URL is always built below
                finalUrl = null;
            }

            if (null == finalUrl) {
                finalUrl = new URL(xmlFileUrl);
            }
            Log.debug("got an xmlFileUrl : "+finalUrl.toExternalForm());


            urlConnection = finalUrl.openConnection();
            urlConnection.connect();
            Log.debug("urlConnection is opened");
            if (urlConnection instanceof HttpURLConnection) {
                Log.debug("urlConnection.getResponseCode");
                result = ((HttpURLConnection) urlConnection).getResponseCode();
                errorCodeMessage = ((HttpURLConnection) urlConnection).getResponseMessage();
            } else {
                result = HttpURLConnection.HTTP_OK;
            }
            Log.debug("urlConnection.getInputStream");
            inputStream = urlConnection.getInputStream();
            Log.debug("urlConnection.getContentType");
            String contentType = urlConnection.getContentType();
            Log.debug("urlConnection.getContentEncoding");

            Log.debug("testing type...");
            if(null==contentType) {
              inputStream.close();
              return result;
            }
			if(contentType.startsWith("text")||contentType.endsWith("xml")||contentType.endsWith("text")) {
            	Log.debug("reception de type "+contentType);
            	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
                String line;
                while (null != (line = reader.readLine())) {
                    content.append(line);
                    if(null != currentThread && currentThread.isStopRequested()) {
                        return result;
                    }
                }
                reader.close();
            	Log.debug("fin reception de "+finalUrl.toExternalForm());
			}	else {
            	Log.debug("reception dezippage de type "+contentType);
            	
            	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            	byte[] localBuffer = new byte[4096];
            	int bytesRead;

            	while ((bytesRead = inputStream.read(localBuffer)) != -1)
            	{
                buffer.write(localBuffer, 0, bytesRead);
                if(null != currentThread && currentThread.isStopRequested()) {
                	return result;
                }
            	}
            	inputStream.close();
            	
            	Log.debug("fin reception de "+finalUrl.toExternalForm());
            	
            	byte[] data = buffer.toByteArray();
            	
            	Inflater decompresser = new Inflater();
            	decompresser.setInput(data);
            	
    
            	ByteArrayOutputStream inflated = new ByteArrayOutputStream(); 
            	try
            	{
            		while (!decompresser.finished())
            		{
            			int count = decompresser.inflate(localBuffer);
            			if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
            				break;
            			}
            			inflated.write(localBuffer, 0, count);
            		}
            		byte[] uncompressedData = inflated.toByteArray();
            		String text = new String(uncompressedData, 0, uncompressedData.length, "UTF-8");
            		content.append(text);
            	}
            	catch (DataFormatException e)
            	{
            		e.printStackTrace();
            	}

            	Log.debug("fin dezippage de "+finalUrl.toExternalForm());
            }
        } catch (MalformedURLException e) {
            Log.info("Couldn't load text: badly specified URL");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.info("File not found : " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.info("IOException occurred");
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        if (result >= HttpURLConnection.HTTP_MULT_CHOICE && null != errorCodeMessage && 0 < errorCodeMessage.length()) {
            //--NETWORK DENIED
            CommonsContext.setStatusText(errorCodeMessage);
        }
        Log.debug("Fin loadUnicodeServletFile : "+xmlFileUrl);
        return result;
    }//end loadUnicodeServletFile()

}
