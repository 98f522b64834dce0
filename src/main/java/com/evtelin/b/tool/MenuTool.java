/*
 * Offers a popup menu of actions on the current selection. A press or release over a shape in the
 * AnnotationLayer opens it when the event is the platform's popup trigger, and actionPerformed
 * dispatches on the chosen item's text. Zoom runs at once on the target view, while copy and print
 * are deferred with invokeLater to CopyRunnable and PrintRunnable, which read this tool's layer
 * and document.
 */
package com.evtelin.b.tool;

import com.evtelin.b.overlay.AnnotationLayer;
import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.RubberBandTool;
import com.evtelin.tools.NoticeBase;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MenuTool extends RubberBandTool implements ActionListener
{
	AnnotationLayer layer;
	boolean printable = false;
	boolean copyable = false;
	
    NoticeBase document = null;

	Point lastPoint = null;

	public MenuTool(NoticeBase document, AnnotationLayer layer, boolean printable, boolean copyable)
	{
		super();

		this.document = document;
		this.layer = layer;
		this.printable = printable;
		this.copyable = copyable;
	}

	public void activate(boolean value, int button)
	{
		super.activate(value, button);

		if (isActive())
			installMouseListener();
		else
			uninstallMouseListener();
	}

	public void mousePressed(MouseEvent e)
	{
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others.
        if (isActive() && layer.hasAt(e.getPoint()))
        {
            maybeShowPopup(e);
        }
	}

    public void mouseReleased(MouseEvent e)
    {
        if (isActive() && layer.hasAt(e.getPoint()))
        {
            maybeShowPopup(e);
        }
    }
    
    public void maybeShowPopup(MouseEvent e)
    {
        if (e.isPopupTrigger())
        {
            showMenu(e);
        }
	}

	public void showMenu(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		// Copy and print are added only when their flags allow them; zoom is always offered.
		if (copyable)
		{
    		// Copier la s&lection
    		item = new JMenuItem("Copier la sélection");
    		item.addActionListener(this);
            menu.add(item);
		}

		// Zoomer sur la s&lection
		item = new JMenuItem("Zoomer sur la sélection");
		item.addActionListener(this);
        menu.add(item);
        
        // Imprimer la s&lection
		if (printable)
		{
    		item = new JMenuItem("Imprimer la sélection");
    		item.addActionListener(this);
            menu.add(item);
		}
		lastPoint = new Point( e.getPoint() );
		menu.setFocusable(false);
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	public void actionPerformed(ActionEvent e)
	{
		ImageDisplayView doc = (ImageDisplayView)getTarget();
		// Every action uses the layer's first shape, so the layer must hold one before the menu is
		// used.
		ZoneShape item = layer.get(0);

		// The action command defaults to the item's text, so these strings must match the labels
		// in showMenu exactly.
		if (e.getActionCommand().equals("Zoomer sur la sélection"))
		{
            doc.zoomToRectangle(item.geometry.getBounds());
		}
		else if (e.getActionCommand().equals("Copier la sélection"))
		{
	  		SwingUtilities.invokeLater(new CopyRunnable(this));
		}
		else if (e.getActionCommand().equals("Imprimer la sélection") && printable)
		{
			SwingUtilities.invokeLater(new PrintRunnable(this));
		}
		else
			JOptionPane.showMessageDialog(doc.getComponent(), "Cette fonction n'est pas encore disponible\n", "Fonction indisponible", JOptionPane.INFORMATION_MESSAGE);
        }
}
