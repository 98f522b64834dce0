package com.evtelin.page;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * rendu graphique des vignettes de pages...
 */
public final class PageCellRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * position courrante
	 */
	int index = 0 ;
	
	/**
	 * modèle de la liste des pages d'un document
	 */
	PageListModel model = null ;

	/**
	 * une image par défaut si aucune n'est trouvée !
	 */
	static ImageIcon blankIcon = null ;
	static ImageIcon noImageIcon = null ;

	//---------------------------------------------------------------------------
	/**
	 * définit le renderer graphique 
	 */
	public PageCellRenderer()
	{
		setVerticalTextPosition(SwingConstants.BOTTOM) ;
		setHorizontalTextPosition(SwingConstants.CENTER) ;
		setHorizontalAlignment(SwingConstants.CENTER) ;
		
		// These icons are static and only the first renderer builds them, so they keep the
		// thumbnail mode and preview size in force at that moment.
		if (blankIcon == null)
		{
			if( Pix2WebPageListConfiguration.isTnlFilePresent )
			{
				// contruit une image virtuelle...
				if( Pix2WebPageListConfiguration.previewWidth > 0 && Pix2WebPageListConfiguration.previewHeight > 0 )
				{
					blankIcon = new ImageIcon(new BufferedImage(Pix2WebPageListConfiguration.previewWidth,Pix2WebPageListConfiguration.previewHeight,BufferedImage.TYPE_INT_ARGB)) ;
				}
				else
				{
					// When the preview size is not known, the placeholder is a transparent 128x192
					// image.
					blankIcon = new ImageIcon(new BufferedImage(128,192,BufferedImage.TYPE_INT_ARGB)) ;
				}
			}
			else
			{
				java.awt.Image blankImage = (new ImageIcon(this.getClass().getResource(Pix2WebPageListConfiguration.GIF_BLKPAGE_TNL))).getImage() ;
				// When thumbnails are off, the blank page GIF is scaled to 60x80.
				blankIcon = new ImageIcon(blankImage.getScaledInstance(60,80,java.awt.Image.SCALE_SMOOTH)) ;
			}
		}
	}

	//---------------------------------------------------------------------------
	private ImageIcon getNoImageIcon()
	{
		// Built on first use and then shared by all renderers.
		if( noImageIcon != null )
		{
			return noImageIcon ;
		}

		java.awt.Image noImage = (new ImageIcon(this.getClass().getResource(Pix2WebPageListConfiguration.GIF_ERRPAGE_TNL))).getImage() ;

		if( Pix2WebPageListConfiguration.previewWidth > 0 && Pix2WebPageListConfiguration.previewHeight > 0 )
		{
			noImageIcon = new ImageIcon(noImage.getScaledInstance( Pix2WebPageListConfiguration.previewWidth,Pix2WebPageListConfiguration.previewHeight,java.awt.Image.SCALE_SMOOTH)) ;
		}
		else
		{
			noImageIcon = new ImageIcon(noImage.getScaledInstance(128,192,java.awt.Image.SCALE_SMOOTH)) ;
		}

		return noImageIcon ;
	}

	//---------------------------------------------------------------------------
	/**
	 * contruit la vignette...
	 */
	private Image scaleToFit( Image image, int width, int height, int originIndex )
	{
		if( image != null )
		{
			double imageWidth = image.getWidth(null) ;	// réduit cette page....
			double imageHeight = image.getHeight(null) ;	// en conservant les proportions
			
			int scaledWidth = 0;
			int scaledHeight = 0;

			// Fits the image inside width×height while keeping its aspect ratio. 1000x1500 into
			// 118x175 gives a width of 116, which fits within 118, so the height of 175 drives the
			// scaling. A -1 dimension lets getScaledInstance keep the ratio.
			if( imageHeight > imageWidth )
			{
				scaledWidth = (int)( imageWidth*((double)height/imageHeight) ) ;
				if( scaledWidth > width )
				{
					return image.getScaledInstance( width, -1, Image.SCALE_SMOOTH) ;
				}
				else
				{
					return image.getScaledInstance( -1, height, Image.SCALE_SMOOTH) ;
				}
			}
			else
			{
				scaledHeight = (int)( imageHeight*((double)width/imageWidth) ) ;
				if( scaledHeight > height )
				{
					return image.getScaledInstance( -1, height, Image.SCALE_SMOOTH) ;
				}
				else
				{
					return image.getScaledInstance( width, -1, Image.SCALE_SMOOTH) ;
				}
			}
		}
		else
		{
			return null ;
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// mémorise l'index, la liste...
		this.index = index ;
		// The list model must be a PageListModel; any other model makes this cast fail.
		this.model = (PageListModel)list.getModel() ;

		// une image ou une icone est choisie...
		ImageIcon icon = null ;
		setOpaque(true);

		if( isSelected )
		{
			setBackground(Pix2WebPageListConfiguration.listSelectColor);
		}
		else
		{
			setBackground( list.getBackground() );
		}

		setForeground( Pix2WebPageListConfiguration.listTextColor );
		
		if( value == null )
		{
			// on n'utilisera pas l'index de la page...
			this.index = -1 ;
		}

		// l'image est prise dans la collection de blocks ....
		if(value != null && value instanceof Image )
		{
			icon = null ;
			// Before layout the list width is 0, so the image is shown unscaled. Once the list is
			// laid out, the image is fitted to the fixed cell size minus 10 pixels of width and 5
			// of height.
			if( list.getWidth() > 0 )
			{
				icon = new ImageIcon(scaleToFit( (Image)value, list.getFixedCellWidth()-10, list.getFixedCellHeight()-5, index)) ;
			}
			else
			{
				icon = new ImageIcon((Image)value) ;
			}

			// construit une miniature qui respecte l'aspect-ratio...
			this.setIcon(icon);
		}
		else
		{
			this.setIcon(blankIcon);
		}

		setVerticalAlignment(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.CENTER);
		setFont(list.getFont());

		// met le texte du label...
		if( this.index >= 0 )
		{
			// met le texte du label...
			int pageNumber = model.collection.getPageNumber(this.index) ;
			// A negative page number marks a page without an image. Its absolute value is shown,
			// for example -7 as "7", together with the error icon.
			if( pageNumber < 0 )
			{
				// met le texte du label...
				this.setText(String.valueOf(-pageNumber)) ;
				this.setIcon(getNoImageIcon());
			}
			else
			{
				this.setText(String.valueOf(pageNumber)) ;
			}
		}
		else
		{
			// label vide
			this.setText("") ;
		}
		
		return this ;
	}

	//---------------------------------------------------------------------------
	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
		// cela permet de vérifier la page courante pour des réferences...
		if( this.index >= 0 )
		{
			// Runs on every repaint of the shared cell component, so requestThumbnail is called
			// repeatedly, using the model and index from the last getListCellRendererComponent
			// call.
			model.requestThumbnail(index) ;
		}
		
		// dessin standard...
		super.paintComponent(g);
	}
}
