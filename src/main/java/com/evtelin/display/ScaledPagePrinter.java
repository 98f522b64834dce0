package com.evtelin.display;

import com.evtelin.images.ImageBase;
import com.evtelin.tools.NoticeBase;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.ProgressMonitor;

/**
  *  A helper class that handles the actual printing of the image. It modifies the transform
  *  in two ways: (1) by scaling it so the image matches the paper, and (2) by moving the image
  *  into the imageable area of the page.
  */
public class ScaledPagePrinter implements Printable {

    //
    //  Private data members

    ProgressMonitor progressMonitor = null;

    /** The canvas used by the renderer. */
    PreviewCanvas canvas = null;

    /** The view that renders the image onto the page. */
    PrintPageView renderer = null;

    /** The region of the image to print. */
    Rectangle printArea = null;

    /** Text items that will display on the top and bottom of the printed image. */
    NoticeBase headerInfo = null;

    /** Constructs a ScaledPagePrinter instance which will print the
        provided image. */
    public ScaledPagePrinter(ImageBase image, Rectangle rect, NoticeBase newHeaderInfo,
                             ProgressMonitor progressMonitor) {
        // The renderer works at zoom 1.0, so its page size is the image region in image units. All
        // scaling to paper happens in print.
        headerInfo = newHeaderInfo;
        this.progressMonitor = progressMonitor;
        canvas = new PreviewCanvas();
        printArea = rect;
        renderer = new PrintPageView(canvas, this.progressMonitor);
        renderer.setImage(image, printArea);
        renderer.setZoom(1.0);
    }

    /** Compute the appropriate scaling value for the transform. */
    public static double computeScale( double areaWidth, double areaHeight,
                                       double contentWidth, double contentHeight) {
        // The result is the smaller of the two ratios. 200x200 content in a 1000x500 area gives
        // min(5, 2.5) = 2.5. A zero content size gives Infinity or NaN.
        double scaleHoriz = 0.0;
        double scaleVert = 0.0;
        scaleHoriz = areaWidth / contentWidth;
        scaleVert = areaHeight / contentHeight;
        return Math.min(scaleHoriz, scaleVert);
    }

    //
    // Printable methods

    /** Only the first page gets printed on request. */
    public int print(Graphics g, PageFormat pf, int pageIndex) {

        // Only page index 0 is printed.
        if (pageIndex >= 1) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) g;
        // Drawing is clipped to the imageable area, so nothing reaches the printer margins.
        g2.setClip((int)pf.getImageableX(), (int)pf.getImageableY(),
                (int)pf.getImageableWidth(), (int)pf.getImageableHeight());

        // Save the current transform.
        AffineTransform at = g2.getTransform();

        // Create and configure a new transform.
        AffineTransform newAt = new AffineTransform();
        // newAt starts as a copy of the device transform, so the later translate and scale apply
        // on top of it.
        newAt.concatenate(at);

        // Report estimated scale from original transformation.
        AffineTransform origAT = g2.getTransform();
        double scaleX = origAT.getScaleX();
        double shearXY = origAT.getShearX();
        double scaleY = origAT.getScaleY();
        double shearYX = origAT.getShearY();
        // For a pure scale s with no shear, this is sqrt((s*s + s*s) / 2) = s. The value is only
        // printed as diagnostic output.
        double estScale = Math.sqrt( ((scaleX - shearXY) * (scaleX - shearXY) +
            (scaleY + shearYX) * (scaleY + shearYX)) / 2.0 );
        System.out.println("estimatedScale BEFORE = " + estScale);

        // Handle header info
        Point2D printableArea = new Point2D.Double(
                pf.getImageableWidth(), pf.getImageableHeight());
        // 72 points are reserved for the header bands, 36 at the top and 36 at the bottom.
        Point2D printablePreImage = new Point2D.Double(printableArea.getX(),
                printableArea.getY() - 72);

        System.out.println( "paper = " + pf.getWidth() + " / " + pf.getHeight() );
        System.out.println( "imageable = " + pf.getImageableWidth() + " / " + pf.getImageableHeight() );
        System.out.println( "printImageView = " + renderer.getPageSize().getWidth() + " / " + renderer.getPageSize().getHeight() );

        // Scale the image horizontally or vertically, depending on which is more convenient,
        // leaving 72 points of height for the header information.
        // An insets of 4 points will be assumed, on each side of the printable area.
        double scaleValue = Math.min((printablePreImage.getX() - 8) /
                renderer.getPageSize().getWidth(),
                (printablePreImage.getY() - 8) /
                renderer.getPageSize().getHeight());


        // With a 540x720 area and a 1000x800 image, scale = min(532/1000, 640/800) = 0.532, deltaX
        // = 8 and deltaY = 294.4. Half of each delta goes on each side, measured against the full
        // imageable area.
        double deltaX = printableArea.getX() -
            ( scaleValue * renderer.getPageSize().getWidth() );
        double deltaY = printableArea.getY() -
            ( scaleValue * renderer.getPageSize().getHeight() );
        System.out.println( "scaleValue = " + scaleValue + " deltaWidth = "
                + deltaX + " deltaHeight = " + deltaY);

        // The header text is drawn only when header info exists, in 9-point type, 4 points in from
        // each side. Right-hand items are shifted left by their own width.
        if (headerInfo != null) {
            FontRenderContext frc = g2.getFontRenderContext();
            Font font = new Font( "sansserif", Font.PLAIN, 9);
            // Top left
            TextLayout tl = new TextLayout(headerInfo.getTopLeftText(), font, frc);
            // The baseline is offset by half of what is left of the 36-point band after the text
            // height.
            double y = pf.getImageableY() + ( ( 36.0 -
                tl.getBounds().getHeight() ) / 2.0 );
            tl.draw(g2, (float)(pf.getImageableX() + 4.0), (float)y);
            // Top right
            TextLayout tr = new TextLayout(headerInfo.getTopRightText(), font, frc);
            tr.draw(g2, (float)(pf.getImageableX() + pf.getImageableWidth() - tr.getBounds().getWidth() - 4.0),
                    (float)y);
            // Bottom left
            TextLayout bl = new TextLayout(headerInfo.getBottomLeftText(), font, frc);
            // The bottom baseline mirrors the top one, measured up from the imageable bottom edge.
            y = pf.getImageableY() + pf.getImageableHeight() - ( ( 36.0 -
                bl.getBounds().getHeight() ) / 2.0 );
            bl.draw(g2, (float)(pf.getImageableX() + 4.0), (float)y);
            // Bottom right
            TextLayout br = new TextLayout(headerInfo.getBottomRightText(), font, frc);
            br.draw(g2, (float)(pf.getImageableX() + pf.getImageableWidth() - br.getBounds().getWidth() - 4.0),
                    (float)y);
        }

        // The translation is concatenated before the scale, so the offsets are in page points, not
        // scaled image units. The imageable origin is truncated to whole points.
        newAt.concatenate( AffineTransform.getTranslateInstance(
                (int)pf.getImageableX() + ( deltaX / 2.0 ),
                (int)pf.getImageableY() + ( deltaY / 2.0 ) ) );
        newAt.concatenate( AffineTransform.getScaleInstance( scaleValue, scaleValue ) );

        // Install the new transform into the graphics object.
        g2.setTransform(newAt);

        // Report estimated scale after transformation.
        AffineTransform afterAT = g2.getTransform();
        double scaleXAfter = afterAT.getScaleX();
        double shearXYAfter = afterAT.getShearX();
        double scaleYAfter = afterAT.getScaleY();
        double shearYXAfter = afterAT.getShearY();
        double estScaleAfter = Math.sqrt( ((scaleXAfter - shearXYAfter) * (scaleXAfter - shearXYAfter)
            + (scaleYAfter + shearYXAfter) * (scaleYAfter + shearYXAfter)) / 2.0 );
        System.out.println( "estimatedScale AFTER = " + estScaleAfter );

        // Send the image off to be painted.
        renderer.paint(g2);

        // The original transform is restored so the printing system gets its graphics back
        // unchanged.
        g2.setTransform(at);

        // If the progress monitor was cancelled, NO_SUCH_PAGE is returned, so the print system
        // treats the page as absent.
        if (progressMonitor != null && progressMonitor.isCanceled()) {
            return Printable.NO_SUCH_PAGE;
        } else {
            return Printable.PAGE_EXISTS;
        }
    }
}
