/*
 * Parses the configuration file with a pull parser into an ordered list of entries and a map of
 * elements keyed by id, then serializes both under a "config" root. Callers change entry values in
 * place through getEntries and then call save to write the whole file. Load comes first, because
 * save on a fresh object writes a root with no children. Entry and element tags are taken at any
 * depth, and the root's name is not checked.
 */
package com.miui.home.main;

import android.util.Xml;

import com.miui.home.lockscreen.core.ElementInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The applied lock screen's configuration file: the variables it sets ({@code <entry name type
 * value/>}) and the elements it names ({@code <element id name/>}), read and written back.
 */
public class LockscreenConfig {
    private static final String TAG_ROOT = "config";
    private static final String TAG_ENTRY = "entry";
    private static final String TAG_ELEMENT = "element";

    private final ArrayList<ConfigEntry> mEntries = new ArrayList<>();
    /**
     * Keyed by id, in the order the ids were first seen. A repeated id replaces the earlier
     * element but keeps its position.
     */
    private final LinkedHashMap<String, ElementInfo> mElements = new LinkedHashMap<>();

    /** Reads the file; false when it is missing or malformed. */
    public boolean load(String path) {
        // Both collections are cleared before reading. A failure partway through keeps whatever
        // was read before the error.
        mEntries.clear();
        mElements.clear();
        try (FileInputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (TAG_ENTRY.equals(parser.getName())) {
                    ConfigEntry entry = new ConfigEntry();
                    // A missing attribute comes back as null and is stored that way.
                    entry.name = parser.getAttributeValue(null, "name");
                    entry.type = parser.getAttributeValue(null, "type");
                    entry.value = parser.getAttributeValue(null, "value");
                    mEntries.add(entry);
                } else if (TAG_ELEMENT.equals(parser.getName())) {
                    ElementInfo element = new ElementInfo();
                    element.id = parser.getAttributeValue(null, "id");
                    element.name = parser.getAttributeValue(null, "name");
                    // An element without an id is stored under the null key.
                    mElements.put(element.id, element);
                }
            }
            // Reaching the end of the document counts as success, even when no entry or element
            // tag was found.
            return true;
        } catch (IOException | XmlPullParserException e) {
            return false;
        }
    }

    /** Writes the entries and elements back; false when the file can't be written. */
    public boolean save(String path) {
        // Opening the stream truncates the existing file before anything is serialized.
        try (FileOutputStream out = new FileOutputStream(path)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, TAG_ROOT);
            // All entries are written before all elements, in list order and then map order, so
            // reading the file back gives the same order.
            for (ConfigEntry entry : mEntries) {
                serializer.startTag(null, TAG_ENTRY);
                serializer.attribute(null, "name", entry.name);
                serializer.attribute(null, "type", entry.type);
                serializer.attribute(null, "value", entry.value);
                serializer.endTag(null, TAG_ENTRY);
            }
            for (ElementInfo element : mElements.values()) {
                serializer.startTag(null, TAG_ELEMENT);
                serializer.attribute(null, "id", element.id);
                serializer.attribute(null, "name", element.name);
                serializer.endTag(null, TAG_ELEMENT);
            }
            serializer.endTag(null, TAG_ROOT);
            serializer.endDocument();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public Collection<ConfigEntry> getEntries() {
        // Returns the live list, not a copy, so a value set on an entry here is what the next save
        // writes.
        return mEntries;
    }

    public Collection<ElementInfo> getElements() {
        // A live view of the map's values in first-seen id order.
        return mElements.values();
    }

    public ElementInfo getElement(String id) {
        // Null when no element with that id was read.
        return mElements.get(id);
    }
}
