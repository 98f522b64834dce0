package com.evtelin.tools;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Notice whose four corner texts come from an XML document fetched at getRequestUrl(). Subclasses
 * supply the URL and the title.
 */
public abstract class NoticeBase {
    /**
     * Droits de reproduction
     */
    protected String rights = "";
    /**
     * Numéro de révision
     */
    protected int revision = 0;
    /**
     * URL source
     */
    protected String sourceUrl = null;
    /**
     * Dernier URL chargé
     */
    protected String lastLoadedUrl = null;
    /**
     * Gestionnaire des droits de la notice
     */
    protected NoticeHandler handler = null;
    /**
     * Chargeur associé
     */
    protected com.evtelin.display.ReportDocument loader = null;
    /**
     * Les logos
     */
    protected Image[] images = null;
    /**
     * Les drapeaux logos
     */
    protected boolean[] imageFlags = null;
    /**
     * Le texte à afficher (en haut à gauche)
     */
    protected String topLeftText = "";
    /**
     * Le texte à afficher (en haut à droite)
     */
    protected String topRightText = "";
    /**
     * Le texte à afficher (en bas à gauche)
     */
    protected String bottomLeftText = "";
    /**
     * Le texte à afficher (en bas à droite)
     */
    protected String bottomRightText = "";
    public static double ratioM = 0.0;
    public static double ratioN = 0.0;
    public static double ratioO = 0.0;

    public int computeKeyHash() {
        // The hash depends only on the title, so notices with equal titles share a key.
        return getTitle().hashCode();
    }

    public int getRevisionNumber() {
        return getRevision();
    }

    public void attachHandler(String contentRights) {
        handler = new NoticeHandler(contentRights, this);
    }

    public abstract String getRequestUrl();

    /**
     * Longueur maximale d'un texte affiché
     */
    static int maxLength = 50;

    static private String truncateForDisplay(String s) {
        // reformatage du texte lu
        String result = s;
        // Text longer than 50 characters keeps its first 50 plus "...", i.e. 53 characters. #DATE#
        // is substituted afterwards, so a macro cut by the truncation stays literal, and a
        // substituted date can push the result past 53.
        if (result.length() > maxLength)
            result = result.substring(0, maxLength) + "...";
        // substitue les macros
        if (result.indexOf("#DATE#") >= 0) {
        	Date now = new Date();
        	DateFormat dateFormat = DateFormat.getDateTimeInstance();
            result = result.replaceAll("#DATE#", dateFormat.format(now));
        }
        return result;
    }

    public void loadNotice() {
        // Fetches only while topRightText is empty. A document with no or empty topRight element
        // is fetched again on every call.
        if (topRightText.length() == 0) {
            // charge l'XML
            Log.debug("Début chargement de la notice en XML...");
            String noticeUrlString = getRequestUrl();
            noticeUrlString = CommonsContext.getConfiguration().getPassthroughUrl(noticeUrlString);
            int noticeUrlCode = -1;
            if (noticeUrlString != null) {
            	// sauve le flux reçu dans la chaine xmlStringBuild
            	StringBuffer xmlStringBuild = new StringBuffer();
	            // The status code is only logged. Parsing depends on whether any text came back,
	            // not on the code.
	            noticeUrlCode = NoticeBase.fetchDocument(noticeUrlString, xmlStringBuild, this);
	            String xmlString = xmlStringBuild.toString();
	            Log.debug("Fin chargement de la notice en XML : code " + noticeUrlCode);
	            // An empty body leaves all four texts as they were. A missing child element leaves
	            // only that corner unchanged.
	            if (xmlString.length() > 0) {
	            	Element root = com.evtelin.serial.XmlReader.parseDocument(xmlString).getDocumentElement();
	            	Node topLeftNode = com.evtelin.serial.XmlReader.getChildNode(root, "topLeft");
	            	if (topLeftNode != null) {
	            		topLeftText = com.evtelin.serial.XmlReader.getTextContent(topLeftNode);
	            		topLeftText = truncateForDisplay(topLeftText);
	            	}
	            	Node topRightNode = com.evtelin.serial.XmlReader.getChildNode(root, "topRight");
	            	if (topRightNode != null) {
	            		topRightText = com.evtelin.serial.XmlReader.getTextContent(topRightNode);
	            		topRightText = truncateForDisplay(topRightText);
	            	}
	            	Node bottomLeftNode = com.evtelin.serial.XmlReader.getChildNode(root, "bottomLeft");
	            	if (bottomLeftNode != null) {
	            		bottomLeftText = com.evtelin.serial.XmlReader.getTextContent(bottomLeftNode);
	            		bottomLeftText = truncateForDisplay(bottomLeftText);
	            	}
	            	Node bottomRightNode = com.evtelin.serial.XmlReader.getChildNode(root, "bottomRight");
	            	if (bottomRightNode != null) {
	            		bottomRightText = com.evtelin.serial.XmlReader.getTextContent(bottomRightNode);
	            		bottomRightText = truncateForDisplay(bottomRightText);
	            	}
	            }
            }
            Log.debug("Fin chargement de la notice en XML...");
        }
    }

    // loadUnicodeServletFile
    static int fetchDocument(String urlString, StringBuffer xmlString, NoticeBase noticeBase) {
        // Returns the HTTP status, or -1 if no status was read. The buffer is cleared first and
        // then filled with the body.
        int result = -1;
        Log.debug("Début loadUnicodeServletFile : " + urlString);
        xmlString.setLength(0);
        String resultExplanation = null;
        SyncThread me = null;
        try {
            // Only a SyncThread can abort the download. On other threads me stays null and stop
            // requests are ignored.
            me = ((SyncThread)Thread.currentThread());
            Log.debug("loadUnicodeServletFile : current thread IS stoppable !");
        } catch (ClassCastException ex) {
            Log.debug("loadUnicodeServletFile : current thread is not stoppable...");
        }
        try {
            Log.debug("creating url");
            URL xmlFileUrl = null;
            if (AConfiguration.tryToLoadUrlsThroughClassLoader)
                xmlFileUrl = CommonsContext.getApplet().getClass().getClassLoader().getResource(urlString);
            // With the class-loader option, urlString is looked up as a resource first. It is
            // parsed as a URL only when no resource is found.
            if (xmlFileUrl == null)
                xmlFileUrl = new URL(urlString);
            Log.debug("got an xmlFileUrl : " + xmlFileUrl.toExternalForm());
            // The URL must open an HTTP connection; any other kind makes this cast throw
            // ClassCastException to the caller.
            HttpURLConnection noticeRequestConnection = (HttpURLConnection)xmlFileUrl.openConnection();
            noticeRequestConnection.connect();
            Log.debug("urlConnection is opened");
            Log.debug("urlConnection.getResponseCode");
            // The status is read before getInputStream, so an error status is already recorded if
            // getInputStream throws, and it feeds the status text below.
            result = noticeRequestConnection.getResponseCode();
            resultExplanation = noticeRequestConnection.getResponseMessage();
            Log.debug("urlConnection.getInputStream");
            InputStream noticeInputStream = noticeRequestConnection.getInputStream();
            String contentRights = noticeRequestConnection.getHeaderField("Content-Rights");
            // The Content-Rights header attaches a NoticeHandler before the body is read, but only
            // when a notice is given.
            if((contentRights != null) && (contentRights.length() > 0) && (noticeBase != null)) {
                // si les droits de la notice sont spécifiés, on y crée le parsing correspondant
                noticeBase.attachHandler(contentRights);
            }
            Log.debug("urlConnection.getContentType");
            String contentType = noticeRequestConnection.getContentType();
            Log.debug("urlConnection.getContentEncoding");
            noticeRequestConnection.getContentEncoding();
            Log.debug("testing type...");
            if (contentType == null) {
                // type inconnu : on abandonne
                noticeInputStream.close();
                // With no content type, the status is returned with an empty buffer.
                return result;
            } else if (contentType.startsWith("text") ||
                       contentType.split(";")[0].trim().endsWith("xml") ||
                       contentType.split(";")[0].trim().endsWith("text")) {
                // Si xmlFileUrl est de type "text" -> le charge en Unicode
                Log.debug("reception de type " + contentType);
                BufferedReader bufferedReader = null;
                // Text types are read as UTF-8 lines, each kept with a line feed.
                bufferedReader = new BufferedReader(new InputStreamReader(noticeInputStream, "UTF8"));
                String line = null;
                for(;;) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    xmlString.append(line).append('\n');
                    // A stop request returns early with only part of the body in the buffer.
                    if ((me != null) && (me.isStopRequested()))
                        return result;
                }
                bufferedReader.close();
                Log.debug("fin reception de " + xmlFileUrl.toExternalForm());
            } else {
                // Sinon, charge le flux compressé
                Log.debug("reception dezippage de type " + contentType);
                // Any other type is taken as a zlib-wrapped deflate stream, which is what
                // Inflater() with no arguments expects.
                ByteArrayOutputStream zippedBinBuffer = new ByteArrayOutputStream();
                byte[] xmlBinBuffer = new byte[4096];
                // lit le flux compressé dans le buffer
                for(;;) {
                    // On répète jusqu'à la fin
                    int read = noticeInputStream.read(xmlBinBuffer);
                    if (read == -1)
                        break;
                    zippedBinBuffer.write(xmlBinBuffer, 0, read);
                    if ((me != null) && (me.isStopRequested()))
                        return result;
                }
                noticeInputStream.close();
                Log.debug("fin reception de " + xmlFileUrl.toExternalForm());
                byte[] zippedByteArray = zippedBinBuffer.toByteArray();
                Inflater inflater = new Inflater();
                inflater.setInput(zippedByteArray);
                ByteArrayOutputStream xmlByteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    while(!inflater.finished()) {
                        // On répète jusqu'à la fin
                        int unzippedBytes = inflater.inflate(xmlBinBuffer);
                        // A cut stream, or one needing a preset dictionary, gives nothing more.
                        if ((unzippedBytes == 0) && (inflater.needsInput() || inflater.needsDictionary()))
                            throw new DataFormatException("incomplete compressed notice");
                        xmlByteArrayOutputStream.write(xmlBinBuffer, 0, unzippedBytes);
                    }
                    byte[] xmlByteBuffer = xmlByteArrayOutputStream.toByteArray();
                    String encoding = "UTF-8";
                    // The text is decoded only once the whole stream is inflated. A
                    // DataFormatException, as from a cut stream, leaves the buffer empty.
                    xmlString.append(new String(xmlByteBuffer, 0, xmlByteBuffer.length, encoding));
                }catch(DataFormatException ex) {
                    ex.printStackTrace();
                }
                inflater.end();
                Log.debug("fin dezippage de " + xmlFileUrl.toExternalForm());
            }
        } catch (MalformedURLException murle) {
            Log.info("Couldn't load text: badly specified URL");
            murle.printStackTrace();
        } catch (FileNotFoundException ffe) {
            Log.info("File not found : "+ffe.toString());
            ffe.printStackTrace();
        } catch (IOException ioe) {
            Log.info("IOException occurred");
            ioe.printStackTrace();
        }
        // Any status of 300 or more with a reason phrase is shown, even when reading the body
        // failed afterwards.
        if ((result >= HttpURLConnection.HTTP_MULT_CHOICE) &&
            (resultExplanation != null) &&
            (resultExplanation.length() > 0))
        {
            CommonsContext.setStatusText(resultExplanation);
        }
        Log.debug("Fin loadUnicodeServletFile : " + urlString);
        return result;
    }

    /**
     * Retourne le texte de la notice en haut à gauche
     * 
     * @return texte
     */
    public String getTopLeftText() {
        // le texte défini dans la notice
        if(topLeftText.length() > 0)
            return topLeftText;
        else
            return "";
    }

    /**
     * Retourne le texte de la notice en bas à gauche
     * 
     * @return texte
     */
    public String getBottomLeftText() {
        // si le texte est défini dans la notice
        if(bottomLeftText.length() > 0)
            return bottomLeftText;
        else {
            // With no bottom-left text, the current date and time is shown in the default locale,
            // recomputed on every call.
            Date now = new Date();
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            return "Date : " + dateFormat.format(now);
        }
    }

    /**
     * Retourne le texte de la notice en bas à droite
     * 
     * @return texte
     */
    public String getBottomRightText() {
        // si le texte est défini dans la notice
        if(bottomRightText.length() > 0)
            return bottomRightText;
        else
            return " ";
    }

    /**
     * Retourne le texte de la notice en haut à droite
     * 
     * @return texte
     */
    public String getTopRightText() {
        // si le texte est défini dans la notice
        if(topRightText.length() > 0)
            return topRightText;
        else
            return " ";
    }

    /**
     * Retourne le numéro de révision
     */
    public int getRevision() {
        return revision;
    }

    public abstract String getTitle();
}
