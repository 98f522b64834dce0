package com.evtelin.images;

import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.Log;
import com.evtelin.tools.RenderContext;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;

import lizard.tiff.Tiff;

/**
 * Crée une image à partir d'un fichier ayant le format d'image 
 * correspondant à la balise <code>TIFF</code>.
 */
public class TiffImage extends com.evtelin.images.BitmapImage {
    /**
     * Le ByteBlock source. 
     */
    ByteBlock source;
    /**
     * Resolution de l'image. 
     */
    public double resolution = 72;
    
    /**
     * Doit on relacher toutes les sources des qu'il 
     * ne restera plus que la bitmap.
     */
    boolean releaseSourceAfterLoad = false;

    /**
     * Construit une image à partir du buffer source.
     * @param source le buffer source.
     */
    public TiffImage (
          ByteBlock source
          ){
          super();
          this.source = source;
    }

    public boolean isReady() {
        return source != null;
    }

    public void setPurgeable(boolean p) {
    }

    /**
     * Donne la résolution de l'image.
     * @return la résolution de l'image.
     */
    public double getImageResolution() {
        return resolution;
    }

    /**
     * Décode le buffer source afin de générer l'image TIFF.
     * 
     * @return l'image TIFF.
     */
    private synchronized Image decodeTiff() {
        if (this.source == null)
            return null;
        
        // il faut booker le bloc pour se proteger des coups de gc
        Image i = null;

        Tiff tiff = new Tiff();

        try {
            source.lock();
            tiff.read(source.getBytes());

            tiff.getPageCount();

            i = tiff.getImage(0);
            
            switch ((int) tiff.pages[0].cImg.compType) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 32773:
                break;
            default:
                Log.error("Image TIFF non reconnue");
            }
            this.resolution = tiff.getImageResolution(0);
            source.unlock();
            
        } catch (IOException ioexc) {
            // un probleme est apparu on ne peut pas afficher le TIFF sur le navigateur
            source.dispose();
            this.source = null;
            ioexc.printStackTrace();
        } catch (Throwable ex) {
            source.unlock();
            // suppression de memoire bitmap par défaut
            if(CommonsContext.getBitmapPool()!=null)
                CommonsContext.getBitmapPool().freeBitmaps(0);
            ex.printStackTrace();
        }
        if(releaseSourceAfterLoad){
            if(this.source!=null)
                this.source.dispose();
            this.source = null;
        }

        return i;

    }

    /**
     * Décode l'image et la fournit comme bitmap.
     * 
     */
    synchronized void decodeBitmap(RenderContext cxt) {
        if (cxt != null && cxt.view != null) {
            Component ca = cxt.view.getComponent();
            
            Image img = decodeTiff();

            ImageTile t = null;

            try {
                if (img != null){
                    t = new ImageTile (img, ca);
                    setBitmap(t);
                }
                else
                    t = null;
            } finally {
                t = null;
            }
        } 
        else {
            Component ca = CommonsContext.getComponent();
            
            Image img = decodeTiff();

            ImageTile t = null;

            try {
                if (img != null){
                    t = new ImageTile (img, ca);
                    setBitmap(t);
                }
                else
                    t = null;
            } finally {
                t = null;
                ca = null;
            }
        }
    }

    public synchronized void purge() {
        super.purge();
        if(source!=null)
            source.dispose();
        source = null;
    }
}
