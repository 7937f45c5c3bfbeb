package com.miui.home.launcher.gadget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.miui.home.data.IGadgetInfo;
import com.miui.home.model.api.ItemInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The item info of a gadget: a built-in gadget named by its gadget id, category, span and
 * title, preview and icon resources, or a theme (mtz) gadget read from a zip file.
 */
public class GadgetInfo extends ItemInfo implements IGadgetInfo {
    private static final String TAG = "Launcher.GadgetInfo";
    /** The gadget id of gadgets loaded from an mtz file. */
    public static final int GADGET_ID_MTZ = 1000;
    private static final String MTZ_DESCRIPTION = "description.xml";

    private final int mGadgetId;
    /** The widget-picker category; some categories span the full screen width. */
    public int categoryId;
    private final int mTitleResId;
    private final int mPreviewResId;
    private final int mIconResId;
    private Uri mMtzUri;
    private int mMtzMockWidgetId = -1;
    private final Map<String, String> mMtzValues = new HashMap<>();

    public GadgetInfo(int gadgetId, int categoryId, int spanX, int spanY, int titleResId, int previewResId, int iconResId) {
        super(-1, -1, spanX, spanY);
        itemType = 5;
        mGadgetId = gadgetId;
        this.categoryId = categoryId;
        mTitleResId = titleResId;
        mPreviewResId = previewResId;
        mIconResId = iconResId;
    }

    /** An mtz gadget; its description is read from the zip at {@code mtzUri} right away. */
    public GadgetInfo(Uri mtzUri) {
        this(GADGET_ID_MTZ, 0, 1, 1, 0, 0, 0);
        loadMtzGadgetFromUri(mtzUri);
    }

    @Override
    public int getGadgetId() {
        return mGadgetId;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public boolean isValid() {
        return !isMtzGadget() || !mMtzValues.isEmpty();
    }

    public boolean isMtzGadget() {
        return mGadgetId == GADGET_ID_MTZ;
    }

    @Override
    public Uri getMtzUri() {
        return mMtzUri;
    }

    public int getMtzMockWidgetId() {
        return mMtzMockWidgetId;
    }

    public void setMtzMockWidgetId(int mockWidgetId) {
        mMtzMockWidgetId = mockWidgetId;
    }

    /** The stand-in widget provider that an mtz gadget is bound under. */
    public ComponentName getMtzMockWidgetProvider() {
        return new ComponentName("com.miui.home", "com.miui.home.launcher.gadget.MtzGadget");
    }

    public String getMtzTitle() {
        return mMtzValues.get("title");
    }

    /** A boolean from the mtz description; false when absent. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(mMtzValues.get(key));
    }

    public String getTitle(Context context) {
        if (isMtzGadget()) {
            return getMtzTitle();
        }
        return mTitleResId != 0 ? context.getString(mTitleResId) : null;
    }

    public Drawable getPreviewImage(Context context) {
        return mPreviewResId != 0 ? context.getDrawable(mPreviewResId) : null;
    }

    public Drawable getIcon(Context context) {
        return mIconResId != 0 ? context.getDrawable(mIconResId) : getPreviewImage(context);
    }

    /** Reads the mtz description from the zip at {@code uri}; false when it can't be read. */
    public boolean loadMtzGadgetFromUri(Uri uri) {
        mMtzUri = uri;
        try {
            return loadMtzGadget();
        } catch (IOException e) {
            Log.w(TAG, "loadMtzGadgetFromUri failed: " + uri, e);
            return false;
        }
    }

    /** Reads the top-level elements of the mtz's description into the gadget's values. */
    @Override
    public boolean loadMtzGadget() throws IOException {
        mMtzValues.clear();
        if (mMtzUri == null || mMtzUri.getPath() == null) {
            return false;
        }
        try (ZipFile zip = new ZipFile(new File(mMtzUri.getPath()))) {
            ZipEntry entry = zip.getEntry(MTZ_DESCRIPTION);
            if (entry == null) {
                return false;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                NodeList children = root.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node child = children.item(i);
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        mMtzValues.put(child.getNodeName(), child.getTextContent().trim());
                    }
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException(e);
        }
        return !mMtzValues.isEmpty();
    }
}
