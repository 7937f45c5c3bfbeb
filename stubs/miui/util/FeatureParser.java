package miui.util;

import android.os.SystemProperties;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OS device-feature table: reads the device's feature file from
 * etc/device_features/&lt;device&gt;.xml when the device has one; callers get their defaults for
 * every feature it doesn't name.
 */
public final class FeatureParser {
    private static final String[] FEATURE_DIRS = {
            "/product/etc/device_features/", "/vendor/etc/device_features/", "/system/etc/device_features/"};

    private static Map<String, Object> sFeatures;

    private FeatureParser() {
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        Object value = features().get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int getInteger(String name, int defaultValue) {
        Object value = features().get(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public static float getFloat(String name, float defaultValue) {
        Object value = features().get(name);
        return value instanceof Float ? (Float) value : defaultValue;
    }

    public static String getString(String name) {
        Object value = features().get(name);
        return value instanceof String ? (String) value : null;
    }

    public static String[] getStringArray(String name) {
        Object value = features().get(name);
        return value instanceof String[] ? ((String[]) value).clone() : null;
    }

    private static synchronized Map<String, Object> features() {
        if (sFeatures == null) {
            sFeatures = new HashMap<>();
            String device = SystemProperties.get("ro.product.device", "");
            for (String dir : FEATURE_DIRS) {
                File file = new File(dir, device + ".xml");
                if (!device.isEmpty() && file.isFile()) {
                    read(file, sFeatures);
                    break;
                }
            }
        }
        return sFeatures;
    }

    private static void read(File file, Map<String, Object> out) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String arrayName = null;
            List<String> items = new ArrayList<>();
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    String name = parser.getAttributeValue(null, "name");
                    if (tag.endsWith("-array")) {
                        arrayName = name;
                        items.clear();
                    } else if ("item".equals(tag)) {
                        items.add(parser.nextText());
                    } else if (name != null) {
                        String text = parser.nextText().trim();
                        if ("bool".equals(tag)) {
                            out.put(name, Boolean.parseBoolean(text));
                        } else if ("integer".equals(tag)) {
                            out.put(name, Integer.parseInt(text));
                        } else if ("float".equals(tag)) {
                            out.put(name, Float.parseFloat(text));
                        } else if ("string".equals(tag)) {
                            out.put(name, text);
                        }
                    }
                } else if (type == XmlPullParser.END_TAG && parser.getName().endsWith("-array")
                        && arrayName != null) {
                    out.put(arrayName, items.toArray(new String[0]));
                    arrayName = null;
                }
            }
        } catch (Exception e) {
            android.util.Log.w("FeatureParser", "can't read " + file, e);
        }
    }
}
