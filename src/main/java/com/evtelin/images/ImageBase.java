/*
 * Serves as the base of a tree of images in which a MultipleImage holds numbered sub-images, each
 * reachable by a dash-terminated path such as "*-2-0-", built from parent links and walked back
 * down by parsing one index per level. Subclasses supply size, resolution, pixel type and
 * painting. getBitmap renders any region of an image into a BufferedImage: it first loops fast
 * paints that request each pending region and wait for the network server to drain, then does one
 * opaque, clipped paint. The static loaders pick an image class from the file extension and read
 * bytes from the cached file system, a local file or a URL, and URL data can be stored into the
 * cache under the spec as given. A non-null loaded image gets its parent position, the SPECIAL
 * load and original spec entries, and a preload of its sub-images when it has any.
 */
package com.evtelin.images;

import com.evtelin.serial.DataReader;
import com.evtelin.serial.DataWriter;
import com.evtelin.serial.DataLoader;
import com.evtelin.serial.Internalizable;
import com.evtelin.serial.StreamUtil;
import com.evtelin.serial.XmlReader;
import com.evtelin.network.CacheEntry;
import com.evtelin.network.CachedFileSystem;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ImageInfoMap;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.ByteBlock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

abstract public class ImageBase implements Internalizable {

    /**
     * Metadata keyed by category and key, built in the constructor around this image. Loaders
     * write "SPECIAL" entries into it, and externalizeData and internalizeData serialize it as the
     * "informations" child.
     */
    ImageInfoMap  imageInformations = null;
    
    /**
     * Set together with subImageId, and only through setPosition. Null and -1 mean the image has
     * no parent, which makes getPath return the root prefix "*-".
     */
    private MultipleImage containingImage = null;
    private int subImageId                = -1;
   
    public ImageBase() {
        imageInformations = new ImageInfoMap(this);
    }

    abstract public boolean isReady();

    public ImageInfoMap getImageInformations() {
        return imageInformations;
    }

    /**
     * Delegates to the metadata map, so getParameterValue("SPECIAL", "ORIGINAL_FILESPEC") gives
     * the spec a loader recorded.
     */
    public Object getParameterValue(String category, String key) {
        return imageInformations.get(category, key);
    }

    public MultipleImage getContainingImage() {
        return containingImage;
    }

    /**
     * Loaders call this whenever a parent is passed in. Parent and index must be set together
     * because getPath reads both.
     */
    protected void setPosition(MultipleImage parent, int iSubImage) {
        containingImage = parent;
        subImageId = iSubImage;
    }

    public int getSubImageId() {
        return subImageId;
    }

    /**
     * A count above zero is taken throughout this class as proof that the object is a
     * MultipleImage, which is then cast, so any subclass returning a positive count must be one.
     */
    public int getNbSubImages() {
        return 0;
    }

    /**
     * Builds the path from the parent chain: a root gives "*-" and each level appends its index
     * and a dash. For child 0 of child 2 of the root this gives "*-" → "*-2-" → "*-2-0-".
     */
    public String getPath() {
        if (getContainingImage() == null) return "*-";
        return getContainingImage().getPath()+getSubImageId()+"-";
    }

    /**
     * Appends one more level, e.g. getPath() "*-2-" with i = 5 gives "*-2-5-".
     */
    public String getSubImagePath(int i) {
        return getPath()+i+"-";
    }

    /**
     * Resolves a path relative to this image. It drops an optional "*-" prefix, reads the index
     * before the first dash, and recurses on the rest until that is empty. Trace on the root with
     * "*-2-0-": "2-0-" gives index 2 and suffix "0-", then sub-image 2 reads index 0 and suffix
     * "", so its child 0 is returned. Null comes back when a level has no sub-images or the index
     * gives null. A path with no dash left, such as "*-", throws StringIndexOutOfBoundsException,
     * and a non-numeric index throws NumberFormatException.
     */
    public ImageBase getImageForPath(String path) {
        String theImagePath = path;
        if (theImagePath.startsWith("*-")) theImagePath = theImagePath.substring("*-".length());
        int iFirstDash = theImagePath.indexOf('-');

        int iSubImage = Integer.parseInt(theImagePath.substring(0, iFirstDash));
        String suffix = theImagePath.substring(iFirstDash+1);

        if (this.getNbSubImages() > 0) {
            ImageBase img = ((MultipleImage)this).getSubImage(iSubImage);
            if (img != null) {
                if (suffix.equals("")) {
                    return img;
                } else {
                    return img.getImageForPath(suffix);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the same path as getImageForPath but stops one level short, returning the
     * MultipleImage whose direct child the last index names; that last index is not looked up.
     * With "*-2-0-" on the root, sub-image 2 receives "0-", finds the suffix empty and returns
     * itself. Null comes back where a level has no sub-images or an intermediate index gives null.
     */
    public MultipleImage getContainingImageForPath(String path) {
        String theImagePath = path;
        if (theImagePath.startsWith("*-")) theImagePath = theImagePath.substring("*-".length());
        int iFirstDash = theImagePath.indexOf('-');

        int iSubImage = Integer.parseInt(theImagePath.substring(0, iFirstDash));
        String suffix = theImagePath.substring(iFirstDash+1);

        if (this.getNbSubImages() > 0) {
            MultipleImage mi = (MultipleImage)this;
            if (suffix.equals("")) {
                return mi;
            } else {
                ImageBase img = mi.getSubImage(iSubImage);
                if (img != null) return img.getContainingImageForPath(suffix);
                else return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the path and stops at the last level, or at the first level whose sub-image is still
     * null, where it asks that MultipleImage to requestSubImageDefault for the index. Loaded
     * intermediate images pass the rest of the path down, and images without sub-images do
     * nothing. getBitmap calls this for each region a fast paint reports as pending.
     */
    public void requestImage(String path) {
        String theImagePath = path;
        if (theImagePath.startsWith("*-")) theImagePath = theImagePath.substring("*-".length());
        int iFirstDash = theImagePath.indexOf('-');

        int iSubImage = Integer.parseInt(theImagePath.substring(0, iFirstDash));
        String suffix = theImagePath.substring(iFirstDash+1);

        if (this.getNbSubImages() > 0) {
            MultipleImage mult = (MultipleImage)this;
            
            ImageBase subImg = mult.getSubImage(iSubImage);
            if (suffix.equals("")) {
                mult.requestSubImageDefault(iSubImage);
            } else if (subImg != null) {
                subImg.requestImage(suffix);
            } else {
                mult.requestSubImageDefault(iSubImage);
            }
        }
    }

    /**
     * Needs the trailing dash: the prefix and the last character are dropped, then the text after
     * the last remaining dash is parsed. "*-2-0-" → "2-0-" → "2-0" → 0, while "3-" → "3" has no
     * dash, so lastIndexOf gives -1 and the whole "3" is parsed as 3.
     */
    public int getLastSubImageIdForPath(String path) {
        String theImagePath = path;
        if (theImagePath.startsWith("*-")) theImagePath = theImagePath.substring("*-".length());
        theImagePath = theImagePath.substring(0, theImagePath.length()-1);

        int iLastDash = theImagePath.lastIndexOf('-');

        return Integer.parseInt(theImagePath.substring(iLastDash+1, theImagePath.length()));
    }

    protected void onNeeded() {
    }

    protected void onNotNeeded() {
    }

    public abstract Dimension getImageSize();

    public abstract double getImageResolution();

    public abstract int getBufferedImageType();


    public abstract void paint(RenderContext rc);

    public abstract void setPurgeable(boolean purgeable);

    public void purge() {
    }

    /**
     * Only a MultipleImage has sub-image caches to purge; an image with no sub-images returns
     * without doing anything.
     */
    public void purgeImageCache() {
        if (this.getNbSubImages() > 0) {
            MultipleImage multipleImage = (MultipleImage)this;
            multipleImage.purgeSubImagesCaches();
        }
    }

    /**
     * Renders imageRect, or the whole image when it is null, into a new bitmap of that rectangle's
     * size and of getBufferedImageType(). Each check of the monitor returns null on cancellation.
     * Progress goes to 1 when downloading starts, rises toward 50 while requests drain, and is set
     * to 50 before decoding.
     */
    public BufferedImage getBitmap(Rectangle imageRect, ProgressMonitor prog) {
        if (imageRect == null) {
            imageRect = new Rectangle(0, 0, getImageSize().width, getImageSize().height);
        }

        Dimension imageDim = imageRect.getSize();
        BufferedImage image = new BufferedImage(imageDim.width, imageDim.height, getBufferedImageType());
        Graphics2D g = image.createGraphics();

        // make affine transform from image rect to 0,0
        AffineTransform at0 = g.getTransform();
        // With the identity transform a fresh BufferedImage graphics starts with, an imageRect at
        // (100, 50) makes image point (100, 50) land on bitmap pixel (0, 0), so painting in image
        // coordinates fills the bitmap.
        AffineTransform at = new AffineTransform();
        at.translate(-imageRect.x, -imageRect.y);
        at.concatenate(at0);
        g.setTransform(at);

        // paint image into g
        Rectangle clip = new Rectangle(imageRect.x, imageRect.y, imageRect.width, imageRect.height);

        // Runs only with a network server. Each pass paints in fast mode with a fresh context,
        // whose pendingRegions lists the paths of parts not yet loaded, requests every one, then
        // polls every 100 ms until the server's requestCount is 0. Passes repeat until one reports
        // nothing pending, so the loop ends only then or on cancellation.
        if (CommonsContext.getNetworkServer() != null) {
            // load images from network
            if (prog != null) {
                if (prog.isCanceled()) return null;
                prog.setNote("Téléchargement en cours...");
                prog.setProgress(1);
            }

            int iPass = 1;
            while (true) { // until no more images are missing
                RenderContext rcFast = new RenderContext(g, clip, null);
                rcFast.fast = true;
                paint(rcFast);

                int countMissing = 0;
                Log.debug("+++ missing for pass "+iPass+" : ");
                for (String missing : rcFast.pendingRegions) {
                    Log.debug("+missing "+missing);
                    countMissing++;
                    requestImage(missing);
                }
                Log.debug("--- missing for pass "+iPass+" : "+countMissing);

                if (countMissing == 0) break;

                while(CommonsContext.getNetworkServer().requestCount() > 0) {
                    if (prog != null) {
                        if (prog.isCanceled()) return null;
                        // Integer share of this pass's requests done, scaled to 0 to 50: with 4
                        // missing and 3 still queued, (4 - 3) * 50 / 4 = 12.
                        prog.setProgress((countMissing -   CommonsContext.getNetworkServer().requestCount()) * 50 / countMissing);
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                iPass++;
            }
        }

        // paint for real
        RenderContext rc = new RenderContext(g, clip, null);
        // The final paint is opaque and clipped to clip. It gets the monitor so it can check
        // cancellation while decoding.
        rc.opaque = true;
        rc.clipped = true;

        if (prog != null) {
            if (prog.isCanceled()) return null;
            prog.setNote("Décompression en cours...");
            prog.setProgress(50);
            rc.progressMonitor = prog;
        }

        Log.debug("start painting...");
        paint(rc);
        Log.debug("stop painting...");

        // restore transform
        g.setTransform(at0);

        // Cancellation during the final paint is caught here, after the transform is restored, and
        // the partly painted bitmap is not returned.
        if (prog != null && prog.isCanceled()) {
            return null;
        }

        return image;
    }


    /**
     * Only three sample layouts get their own code: one 1-bit sample, one 8-bit sample, and three
     * 8-bit samples. colorSpace is not consulted, and every other combination gives 0.
     */
    protected int pixelFormatCode(int samplesPerPixel, int bitsPerSample, int colorSpace) {
        if (samplesPerPixel == 1 && bitsPerSample == 1) return BufferedImage.TYPE_BYTE_BINARY;
        if (samplesPerPixel == 1 && bitsPerSample == 8) return BufferedImage.TYPE_BYTE_GRAY;
        if (samplesPerPixel == 3 && bitsPerSample == 8) return BufferedImage.TYPE_3BYTE_BGR;
        // 0 equals BufferedImage.TYPE_CUSTOM, which the BufferedImage(int, int, int) constructor
        // rejects with IllegalArgumentException, so a caller must test for it before building a
        // bitmap.
        return 0;
    }
 

    /**
     * Writes the metadata map inside an "informations" element, then a "flags" bitmask that is
     * always 0 here. The bit list names four flags and must stay identical to the one
     * internalizeData reads.
     */
    public void externalizeData(DataWriter writer) {
        writer.startElement("informations");
        imageInformations.externalizeData(writer);
        writer.endElement("informations");
        writer.writeBitmask("flags",
                            0L, "/0:hasMaskImage/1:hasClipppingPolygon/2:hasGeoReferencement/3:hasAssociatedFiles/");
    }

    /**
     * Reads in the order externalizeData writes: first the "informations" child into the existing
     * metadata map, then the "flags" bitmask with the same bit list.
     */
    public void internalizeData(DataReader reader) {
        reader.enterChild("informations");
        imageInformations.internalizeData(reader);
        reader.exitChild("informations");
        reader.getBitmask("flags", "/0:hasMaskImage/1:hasClipppingPolygon/2:hasGeoReferencement/3:hasAssociatedFiles/");
    }

    // -------------------------------------------------------------------
    // STATICS
    // -------------------------------------------------------------------

    static public ImageBase loadAImageFromXml(String xml, String fileSpec, MultipleImage inParent, int atIndex) {
        ImageBase img;
        fileSpec.toLowerCase();
        img = (ImageBase)DataLoader.load(new XmlReader(xml));
        
        if (inParent != null && img != null) {
            img.setPosition(inParent, atIndex);
        }
        
        if (img != null) {
            img.imageInformations.put("SPECIAL", "LOAD_FILESPEC", fileSpec);
            img.imageInformations.put("SPECIAL", "ORIGINAL_FILESPEC", fileSpec);
            
            if (img.getNbSubImages() > 0) {
                ((MultipleImage)img).preloadSubImages();
            }
        }
        
        return img;
    }
    
    /**
     * Loads a top-level image with no parent and index -1, matching the defaults of a parentless
     * image.
     */
    static public ImageBase loadAImage(String fileSpec) {
        return loadAImage(fileSpec, null, -1);
    }
    
    /**
     * A cache entry for the spec wins over any scheme, so data a URL load stored earlier is read
     * back locally. Otherwise http, https, rsrc, ftp and file specs go to loadAImageFromURL, rsrc
     * with its prefix removed, and anything else is treated as a local path. Any Exception is
     * printed and gives null; Errors are not caught.
     */
    static public ImageBase loadAImage(String fileSpec, MultipleImage inParent, int atIndex) {
        ImageBase img = null;

        try {
            if ((CommonsContext.getCachedFileSystem() != null) && (CommonsContext.getCachedFileSystem().getEntry(fileSpec) != null)) {
                img = loadAImageFromLocal(fileSpec, inParent, atIndex);
            }
            else {
                if (fileSpec.startsWith("http://") || fileSpec.startsWith("https://") || fileSpec.startsWith("rsrc://") || fileSpec.startsWith("ftp://") || fileSpec.startsWith("file://")) {
                    if (fileSpec.startsWith("rsrc://")) {
                        fileSpec = fileSpec.substring("rsrc://".length());
                    }
                    img = loadAImageFromURL(fileSpec, inParent, atIndex);
                } else {
                    img = loadAImageFromLocal(fileSpec, inParent, atIndex);
                }
            }
        }

        catch (Exception e) {
            System.out.println("Exception au chargement de l'image...");
            e.printStackTrace();
        }
        return img;
    }
    
    /**
     * Resolves the spec through the configuration's passthrough URL, then chooses by the
     * lower-cased spec's extension. .jp2, .tif, .tiff and .piz are downloaded whole, .jpg, .gif
     * and .png are decoded through the applet, and anything else is read as XML describing an
     * image. A malformed URL is printed and gives null.
     */
    static public ImageBase loadAImageFromURL(String fileSpec, MultipleImage inParent, int atIndex) {
        ImageBase img = null;
        String imgRight = null;
        String lowerFileSpec = fileSpec.toLowerCase();
        URL url = null;

        String urlSpec = CommonsContext.getConfiguration().getPassthroughUrl(fileSpec);
        
        try {
            // With an applet and the class-loader option on, the passthrough spec is first looked
            // up as a class-loader resource; a null result falls back to new URL(urlSpec).
            if ((CommonsContext.getApplet() != null) && AConfiguration.tryToLoadUrlsThroughClassLoader) {
                url = CommonsContext.getApplet().getClass().getClassLoader().getResource(urlSpec);
            }
            if (url == null) {
                url = new URL(urlSpec);
            }
            // .jp2, .tif and .piz data is read whole and stored in the cache under the original spec.
            // The image is then built from the cached buffer, not from the local array; with no
            // cache, a .jp2 or .tif image is built from the array.
            if (lowerFileSpec.endsWith(".jp2") || lowerFileSpec.endsWith(".tif") || lowerFileSpec.endsWith(".tiff") || lowerFileSpec.endsWith(".piz")) {
                try {
                    URLConnection urlConn = url.openConnection();
                    urlConn.connect();
                    InputStream inputStream = urlConn.getInputStream();
                    ByteArrayOutputStream theByteBuffer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];

                    int read = -1;
                    try {
                        while((read = inputStream.read(buffer)) !=  -1) {
                            theByteBuffer.write(buffer, 0, read);
                        }
                    } finally {
                        inputStream.close();
                    }

                    byte[] imageBuffer = theByteBuffer.toByteArray();
                    CachedFileSystem cfs = CommonsContext.getCachedFileSystem();
                    if (cfs != null) cfs.store(fileSpec, imageBuffer.length, 0, imageBuffer);
                    if (lowerFileSpec.endsWith(".jp2")) {
                        Jpeg2kImage jp2k = new Jpeg2kImage();
                        if (inParent != null) {
                            jp2k.setPosition(inParent, atIndex);
                        }
                        jp2k.setCode(cfs != null ? cfs.getBuffer(fileSpec) : new ByteBlock(imageBuffer), imageBuffer.length);

                        img = jp2k;
                    } else if (lowerFileSpec.endsWith(".piz")) {
                        // The .piz data just stored is read back by the local loader, which finds
                        // it through the cache; with no cache, that loader opens fileSpec as a
                        // file path instead.
                        img = loadAImageFromLocal(fileSpec, inParent, atIndex);
                    } else {
                        TiffImage tiff = new TiffImage(cfs != null ? cfs.getBuffer(fileSpec) : new ByteBlock(imageBuffer));
                        if (inParent != null) {
                            tiff.setPosition(inParent, atIndex);
                        }

                        img = tiff;
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (Throwable e) {
                    System.out.println("BIG BAD EXCEPTION : AImage::loadAImageFromURL, continuing...");
                    Log.debug("BIG BAD EXCEPTION : AImage::loadAImageFromURL is continuing...", "AImage");
                    e.printStackTrace();
                }
            } else if (lowerFileSpec.endsWith(".jpg") || lowerFileSpec.endsWith(".gif") || lowerFileSpec.endsWith(".png")) {
                // .jpg, .gif and .png URLs are decoded through the applet and waited on until complete,
                // so this branch needs an applet.
                Image mimage = CommonsContext.getApplet().getImage(url);
                // Blocks until the applet's asynchronous load finishes, so the CodedImage is built
                // from a complete image.
                waitForImageToComplete(mimage, CommonsContext.getComponent());
                
                img = new CodedImage(mimage);
                if (inParent != null) {
                    img.setPosition(inParent, atIndex);
                }
            } else {
                // Any other extension is taken as an XML description of an image. For HTTP, a
                // status of 300 or more puts the response message in the status text.
                // getInputStream then throws IOException for statuses of 400 and up, which returns
                // null.
                String xmlRep = "";
                try {
                    URLConnection urlConn = url.openConnection();
                    if (urlConn == null) {
                        System.out.println("Erreur à la connection : openConnection == null");
                        return null;
                    }
                    urlConn.connect();

                    InputStream instream = null;

                    if (urlConn instanceof HttpURLConnection) {
                        HttpURLConnection urlHttp = (HttpURLConnection)urlConn;

                        int code = urlHttp.getResponseCode();
                        String message = urlHttp.getResponseMessage();

                        if (code >= 300) {
                            if ((message != null) && (message.length() > 0)) {
                                CommonsContext.setStatusText(message);
                            }
                        }

                        instream = urlConn.getInputStream();
                        // A non-empty Content-Rights header is kept and stored later as the
                        // VOLATILE_DOC_RIGHTS entry; other schemes never set it.
                        String rightsHeader = urlHttp.getHeaderField("Content-Rights");
                        if ((rightsHeader != null) && (rightsHeader.length() > 0)) {
                            imgRight = rightsHeader;
                        }
                    } else {
                        instream = urlConn.getInputStream();
                    }

                    xmlRep = XmlReader.readAll(instream);

                    // put the result in the cache
                    byte[] xmlData = xmlRep.getBytes();
                    // The XML is cached, when there is a cache, under the spec as given, so a later
                    // loadAImage for the same spec takes the local path.
                    if (CommonsContext.getCachedFileSystem() != null) CommonsContext.getCachedFileSystem().store(fileSpec, xmlData.length, 0, xmlData);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
                
                // The cast to ImageBase is outside the inner try, so a ClassCastException from a
                // non-image XML is not caught in this method and reaches loadAImage's handler.
                img = (ImageBase)DataLoader.load(new XmlReader(xmlRep));
                
                if (inParent != null && img != null) {
                    img.setPosition(inParent, atIndex);
                }
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        
        // url is non-null whenever img is, so LOAD_FILESPEC gets the resolved URL while
        // ORIGINAL_FILESPEC keeps the spec as passed in. For .piz, these overwrite what the local
        // loader already stored.
        if (img != null) {

            // some informations
            img.imageInformations.put("SPECIAL", "LOAD_FILESPEC", url.toExternalForm());
            img.imageInformations.put("SPECIAL", "ORIGINAL_FILESPEC", fileSpec);
            
            // preload sub images
            if (img.getNbSubImages() > 0) {
                ((MultipleImage)img).preloadSubImages();
            }

            if (imgRight != null) {
                img.imageInformations.put("SPECIAL", "VOLATILE_DOC_RIGHTS", imgRight);
            }
        }
        return img;
    }
    
    /**
     * Filled lazily by updateAImage on first use and reused afterwards.
     */
    static Class jpeg2kImageClass;
    /**
     * Reads the data from the cache entry when one exists, otherwise from the file. It chooses the
     * image type by extension: .jp2, .tif or .tiff, .xml, .piz as a zip package, and anything else
     * as a single coded image.
     */
    static public ImageBase loadAImageFromLocal(String fileSpec, MultipleImage inParent, int atIndex) {
        
        ImageBase img = null;
        String lowerFileSpec = fileSpec.toLowerCase();
        
        // Computed once, so every branch picks the same source.
        boolean isFileCached = ((CommonsContext.getCachedFileSystem() != null) && (CommonsContext.getCachedFileSystem().getEntry(fileSpec) != null));
        
        if (lowerFileSpec.endsWith(".jp2")) {
            // special case for jpeg2k image
            Jpeg2kImage jp2k;
            jp2k = new Jpeg2kImage();
            
            if (inParent != null) {
                jp2k.setPosition(inParent, atIndex);
            }
            
            if (isFileCached) {
                CacheEntry entry = CommonsContext.getCachedFileSystem().getEntry(fileSpec);
                jp2k.setCode(entry.getData(), entry.getTotalSize());
            } else {
                byte[] buffer = StreamUtil.readBytes(getInputStreamForFile(fileSpec));
                jp2k.setCode(new ByteBlock(buffer), buffer.length);
            }
            
            img = jp2k;
        }else if (lowerFileSpec.endsWith(".tif") || lowerFileSpec.endsWith(".tiff")) {
            // special case for tiff image
                 
            ByteBlock buffer = null;
            if (isFileCached) {
                buffer = CommonsContext.getCachedFileSystem().getBuffer(fileSpec);
            } else {
                buffer = new ByteBlock(StreamUtil.readBytes(getInputStreamForFile(fileSpec)));
            }

            // Its parent position is set with the others after the branches.
            img = new TiffImage(buffer);
        } else if (lowerFileSpec.endsWith(".xml")) {
            // derived type
            InputStream instream = null;
            
            if (isFileCached) {
                instream = CommonsContext.getCachedFileSystem().openStream(fileSpec);
            } else {
                instream = getInputStreamForFile(fileSpec);
            }

            String xmlRep = XmlReader.readAll(instream);
            
            // The XML must describe an ImageBase subclass; a ClassCastException otherwise is not
            // caught here and reaches the caller.
            img = (ImageBase)DataLoader.load(new XmlReader(xmlRep));
        } else if (lowerFileSpec.endsWith(".piz")) {
            // packaged image
            InputStream instream = null;

            if (isFileCached) {
                instream = CommonsContext.getCachedFileSystem().openStream(fileSpec);
            } else {
                instream = getInputStreamForFile(fileSpec);
            }

            ZipInputStream zipStream = new ZipInputStream(instream);

            byte[] maskData = null;
            byte[] foreData = null;
            byte[] backData = null;

            // If an entry name repeats, the last one read wins. An IOException is printed and ends
            // the reading; what was read before it is kept.
            while(true) {
                ZipEntry thisEntry = null;
                try {
                    thisEntry = zipStream.getNextEntry();
                    if (thisEntry == null) break;

                    // Entries are matched by name: root.xml exactly, decoded as UTF-8 and parsed
                    // into the image, and the layers by the prefixes foreground, background and
                    // mask. Any other entry is passed over by the next getNextEntry call.
                    if (thisEntry.getName().equals("root.xml")) {
                        byte[] buffer = readZipEntry(zipStream);

                        String theXml = new String(buffer, "UTF8");
                        img = (ImageBase)DataLoader.load(new XmlReader(theXml));
                    } else if (thisEntry.getName().startsWith("foreground")) {
                        foreData = readZipEntry(zipStream);
                    } else if (thisEntry.getName().startsWith("background")) {
                        backData = readZipEntry(zipStream);
                    } else if (thisEntry.getName().startsWith("mask")) {
                        maskData = readZipEntry(zipStream);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            
            // The package's root object must be a LayeredImage, and layers absent from the zip are
            // passed as null. With no root.xml, the image stays null and the method returns null.
            if (img != null) {
                ((LayeredImage)img).setData(maskData, foreData, backData);
            }
        } else {
            // basic simple image
            ByteBlock buffer = null;
            if (isFileCached) {
                buffer = CommonsContext.getCachedFileSystem().getBuffer(fileSpec);
            } else {
                buffer = new ByteBlock(StreamUtil.readBytes(getInputStreamForFile(fileSpec)));
            }
            // With the decode-on-the-fly option, a .jpg keeps its coded bytes in a CodedImage.
            // Other files, and .jpg without the option, are decoded now by the AWT toolkit.
            if (AConfiguration.loadJpegAsDecodeOnTheFly && lowerFileSpec.endsWith(".jpg")) {
                img = new CodedImage(buffer);
            } else {
                // create the Java Image
                buffer.lock();
                Image mimage = Toolkit.getDefaultToolkit().createImage(buffer.getBytes());
                waitForImageToComplete(mimage, CommonsContext.getComponent());
                buffer.unlock();
                img = new CodedImage(mimage);
            
                // Cached buffers belong to the cached file system, so only a buffer read here from a
                // file is disposed; a .jpg kept coded above still needs its buffer.
                if (!isFileCached) {
                    buffer.dispose();
                }
            }
        }
        // Shared ending for all types: the parent position, both spec entries set to the spec as
        // given, and a preload of sub-images for a MultipleImage.
        if (img != null) {
    
            if (inParent != null) {
                img.setPosition(inParent, atIndex);
            }
    
            // some informations
            img.imageInformations.put("SPECIAL", "LOAD_FILESPEC", fileSpec);
            img.imageInformations.put("SPECIAL", "ORIGINAL_FILESPEC", fileSpec);
            
            // preload sub images
            if (img.getNbSubImages() > 0) {
                ((MultipleImage)img).preloadSubImages();
            }
        }

        return img;
    }

    /**
     * Refreshes an image whose class is exactly Jpeg2kImage from the cache entry for fileSpecToUse.
     * Subclasses and all other classes give null and are left untouched. The entry must exist in
     * the cache. When the entry has no buffer, the image keeps its current code and is still
     * returned.
     */
    static public ImageBase updateAImage(ImageBase currentImg, 
                                             String fileSpecToUse) {
        ImageBase img = null;
        // The Jpeg2kImage Class is looked up by name once and kept in jpeg2kImageClass.
        if (currentImg.getClass().equals
            ((jpeg2kImageClass != null) ? jpeg2kImageClass : 
             (jpeg2kImageClass = loadClass("com.evtelin.images.Jpeg2kImage")))) {
             Jpeg2kImage jp2k =
                (Jpeg2kImage)currentImg;
            // A missing cached file system, like a missing entry, makes this throw
            // NullPointerException.
            CacheEntry entry = CommonsContext.getCachedFileSystem().getEntry(fileSpecToUse);
            if(entry.getData() != null) {
                jp2k.setCode(entry.getData(), 
                             entry.getTotalSize());
            }
            img = jp2k;
        }
        return img;
    }

    /**
     * Reads only the current entry: ZipInputStream.read returns -1 at the end of that entry,
     * leaving the stream ready for getNextEntry.
     */
    private static byte[] readZipEntry(ZipInputStream zipStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = zipStream.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The cache stream wins when the spec has an entry. A missing local file is printed and gives
     * null.
     */
    static public InputStream getInputStreamForFile(String fileSpec) {
        InputStream instream = null;

        if (CommonsContext.getCachedFileSystem() != null && CommonsContext.getCachedFileSystem().getEntry(fileSpec) != null) {
            instream = CommonsContext.getCachedFileSystem().openStream(fileSpec);
        } else {
            try {
                // use directly the local stream
                instream = new FileInputStream(new File(fileSpec));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        
        return instream;
    }
    
    /**
     * Blocks until the image finishes loading or fails, using a MediaTracker, which needs a
     * component; a new JPanel serves when none is given. Any Throwable, an OutOfMemoryError
     * included, trims the bitmap pool to 0 and is printed. The method still returns normally, so
     * the image may be incomplete.
     */
    static public void waitForImageToComplete(Image image, Component client) {
        Component imageClient = client;
        if (imageClient == null) {
            imageClient = new JPanel();
        }

        try {
            MediaTracker tracker = new MediaTracker(imageClient);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
        } catch (Throwable e) {
            if (CommonsContext.getBitmapPool() != null) {
                CommonsContext.getBitmapPool().trimTo(0);
            }
            e.printStackTrace();
        }
    }
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying it as the cause, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
}
