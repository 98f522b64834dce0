/*
 * Serves notices from a local HTTP server and checks how NoticeBase loads them: plain and XML
 * text, zlib bodies including a truncated one, an error status, and a rights header that does not
 * match the notice. The Notice subclass points each request at one path on the server that serve()
 * starts once. loadNotice fetches the notice and fills the four corner texts that assertCorners
 * compares.
 */
package com.evtelin.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Notices fetched from a server: corner texts, rights header, error status, and the rights check. */
class NoticeBaseTest {
    /**
     * Longer than 50 characters, so the top left text is cut to 50 characters and ends in "...".
     */
    static final String LONG = "Bibliothèque de test, fonds ancien, cote 1234 ABCDEFGHIJ";
    /**
     * #DATE# must be replaced when loaded; assertCorners checks only that it no longer appears.
     */
    static final String XML = "<notice><topLeft>" + LONG + "</topLeft><topRight>Imprimé le #DATE#</topRight>"
            + "<bottomLeft>bas gauche</bottomLeft><bottomRight>bas droite</bottomRight></notice>";
    static HttpServer server;

    /** A notice of the kind the viewer prints, asking the test server for path. */
    static class Notice extends NoticeBase {
        final String path;

        Notice(String path) {
            this.path = path;
            revision = 3;
        }

        public String getRequestUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public String getTitle() {
            return "Notice " + path;
        }
    }

    @BeforeAll
    static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", x -> {
            byte[] body = XML.getBytes("UTF-8");
            // "/text?xml" gives the XML type with a charset parameter
            x.getResponseHeaders().add("Content-Type",
                    x.getRequestURI().getQuery() == null ? "text/xml" : "application/xml; charset=UTF-8");
            // The last test reads this value back through handler.contentRights and checks it
            // against the notice.
            x.getResponseHeaders().add("Content-Rights", "123456789");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.createContext("/zlib", x -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the deflater writes the end of the stream before zipped is read.
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write(XML.getBytes("UTF-8"));
            }
            // "/zlib?cut" sends only the first half of the stream
            int length = x.getRequestURI().getQuery() == null ? zipped.size() : zipped.size() / 2;
            x.getResponseHeaders().add("Content-Type", "application/octet-stream");
            x.sendResponseHeaders(200, length);
            x.getResponseBody().write(zipped.toByteArray(), 0, length);
            x.close();
        });
        server.createContext("/gone", x -> {
            // A length of -1 sends the status with no body.
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static void assertCorners(Notice notice) {
        assertEquals(LONG.substring(0, 50) + "...", notice.getTopLeftText());
        assertTrue(notice.getTopRightText().startsWith("Imprimé le ") && !notice.getTopRightText().contains("#DATE#"),
                notice.getTopRightText());
        assertEquals("bas gauche", notice.getBottomLeftText());
        assertEquals("bas droite", notice.getBottomRightText());
    }

    @Test
    void textNoticeFillsTheCorners() {
        Notice notice = new Notice("/text");
        notice.loadNotice();
        assertCorners(notice);
        Notice xml = new Notice("/text?xml");
        xml.loadNotice();
        assertCorners(xml);
    }

    @Test
    void zlibNoticeIsInflated() {
        Notice notice = new Notice("/zlib");
        notice.loadNotice();
        assertCorners(notice);
        // After a compressed notice the handler field stays null.
        assertNull(notice.handler);
        Notice cut = new Notice("/zlib?cut");
        // The timeout fails the test if a truncated stream makes loading hang. The corner that was
        // not filled reads as a single space.
        assertTimeoutPreemptively(Duration.ofSeconds(5), cut::loadNotice);
        assertEquals(" ", cut.getTopRightText());
    }

    @Test
    void errorStatusGoesToTheStatusText() {
        final String[] status = new String[1];
        // The context's applet records showStatus so that the error text can be read back;
        // getParameter returns null for every name.
        CommonsContext.init(new Applet() {
            public String getParameter(String name) {
                return null;
            }

            public Image getImage(URL url) {
                return Toolkit.getDefaultToolkit().getImage(url);
            }

            public void showStatus(String text) {
                status[0] = text;
            }
        }, new AConfiguration());
        try {
            Notice notice = new Notice("/gone");
            notice.loadNotice();
            // The 404's reason phrase, "Not Found", is expected as the status text.
            assertEquals("Not Found", status[0]);
            assertEquals(" ", notice.getTopRightText());
        } finally {
            CommonsContext.deinit();
        }
    }

    @Test
    void rightsSignatureNotMatchingTheNoticeIsRefused() {
        Notice notice = new Notice("/text");
        notice.loadNotice();
        // The header's "123456789" is not a matching signature for this notice, so check is
        // expected to return 0.
        assertEquals(0, ChallengeVerifier.check(new BigInteger(notice.handler.contentRights), notice));
    }
}
