/*
 * Manages on-disk resources for MaML widgets: it allocates widget ids, lays out per-product and
 * per-version folders under the app files dir, copies a resource zip in from a content Uri,
 * unpacks it, and refreshes an IMaMlWidgetInfo from the parsed widget. installMaMlFromExternal
 * drives this path. getMaMlResPath picks the zip location, copyExternalFile fills it, and
 * ParseMamlResource unpacks it into getMaMlResDir, which getMaMlResPath(IMaMlWidgetInfo) and
 * updateMaMlInfo later read. When the versioned zip is absent, a flat fallback
 * files/maml/res/<productId>.zip is resolved instead.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.data.WidgetBackgroundPermissionInfo;
import com.miui.maml.widget.edit.MamlWidget;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.maml.widget.edit.ParseMamlResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import miui.os.Build;

import miuix.core.util.IOUtils;

public class MiuiWidgetUtils {
    /**
     * Product ids checked by fullScreenWidth.
     */
    public static final ArrayList<String> MAML_FULL_SCREEN_WIDTH = new ArrayList<>();
    /**
     * Counter behind allocMaMlWidgetId, seeded from the persisted preference so ids keep rising
     * across process restarts.
     */
    public static final AtomicInteger sIdFactor = new AtomicInteger(PreferenceUtils.getInt(ContextProvider.INSTANCE.getAppContext(), "miui_maml_id_factor", 0));
    public static final int sUid = android.os.Process.myUid();
    private static boolean sIsStaging;

    static {
        MAML_FULL_SCREEN_WIDTH.add("52b8238d-848f-4608-a0e6-28458d4b1f2c");
        MAML_FULL_SCREEN_WIDTH.add("7165281e-a932-42ac-a068-f35238a4e6f0");
        MAML_FULL_SCREEN_WIDTH.add("52b8238d-848f-4608-a0e6-28458d4b1f2c");
        MAML_FULL_SCREEN_WIDTH.add("b9884f60-2597-4e66-b94e-cffe97be3b69");
        MAML_FULL_SCREEN_WIDTH.add("bc128052-1c50-4da8-b920-0728aa957a98");
        MAML_FULL_SCREEN_WIDTH.add("060fd4b1-8f58-4af2-a735-75c33090066a");
        MAML_FULL_SCREEN_WIDTH.add("060fd4b1-8f58-4af2-a735-75c33090066a");
        MAML_FULL_SCREEN_WIDTH.add("d7b7cf12-29ab-4cd6-afe5-f006d5112d48");
        MAML_FULL_SCREEN_WIDTH.add("2353f0c3-6c7c-4404-8a5d-27d4a679c55c");
        // Read once at class load, so isStaging does not see the marker file being created or
        // removed later.
        sIsStaging = new File("/data/system/miuihome_staging").exists();
    }

    public static boolean isStaging() {
        return sIsStaging;
    }

    public static int allocMaMlWidgetId() {
        // The id is the process uid scaled by 10000 plus the next counter value, e.g. uid 10123
        // and counter 4 gives 101230005. The new counter is stored so a restart resumes after it.
        int id = sUid * 10000 + sIdFactor.incrementAndGet();
        PreferenceUtils.putInt(ContextProvider.INSTANCE.getAppContext(), "miui_maml_id_factor", sIdFactor.intValue());
        return id;
    }

    /**
     * Parses the unpacked folder for the info's product and version at its configured span and
     * returns the first widget's res path. Returns null when nothing matches or parsing throws.
     */
    public static String getMaMlResPath(IMaMlWidgetInfo info) {
        try {
            ParseMamlResource parseMamlResource = ParseMamlResource.INSTANCE;
            String mamlPath = getMaMlResDir(info.getProductId(), info.getVersionCode()).getAbsolutePath();
            int spanX = info.getConfigSpanX();
            int spanY = info.getConfigSpanY();
            List<MamlWidget> generateMamlWidget = parseMamlResource.generateMamlWidget(new File(mamlPath), spanX, spanY);
            if (generateMamlWidget.isEmpty()) {
                Log.w("MiuiWidgetUtils", "fail to find maml widgets in res path");
                return null;
            }
            return generateMamlWidget.get(0).getResPath();
        } catch (Exception e) {
            Log.w("MiuiWidgetUtils", "getMaMlResPath err:" + e.getMessage());
            return null;
        }
    }

    /**
     * With mkdir, the versioned zip path is returned after its parent folders are created, whether
     * or not the zip exists. Without mkdir, the versioned zip is returned only if present;
     * otherwise the flat fallback is returned, and getLegacyResDir creates its folder.
     */
    public static File getMaMlResPath(String productId, int versionCode, boolean mkdir) {
        File maMlDir = getMaMlDir(productId, versionCode);
        File file = new File(maMlDir, productId + ".zip");
        if (mkdir) {
            file.getParentFile().mkdirs();
        }
        if (mkdir || file.exists()) {
            return file;
        }
        return new File(getLegacyResDir(ContextProvider.INSTANCE.getAppContext()), productId + ".zip");
    }

    /**
     * Unpack target files/maml/res/0/<productId>/<versionCode>/<productId>/, one level below
     * getMaMlDir, which holds the zip.
     */
    public static File getMaMlResDir(String productId, int versionCode) {
        return new File(getResDir(), productId + "/" + versionCode + "/" + productId + "/");
    }

    public static File getResDir() {
        Context context = ContextProvider.INSTANCE.getAppContext();
        return new File(context.getFilesDir(), "/maml/res/0/");
    }

    public static File getConfigDir() {
        Context context = ContextProvider.INSTANCE.getAppContext();
        return new File(context.getFilesDir(), "/maml/config/");
    }

    public static File getMaMlDir(String productId, int versionCode) {
        return new File(getResDir(), productId + "/" + versionCode + "/");
    }

    /**
     * Returns a numeric-named subfolder of the product folder, or null if the product folder is
     * missing or has none. With several versions, whichever entry listFiles reports first is
     * returned, with no ordering by version.
     */
    public static File getExistingMaMlDir(String productId) {
        File productFile = new File(getResDir(), productId);
        File[] resources = productFile.exists() ? productFile.listFiles((dir, name) -> {
            return TextUtils.isDigitsOnly(name);
        }) : null;
        if (resources == null || resources.length <= 0) {
            return null;
        }
        return resources[0];
    }

    /**
     * Creates files/maml/res on every call as a side effect before returning its path.
     */
    public static final String getLegacyResDir(Context context) {
        File resDir = new File(context.getFilesDir(), "/maml/res/");
        //noinspection ResultOfMethodCallIgnored
        resDir.mkdirs();
        return resDir.getAbsolutePath();
    }

    /**
     * Unlike the one-argument overload, this creates no folder.
     */
    public static final File getLegacyResDir(Context context, String productId) {
        File resDir = new File(context.getFilesDir(), "/maml/res/");
        return new File(resDir, productId);
    }

    /**
     * Makes the same choice as getMaMlResPath without mkdir, but builds the fallback path string
     * from the given context.
     */
    public static String getResZipPath(Context context, String productId, int versionCode) {
        File resFile = getMaMlResPath(productId, versionCode, false);
        if (resFile.exists()) {
            return resFile.getAbsolutePath();
        }
        return getLegacyResDir(context) + File.separator + productId + ".zip";
    }

    /**
     * The class-wide lock serializes installs, so no two calls copy or unpack at the same time.
     */
    public static synchronized boolean installMaMlFromExternal(Context context, Uri resUri, String productId, int versionCode) {
        File maMlResZip = MiuiWidgetUtils.getMaMlResPath(productId, versionCode, true);
        try {
            // The zip is (re)copied when it is missing or on demo builds
            boolean needCopy = !maMlResZip.exists() || Build.IS_DEMO_BUILD;
            // needCopy is computed before this check because createNewFile makes the file exist,
            // which would otherwise hide that it is still empty.
            if (!maMlResZip.exists() && !maMlResZip.createNewFile()) {
                Log.i("MiuiWidgetUtils", "installMaMlFromExternal createNewFile fail");
                return false;
            }
            if (needCopy) {
                boolean copySuccess = copyExternalFile(context, resUri, maMlResZip);
                if (!copySuccess) {
                    Log.i("MiuiWidgetUtils", "installMaMlFromExternal fail for :" + resUri);
                    // The partial copy is removed so that a later call sees the zip missing and
                    // copies again.
                    deleteIfExists(maMlResZip);
                    return false;
                }
            }
            if (maMlResZip.exists()) {
                // Unpacking is skipped when widget info is already found in the version folder,
                // except on demo builds, which always re-unpack.
                List<MamlWidget> miuiWidgets = MamlutilKt.findLocalMamlInfo(context, MiuiWidgetUtils.getMaMlDir(productId, versionCode).getAbsolutePath(), productId);
                if (miuiWidgets == null || miuiWidgets.isEmpty() || Build.IS_DEMO_BUILD) {
                    String unzipPath = ParseMamlResource.INSTANCE.importMamlResource(productId, maMlResZip.getAbsolutePath(), null, MiuiWidgetUtils.getMaMlResDir(productId, versionCode).getAbsolutePath());
                    Log.i("MiuiWidgetUtils", "unzipped maml res path :" + unzipPath);
                    // An empty unpack path means the import failed, and deleting the zip forces a
                    // fresh copy next time.
                    if (TextUtils.isEmpty(unzipPath)) {
                        deleteIfExists(maMlResZip);
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception, including one from the copy or the unpack, leaves no zip behind, so
            // the next attempt starts over.
            deleteIfExists(maMlResZip);
            Log.d("MiuiWidgetUtils", "installMaMlFromExternal err : " + e.getMessage());
            return false;
        }
    }

    private static void deleteIfExists(File file) {
        if (file.exists() && !file.delete()) {
            Log.d("MiuiWidgetUtils", "deleteIfExists fail: " + file.getAbsolutePath());
        }
    }

    /**
     * Streams the Uri's content into targetFile through an 8 KB buffer, replacing any existing
     * content. Returns false for a null Uri or any exception during open or copy, and quietly
     * closes all three handles on every path.
     */
    public static boolean copyExternalFile(Context context, Uri resUri, File targetFile) {
        boolean copySuccess = false;
        if (resUri == null) {
            return false;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(resUri, "r");
                bufferedInputStream = new BufferedInputStream(new FileInputStream(parcelFileDescriptor.getFileDescriptor()));
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                byte[] buf = new byte[8192];
                while (true) {
                    int read = bufferedInputStream.read(buf);
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buf, 0, read);
                }
                copySuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(parcelFileDescriptor);
            return copySuccess;
        } catch (Throwable th) {
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(parcelFileDescriptor);
            throw th;
        }
    }

    /**
     * Refreshes widgetInfo from the first widget parsed at its configured span, then treats a
     * first fill as an upgrade from version 0.
     */
    public static boolean updateMaMlInfo(Context context, IMaMlWidgetInfo widgetInfo) {
        try {
            ParseMamlResource parseMamlResource = ParseMamlResource.INSTANCE;
            String mamlPath = getMaMlResDir(widgetInfo.getProductId(), widgetInfo.getVersionCode()).getAbsolutePath();
            int spanX = widgetInfo.getConfigSpanX();
            int spanY = widgetInfo.getConfigSpanY();
            List<MamlWidget> generateMamlWidget = parseMamlResource.generateMamlWidget(new File(mamlPath), spanX, spanY);
            if (generateMamlWidget == null || generateMamlWidget.isEmpty()) {
                Log.w("MiuiWidgetUtils", "fail to find maml widgets in res path");
                return false;
            }
            MamlWidget mamlWidget = generateMamlWidget.get(0);
            int oldVersionCode = 0;
            // An empty res path means the info was never filled, so the old version counts as 0.
            // E.g. an empty path with version 3 read after the update calls onUpgrade(0, 3) and
            // drops the saved bitmap for its unique tag.
            if (!TextUtils.isEmpty(widgetInfo.getResPath())) {
                oldVersionCode = widgetInfo.getVersionCode();
            }
            updateMaMlInfo(widgetInfo, mamlWidget);
            if (oldVersionCode < widgetInfo.getVersionCode()) {
                widgetInfo.onUpgrade(oldVersionCode, widgetInfo.getVersionCode());
                BitmapUtils.deleteSavedBitmapFile(context, widgetInfo.getUniqueTag());
            }
            return true;
        } catch (Exception e) {
            Log.w("MiuiWidgetUtils", "getResPath res path err:" + e.getMessage());
            return false;
        }
    }

    /**
     * Copies the parsed widget's fields onto widgetInfo. A blank title keeps the existing one, the
     * edit Uri is always cleared, and status is set to 1.
     */
    public static void updateMaMlInfo(IMaMlWidgetInfo widgetInfo, MamlWidget widget) {
        String title = widget.getInfo().getTitle();
        if (!TextUtils.isEmpty(title)) {
            widgetInfo.setTitle(title);
        }
        widgetInfo.setResPath(widget.getResPath());
        widgetInfo.setEditable(widget.getEditable());
        widgetInfo.setCustomEditUri(widget.getCustomEditLink());
        widgetInfo.setEditUri(null);
        widgetInfo.setStatus(1);
        widgetInfo.setPermissionInfo(WidgetBackgroundPermissionInfo.create(widget.getInfo()));
    }

    /**
     * True for one fixed package name regardless of product, or for any product id listed in
     * MAML_FULL_SCREEN_WIDTH.
     */
    public static boolean fullScreenWidth(String packageName, String productId) {
        return TextUtils.equals(packageName, "com.google.android.googlequicksearchbox") || MAML_FULL_SCREEN_WIDTH.contains(productId);
    }
}
