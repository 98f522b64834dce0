/*
 * Stores values in two levels, category then key, and moves them to and from a DataWriter or
 * DataReader as flat "info" elements. Changes and local reads happen under the object's lock. get
 * releases that lock before asking the containing image's informations, so no lock on this map is
 * held while another image is queried.
 */
package com.evtelin.tools;

import com.evtelin.images.ImageBase;
import com.evtelin.serial.DataReader;
import com.evtelin.serial.DataWriter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Informations of an image, by category and key. A value missing here is looked up in the image
 * that contains the owner.
 */
public class ImageInfoMap {
    private final ImageBase owner;
    /**
     * LinkedHashMap at both levels keeps insertion order, so externalizeData writes categories and
     * keys in the order they were first put.
     */
    private final Map<String, Map<String, Object>> categories = new LinkedHashMap<String, Map<String, Object>>();

    public ImageInfoMap(ImageBase owner) {
        this.owner = owner;
    }

    /**
     * A category map is made on first use; putting an existing key replaces its value but keeps
     * its position.
     */
    public synchronized void put(String category, String key, Object value) {
        Map<String, Object> values = categories.get(category);
        if (values == null) {
            values = new LinkedHashMap<String, Object>();
            categories.put(category, values);
        }
        values.put(key, value);
    }

    public Object get(String category, String key) {
        Object value = null;
        synchronized (this) {
            Map<String, Object> values = categories.get(category);
            if (values != null)
                value = values.get(key);
        }
        // A key stored with a null value counts as missing and also triggers the fallback.
        if (value == null && owner.getContainingImage() != null)
            value = owner.getContainingImage().getImageInformations().get(category, key);
        return value;
    }

    /**
     * Writes one "info" child per value, inside the informations element.
     */
    public synchronized void externalizeData(DataWriter writer) {
        Iterator<Map.Entry<String, Map<String, Object>>> c = categories.entrySet().iterator();
        while (c.hasNext()) {
            Map.Entry<String, Map<String, Object>> category = c.next();
            Iterator<Map.Entry<String, Object>> v = category.getValue().entrySet().iterator();
            while (v.hasNext()) {
                Map.Entry<String, Object> value = v.next();
                writer.startElement("info");
                writer.writeAttribute("category", category.getKey());
                writer.writeAttribute("key", value.getKey());
                // String.valueOf writes a null as "null", and internalizeData reads every value
                // back as a String, so other types come back as text.
                writer.writeAttribute("value", String.valueOf(value.getValue()));
                writer.endElement("info");
            }
        }
    }

    /**
     * Reads the "info" children of the informations element the reader is on; an empty element
     * gives no value.
     */
    public void internalizeData(DataReader reader) {
        while (true) {
            reader.enterChild("info");
            boolean found = reader.hasAttribute("key");
            if (found)
                put(reader.getString("category"), reader.getString("key"), reader.getString("value"));
            // exitChild runs for the keyless child too, keeping enter and exit paired before the
            // return.
            reader.exitChild("info");
            if (!found)
                return;
        }
    }
}
