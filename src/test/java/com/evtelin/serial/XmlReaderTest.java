/*
 * Checks that XmlReader reads back bitmasks in the form DataWriter writes them, and finds a child
 * by a name built at run time. It also reads a tag that spans lines in text read from a stream.
 * written() runs a DataWriter that keeps only the raw values, so its result is exactly what goes
 * into the flags attribute.
 */
package com.evtelin.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** Reading XML back: bitmasks as DataWriter writes them, child names, text over several lines. */
class XmlReaderTest {
    /**
     * Bit names by position: bit 0 is "first" and bit 1 is "second".
     */
    static final String FLAGS = "/0:first/1:second/";

    static String written(long mask) {
        StringBuilder out = new StringBuilder();
        // The element callbacks do nothing and writeRaw keeps only the value, so no markup or
        // attribute name reaches the output.
        new DataWriter() {
            void writeRaw(String name, String value) {
                out.append(value);
            }

            public void startElement(String name) {
            }

            public void endElement(String name) {
            }
        }.writeBitmask("flags", mask, FLAGS);
        return out.toString();
    }

    static long readBack(String flags) {
        // enterChild must come before getBitmask, because the attribute is read from the entered
        // element.
        XmlReader reader = new XmlReader("<image flags=\"" + flags + "\"/>");
        reader.enterChild("image");
        return reader.getBitmask("flags", FLAGS);
    }

    @Test
    void bitmasksReadBackAsWritten() {
        // Long.MIN_VALUE | 1 sets bits 0 and 63. Bit 0 is written by its name and bit 63, which
        // has no name, as its number. The timeout fails the test if writing the sign bit never
        // ends.
        assertEquals("first,63", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> written(Long.MIN_VALUE | 1)));
        // 8 is bit 3 alone, an unnamed bit written as a number. 9 adds bit 0, so one value mixes a
        // name and a number.
        assertEquals(8, readBack(written(8)));
        assertEquals(9, readBack(written(9)));
    }

    @Test
    void childNamedAtRunTimeAndTagsOverSeveralLines() {
        // The StringBuilder gives a separate String instance, so the match must compare contents,
        // not identity.
        assertTrue(new XmlReader("<collection/>").isChildNamed(new StringBuilder("collection").toString()));
        String xml = "<image\nflags=\"first\"/>\n";
        XmlReader reader = new XmlReader(XmlReader.readAll(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        reader.enterChild("image");
        assertEquals("first", reader.getString("flags"));
    }
}
