package com.evtelin.page;

import com.evtelin.images.APyramidalImage;
import com.evtelin.images.LayeredImage;
import com.evtelin.network.UrlEncoder;
import com.evtelin.parse.SplitLabel;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.NoticeBase;

import java.awt.Color;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.html.HTMLDocument;

/**
 * Configuration avec metadata à la lecture du XML
 */
public final class Pix2WebPageListConfiguration extends AConfiguration {

	/**
	 * rapport d'echelle entre une image d'aperçu et l'image d'origine par défaut
	 */
	public final static double previewScale = 0.5 ;

	/**
	 * Résolution de l'image d'origine par défaut en dpi
	 */
	public final static double imageResolution = 150.0 ;

	/**
	 * indique si des vignettes TNL sont disponibles (désactivé par le paramètre notnl)
	 */
	public static boolean isTnlFilePresent = true ;
	public final static String GIF_ERRPAGE_TNL 	= "/resources/noimage.gif" ;
	public final static String GIF_BLKPAGE_TNL 	= "/resources/blanckpage.gif" ;

	/**
	 * facteur d'échelle initial des images
	 */
	public double initialImageScale = -2.0;

	/**
	 * Image d'erreur en cas de problème de chargement de la page ou de l'aperçu de la page
	 */
	public static String errorScreen = null;

	/**
	 * Couleur de fond des listes
	 */
	public static Color listBackgroundColor = null ;
	
	/**
	 * Couleur de sélection dans la liste
	 */
	public static Color listSelectColor = Color.lightGray;
	
	/**
	   couleur de fond de la barre d'outil
	 */
	public static Color tbListBackgroundColor = null;

	/**
	   couleur de fond du panneau ou un message de status...
	 */
	public static Color trackColor = null;

	/**
	   visibilité du contour du panneau du bloc principal (inside) et du panneau des listes
	   (outside)
	 */
	public static boolean insideBorderVisible = true ;
	public static boolean outsideBorderVisible = true ;

	/**
	  Couleur de bordure si activée
	 */
	public static Color borderColor = new Color( 156, 156, 156) ;

	/**
	 * autorise la copier de la portion d'image ou l'impression
	 */
	public static final boolean allowCopying = false ;
	public static final boolean allowPrinting = true ;

	/**
	 * encodeur d'url pour passthrough
	 */
	protected static UrlEncoder urlEncoder = new UrlEncoder() ;

	/**
	 * Runs once at class initialisation, so every getPassthroughUrl call uses the encoder with
	 * these characters already registered.
	 */
	static
	{
		//Nouveaux caractères...
		urlEncoder.markSafe('-');
		urlEncoder.markSafe('_');
		urlEncoder.markSafe('.');
		urlEncoder.markSafe('*');
		urlEncoder.markSafe('/');
		urlEncoder.markSafe(':');
	}
	
	/**
	 * Constructeur par défaut
	 */
	public Pix2WebPageListConfiguration()
	{
		// The assignments below override the AConfiguration defaults, so they must stay after
		// super(). A preview size of -1 means unknown, and PageCellRenderer then uses 128x192.
		super() ;
		
		/**
		 * taille de l'image d'aperçu par défault doit etre modifiée en fonction de previewScale et de la résolution des images
		 */
		previewWidth = -1 ;
		/**
		 * Hauteur de l'image d'aperçu par défault doit etre modifiée en fonction de previewScale et de la résolution des images
		 */
		previewHeight = -1 ;
		/**
		 * zoom maximal par defaut
		 */
		maxZoomFactor = 2.0 ;
		/**
		 * Facteur de compression des images couleurs
		 */		
		colorImageJp2kCodeRatio = 1.0 ;
		/**
		 * Facteur de compression des images en tons de gris
		 */
		grayLevelImageJp2kCodeRatio = 1.0 ;
		
		showPrintPageFormat = false ;

		/**
		 * autorise le memory manager à reduire la taille effective de l'image...
		 */
		useMemoryManager = true ;
		forceAllMessagesToConsole = false ;
		
		log4jEnabled = false ;
	}

	//-----------------------------------------------------------------------------------------
	/**
	 * Crée une instance de metadata à partir des informations trouvées dans l'environnement
	 * @return une instance implantant NoticeBase 
	 * @see NoticeBase
	 */
	public NoticeBase createMetadata(PageController controller)
	{
		// Returns null when "metadata" is missing or empty, so callers must accept a null
		// NoticeBase.
		String metaDataText = controller.getParameter("metadata") ;
		if( metaDataText != null && metaDataText.length() > 0 )
		{
			return new SplitLabel(metaDataText);
		}
		else
		{
			return null ;
		}
	}

	/**
	 * créé une instance pour représenter le contenu de la page...
	 */
	public PageCollection createPageSource(PageController controller)
	{
		StringBuffer xmlDocument = null ;
		
		// réglage qualité...
		APyramidalImage.setMode( qualityMode ) ;

		// trace l'activité du cache d'image...
		LayeredImage.verbose = false ;

		// récupére l'url de base (dans le browser...)
		URL codeBase = controller.getCodeBase() ;

		// tenter d'autodétecter s'il y'a des images TNL
		isTnlFilePresent = true ;

		// lit les paramétres fixes ou controllé par le serveur ou des scripts ...
		// utilisés aussi par LookAndFeel
		controller.applySkin(controller.getParameter("lookAndFeel"));

		// par exemple un CGI sur le serveur...
		String documentUrl = controller.getParameter("docUrl") ;
		System.out.println( new StringBuffer().append("documentUrl = '").append(documentUrl).append("'").toString()) ;

		// si on trouve un chemin relatif on complète l'url avec des information du codebase...
		if( !documentUrl.startsWith("http://") && !documentUrl.startsWith("https://") && !documentUrl.startsWith("file://") )
		{
			// si document base (de la page html ou de l'appelet dite dans le navigateur) est en http
			if( "http".equalsIgnoreCase(codeBase.getProtocol()))
			{
				documentUrl = new StringBuffer().append("http://").append(codeBase.getHost())
				.append((codeBase.getPort()>0)?new StringBuffer().append(":").append(codeBase.getPort()).toString():"").append(documentUrl).toString() ;
				System.out.println( new StringBuffer().append("documentUrl = '").append(documentUrl).append("'").toString()) ;
			}
			// si document base (de la page html ou de l'appelet dite dans le navigateur) est en file
			else if( "file".equalsIgnoreCase(codeBase.getProtocol()))
			{
				documentUrl = new StringBuffer().append("file:///").append(codeBase.getFile()).append(documentUrl).toString() ;
				System.out.println( new StringBuffer().append("documentUrl = '").append(documentUrl).append("'").toString()) ;
			}
			else if( !"file".equalsIgnoreCase(codeBase.getProtocol()))
			{
				// Any code base that is neither http nor file gets this fixed local prefix.
				documentUrl = new StringBuffer().append("http://localhost:8181").append(documentUrl).toString() ;
				System.out.println( new StringBuffer().append("documentUrl = '").append(documentUrl).append("'").toString()) ;
			}
		}

		// facteur de zoom maximal
		String strMaxZoom = controller.getParameter("maxzoom") ;
		if( strMaxZoom != null && strMaxZoom.length() > 0 )
		{
			// Unlike min and max, a non-numeric value here throws NumberFormatException out of
			// this method.
			maxZoomFactor = Double.parseDouble(strMaxZoom) ;
		}

		// facteur d'échelle initial (zoom sur les miniatures)
		String strInitScale = controller.getParameter("initscale") ;
		if( strInitScale != null && strInitScale.length() > 0 )
		{
			initialImageScale = Double.parseDouble(strInitScale) ;
		}

		String noTnlParam = controller.getParameter("notnl") ;
		if( noTnlParam != null && noTnlParam.length() > 0 )
		{
			// The comparison is case-sensitive, so any other value, such as "TRUE" or "0", leaves
			// thumbnails enabled.
			if( noTnlParam.equals("true") || noTnlParam.equals("vrai") || noTnlParam.equals("1")|| noTnlParam.equals("oui"))
			{
				isTnlFilePresent = false ;
			}
		}

		String xmlParam = controller.getParameter("xml");
		if( xmlParam != null && xmlParam.length() > 0 )
		{
			// min and max become -1 when missing or not integers.
			int minPageNumber = parseIntOrMinusOne(controller.getParameter("min")) ;
			System.out.println(new StringBuffer().append( "minPage = '" ).append(minPageNumber).append("'").toString()) ;
			int maxPageNumber = parseIntOrMinusOne(controller.getParameter("max")) ;
			System.out.println( new StringBuffer().append( "maxPage = '" ).append(maxPageNumber).append("'").toString()) ;

			// "embeded" reads the XML from the element with id "xmlData" in the host page. If
			// there is no HTML document, no collection is built and null is returned.
			if( xmlParam.equals("embeded") )
			{
				// d'abord retente le document...
				HTMLDocument document = controller.getHtmlDocument();
				if(document != null)
				{
					Element xmlDataElement = document.getElementById("xmlData");
					return new PageCollection( documentUrl, xmlDataElement, minPageNumber, maxPageNumber, controller ) ;
				}
				else
				{
					System.out.println("HTML Document Is null") ;
					return null ;
				}
			}
			else if(xmlParam.equals("param"))
			{
				// construit un document xml...
				xmlDocument = new StringBuffer() ;
				xmlDocument.append( "<collection mode=\"list\" nbpage=\"")
				.append( controller.getParameter("nbpage") ).append("\" nomax=\"")
				.append( controller.getParameter("nomax")).append("\">\n<pages>\n") ;

				String param = "" ;

				int i = 1 ;
				// Parameters are read as page1, page2 and so on until one is absent. i counts the
				// pages written, not the parameters, so after a range the next name looked up is
				// page(i). For example, page1="p0003#0005" writes pages 1 to 3, then page4 is
				// read.
				while((param = controller.getParameter(new StringBuffer().append("page").append(i).toString())) != null)
				{
					if( param.indexOf("#") > 0 )
					{
						// A range entry has a four-character start number just before '#' and the
						// end number after it. "ab0002#0004" gives base "ab", m=2 and n=4, which
						// produce ab0002, ab0003 and ab0004.
						int numberStart = param.indexOf("#")-4 ;
						String base = param.substring(0, numberStart) ;
						int m = Integer.parseInt(param.substring(numberStart, param.indexOf("#"))) ;
						int n = Integer.parseInt(param.substring(param.indexOf("#")+1)) ;
						String pageRef = "" ;
						for(int j=m;j<=n;j++)
						{
							pageRef = new StringBuffer().append("").append(j).toString();
							// Pads the number to four digits, so 7 becomes "0007" and 42 becomes
							// "0042". Numbers of five or more digits are kept unchanged.
							if( pageRef.length() == 1 )
							{
								pageRef = new StringBuffer().append("000").append(pageRef).toString();
							}
							else if( pageRef.length() == 2 )
							{
								pageRef = new StringBuffer().append("00").append(pageRef).toString();
							}
							else if( pageRef.length() == 3 )
							{
								pageRef = new StringBuffer().append("0").append(pageRef).toString();
							}

							xmlDocument.append("<page no=\"").append(i++).append("\" name=\"").
							append(base).append(pageRef).append("\"/>\n") ;
						}
					}
					else
					{
						xmlDocument.append("<page no=\"").append(i++).append("\" name=\"").append(param).append("\"/>\n") ;
					}
				}

				xmlDocument.append("</pages>\n</collection>\n") ;
				System.out.println(xmlDocument.toString()) ;
				return new PageCollection( documentUrl, xmlDocument, minPageNumber, maxPageNumber, controller ) ;
			}
			else
			{
				// Any other xml value is passed to PageCollection unchanged.
				return new PageCollection( documentUrl, xmlParam, minPageNumber, maxPageNumber, controller ) ;
			}
		}
		else
		{
			int minPageNumber = parseIntOrMinusOne(controller.getParameter("min")) ;
			// Without xml, a valid "min" selects the from/to range form. A missing or unparsable
			// min, which gives -1, falls back to the collection built from the document URL alone.
			if( minPageNumber >= 0 )
			{
				System.out.println(new StringBuffer().append( "minPage = '" ).append(minPageNumber).append("'").toString()) ;

				String fromToken = controller.getParameter("from") ;
				if( fromToken == null ) fromToken = "" ;
				System.out.println(new StringBuffer().append( "fromToken = '" ).append(fromToken).append("'").toString()) ;

				String toToken = controller.getParameter("to") ;
				System.out.println(new StringBuffer().append("toToken = '").append(toToken).append("'").toString()) ;

				int numberWidth = parseIntOrMinusOne(controller.getParameter("nbnum"))  ;
				// A missing, unparsable, zero or negative nbnum becomes 1.
				if( numberWidth<=0 )
				{
					numberWidth = 1 ;
				}
				System.out.println(new StringBuffer().append("nbrNum = '").append(numberWidth).append("'").toString()) ;

				System.out.println(new StringBuffer().append("minPage = '").append(minPageNumber).append("'").toString()) ;
				int maxPageNumber = parseIntOrMinusOne(controller.getParameter("max"))  ;
				System.out.println(new StringBuffer().append( "maxPage = '" ).append(maxPageNumber).append("'").toString()) ;
				return new PageCollection( documentUrl, fromToken, toToken, minPageNumber, maxPageNumber, numberWidth, controller ) ;
			}
			else
			{
				return new PageCollection( documentUrl, controller ) ;
			}
		}
	}

	/**
	 * encode une url pour le passthrough
	 */
	public String getPassthroughUrl( String url )
	{
		return urlEncoder.encode(url) ;
	}

	/**
	 * parse un entier ou retourne -1 si l'entier n'est pas parsable
	 * @param in entier essentiellement sous forme de texte...
	 * @return l'entier ou -1 si le format n'est pas correct
	 */
	public static int parseIntOrMinusOne( String in )
	{
		// Whitespace is trimmed first. A literal "-1" and bad input give the same result, so
		// callers treat any negative value as absent.
		int out = -1 ;
		if( in != null )
		{
			try
			{
				out = Integer.parseInt(in.trim()) ;
			}
			catch( NumberFormatException nfex )
			{
				// Rien à faire -1 retourné suffit...
			}
		}
		return out ;
	}
}
