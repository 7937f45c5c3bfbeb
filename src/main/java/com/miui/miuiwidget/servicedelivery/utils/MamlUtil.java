/*
 * Finds locally stored MamlWidget definitions for a product and manages their resource files under
 * the app's files directory. findLocalMamlInfo first tries a per-version directory and then the
 * shared res directory, hands parsing to MamlutilKt, and returns the first non-empty result. The
 * path helpers create these directories on demand. The zip path helper also backs deleteFiles.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.maml.widget.edit.MamlWidget;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class MamlUtil {

    private static final String RES_DIR = "/maml/res/";
    private static final String MAML_RES_SUFFIX = ".zip";

    private static final String TAG = "MamlUtil";

    /**
     * Returns an empty list, never null, when productId is empty, when neither directory yields a
     * widget, or when anything throws.
     */
    public static List<MamlWidget> findLocalMamlInfo(Context context, String productId,
                                                     int mamlSpaceX, int mamlSpaceY,
                                                     int version, String deliveryId,
                                                     boolean shouldUseVesrionInDefPath) {
        Log.d(TAG, "findLocalMamlInfo: id =" + productId + ", x =" + mamlSpaceX + ", y = " + mamlSpaceY
                + ", version =" + version + ", shouldUseVersionInDefPath:" + shouldUseVesrionInDefPath);
        if (TextUtils.isEmpty(productId)) {
            Log.w(TAG, "findLocalMamlInfo failed: productId is empty");
            return Collections.emptyList();
        }
        try {
            // 1.在其版本目录查找
            // 规则：files/maml/res/0/productId/version 目录
            String versionResDir = getResDirForVersion(context, productId, version);
            Log.d(TAG, "findLocalMamlInfo::versionResDir: " + versionResDir);
            // versionResDir is null only when building the path threw, and the versioned lookup is
            // then skipped.
            if (!TextUtils.isEmpty(versionResDir)) {
                // 目前必须与版本一致才能显示
                List<MamlWidget> widgetList = MamlutilKt.findLocalMamlInfo(context, versionResDir,
                        productId, mamlSpaceX, mamlSpaceY, version, deliveryId);
                // 如果能从保存的目录中查找到，直接返回
                Log.i(TAG, "find in version directory size:" + (widgetList == null ? 0 : widgetList.size()));
                if (isMamlParsed(widgetList)) {
                    return widgetList;
                }
            }

            // 2.在默认目录查找
            // 规则：files/maml/res/ 目录
            String defResDir = getResDir(context);
            List<MamlWidget> defaultMamlWidgetList;
            // With the flag off, the default-directory lookup passes version 0 instead of the
            // requested version.
            if (shouldUseVesrionInDefPath) {
                defaultMamlWidgetList = MamlutilKt.findLocalMamlInfo(context, defResDir, productId,
                        mamlSpaceX, mamlSpaceY, version, deliveryId);
            } else {
                defaultMamlWidgetList = MamlutilKt.findLocalMamlInfo(context, defResDir, productId,
                        mamlSpaceX, mamlSpaceY, 0, deliveryId);
            }
            Log.i(TAG, "find in default directory size" + (defaultMamlWidgetList == null ? 0 : defaultMamlWidgetList.size()));
            if (isMamlParsed(defaultMamlWidgetList)) {
                return defaultMamlWidgetList;
            }
        } catch (Exception e) {
            Log.e(TAG, "findLocalMamlInfo", e);
        }
        return Collections.emptyList();
    }


    /**
     * For productId abc and version 3 the result is <filesDir>/maml/res/0/abc/3. The leading slash
     * in RES_DIR is resolved under the files directory rather than the root.
     */
    private static String getResDirForVersion(Context context, String productId, int version) {
        if (TextUtils.isEmpty(productId)) {
            Log.w(TAG, "getVersionResDir failed: productId is empty");
            return null;
        }
        String mamlVersionResDirectoryName = getMamlVersionResDirectoryName(productId, version);
        File file;
        try {
            file = new File(context.getFilesDir(), mamlVersionResDirectoryName);
            // The mkdirs result is ignored, so the path is returned even if the directory could
            // not be created.
            file.mkdirs();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getResDirForVersion", e);
        }
        return null;
    }

    /**
     * Creates the shared directory if needed and logs each entry. If listing returns null, the
     * loop's exception is caught and the path is still returned.
     */
    private static String getResDir(Context context) {
        File file = new File(context.getFilesDir(), RES_DIR);
        file.mkdirs();
        Log.i(TAG, "getResDir : " + file.getAbsolutePath());
        try {
            String[] files = file.list();
            for (String f : files) {
                Log.i(TAG, "file in res dir " + f);
            }
        } catch (Exception e) {
            Log.e(TAG, "list res dir error", e);
        }
        return file.getAbsolutePath();
    }

    private static String getMamlVersionResDirectoryName(String productId, int version) {
        return RES_DIR + "0/" + productId + "/" + version + "/";
    }

    /**
     * Null and empty both count as no result, which sends the caller on to the next directory.
     */
    private static boolean isMamlParsed(List<MamlWidget> result) {
        return result != null && !result.isEmpty();
    }

    /**
     * For productId abc this gives <filesDir>/maml/res/abc.zip; through getResDir it also creates
     * the directory and logs its listing.
     */
    public static String getResZipPath(Context context, String productId) {
        return getResDir(context) + File.separator + productId + MAML_RES_SUFFIX;
    }

    /**
     * Deletes only that product's zip in the shared directory, leaving versioned directories in
     * place. A null item is caught and logged, and a failed delete is ignored.
     */
    public static void deleteFiles(Context context, MamlWidgetItem mamlWidgetItem) {
        try {
            String dir = getResZipPath(context, mamlWidgetItem.productId);
            File file = new File(dir);
            Log.i(TAG, "deleteFiles productId:" + mamlWidgetItem.productId + "file:"
                    + file.getAbsolutePath());
            file.delete();
        } catch (Exception e) {
            Log.e(TAG, "deleteFiles", e);
        }
    }
}
