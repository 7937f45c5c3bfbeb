package com.miui.home.resourcebrowser;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.miui.home.resourcebrowser.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A resource archive on the device (a theme file): its path and id, the fields of its
 * description.xml, and its preview and thumbnail images, extracted into a cache folder of their
 * own.
 */
public abstract class ResourceInfo {
    protected final Context mContext;
    protected final String mPath;
    protected final String fileName;
    protected final String resourceId;
    protected final Map<String, String> extraMeta = new HashMap<>();
    protected int packageType;
    protected ZipResourceCache zipCache;
    protected ArrayList thumbnails = new ArrayList();
    protected ArrayList previews = new ArrayList();

    protected ResourceInfo(Context context, String path, ZipResourceCache cache) throws IOException {
        mContext = context;
        mPath = path;
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        resourceId = dot > 0 ? fileName.substring(0, dot) : fileName;
        readDescription();
        String type = extraMeta.get("packageType");
        packageType = type == null ? 0 : parseInt(type);
        zipCache = createCache();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Reads the text of each element of the archive's description.xml into extraMeta. */
    private void readDescription() throws IOException {
        try (ZipFile zip = new ZipFile(mPath)) {
            ZipEntry entry = zip.getEntry("description.xml");
            if (entry == null) {
                return;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                String tag = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.TEXT && tag != null && !parser.isWhitespace()) {
                        extraMeta.put(tag, parser.getText().trim());
                    } else if (event == XmlPullParser.END_TAG) {
                        tag = null;
                    }
                }
            } catch (XmlPullParserException e) {
                throw new IOException("bad description in " + mPath, e);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getPath() {
        return mPath;
    }

    public String getResourceId() {
        return resourceId;
    }

    /** Takes the images of the cache. */
    protected abstract void loadCache(ZipResourceCache cache);

    protected abstract ZipResourceCache createCache();

    /** Extracts the preview images of the archive into the cache. */
    public abstract void loadPreview();

    /** The folder the archive's images are extracted to; ends with a separator. */
    protected String getResourceDir() {
        return mContext.getCacheDir().getAbsolutePath() + File.separator + "resource" + File.separator + fileName
                + File.separator;
    }

    /** The resource as the screens pass it on: path, id, description fields and images. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("path", mPath);
        bundle.putString("id", resourceId);
        for (Map.Entry<String, String> e : extraMeta.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        bundle.putStringArrayList("thumbnails", new ArrayList<String>(thumbnails));
        bundle.putStringArrayList("previews", new ArrayList<String>(previews));
        return bundle;
    }

    /** Extracts the files whose names start with the prefix, in name order; their paths. */
    protected ArrayList extractEntries(ZipFile zip, String prefix) throws IOException {
        List<String> names = new ArrayList<>();
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        ArrayList paths = new ArrayList();
        for (String name : names) {
            extractEntry(zip, name, paths);
        }
        return paths;
    }

    /** Extracts the named file, unless it was before, and adds its path. */
    protected void extractEntry(ZipFile zip, String name, List paths) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null || name.contains("..")) {
            return;
        }
        File target = new File(getResourceDir() + name);
        if (!target.exists()) {
            target.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry)) {
                if (!FileUtils.copyToFile(in, target)) {
                    return;
                }
            }
        }
        paths.add(target.getAbsolutePath());
    }
}
