/*
 * Starts both applet kinds from generated host pages for each skin value and checks what the skin
 * selects. With document parameters it checks the toolbar colour and the viewport background. With
 * only lookAndFeel it checks which logo the splash screen shows.
 */
package com.evtelin.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.ui.SplashPanel;
import java.applet.Applet;
import java.awt.Color;
import java.nio.file.Path;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkinTest {
    @TempDir
    Path dir;

    /** The colours are static, so the default skin is tried in both applets before caom. */
    @Test
    void caomGivesItsColoursAndErrorScreenAnyOtherValueTheDefault() throws Exception {
        // Writes the single page that the parameters below point at: prefix p, pages 1 to 1.
        AppletPage.writePages(dir, "p", 1, 1);
        for (String skin : new String[] {"autre", "caom"})
            for (String code : new String[] {AppletPage.COLLECTION, AppletPage.MULTIPAGE}) {
                boolean caom = skin.equals("caom");
                Applet applet = AppletPage.start(AppletPage.writeHtml(dir, code, "lookAndFeel", skin,
                        "docUrl", dir.toUri().toString(), "min", "1", "max", "1", "from", "p", "to", ".jpg", "nbnum", "4"));
                try {
                    // Only toolbars holding a combo box are compared with the skin colour; the
                    // others are left unchecked.
                    for (JToolBar bar : AppletPage.find(applet, JToolBar.class))
                        if (!AppletPage.find(bar, JComboBox.class).isEmpty())
                            assertEquals(caom, bar.getBackground().equals(new Color(0xF7BEA2)), code + " " + skin);
                    // The viewport colour is read from the global UIManager, so this checks the
                    // look and feel state the applet left behind.
                    assertEquals(caom ? new Color(0x135E46) : Color.WHITE, UIManager.getColor("Viewport.background"));
                } finally {
                    AppletPage.close(applet);
                }
                // Without the document parameters the content pane is expected to be a
                // SplashPanel, which the cast below relies on.
                applet = AppletPage.start(AppletPage.writeHtml(dir, code, "lookAndFeel", skin));
                try {
                    SplashPanel splash = (SplashPanel) ((JApplet) applet).getContentPane();
                    // Stays empty unless a label has an icon, in which case endsWith fails and the
                    // message shows the empty value. When several labels have icons, the last one
                    // found is used.
                    String logo = "";
                    for (JLabel label : AppletPage.find(splash, JLabel.class))
                        if (label.getIcon() != null)
                            logo = ((ImageIcon) label.getIcon()).getDescription();
                    assertTrue(logo.endsWith(caom ? "/errorCAOM.gif" : "/logoscreen.gif"), logo);
                } finally {
                    AppletPage.close(applet);
                }
            }
    }
}
