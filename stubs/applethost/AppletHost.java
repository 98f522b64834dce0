package applethost;

import com.sun.java.browser.dom.DOMService;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;

/**
 * Stands in for the browser's Java Plug-in (applet host). It reads an HTML page, creates the
 * applet named by its <applet> tag and runs it in a window of the tag's size, with an
 * AppletStub/AppletContext that answers the members the applets use. The page's document is
 * handed to the DOM service stand-in.
 * Usage: java applethost.AppletHost page.html (a path or a URL)
 */
public final class AppletHost implements InvocationHandler {
    private final URL page;
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<String, String>();
    private Applet applet;
    private boolean active;

    private AppletHost(URL page, Element tag) throws MalformedURLException {
        this.page = page;
        String base = tag.getAttribute("codebase");
        codeBase = new URL(page, base.length() == 0 ? "." : base.endsWith("/") ? base : base + "/");
        NodeList list = tag.getElementsByTagName("PARAM");
        for (int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);
            params.put(param.getAttribute("name").toLowerCase(), param.getAttribute("value"));
        }
    }

    /**
     * Answers the AppletStub and AppletContext calls; the members the applets don't use return null.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class)
            return method.invoke(this, args);
        switch (method.getName()) {
        case "getParameter": return params.get(((String) args[0]).toLowerCase());
        case "getCodeBase": return codeBase;
        case "getDocumentBase": return page;
        case "getAppletContext": return proxy;
        case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
        case "showStatus": System.out.println(args[0]); return null;
        case "isActive": return active;
        case "appletResize":
            applet.setPreferredSize(new Dimension((Integer) args[0], (Integer) args[1]));
            SwingUtilities.getWindowAncestor(applet).pack();
            return null;
        default: return null;
        }
    }

    /**
     * Starts the applet of a page as main does, without the window-close handling, and returns
     * it; its window stays open.
     */
    public static Applet start(String location) throws Exception {
        return launch(location).applet;
    }

    private static AppletHost launch(String location) throws Exception {
        URL page;
        try {
            page = new URL(location);
        } catch (MalformedURLException e) {
            page = new File(location).toURI().toURL();
        }
        DOMParser parser = new DOMParser();
        parser.parse(page.toExternalForm());
        HTMLDocument document = (HTMLDocument) parser.getDocument();
        DOMService.setDocument(document);

        Element tag = (Element) document.getElementsByTagName("APPLET").item(0);
        final AppletHost host = new AppletHost(page, tag);
        String code = tag.getAttribute("code").replaceAll("\\.class$", "").replace('/', '.');
        host.applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        host.applet.setStub((AppletStub) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class }, host));
        host.applet.setPreferredSize(new Dimension(Integer.parseInt(tag.getAttribute("width")),
                Integer.parseInt(tag.getAttribute("height"))));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame(host.page.toExternalForm());
                frame.getContentPane().add(host.applet);
                frame.pack();
                frame.setVisible(true);
                host.applet.init();
                host.active = true;
                host.applet.start();
                host.applet.validate();
            }
        });
        return host;
    }

    public static void main(String[] args) throws Exception {
        final AppletHost host = launch(args[0]);
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(host.applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.active = false;
                host.applet.stop();
                host.applet.destroy();
                System.exit(0);
            }
        });
    }
}
