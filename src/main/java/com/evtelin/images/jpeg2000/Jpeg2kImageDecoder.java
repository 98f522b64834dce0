package com.evtelin.images.jpeg2000;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.Log;
import com.evtelin.images.ImageBase;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * JPEG2000 image decoder using IMAGE IO (JAI) implementation.<br>
 *
 */
public class Jpeg2kImageDecoder implements ImageDecoder{

    private static Class<?> readParamClass = null;
    private static Method setDecodingRateMethod = null;


    public static boolean initJp2Support() {

        Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix("jp2");
        if (iter.hasNext()) {
            ImageReader reader = iter.next();
            Log.info("image reader for jp2 = " + reader + " / class=" + reader.getClass().getName());
            System.out.println("image reader for jp2 = " + reader + " / class=" + reader.getClass().getName());

            try  {
                // JAI specific
                readParamClass = Class.forName("com.sun.media.imageio.plugins.jpeg2000.J2KImageReadParam");

                setDecodingRateMethod = readParamClass.getMethod("setDecodingRate", new Class[]{double.class});


            } catch (Exception e) {
                // Clear both so a found class without the method is not left half-set; lacking
                // these classes does not make this method return false.
                readParamClass = null;
                setDecodingRateMethod = null;
            }
            // methode setDecodingRate pour  ajuster le debit de decompression

            return true;
        }

        return false;
    }

    /** the cached reader */
    private static ImageReader cachedJp2Reader = null;

    /**
     * Returns the JPEG2000 reader for current JDK.
     * @return the reader
     */
    public static ImageReader getJp2Reader() {

        // already got reader ?
        if (cachedJp2Reader != null) return cachedJp2Reader;

        // looks for service providers implementing image/jp2 MIME TYPE
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType("image/jp2");
        if (readers.hasNext()) {
            // The first registered provider wins and is kept for the life of the class, so every
            // decode call shares this reader and replaces its input; decode is synchronized for that.
            cachedJp2Reader = readers.next();
        }

        return cachedJp2Reader;

    }


    /**
     * Decompress bytes array containing an image to a BufferedImage (TYPE_INT_RGB Aspect).<br>
     * @param bytes      the data to decompress
     * @param isPartial    true to pad the data with blank bytes when enabled in the configuration
     * @return the loaded image, or null on error
     */
    @Override
	public synchronized ImageTile decode(final byte[] bytes, boolean isPartial) {


        ImageReader reader = getJp2Reader();

        // creation des parametres de lecture
        ImageReadParam param = reader.getDefaultReadParam();

        // lecture de l'image
        BufferedImage image = null;

        try {

            ByteArrayInputStream bas = null;


            // Padding applies only when both the configuration flag and isPartial are set; the data
            // is doubled in length with trailing zero bytes, e.g. 1000 input bytes become 2000.
            if (AConfiguration.extendJp2KCodeWithBlankData && isPartial) {

                final byte[] newBytes = new byte[bytes.length*2];
                Arrays.fill(newBytes,(byte)0x00);
                System.arraycopy(bytes,0,newBytes,0,bytes.length);

                bas = new ByteArrayInputStream(newBytes);

            } else {
                bas = new ByteArrayInputStream(bytes);

            }



            // The stream, which may cache to a temporary file, is closed once the image is read.
            try (ImageInputStream input = ImageIO.createImageInputStream(bas)) {
                reader.setInput(input);

                // Only the first image in the stream is read.
                image = reader.read(0, param);
            }

            // These four types are returned unconverted; any other type is redrawn into
            // TYPE_INT_RGB, so alpha is flattened onto the new image's zero (black) pixels.
            if (image.getType()== BufferedImage.TYPE_INT_RGB ||
                image.getType()== BufferedImage.TYPE_INT_ARGB ||
                image.getType()==BufferedImage.TYPE_BYTE_BINARY ||
                image.getType()==BufferedImage.TYPE_BYTE_GRAY)  {
                return new ImageTile(image);
            }
            BufferedImage newImage = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2 = newImage.createGraphics();

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            g2.drawImage(image,0,0,null);



            ImageBase.waitForImageToComplete(newImage, CommonsContext.getComponent());
            return new ImageTile(newImage);


        } catch (Exception e) {
            // Any read or conversion failure is only logged and ends in null.
            Log.error("Erreur ImageIoDecoder " + e.getMessage(),"AJpeg2kImage");
        }

        return null;

    }






}
