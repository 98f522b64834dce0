package com.evtelin;

import applethost.AppletHost;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Test pages: page images with their thumbnails, an HTML page holding an applet tag, and the
 * applet started through the host stand-in as its users start it.
 */
public final class AppletPage {
    public static final String COLLECTION = "com.evtelin.applet.Pix2WebCollection";
    public static final String MULTIPAGE = "com.evtelin.demo.Pix2WebMultiPage";

    private AppletPage() {
    }

    /** The colour filling page number n. */
    public static Color pageColor(int n) {
        return Color.getHSBColor(n / 7f, 0.8f, 0.9f);
    }

    /** Writes page n as a plain image of pageColor(n), in the format the name's extension gives. */
    public static File writePage(Path dir, String name, int n, int width, int height) throws Exception {
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = page.createGraphics();
        g.setColor(pageColor(n));
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = dir.resolve(name).toFile();
        ImageIO.write(page, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    /** Writes pages prefix0001.jpg ... with their _tnl.jpg thumbnails, numbered first..last. */
    public static void writePages(Path dir, String prefix, int first, int last) throws Exception {
        for (int n = first; n <= last; n++) {
            String name = prefix + String.format("%04d", n);
            writePage(dir, name + ".jpg", n, 300, 400);
            writePage(dir, name + "_tnl.jpg", n, 60, 80);
        }
    }

    /** Writes an HTML page whose applet tag runs code with the given name/value parameters. */
    public static Path writeHtml(Path dir, String code, String... params) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><applet code=\"" + code + "\" width=\"900\" height=\"600\">\n");
        for (int i = 0; i < params.length; i += 2)
            html.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\">\n");
        html.append("</applet></body></html>\n");
        Path page = dir.resolve("page.html");
        Files.write(page, html.toString().getBytes("UTF-8"));
        return page;
    }

    /** Starts the page's applet through the host stand-in. */
    public static Applet start(Path page) throws Exception {
        return AppletHost.start(page.toString());
    }

    /** Stops and destroys the applet as the host does when its window closes, then closes the window. */
    public static void close(final Applet applet) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                applet.stop();
                applet.destroy();
                Window window = SwingUtilities.getWindowAncestor(applet);
                if (window != null)
                    window.dispose();
            }
        });
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The components of a type under a container, in tree order. */
    public static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }
}
