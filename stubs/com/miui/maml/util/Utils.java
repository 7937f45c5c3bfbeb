package com.miui.maml.util;

import com.miui.maml.data.Variables;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Arrays;

/** Stand-in for the markup renderer's helpers (not served): variables and XML walking. */
public final class Utils {
    /** Gets each matching child element. */
    public interface XmlTraverseListener {
        void onChild(Element child);
    }

    private Utils() {
    }

    public static void putVariableNumber(String name, Variables vars, double value) {
        vars.put(name, value);
    }

    public static void putVariableString(String name, Variables vars, String value) {
        vars.put(name, value);
    }

    /** Calls the listener for each direct child element whose tag is one of tags. */
    public static void traverseXmlElementChildrenTags(Element parent, String[] tags, XmlTraverseListener listener) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && Arrays.asList(tags).contains(((Element) node).getTagName())) {
                listener.onChild((Element) node);
            }
        }
    }
}
