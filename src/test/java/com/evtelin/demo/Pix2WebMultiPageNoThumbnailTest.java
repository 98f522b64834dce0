/*
 * Starts the multi-page applet on three pages with notnl set and checks that the page list shows
 * its blank icon and no thumbnail. On the event thread it paints the list. It then reads the
 * second row's model element and the icon its cell renderer gives. The array hands both back to
 * the test thread, where the element must still be a String and the icon must be 60 by 80.
 */
package com.evtelin.demo;

import static com.evtelin.PagesOnScreen.assertShows;
import static com.evtelin.PagesOnScreen.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import java.applet.Applet;
import java.awt.Component;
import java.nio.file.Path;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Own class: the page list's blank icon is built once per JVM, by the first list. */
class Pix2WebMultiPageNoThumbnailTest {
    @TempDir
    Path dir;

    @Test
    void notnlShowsTheBlankPageIconInThePageList() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, AppletPage.MULTIPAGE, "docUrl", dir.toUri().toString(),
                "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4", "notnl", "oui"));
        try {
            final JComponent root = (JComponent) ((JApplet) applet).getContentPane();
            assertShows(root, 1, "1");
            // Slot 0 takes the list's element for row 1 and slot 1 the icon its renderer gives;
            // the anonymous Runnable cannot assign locals, so it writes into this final array.
            final Object[] row = new Object[2];
            AppletPage.onEdt(new Runnable() {
                public void run() {
                    JList l = list(root);
                    l.paintImmediately(l.getVisibleRect());
                    row[0] = l.getModel().getElementAt(1);
                    Component cell = l.getCellRenderer().getListCellRendererComponent(l, row[0], 1, false, false);
                    row[1] = ((JLabel) cell).getIcon();
                }
            });
            assertTrue(row[0] instanceof String, "no thumbnail is loaded: " + row[0]);
            assertEquals(60, ((Icon) row[1]).getIconWidth());
            assertEquals(80, ((Icon) row[1]).getIconHeight());
        } finally {
            AppletPage.close(applet);
        }
    }
}
