package lizard.tiff;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;

/**
 * Stands in for the lizard.tiff TIFF decoder library, which can't be had here. Decodes through the
 * JDK's ImageIO TIFF reader and offers only the members TiffImage uses: read the file, then ask for
 * a page's image, compression and resolution.
 */
public class Tiff {

    /**
     * The pages of the file last read, in file order.
     */
    public Page[] pages = new Page[0];

    private ImageReader reader;

    public static class Page {
        public CodedImage cImg = new CodedImage();
        double resolution;
    }

    public static class CodedImage {
        /** TIFF Compression tag: 1 none, 3 CCITT T.4, 4 CCITT T.6, 5 LZW, 6/7 JPEG, 32773 PackBits... */
        public int compType;
    }

    public Tiff() {
    }

    /**
     * Parses the file and the tags of every page; pixels are decoded only by getImage.
     */
    public void read(byte[] data) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
        if (!readers.hasNext()) throw new IOException("no TIFF reader");
        reader = readers.next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));

        pages = new Page[reader.getNumImages(true)];
        for (int i = 0; i < pages.length; i++) {
            TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(i));
            TIFFField comp = dir.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION);
            TIFFField xRes = dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION);
            TIFFField unit = dir.getTIFFField(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT);

            pages[i] = new Page();
            pages[i].cImg.compType = (comp == null) ? BaselineTIFFTagSet.COMPRESSION_NONE : comp.getAsInt(0);
            // The unit defaults to inches; with no resolution or no unit ("none") 72 dpi is assumed.
            int unitValue = (unit == null) ? BaselineTIFFTagSet.RESOLUTION_UNIT_INCH : unit.getAsInt(0);
            if (xRes == null || unitValue == BaselineTIFFTagSet.RESOLUTION_UNIT_NONE) {
                pages[i].resolution = 72;
            } else if (unitValue == BaselineTIFFTagSet.RESOLUTION_UNIT_CENTIMETER) {
                pages[i].resolution = xRes.getAsDouble(0) * 2.54;
            } else {
                pages[i].resolution = xRes.getAsDouble(0);
            }
        }
    }

    public int getPageCount() {
        return pages.length;
    }

    public Image getImage(int page) throws IOException {
        return reader.read(page);
    }

    /**
     * Horizontal resolution of the page in dots per inch.
     */
    public double getImageResolution(int page) {
        return pages[page].resolution;
    }
}
