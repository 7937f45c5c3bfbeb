/*
 * Collects the 2x4 clock themes installed on the device by reading their JSON meta files. It first
 * tries URIs granted by ThemeProviderHelper, and only when that returns null does it list a
 * directory on the sdcard. readClock parses each file into a MamlClock_2x4 holding a title,
 * per-locale titles, and a content and preview location. Each location is given either as a
 * granted URI or as a file path. Entries whose content and preview cannot both be reached are
 * dropped, and getTitle later chooses the title for the current locale.
 */
package com.miui.home.launcher.common;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.miui.home.launcher.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.os.Build;

public class StorageMamlClockHelper {

    /**
     * Maps the JSON keys this parser understands to the ids used in its switch statements;
     * "localId" (3) is shared by the top-level parser and the parent-resource parser.
     */
    private static Map<String, Integer> sTag2Id = new HashMap<>();

    static {
        sTag2Id.put("title", 1);
        sTag2Id.put("titles", 2);
        sTag2Id.put("localId", 3);
        sTag2Id.put("parentResources", 4);
    }

    public static List<MamlClock_2x4> getStorageClocks() {
        String metaPath = "theme/.data/meta/clock_2x4/";
        String metaPathFirmLy = "/sdcard/MIUI/theme/" + ".data/meta/clock_2x4/";
        List<MamlClock_2x4> mamlClock_2x4s = new ArrayList<>();
        // A non-null result, even an empty one, is used as the source and the directory listing
        // below is skipped.
        List<Uri> urilist = ThemeProviderHelper.requestGrantThemeFiles(Application.getInstance(), metaPath, null);
        Log.i("StorageMamlClockHelper", " urilist is " + (urilist == null ? "null" : "not null"));
        JsonReader reader;
        if (urilist != null) {
            for (Uri uri : urilist) {
                reader = getJsonReader(uri);
                MamlClock_2x4 item = readClock(reader);
                if (item != null) {
                    mamlClock_2x4s.add(item);
                }
            }
        } else {
            // Fallback when no URI list is granted: read every file in the sdcard meta folder; a
            // missing folder or a failed listing yields an empty list.
            File folder = new File(metaPathFirmLy);
            if (!folder.isDirectory()) {
                return mamlClock_2x4s;
            }
            File[] files = folder.listFiles();
            if (files == null) {
                return mamlClock_2x4s;
            }
            for (File uri : files) {
                // A null entry ends the scan and returns the clocks gathered so far.
                if (uri == null) {
                    return mamlClock_2x4s;
                }
                reader = getJsonReader(uri);
                // A file that cannot be opened gives a null reader, so readClock returns null and
                // the file is skipped.
                MamlClock_2x4 item = readClock(reader);
                if (item != null) {
                    mamlClock_2x4s.add(item);
                }
            }
        }
        return mamlClock_2x4s;
    }

    /**
     * Any failure to open the stream is printed and turned into null; a null stream also lands
     * here, because the InputStreamReader constructor throws on it.
     */
    public static JsonReader getJsonReader(Uri uri) {
        final ContentResolver resolver = Application.getInstance().getContentResolver();
        try {
            return new JsonReader(new InputStreamReader(resolver.openInputStream(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JsonReader getJsonReader(File file) {
        try {
            return new JsonReader(new BufferedReader(new FileReader(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static MamlClock_2x4 readClock(JsonReader reader) {
        if (reader == null) {
            return null;
        }
        MamlClock_2x4 mamlClock_2x4 = new MamlClock_2x4();
        IOException exception = null;
        try {
            reader.beginObject();

            while (reader.hasNext()) {
                final String name = reader.nextName();
                // Null values are consumed and ignored, so a null field never overwrites anything.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                switch (getId(name)) {
                    case 1:
                        mamlClock_2x4.title = reader.nextString();
                        break;
                    case 2:
                        mamlClock_2x4.localeTitlesMap = readMap(reader);
                        break;
                    case 3:
                        final String localId = reader.nextString();
                        // For a localId of "abc" this asks for
                        // "theme/.data/content/clock_2x4/abc.mrc"; when no usable first URI comes
                        // back, the same file is addressed by its sdcard path instead.
                        final String contentName = "theme/.data/content/clock_2x4/" + localId + ".mrc";
                        List<Uri> uriList = ThemeProviderHelper.requestGrantThemeFiles(Application.getInstance(), contentName, null);
                        if (uriList == null || uriList.size() <= 0 || uriList.get(0) == null) {
                            mamlClock_2x4.contentPath = "/sdcard/MIUI/theme/.data/content/clock_2x4/" + localId + ".mrc";
                        } else {
                            mamlClock_2x4.contentUri = uriList.get(0);
                        }
                        break;
                    case 4:
                        List<ParentResource> parentResources = readParentResource(reader);
                        if (parentResources == null || parentResources.isEmpty()) {
                            break;
                        }
                        // Only the first parent resource counts, and its localId names the theme
                        // folder that holds the preview image.
                        final String resourceLocalId = parentResources.get(0).localId;
                        String previewLoad = "";
                        // The preview file name depends on the build type, and the sdcard fallback
                        // path below uses the same name.
                        if (Build.IS_INTERNATIONAL_BUILD) {
                            previewLoad = "theme/.data/preview/theme/" + resourceLocalId + "/en_US_clock_2x4_0.png";
                        } else {
                            previewLoad = "theme/.data/preview/theme/" + resourceLocalId + "/preview_clock_2x4_0.png";
                        }
                        List<Uri> previewUriList = ThemeProviderHelper.requestGrantThemeFiles(Application.getInstance(), previewLoad, null);
                        if (previewUriList == null || previewUriList.size() <= 0 || previewUriList.get(0) == null) {
                            String previewPathLoad = "";
                            if (Build.IS_INTERNATIONAL_BUILD) {
                                previewPathLoad = "/sdcard/MIUI/theme/.data/preview/theme/" + resourceLocalId + "/en_US_clock_2x4_0.png";
                            } else {
                                previewPathLoad = "/sdcard/MIUI/theme/.data/preview/theme/" + resourceLocalId + "/preview_clock_2x4_0.png";
                            }
                            mamlClock_2x4.previewPath = previewPathLoad;
                        } else {
                            mamlClock_2x4.previewUri = previewUriList.get(0);
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();
        } catch (IOException e) {
            exception = e;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (exception != null) {
            return null;
        }
        // The entry is kept when both the content path and the preview path point to existing
        // files, or otherwise when both URIs are set. For example, a content URI paired with a
        // preview path has an empty contentPath and a null previewUri, so it is rejected.
        if (TextUtils.isEmpty(mamlClock_2x4.contentPath) || !new File(mamlClock_2x4.contentPath).exists() || TextUtils.isEmpty(mamlClock_2x4.previewPath) || !new File(mamlClock_2x4.previewPath).exists()) {
            if (mamlClock_2x4.previewUri == null || mamlClock_2x4.contentUri == null) {
                return null;
            }
        }
        return mamlClock_2x4;
    }

    /**
     * Reads a flat object of string values, skipping null ones; a key seen twice keeps its last
     * value.
     */
    private static Map<String, String> readMap(final JsonReader reader) throws IOException {
        Map<String, String> map = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else {
                map.put(key, reader.nextString());
            }
        }
        reader.endObject();
        return map;
    }

    /**
     * Keys missing from sTag2Id map to 0, which every switch treats as skip.
     */
    private static int getId(final String tagName) {
        Integer id = sTag2Id.get(tagName);
        return id != null ? id : 0;
    }

    /**
     * Reads an array of objects; each object becomes a ParentResource even if it has no localId,
     * in which case localId stays null.
     */
    private static List<ParentResource> readParentResource(final JsonReader reader) throws IOException {
        List<ParentResource> resourceList = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            ParentResource resource = new ParentResource();
            while (reader.hasNext()) {
                final String name = reader.nextName();

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                switch (getId(name)) {
                    case 3:
                        resource.localId = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            resourceList.add(resource);
            reader.endObject();
        }
        reader.endArray();
        return resourceList;
    }

    private static class ParentResource {
        public String localId;
    }


    /**
     * Holds one parsed clock; either the two URIs or the two paths are what readClock checked.
     */
    public static class MamlClock_2x4 {
        private String title;
        private Map<String, String> localeTitlesMap;

        public Uri contentUri;
        public Uri previewUri;

        public String contentPath;
        public String previewPath;

        public String getTitle() {
            // Builds a key such as "de_DE" from the default locale, to look up in localeTitlesMap.
            final String languageSystem = String.format("%s_%s", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            String realTitle;
            if (localeTitlesMap != null) {
                final String zhCnTitle = localeTitlesMap.get(languageSystem);
                String enUsTitle;
                // An exact locale match wins. After that, zh_CN prefers "fallback" over "en_US",
                // while other locales prefer "en_US" over "fallback". For a map with only en_US
                // "Clock" and fallback "Uhr", de_DE gets "Clock" and zh_CN gets "Uhr".
                if ("zh_CN".equals(languageSystem)) {
                    final String fallbackTitle = localeTitlesMap.get("fallback");
                    enUsTitle = localeTitlesMap.get("en_US");
                    realTitle = getTitle(zhCnTitle, getTitle(fallbackTitle, enUsTitle));
                } else {
                    final String fallbackTitle = localeTitlesMap.get("fallback");
                    enUsTitle = localeTitlesMap.get("en_US");
                    realTitle = getTitle(zhCnTitle, getTitle(enUsTitle, fallbackTitle));
                }
            } else {
                realTitle = null;
            }
            // The plain title is used only when no map entry was found.
            return getTitle(realTitle, title);
        }

        /**
         * Only null counts as missing, so an empty string from the map is returned as the title.
         */
        private String getTitle(String realTitle, String title) {
            return realTitle == null ? title : realTitle;
        }
    }
}
