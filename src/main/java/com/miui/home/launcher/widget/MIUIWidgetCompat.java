package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.data.WidgetBackgroundPermissionInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.AssistantWidget;
import com.miui.home.launcher.AssistantWidgetCompatCN;
import com.miui.home.launcher.AssistantWidgetCompatGlobal;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.maml.widget.edit.MamlWidget;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.maml.widget.edit.ParseMamlResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import miui.os.Build;

import org.json.JSONObject;

public class MIUIWidgetCompat {
    /**
     * Counter behind allocCustomViewWidgetId, seeded once at class load from the stored preference
     * (0 if none) so ids keep rising across process restarts.
     */
    private static final AtomicInteger sPileIdFactor =
            new AtomicInteger(PreferenceUtils.getInt(
                    Application.getInstance(),
                    "key_custom_view_id_factor",
                    0));
    /**
     * Chosen once from the build flag; every permission grant below targets the package name this
     * object reports.
     */
    public static final AssistantWidget sAssistantWidget = Build.IS_INTERNATIONAL_BUILD
            ? new AssistantWidgetCompatGlobal() : new AssistantWidgetCompatCN();
    /**
     * Suffix that marks a config backup entry; restoreMaMls routes an entry by this suffix, so it
     * must match on both sides.
     */
    public static String MAML_CONFIG_BACKUP_EXT = ".maml.cfg";
    /**
     * JSON keys inside the encoded config backup name; backup and restore read the same keys, so
     * renaming one breaks restore of older backups.
     */
    private static String MAML_CONFIG_BACKUP_ENTRY_NAME = "name";
    private static String MAML_CONFIG_BACKUP_ENTRY_MAX_ID = "maxId";
    /**
     * Suffix for MaMl resource zips in a backup, paired with the "name" and "ver" JSON keys below.
     */
    public static String MAML_RES_BACKUP_EXT = ".maml.zip";
    private static String MAML_RES_BACKUP_ENTRY_NAME = "name";
    private static String MAML_RES_BACKUP_ENTRY_VER = "ver";
    /**
     * Suffix appended to preview file names on backup and removed again on restore.
     */
    public static String WIDGET_PREVIEW_EXT = ".widget.preview";

    /**
     * Combines the uid with the next counter value, e.g. sUid 5 and a counter at 7 give 5 * 1000 +
     * 8 = 5008. The new counter value is written back at once so a restart continues from 8 rather
     * than the seeded value.
     */
    public static int allocCustomViewWidgetId() {
        int widgetId = MiuiWidgetUtils.sUid * 1000 + sPileIdFactor.incrementAndGet();
        PreferenceUtils.putInt(Application.getInstance(), "key_custom_view_id_factor", sPileIdFactor.intValue());
        return widgetId;
    }

    /**
     * Builds the edit link for a MaMl item: grants the assistant package read access to the item's
     * config file and resource zip, Base64-encodes both content URIs without line breaks, and
     * passes them with product id and type to createLink. configPath must be set, since a File is
     * built from it.
     */
    public static String createEditUri(Context context, MaMlWidgetInfo item) {
        final String paUri = grantAssistantPermission(context, item.configPath, true).toString();
        String paUriStr = new String(Base64.encode(paUri.getBytes(), Base64.NO_WRAP));
        Uri paRes = MIUIWidgetCompat.grantPaResPermission(context, item.productId, item.versionCode);
        final String resUri = paRes.toString();
        String resUriStr = new String(Base64.encode(resUri.getBytes(), Base64.NO_WRAP));
        return MamlutilKt.createLink(item.productId, item.type, resUriStr, paUriStr, true, "home");
    }

    /**
     * Returns files/maml/config/config_<id>, e.g. id 42 gives .../maml/config/config_42; the
     * directory is created on each call so callers can write the file at once.
     */
    public static String createConfigPath(Context context, int id) {
        File dir = new File(context.getFilesDir(), "/maml/config/");
        dir.mkdirs();
        String fileName = "config_" + id;
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Span pair as a type string, e.g. 2 and 4 give "2x4".
     */
    public static String createMaMlType(int xSpan, int ySpan) {
        return xSpan + "x" + ySpan;
    }

    /**
     * Copies the external config into the gadget's config file only when createNewFile reports a
     * new file, so an existing file with that name is kept as is. The path is returned even when
     * the copy throws, because errors are only printed.
     */
    public static String moveConfig(int gadgetId, Uri uri) {
        String path = createConfigPath(Application.getInstance(), gadgetId);
        File file = new File(createConfigPath(Application.getInstance(), gadgetId));
        try {
            if (file.createNewFile()) {
                MiuiWidgetUtils.copyExternalFile(Application.getInstance(), uri, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Adds one backup entry per file named config_* in the config directory. Each file is made
     * readable by group and others before it is handed to createFileInfoBundle.
     */
    private static void backupMaMlConfigs(Context context, List<Bundle> configBackup) {
        File dir = new File(context.getFilesDir(), "/maml/config/");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith("config_")) {
                    try {
                        Os.chmod(file.getCanonicalPath(), OsConstants.S_IRWXU|OsConstants.S_IRGRP|OsConstants.S_IROTH);
                        // The export name carries the real file name and the current MaMl id
                        // counter, e.g. {"name":"config_12","maxId":30} is encoded URL-safe
                        // without padding or wrapping, then ".maml.cfg" is appended; restoreMaMls
                        // reverses these steps.
                        final JSONObject nameJsonObj = new JSONObject();
                        nameJsonObj.put(MAML_CONFIG_BACKUP_ENTRY_NAME, file.getName());
                        nameJsonObj.put(MAML_CONFIG_BACKUP_ENTRY_MAX_ID, MiuiWidgetUtils.sIdFactor.intValue());
                        String exportName = Base64.encodeToString(nameJsonObj.toString().getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
                        exportName += MAML_CONFIG_BACKUP_EXT;
                        configBackup.add(BackupRestoreHomeService.createFileInfoBundle(file, exportName));
                        Log.v("WidgetMoveCompat", "backupMaMlConfigs :" + file.getName() + " to " + exportName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Walks res/<productId>/<version>/<productId>.zip and adds one entry per existing zip; the
     * product id comes from the outer directory name and the version from the inner one.
     */
    private static void backupMaMlResources(Context context, List<Bundle> resBackup) {
        File dir = MiuiWidgetUtils.getResDir();
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File verDir : files) {
                if (!verDir.isDirectory()) {
                    continue;
                }
                // The try wraps the whole product directory, so an error on one version skips the
                // remaining versions of that product but not other products.
                try {
                    String productId = verDir.getName();
                    File[] verFiles = verDir.listFiles();
                    for (File verFile : verFiles) {
                        File res = new File(verFile, productId + ".zip");
                        if (res.exists()) {
                            Os.chmod(res.getCanonicalPath(), OsConstants.S_IRWXU|OsConstants.S_IRGRP|OsConstants.S_IROTH);
                            final JSONObject nameJsonObj = new JSONObject();
                            nameJsonObj.put(MAML_RES_BACKUP_ENTRY_NAME, productId);
                            nameJsonObj.put(MAML_RES_BACKUP_ENTRY_VER, verFile.getName());
                            String exportName = Base64.encodeToString(nameJsonObj.toString().getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
                            exportName += MAML_RES_BACKUP_EXT;
                            resBackup.add(BackupRestoreHomeService.createFileInfoBundle(res, exportName));
                            Log.v("WidgetMoveCompat", "backupMaMlResources :" + productId + " to " + exportName);
                        }
                    }
                } catch (Exception e) {
                    Log.w("WidgetMoveCompat", "backupMaMlResources err :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Adds every plain file in the bitmap save directory, keeping its own name with
     * ".widget.preview" added; no name encoding is needed since restore only strips the suffix.
     */
    private static void backupWidgetPreviews(Context context, List<Bundle> previewBackup) {
        String dirPath = BitmapUtils.getBitmapSavePath(context);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        Os.chmod(file.getCanonicalPath(), OsConstants.S_IRWXU|OsConstants.S_IRGRP|OsConstants.S_IROTH);
                        previewBackup.add(BackupRestoreHomeService.createFileInfoBundle
                                (file, file.getName() + WIDGET_PREVIEW_EXT));
                        Log.v("WidgetMoveCompat", "backupWidgetPreview :" + file.getName());
                    } catch (Exception e) {
                        Log.w("WidgetMoveCompat", "backupWidgetPreview err :" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Collects resources, then configs, then previews into one list; restore sorts entries by
     * suffix, so the order here is not relied on there.
     */
    public static List<Bundle> backupMaMls(Context context) {
        final List<Bundle> backupList = new ArrayList<>();
        backupMaMlResources(context, backupList);
        backupMaMlConfigs(context, backupList);
        backupWidgetPreviews(context, backupList);
        return backupList;
    }

    /**
     * Removes the resource tree, the config directory and the saved previews, so a restore starts
     * from an empty state.
     */
    private static void deleteMaMls(Context context) {
        File resDir = MiuiWidgetUtils.getResDir();
        if (resDir.exists()) {
            Utilities.deleteFile(resDir);
        }
        File configDir = MiuiWidgetUtils.getConfigDir();
        if (configDir.exists()) {
            Utilities.deleteFile(configDir);
        }
        String dirPath = BitmapUtils.getBitmapSavePath(context);
        File dir = new File(dirPath);
        if (dir.exists()) {
            Utilities.deleteFile(dir);
        }
    }

    /**
     * Replaces all local MaMl data with the backup: everything is deleted first, then each URI is
     * handled by its suffix. Entries with an unknown suffix are ignored, and each failure is
     * logged and skipped so one bad entry does not stop the rest.
     */
    public static void restoreMaMls(Context context, List<Uri> files) {
        deleteMaMls(context);
        // Ends up as the maxId of the last config entry restored; if no config entry is restored
        // the MaMl counter is reset to 0.
        int lastIdFactor = 0;
        File tar;
        File configDir = new File(context.getFilesDir(), "/maml/config/");
        File previewDir = new File(BitmapUtils.getBitmapSavePath(context));
        for (Uri src : files) {
            String uriPath = src.getLastPathSegment();
            if (uriPath.endsWith(MIUIWidgetCompat.MAML_RES_BACKUP_EXT)) {
                try {
                    // Strips ".maml.zip", decodes the Base64 JSON and reads product id and
                    // version, e.g. {"name":"p1","ver":"3"} installs version 3 of p1. "ver" is
                    // parsed from a string because backup stored the directory name.
                    String fileName = uriPath.substring(0, uriPath.length() - MIUIWidgetCompat.MAML_RES_BACKUP_EXT.length());
                    String origName = new String(Base64.decode(fileName, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING), Charset.forName("UTF-8"));
                    final JSONObject nameJsonObj = new JSONObject(origName);
                    String productId = nameJsonObj.getString(MAML_RES_BACKUP_ENTRY_NAME);
                    int version = Integer.parseInt(nameJsonObj.getString(MAML_RES_BACKUP_ENTRY_VER));
                    boolean result = MiuiWidgetUtils.installMaMlFromExternal(context, src, productId, version);
                    if (result){
                        Log.d("WidgetMoveCompat", "restore file:" + productId);
                    }
                    continue;
                } catch (Exception e) {
                    Log.d("WidgetMoveCompat","restore maml res file:" + src + " err:" + e.getMessage());
                }
            } else if (uriPath.endsWith(MIUIWidgetCompat.MAML_CONFIG_BACKUP_EXT)) {
                // Decodes the JSON name, restores the file under its original name, and records
                // maxId for the counter.
                String fileName = uriPath.substring(0, uriPath.length() - MIUIWidgetCompat.MAML_CONFIG_BACKUP_EXT.length());
                try {
                    String origName = new String(Base64.decode(fileName, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING), Charset.forName("UTF-8"));
                    final JSONObject nameJsonObj = new JSONObject(origName);
                    fileName = nameJsonObj.getString(MAML_CONFIG_BACKUP_ENTRY_NAME);
                    lastIdFactor = nameJsonObj.getInt(MAML_CONFIG_BACKUP_ENTRY_MAX_ID);
                    tar = new File(configDir, fileName);
                    // The decoded name could hold separators or "..", so the target is checked to
                    // resolve inside the config directory before anything is written.
                    if (!isInsideDir(configDir, tar)) {
                        Log.w("WidgetMoveCompat", "restore maml config file:" + src + " invalid name");
                        continue;
                    }
                    tar.getParentFile().mkdirs();
                    tar.createNewFile();
                    BackupRestoreHomeService.copyFile(context, src, tar);
                    // Restored config files get owner rwx plus read and execute for group and
                    // others.
                    Os.chmod(tar.getCanonicalPath(), OsConstants.S_IRWXU|OsConstants.S_IRGRP|OsConstants.S_IXGRP|OsConstants.S_IROTH|OsConstants.S_IXOTH);
                    Log.d("WidgetMoveCompat","restore file:" + tar.getName());
                    continue;
                } catch (Exception e) {
                    Log.d("WidgetMoveCompat","restore maml config file:" + src + " err:" + e.getMessage());
                }
            } else if (uriPath.endsWith(MIUIWidgetCompat.WIDGET_PREVIEW_EXT)) {
                // Preview names are used as stored, minus the suffix, and get the same
                // inside-directory check before copying.
                String fileName = uriPath.substring(0, uriPath.length() - MIUIWidgetCompat.WIDGET_PREVIEW_EXT.length());
                tar = new File(previewDir, fileName);
                try {
                    if (!isInsideDir(previewDir, tar)) {
                        Log.w("WidgetMoveCompat", "restore widget preview file:" + src + " invalid name");
                        continue;
                    }
                    if (!previewDir.exists()) {
                        previewDir.mkdirs();
                    }
                    BackupRestoreHomeService.copyFile(context, src, tar);
                    Log.d("WidgetMoveCompat","restore file:" + fileName);
                    continue;
                } catch (IOException e) {
                    Log.d("WidgetMoveCompat","restore widget preview file:" + src + " err:" + e.getMessage());
                }
            }
        }
        // Applied after the loop so the counter takes the last restored maxId, and persisted so
        // later MaMl id allocation continues from it.
        MiuiWidgetUtils.sIdFactor.set(lastIdFactor);
        PreferenceUtils.putInt(Application.getInstance(), "miui_maml_id_factor",
                MiuiWidgetUtils.sIdFactor.intValue());
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The trailing separator
     * stops a sibling such as ".../configX" from matching ".../config", and the directory itself
     * does not count as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Class-level synchronized, so two installs never run at once. It returns true only if the
     * first widget parsed from the copied resource has exactly the requested version; an empty
     * list or an exception gives false.
     */
    public static synchronized boolean installMaMlFromThemeApp(Context context, String productId, int versionCode) {
        try {
            List<MamlWidget> maMlList = MamlutilKt.copyMamlResourceAndRight(context, productId,
                    MiuiWidgetUtils.getMaMlDir(productId, versionCode).getAbsolutePath());
            if (maMlList != null && maMlList.size() > 0) {
                return maMlList.get(0).getInfo().getVersionCode() == versionCode;
            }
        } catch (Exception e) {
            Log.w("WidgetMoveCompat", "installMaMlFromThemeApp productId = " + productId + " err:" + e.getMessage());
        }
        return false;
    }

    /**
     * Deletes the pre-versioning layout, res/<productId>.zip and res/<productId>, which sit
     * outside the versioned directory.
     */
    private static void uninstallLegacyMaMl(Context context, String productId) {
        String legacyZipRelPath = "/maml/res/" + productId + ".zip";
        File legacyPkgZip = new File(context.getFilesDir(), legacyZipRelPath);
        if (legacyPkgZip.exists()) {
            Utilities.deleteFile(legacyPkgZip);
        }
        String legacyMamlRelPath = "/maml/res/" + productId;
        File legacyMaMlDir = new File(context.getFilesDir(), legacyMamlRelPath);
        if (legacyMaMlDir.exists()) {
            Utilities.deleteFile(legacyMaMlDir);
        }
    }

    /**
     * Removes legacy files, then the versioned directory, then the product directory too once no
     * other version remains in it. A null listing is treated as empty, so the parent is removed
     * then as well.
     */
    public static void uninstallMaMl(Context context, String productId, int versionCode) {
        uninstallLegacyMaMl(context, productId);
        File maMlDir = MiuiWidgetUtils.getMaMlDir(productId, versionCode);
        if (maMlDir.exists()) {
            Utilities.deleteFile(maMlDir);
            File parentMaMlDir = maMlDir.getParentFile();
            File[] subVerDirs = parentMaMlDir.listFiles();//subVerDirs will be null if error occurred.
            if (subVerDirs == null || subVerDirs.length == 0) {
                Utilities.deleteFile(parentMaMlDir);
            }
        }
    }

    /**
     * Fills permissionInfo only once, from the first widget found in the installed directory for
     * the item's product and version; nothing changes if none is found.
     */
    public static void generateMaMlPermissionInfo(MaMlWidgetInfo maMlWidgetInfo) {
        if (maMlWidgetInfo.permissionInfo == null) {
            List<MamlWidget> widgets = MamlutilKt.findLocalMamlInfo(Application.getInstance(),
                    MiuiWidgetUtils.getMaMlDir(maMlWidgetInfo.productId, maMlWidgetInfo.versionCode).getAbsolutePath(),
                    maMlWidgetInfo.productId);
            if (!widgets.isEmpty()) {
                Log.i("WidgetMoveCompat", "generateMaMlPermissionInfo: ");
                maMlWidgetInfo.permissionInfo = WidgetBackgroundPermissionInfo.create(widgets.get(0).getInfo());
            }
        }
    }

    /**
     * Returns the installed resource path, or null when installation fails; createItemInfo and
     * checkParams treat an empty path as not installed.
     */
    public static String copyRes(MaMlWidgetInfo maMlItemInfo, Uri paramRes) {
        return MiuiWidgetUtils.installMaMlFromExternal(Application.getInstance(),
                paramRes, maMlItemInfo.productId, maMlItemInfo.versionCode) ?
                MiuiWidgetUtils.getMaMlResPath(maMlItemInfo) : null;
    }

    /**
     * Writes the rights file as <productId>.right inside the versioned MaMl directory, where
     * grantPaRightsPermission looks for it.
     */
    public static void copyRights(MaMlWidgetInfo maMlItemInfo,  Uri paramRight) {
        File rightFile = new File(MiuiWidgetUtils.getMaMlDir(maMlItemInfo.productId, maMlItemInfo.versionCode),
                maMlItemInfo.productId + ".right");
        Log.i("WidgetMoveCompat", "copyRights " + rightFile.getAbsolutePath());
        MiuiWidgetUtils.copyExternalFile(Application.getInstance(), paramRight, rightFile);
    }

    /**
     * Moves existing items to a newly installed version. An empty list is a success; false means
     * the new resources could not be parsed. Items with no matching size are only logged, and the
     * result is still true.
     */
    public static boolean updateMaMlInfo(Context context, List<IMaMlWidgetInfo> maMlWidgetInfoList,
                                         String productId, int versionCode) {
        if (maMlWidgetInfoList.size() == 0) {
            return true;
        }
        List<MamlWidget> newestMaMlList = getNativeMaMlWidgets(productId, versionCode);
        if (newestMaMlList == null || newestMaMlList.size() == 0) {
            return false;
        }
        List<MaMlWidgetInfo> allWidgetsFromMaMl = StreamUtils.covertToInfo(maMlWidgetInfoList);
        for (MaMlWidgetInfo item : allWidgetsFromMaMl) {
            // An item counts as version 0 when its resource path is empty (its saved preview is
            // also deleted) or its file is gone. Example: versionCode 3 with an existing file and
            // a new version 5 upgrades with onUpgrade(3, 5); with the file missing it becomes
            // onUpgrade(0, 5).
            int deprecatedVersion = item.versionCode;
            if (TextUtils.isEmpty(item.resPath)) {
                deprecatedVersion = 0;
                BitmapUtils.deleteSavedBitmapFile(context, item.getUniqueTag());
            } else {
                File deprecatedFile = new File(item.resPath);
                if (!deprecatedFile.exists()) {
                    deprecatedVersion = 0;
                }
            }
            if (deprecatedVersion < versionCode) {
                MamlWidget newestMaml = findNativeMaMlWidget(newestMaMlList, item);
                if (newestMaml != null) {
                    // versionCode is set before updateMaMlInfo, which may derive paths from it,
                    // and onUpgrade is called after with both versions.
                    item.versionCode = versionCode;
                    MiuiWidgetUtils.updateMaMlInfo(item, newestMaml);
                    item.onUpgrade(deprecatedVersion, versionCode);
                    Log.i("WidgetMoveCompat", "upgraded = " + item.getTitle() + " productId = " + productId +
                            " version = " + versionCode + " id = " + item.gadgetId);
                } else {
                    Log.e("WidgetMoveCompat", "upgrade maml failure = " + item.getTitle() + " productId = " + productId +
                            " version = " + versionCode + " id = " + item.gadgetId);
                }
            }
        }
        return true;
    }

    /**
     * Picks the first parsed widget whose span equals the item's configured span, e.g. a 2x2 item
     * matches a widget with xy (2, 2); null if no size matches.
     */
    private static MamlWidget findNativeMaMlWidget(List<MamlWidget> newestMaml, MaMlWidgetInfo item) {
        for (MamlWidget maml : newestMaml) {
            Pair<Integer, Integer> xy = maml.getXy();
            if (xy.first == item.configSpanX && xy.second == item.configSpanY) {
                Log.d("WidgetMoveCompat", "getResPath : " + maml.getResPath());
                return maml;
            }
        }
        return null;
    }

    /**
     * Parses the installed resource directory for the given version; any exception gives null,
     * which updateMaMlInfo treats like an empty result.
     */
    private static List<MamlWidget> getNativeMaMlWidgets(String productId, int versionCode) {
        try {
            return ParseMamlResource.INSTANCE.generateMamlWidget(
                    new File(MiuiWidgetUtils.getMaMlResDir(productId, versionCode).getAbsolutePath()));
        } catch (Exception e) {
            Log.w("WidgetMoveCompat", "getNativeMaMlWidgets res path err:" + e.getMessage());
        }
        return null;
    }

    /**
     * Grants read-only access to the resource zip path that MiuiWidgetUtils builds for the product
     * and version.
     */
    public static Uri grantPaResPermission(Context context, String productId, int versionCode) {
        return MIUIWidgetCompat.grantAssistantPermission(context,
                MiuiWidgetUtils.getResZipPath(context, productId, versionCode), true);
    }

    /**
     * Returns null when no rights file was copied for this version, so callers must check before
     * using the URI.
     */
    public static Uri grantPaRightsPermission(Context context, String productId, int versionCode) {
        File rightFile = new File(MiuiWidgetUtils.getMaMlDir(productId, versionCode), productId + ".right");
        if (rightFile.exists()) {
            String rightFilePath = rightFile.getAbsolutePath();
            Log.i("WidgetMoveCompat", "grantPaRightsPermission " + rightFilePath);
            return MIUIWidgetCompat.grantAssistantPermission(context, rightFilePath, true);
        }
        return null;
    }

    /**
     * Wraps the file in a content URI of the launcher's FileProvider authority and grants it to
     * the assistant package: read-only gives read access only, otherwise read and write. The file
     * must lie under a path the provider is configured for, or getUriForFile throws.
     */
    public static Uri grantAssistantPermission(Context context, String srcFileName, boolean readOnly) {
        Uri paRes = FileProvider.getUriForFile(context,
                "com.miui.home.fileprovider", new File(srcFileName));
        context.grantUriPermission(MIUIWidgetCompat.sAssistantWidget.getPkgName(), paRes,
                readOnly ? Intent.FLAG_GRANT_READ_URI_PERMISSION :
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return paRes;
    }

    /**
     * The config file is always deleted when a path is set; the installed resources and the saved
     * preview are removed only when discardWorkspaceLayout is true. The preview deletion runs on
     * the background thread, and any exception is only printed.
     */
    public static void deleteFiles(MaMlWidgetInfo info, boolean discardWorkspaceLayout) {
        try {
            // delete config file and icon
            if (!TextUtils.isEmpty(info.configPath)) {
                File configFile = new File(info.configPath);
                configFile.delete();
            }
            if (discardWorkspaceLayout) {
                uninstallMaMl(Application.getInstance(), info.productId, info.versionCode);
                BackgroundThread.post(() -> BitmapUtils.deleteSavedBitmapFile(Application.getInstance(), info.getUniqueTag()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an id change in the new widget's options: a flag plus one-element arrays of old and
     * new id, written back with updateAppWidgetOptions. getAppWidgetOptions must return a bundle
     * here, since it is written to directly.
     */
    public static void move(int oldId, int newId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Application.getInstance());
        Bundle bundle = appWidgetManager.getAppWidgetOptions(newId);
        bundle.putBoolean("miuiIdChanged", true);
        int[] oldIds = {oldId};
        bundle.putIntArray("miuiOldIds", oldIds);
        int[] newIds = {newId};
        bundle.putIntArray("miuiNewIds", newIds);
        appWidgetManager.updateAppWidgetOptions(newId, bundle);
    }

    /**
     * The counterpart of move: true only when the options carry miuiIdChangedComplete. It then
     * clears all four move keys so later calls return false until the next move.
     */
    public static boolean moveComplete(int newId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Application.getInstance());
        Bundle bundle = appWidgetManager.getAppWidgetOptions(newId);
        if (bundle != null && bundle.getBoolean("miuiIdChangedComplete")) {
            bundle.remove("miuiIdChangedComplete");
            bundle.remove("miuiIdChanged");
            bundle.remove("miuiNewIds");
            bundle.remove("miuiOldIds");
            appWidgetManager.updateAppWidgetOptions(newId, bundle);
            return true;
        }
        return false;
    }

    /**
     * Builds one item from a picker Bundle by widget_type: 1 app widget, 2 MaMl, 3 gadget, 4
     * toggle shortcut, 5 service delivery. Any other type leaves the item null, so null is
     * returned. Type 4 returns at once and skips the shared fields and checkParams.
     */
    public static ItemInfo createItemInfo(BaseLauncher context, Bundle bundle) {
        int widgetId = bundle.getInt("widget_id", -1);
        // A positive replace_widget_id means the caller asked for removal first, which suppresses
        // the movement record set near the end.
        boolean requestRemoveFirst = bundle.getInt("replace_widget_id", -1) > 0;
        int originWidgetId = bundle.getInt("widget_origin_id", -1);
        String appDownloadUrl = bundle.getString("widget_download_uri");
        int spanX = bundle.getInt("widget_span_x");
        int spanY = bundle.getInt("widget_span_y");
        int gadgetId = bundle.getInt("gadget_id", -1);
        Uri gadgetUri = bundle.getParcelable("gadget_uri");
        int toggleId = bundle.getInt("toggle_id", 0);
        int type = bundle.getInt("widget_type");
        boolean supportBackgroundBlur = bundle.getBoolean("widget_support_blur");
        Log.d("WidgetMoveCompat", "createItemInfo widgetId: " + widgetId + ", originWidgetId: " + originWidgetId
                + ", appDownloadUrl: " + appDownloadUrl + ", spanX: " + spanX + ", spanY: " + spanY + ", type: " + type
                + ", toggleId: " + toggleId + ", gadgetId: " + gadgetId + ", gadgetUri: " + gadgetUri);
        // build ItemInfo
        ItemInfo itemInfo = null;
        if (type == 1) {
            AppWidgetProviderInfo providerInfo = bundle.getParcelable("widget_info");
            // Only a provider installed on this device with the same class name is used; otherwise
            // a placeholder built from package, class, download and preview data in the bundle
            // stands in.
            providerInfo = convertProviderInfo(providerInfo);
            MIUIAppWidgetInfo widgetItemInfo;
            if (providerInfo != null) {
                LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo =
                        LauncherAppWidgetProviderInfo.fromProviderInfo(context, providerInfo);
                launcherAppWidgetProviderInfo.setAppWidgetId(widgetId);
                // Bundle spans override the provider's own spans only when the grid is at its
                // minimum column count.
                if (DeviceConfigs.getCellCountX() == DeviceConfigs.getCellCountXMin()) {
                    launcherAppWidgetProviderInfo.spanY = spanY;
                    launcherAppWidgetProviderInfo.spanX = spanX;
                }
                launcherAppWidgetProviderInfo.widgetExtras = bundle.getBundle("widgetExtraData");
                widgetItemInfo = launcherAppWidgetProviderInfo;
            } else {
                // Placeholder with id -1; its spans always come from the bundle because there is
                // no installed provider to size it.
                LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(-1);
                launcherAppWidgetInfo.setProvider(new ComponentName(bundle.getString("widget_app_package"),
                        bundle.getString("widget_info_name")));
                launcherAppWidgetInfo.appIconPreUrl = bundle.getString("widget_app_icon_preview_url");
                launcherAppWidgetInfo.setLabel(bundle.getString("widget_title"));
                launcherAppWidgetInfo.downloadUri = appDownloadUrl;
                launcherAppWidgetInfo.previewUrlLight = bundle.getString("preview_light_url");
                launcherAppWidgetInfo.previewUrlDark = bundle.getString("preview_dark_url");
                launcherAppWidgetInfo.spanY = spanY;
                launcherAppWidgetInfo.spanX = spanX;
                launcherAppWidgetInfo.widgetExtras = bundle.getBundle("widgetExtraData");
                launcherAppWidgetInfo.downloadAppInfo = bundle.getString("widget_download_app_info");
                widgetItemInfo = launcherAppWidgetInfo;
            }
            itemInfo = widgetItemInfo;
            widgetItemInfo.appVersion = bundle.getInt("widget_app_version");
            widgetItemInfo.appName = bundle.getString("widget_app_name");
            widgetItemInfo.supportBackgroundBlur = supportBackgroundBlur;
            // A non-empty widget_title replaces the label, for both installed providers and
            // placeholders.
            String widgetTitle = bundle.getString("widget_title");
            if (!TextUtils.isEmpty(widgetTitle)) {
                itemInfo.setLabel(widgetTitle);
            }
        } else if (type == 2) {
            MaMlWidgetInfo maMlItemInfo = new MaMlWidgetInfo(spanX, spanY, bundle.getString("maml_product_id"));
            itemInfo = maMlItemInfo;
            // The id is allocated before moveConfig, because the config file is named after
            // gadgetId.
            maMlItemInfo.gadgetId = MiuiWidgetUtils.allocMaMlWidgetId();
            maMlItemInfo.maMlTagCategory = bundle.getString("maml_tag_category");
            maMlItemInfo.maMlTag = bundle.getString("maml_tag");
            maMlItemInfo.type = bundle.getString("maml_type");
            maMlItemInfo.appName = bundle.getString("widget_app_name");
            maMlItemInfo.appPackage = bundle.getString("widget_app_package");
            maMlItemInfo.appVersion = bundle.getInt("widget_app_version");
            maMlItemInfo.refreshAppNameFromPackageManager(context);
            maMlItemInfo.appIconPreUrl = bundle.getString("widget_app_icon_preview_url");
            maMlItemInfo.downloadUri = appDownloadUrl;
            maMlItemInfo.maMlDownloadUrl = bundle.getString("maml_download_url");
            maMlItemInfo.previewUrlLight = bundle.getString("preview_light_url");
            maMlItemInfo.previewUrlDark = bundle.getString("preview_dark_url");
            maMlItemInfo.mtzSizeInKb = bundle.getLong("maml_mtz_file_size");
            itemInfo.setTitle(bundle.getString("maml_title"));
            maMlItemInfo.versionCode = bundle.getInt("maml_version");
            maMlItemInfo.flag = bundle.getInt("maml_flag", 0);
            maMlItemInfo.priceInCent = bundle.getLong("maml_price_cent", 0);
            maMlItemInfo.supportBackgroundBlur = supportBackgroundBlur;
            Uri res = bundle.getParcelable("maml_uri");
            // Status stays 0 unless resources install; status 1 also makes the item editable when
            // a config URI or custom edit URI is present, and enables copying the config and
            // rights files.
            maMlItemInfo.status = 0;
            if (res != null) {
                //Copy resource into home
                maMlItemInfo.resPath = MIUIWidgetCompat.copyRes(maMlItemInfo, res);
                if (!TextUtils.isEmpty(maMlItemInfo.resPath)) {
                    maMlItemInfo.status = 1;
                    Uri config = bundle.getParcelable("maml_config_uri");
                    maMlItemInfo.isEditable = bundle.getBoolean("maml_editable");
                    maMlItemInfo.customEditUri = bundle.getString("maml_custom_edit_uri");
                    maMlItemInfo.isEditable |= config != null || !TextUtils.isEmpty(maMlItemInfo.customEditUri);

                    if (config != null) {
                        //Copy config into home
                        maMlItemInfo.configPath = MIUIWidgetCompat.moveConfig(maMlItemInfo.gadgetId, config);
                    }
                    Uri rights =  bundle.getParcelable("maml_rights_uri");
                    if (rights != null) {
                        Log.i("WidgetMoveCompat", "rightsUri : " + rights);
                        copyRights(maMlItemInfo, rights);
                    }
                }
            } else {
                // With no resource URI the item is filled from what is already installed.
                MiuiWidgetUtils.updateMaMlInfo(Application.getInstance(), maMlItemInfo);
            }
            // Runs for both paths, so a newly installed resource also gets its permission info.
            generateMaMlPermissionInfo(maMlItemInfo);
            maMlItemInfo.isMIUIWidget = true;
        } else if (type == 3) {
            // Gadget id 1000 with a URI loads its content from that URI; any other id comes from
            // GadgetFactory.
            if (gadgetId == 1000 && gadgetUri != null) {
                GadgetInfo gadgetInfo = new GadgetInfo(gadgetUri);
                gadgetInfo.loadMtzGadgetFromUri(gadgetUri);

                itemInfo = gadgetInfo;
            } else {
                itemInfo = GadgetFactory.getNoMtzInfo(gadgetId);
            }
        } else if (type == 4) {
            ShortcutInfo shortcutInfo = new ShortcutPlaceholderProviderInfo(4);

            // The toggle id travels in the intent extra "ToggleId", which loadToggleInfo reads
            // with the context to fill the shortcut.
            Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
            intent.putExtra("ToggleId", toggleId);
            shortcutInfo.mIntent = intent;

            shortcutInfo.loadToggleInfo(context);

            shortcutInfo.mIconType =3;

            return shortcutInfo;
        } else if (type == 5) {
            ServiceDeliveryInfo serviceDeliverInfo = new ServiceDeliveryInfo(spanX, spanY);
            serviceDeliverInfo.appName = bundle.getString("widget_app_name");
            serviceDeliverInfo.packageName = bundle.getString("widget_app_package");
            serviceDeliverInfo.addSource = bundle.getInt("add_source");
            serviceDeliverInfo.pickerTipSource = bundle.getInt("picker_tip_source");
            itemInfo = serviceDeliverInfo;
        }

        if (itemInfo instanceof MIUIWidgetBasicInfo) {
            MIUIWidgetBasicInfo miuiWidgetInfo = (MIUIWidgetBasicInfo) itemInfo;
            // A negative widget_origin_id falls back to widget_id, e.g. origin -1 and widget 57
            // store 57.
            miuiWidgetInfo.originWidgetId = originWidgetId < 0 ? widgetId : originWidgetId;
            miuiWidgetInfo.isMIUIWidget = bundle.getBoolean("widget_miui", true);

            miuiWidgetInfo.transitionBitmap = bundle.getParcelable("preview_content");

            miuiWidgetInfo.showWidgetNumberWarningToast = bundle.getBoolean(
                    "widget_show_warning_toast", false);
            miuiWidgetInfo.warningToastForWidgetNumber = bundle.getString(
                    "widget_warning_toast", "");
            miuiWidgetInfo.showWidgetAddedToast = bundle.getBoolean(
                    "widget_show_add_toast", false);
            miuiWidgetInfo.resultToastForWidgetAdd = bundle.getString(
                    "widget_added_toast", "");
            miuiWidgetInfo.canDragFromHomeToPA = bundle.getBoolean("widget_can_drag_from_home_to_pa", true);
            miuiWidgetInfo.setDefaultSource(bundle.getInt("default_source"));
            miuiWidgetInfo.addSource = bundle.getInt("add_source");
            miuiWidgetInfo.pickerTipSource = bundle.getInt("picker_tip_source");
            miuiWidgetInfo.pickerTrackId = bundle.getString("picker_track_id");
            miuiWidgetInfo.pickerID = bundle.getString("picker_id");
            miuiWidgetInfo.appVersionName = bundle.getString("widget_package_version_name");
            miuiWidgetInfo.extension = bundle.getString("component_item_info_expand");
            // The preview bitmap is saved on the background thread under the item's unique tag
            // unless status is 1, e.g. a MaMl item with installed resources skips it.
            if (miuiWidgetInfo.transitionBitmap != null && miuiWidgetInfo.status != 1) {
                BackgroundThread.post(() -> BitmapUtils.saveBitmap(miuiWidgetInfo.transitionBitmap, context, miuiWidgetInfo.getUniqueTag()));
            }

            // A positive widget id without a replace request marks the item as moving in direction
            // 1 and keeps the source id as paWidgetId.
            if (widgetId > 0 && !requestRemoveFirst) {
                miuiWidgetInfo.movement = new MIUIWidgetBasicInfo.WidgetMovement();
                miuiWidgetInfo.movement.direction = 1;
                miuiWidgetInfo.movement.paWidgetId = widgetId;
            }
        }
        if (checkParams(itemInfo)) {
            return itemInfo;
        }
        return null;
    }

    /**
     * Looks the provider up among those installed for its package and profile and returns the
     * installed entry with the same class name. Null comes back when there is no input, no
     * launcher, no widget manager or no match.
     */
    private static AppWidgetProviderInfo convertProviderInfo(AppWidgetProviderInfo providerInfo) {
        if (providerInfo != null && providerInfo.provider != null) {
            if (Application.getLauncher() != null &&
                    Application.getLauncher().getAppWidgetManager() != null) {
                List<AppWidgetProviderInfo> providerInfoList = Application.getLauncher().getAppWidgetManager().
                        getInstalledProvidersForPackage(providerInfo.provider.getPackageName(),
                                providerInfo.getProfile());
                for (AppWidgetProviderInfo info : providerInfoList) {
                    if (info.provider != null && TextUtils.equals(info.provider.getClassName(), providerInfo.provider.getClassName())) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rejects a null item, and a MaMl item with neither installed resources nor a download URL,
     * since such a widget cannot be shown or fetched.
     */
    private static boolean checkParams(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        if (itemInfo instanceof MaMlWidgetInfo) {
            MaMlWidgetInfo maMlItemInfo = (MaMlWidgetInfo) itemInfo;
            if (TextUtils.isEmpty(maMlItemInfo.resPath) && TextUtils.isEmpty(maMlItemInfo.maMlDownloadUrl)) {
                Log.w("WidgetMoveCompat", "resPatch & maMlDownloadUrl should not be null");
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates to the build-specific assistant widget chosen at class load.
     */
    public static int getOverlayPriorityStrategy(Context context) {
        return sAssistantWidget.getPriorityStrategy(context);
    }
}
