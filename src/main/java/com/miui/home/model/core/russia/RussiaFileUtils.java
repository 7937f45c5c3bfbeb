/*
 * Turns a downloaded zip archive into shortcuts for one home-screen folder and keeps them in step
 * with the archive's app list. markRussiaFolderUri stores the archive URI and, unless parsing is
 * already done for the current mode, reads the archive into memory: the list XML becomes a cached
 * pull parser and decodable images become cached drawables. analysisCloudRussiaFile applies gating
 * checks and a per-day retry cap, then runs analysisFile in the background. analysisFile uses the
 * cached data, or extracts the archive to the files directory, and parses one entry per package.
 * It compares those entries with the loaded shortcuts to build an UpdateModel of items to add and
 * remove. The result callback applies the model on the launcher, and analysisEnd deletes the
 * extracted files, drops the caches, marks the mode finished and clears the in-parse flag.
 */
package com.miui.home.model.core.russia;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.TimeUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.isolate.Utils.BuildUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.appinstall.IRussiaFileUtils;
import com.miui.home.model.core.infofactory.ItemInfoFactory;
import com.miui.home.temp_business_api.ILauncher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RussiaFileUtils implements IRussiaFileUtils {
    private static final String TAG = "RussiaFileUtils";
    /**
     * List attributes are looked up in this namespace first and then with no namespace, so either
     * form of the XML is accepted.
     */
    private static final String METADATA_COMMON_NAMESPACE = "http://schemas.android.com/apk/res-auto/com.miui.home";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String ICON_KEY = "icon";
    private static final String TITLE_KEY = "title";
    private static final String MARKET_AUTO_INSTALL_TAG = "market_auto_install";
    private static final String RUSSIA_FOLDER_PREINSTALL_XML_FILENAME = "russia_folder_preinstall";
    private static final String RUSSIA_FOLDER_DOWNLOAD_FILEPATH = "russiaFileDownloadUri";
    private static final String RUSSIA_FOLDER_DEFAULT_ID_KEY = "russiaFolderDefaultId";
    private static final String RUSSIA_FOLDER_DEFAULT_PREINSTALL_APPS_KEY = "russiaFolderDefaultPreinstallApps";
    public static final String IS_FINISH_PARSE_RUSSIA_FILE_KEY = "isFinishParseRussiaFile";
    private static final String LAST_RETRY_TIME_KEY = "lastRetryTime";
    private static final String LAST_RETRY_COUNT_KEY = "lastRetryCount";
    private static final String RUSSIA_FILE_DIR_NAME = "cloudRussia";
    /**
     * Set before the background parse starts and cleared on every exit path of the callback, so a
     * second call made during a run returns early.
     */
    private static boolean sIsInParse;
    /**
     * True between pre-processing in markRussiaFolderUri and the first use of the cached parser;
     * while set, analysisFile reads the in-memory caches instead of extracting the archive.
     */
    private static boolean isPreProcess;

    /**
     * Filled only during pre-processing from the archive entry whose name, without extension,
     * matches the preinstall XML name.
     */
    private static XmlPullParser sXmlPullParser;
    /**
     * Keyed by archive entry file name without extension, the same form as the icon attribute in
     * the XML, e.g. entry "img/app.png" is stored under "app".
     */
    private static Map<String, Drawable> sIconMap;
    public static RussiaFileUtils mInstance = new RussiaFileUtils();

    /**
     * 解析路径下的俄文版应用列表文件
     *
     * @param returnUri 下载完成后的路径
     */
    @Override
    public void analysisCloudRussiaFile(String returnUri, Context context) {
        // The retry counter inside noNeedAnalysis is updated before any work starts, so a run that
        // later fails still counts as an attempt for today.
        if (noNeedAnalysis()) {
            return;
        }
        setIsInParse(true);
        // analysisFile runs with the Pair's URI and context; its UpdateModel, which is null on any
        // early exit, goes to the callback below.
        AsyncTaskExecutorHelper.execParallel(input -> analysisFile(input.first, input.second),
            updateModel -> {
                ILauncher launcher = ILauncher.Companion.getInstance();
                // The workspace is checked again here because it may have started loading while
                // the background parse ran; on failure only the in-parse flag is cleared, so the
                // finished flag stays unset and a later call can retry.
                if (!canAddHome(launcher, updateModel)) {
                    setIsInParse(false);
                    return;
                }
                addRussiaApps(updateModel, launcher);
                removeRussiaApps(updateModel, launcher);
                analysisEnd(context, "analysis completed");
            },
            new Pair<>(returnUri, context));
    }

    /**
     * Returns true to skip the run and false to proceed, recording the attempt. Worked example for
     * one day: the first call stores today and count 1; later calls raise the count to 2, 3 and 4.
     * The call after that sees 4 > 3 and stops, so at most four runs happen per day.
     */
    private boolean noNeedAnalysis() {
        if (isInParse()) {
            Log.d(TAG, "analysisCloudRussiaFile inParse");
            return true;
        }
        if (!BuildUtils.isRussiaRom()) {
            Log.d(TAG, "analysisCloudRussiaFile is not russia rom");
            return true;
        }
        if (isFinishParseRussiaFile()) {
            Log.d(TAG, "analysisCloudRussiaFile already finish");
            return true;
        }
        if (TextUtils.isEmpty(PreferenceUtils.getString(ContextProvider.INSTANCE.getAppContext(), RUSSIA_FOLDER_DOWNLOAD_FILEPATH, null))) {
            Log.d(TAG, "analysisCloudRussiaFile russiaFileDownloadUri is empty");
            return true;
        }
        Context context = ContextProvider.INSTANCE.getAppContext();
        long lastRetryTime = PreferenceUtils.getLong(context, LAST_RETRY_TIME_KEY, -1);
        long lastRetryCount = PreferenceUtils.getLong(context, LAST_RETRY_COUNT_KEY, 0);
        long currentTime = TimeUtils.getTodayTime();
        if (lastRetryTime == currentTime && lastRetryCount > 3) {
            Log.d(TAG, "analysisCloudRussiaFile last retry time is " + lastRetryTime + " lastRetryCount is " + lastRetryCount);
            return true;
        }
        Log.d(TAG, "lastRetryTime = " + lastRetryTime + " lastRetryCount = " + lastRetryCount + " currentMode = " + ILauncherMode.Companion.getCurrentMode().getModeName());
        if (lastRetryTime == currentTime) {
            PreferenceUtils.putLong(context, LAST_RETRY_COUNT_KEY, lastRetryCount + 1);
        } else {
            PreferenceUtils.putLong(context, LAST_RETRY_TIME_KEY, currentTime);
            PreferenceUtils.putLong(context, LAST_RETRY_COUNT_KEY, 1);
        }
        return false;
    }

    /**
     * Returns false for a null model, which covers every early return of analysisFile.
     */
    private static boolean canAddHome(ILauncher launcher, UpdateModel updateModel) {
        if (updateModel == null) {
            return false;
        }
        if (launcher == null) {
            Log.d(TAG, "analysisCloudRussiaFile launcher is null");
            return false;
        }
        if (launcher.isWorkspaceLoading()) {
            Log.i(TAG, "analysisCloudRussiaFile launcher is not finishLoading");
            return false;
        }
        return true;
    }

    /**
     * Nothing is added when the stored default folder id no longer resolves to a folder. Each
     * added package is also written to the repository database and to its in-memory data source.
     */
    private static void addRussiaApps(UpdateModel updateModel, ILauncher launcher) {
        IFolderInfo folderInfo = launcher.getFolderInfoById(getRussiaFolderDefaultId());
        if (folderInfo == null) {
            return;
        }
        if (updateModel.needAddRussiaApps != null) {
            // Cells are numbered from the folder's current item count, and the post-increment
            // places the first new item right at it. For example, with 5 items already in the
            // folder the new ones get cellX 5, 6, 7 and so on.
            int cellX = folderInfo.getContents().size();
            for (IShortcutInfo item : updateModel.needAddRussiaApps) {
                item.setCellX(cellX++);
                launcher.addItemToWorkspace(item, item.getScreenId(), item.getContainer(), item.getCellX(), item.getCellY(), null);
                RussiaPreInstallApp russiaApp = new RussiaPreInstallApp(item.getPackageName(), "", 0b1000000, 0L);
                RussiaPreInstallAppsRepository.getInstance().addItemToDb(russiaApp);
                RussiaPreInstallAppsRepository.getInstance().getDataSource().add(russiaApp);
            }
        }
    }

    /**
     * Each item is passed to the launcher on its own as a one-element app list with an empty
     * second list.
     */
    private static void removeRussiaApps(UpdateModel updateModel, ILauncher launcher) {
        if (updateModel.needRemoveRussiaApps != null) {
            updateModel.needRemoveRussiaApps.forEach(item -> launcher.bindAppsRemoved(Collections.singletonList((IAppInfo) item), Collections.emptyList()));
        }
    }

    /**
     * Called on success, and from analysisFile when the folder is gone. In both cases the mode's
     * finished flag is set, so later calls in this mode skip all work.
     */
    private static void analysisEnd(Context context, String errorDesc) {
        Log.d(TAG, "analysisEnd " + errorDesc);
        try {
            File deleteDir = new File(context.getFilesDir().getPath() + File.separator + RUSSIA_FILE_DIR_NAME);
            if (deleteDir.exists()) {
                deleteDirectory(deleteDir);
            }
        } catch (Exception e) {
            Log.e(TAG, "delete " + RUSSIA_FILE_DIR_NAME + " fail", e);
        }
        setPreProcess(false);
        sXmlPullParser = null;
        sIconMap = null;
        // The key carries the current mode name, so each launcher mode tracks its own finished
        // state.
        PreferenceUtils.putBoolean(context, IS_FINISH_PARSE_RUSSIA_FILE_KEY + ILauncherMode.Companion.getCurrentMode().getModeName(), true);
        setIsInParse(false);
    }

    /**
     * Deletes depth-first: children are removed before their directory, because a non-empty
     * directory cannot be deleted. When listFiles returns null, only the delete of the path itself
     * is attempted.
     */
    public static void deleteDirectory(File dir) {
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    /**
     * Runs on the background executor. It returns null when the URI is empty, the launcher is
     * missing or loading, the XML cannot be opened or parsed, or the default folder is invalid;
     * only the last case also ends the analysis for good.
     */
    private static UpdateModel analysisFile(String returnUri, Context context) {
        if (TextUtils.isEmpty(returnUri)) {
            Log.i(TAG, "finish analysis cause uri is empty");
            return null;
        }

        ILauncher launcher = ILauncher.Companion.getInstance();
        if (launcher == null) {
            Log.i(TAG, "finish analysis cause launcher is null");
            return null;
        }

        if (launcher.isWorkspaceLoading()) {
            Log.i(TAG, "finish analysis cause launcher is not finishLoading");
            return null;
        }

        if (!launcher.isFolderIdValid(getRussiaFolderDefaultId())) {
            analysisEnd(ContextProvider.INSTANCE.getAppContext(), "russia folder has removed");
            return null;
        }

        boolean preProcess = isPreProcess();
        // During pre-processing nothing was written to disk, so the path map is empty and icons
        // must come from sIconMap.
        Map<String, String> pathMap = preProcess ? new HashMap<>() : processZip(returnUri, context);

        // If pre-processing found no XML entry, the cached parser is null and the empty path map
        // yields a null path, so getXmlParser returns null and this run stops.
        XmlPullParser xmlPullParser = (preProcess && sXmlPullParser != null) ?
            sXmlPullParser : getXmlParser(pathMap.get("russia_folder_preinstall"));
        if (xmlPullParser == null) {
            Log.i(TAG, "finish analysis cause parser is null");
            return null;
        }
        Map<String, ContentValues> models = parseRussiaFile(xmlPullParser);
        if (preProcess && xmlPullParser == sXmlPullParser) {
            // The cached parser can only be read once, so a later attempt reads the archive again.
            sXmlPullParser = null;
            setPreProcess(false);
        }
        if (models == null) {
            Log.i(TAG, "finish analysis cause parse failed");
            return null;
        }

        ArrayList<IShortcutInfo> workspaceShortcutItems = launcher.getAllLoadedShortcut();
        UpdateModel updateModel = new UpdateModel();
        updateModel.needRemoveRussiaApps = getNeedRemoveRussiaApps(models, workspaceShortcutItems);
        updateModel.needAddRussiaApps = getNeedAddRussiaApps(models, workspaceShortcutItems, pathMap, preProcess);
        return updateModel;
    }

    /**
     * Works on a copy of the parsed map, so models stays complete for the remove pass. Worked
     * example: list {a, b, c}, workspace shortcut for a, stored preinstall set {b}; only c becomes
     * a new shortcut.
     */
    private static List<IShortcutInfo> getNeedAddRussiaApps(Map<String, ContentValues> models,
                                                            List<IShortcutInfo> workspaceShortcutItems,
                                                            Map<String, String> pathMap, boolean isPreProcess) {
        List<IShortcutInfo> needAddToHomeApps = new ArrayList<>();
        HashMap<String, ContentValues> tempApps = new HashMap<>(models);
        long russiaFolderDefaultId = getRussiaFolderDefaultId();
        Set<String> russiaPreInstallApps = getRussiaPreInstallApps();
        workspaceShortcutItems.forEach(shortcutItem -> {
            if (tempApps.containsKey(shortcutItem.getPackageName())) {
                Log.d(TAG, "already exists pkg = " + shortcutItem.getPackageName() + " title = " + shortcutItem.getTitle());
                tempApps.remove(shortcutItem.getPackageName());
            }
        });

        // Packages in the stored preinstall set are never added again, even when the list still
        // names them.
        for (String preinstall : russiaPreInstallApps) {
            if (tempApps.containsKey(preinstall)) {
                Log.d(TAG, "already deleted pkg = " + preinstall);
                tempApps.remove(preinstall);
            }
        }
        tempApps.forEach((pkg, values) -> {
            IShortcutInfo shortcutInfo = ItemInfoFactory.Companion.getInstance().createMarketAutoInstallShortcutInfo();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("pkgName", pkg);
            shortcutInfo.setIntent(intent);
            Drawable iconDrawable = getDrawable(pathMap, isPreProcess, values.getAsString("icon"));
            shortcutInfo.setIconDrawable(iconDrawable);
            shortcutInfo.setIconType(1);
            // Type 17 is the same value getNeedRemoveRussiaApps checks, so shortcuts made here are
            // the only kind that pass can later remove.
            shortcutInfo.setItemType(17);
            // Every new shortcut goes into the default folder; its cell is assigned later in
            // addRussiaApps.
            shortcutInfo.setContainer(russiaFolderDefaultId);
            shortcutInfo.setTitle(values.getAsString("title"));
            Log.d(TAG, "needAddToHomeApps item title = " + shortcutInfo.getTitle() + " pkg = " + shortcutInfo.getPackageName() + " drawable = " + shortcutInfo.getIconDrawable());
            needAddToHomeApps.add(shortcutInfo);
        });
        return needAddToHomeApps;
    }

    /**
     * In pre-process mode the cached drawable wins. Otherwise the icon name is resolved through
     * the path map to an extracted file. A missing entry gives a null path, the open fails and is
     * logged, and the shortcut keeps a null icon.
     */
    private static Drawable getDrawable(Map<String, String> pathMap, boolean isPreProcess, String iconPath) {
        Bitmap icon;
        Drawable iconDrawable = null;
        if (isPreProcess && sIconMap != null && sIconMap.get(iconPath) != null) {
            return sIconMap.get(iconPath);
        }
        InputStream inputStream = getInputFormPath(pathMap.get(iconPath));
        // The bitmap is wrapped with the application context's resources; undecodable data leaves
        // the drawable null.
        if (inputStream != null && (icon = RussiaFileUtils.convertInputStreamToBitmap(inputStream)) != null) {
            iconDrawable = new BitmapDrawable(ContextProvider.INSTANCE.getAppContext().getResources(), icon);
        }
        closeInputStream(inputStream);
        return iconDrawable;
    }

    /**
     * Returns null instead of throwing when the path is null, missing or unreadable.
     */
    private static InputStream getInputFormPath(String path) {
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(path));
        } catch (Exception e) {
            Log.e(TAG, "getInputFormPath error", e);
        }
        return inputStream;
    }

    /**
     * Returns null only when either input is null, otherwise a list that may be empty. Worked
     * example: type-17 shortcuts for a and d with list {a, b}; only d is returned. Shortcuts of
     * any other type are never removed.
     */
    private static List<IShortcutInfo> getNeedRemoveRussiaApps(Map<String, ContentValues> models, List<IShortcutInfo> workspaceShortcutItems) {
        if (models != null && workspaceShortcutItems != null) {
            List<IShortcutInfo> needRemoveRussiaApps = new ArrayList<>();
            workspaceShortcutItems.forEach(shortcutItem -> {
                if (shortcutItem.getItemType() == 17) {
                    if (!models.containsKey(shortcutItem.getPackageName())) {
                        Log.d(TAG, "need remove russia app " + shortcutItem.getPackageName());
                        needRemoveRussiaApps.add(shortcutItem);
                    }
                }
            });
            return needRemoveRussiaApps;
        }
        return null;
    }

    /**
     * The file is read fully into memory first. Closing the ByteArrayInputStream in finally has no
     * effect on its data, so the returned parser can still read its input afterwards.
     */
    private static XmlPullParser getXmlParser(String russiaXmlPath) {
        Log.d(TAG, "getXmlParser russiaXmlPath = " + russiaXmlPath);
        if (TextUtils.isEmpty(russiaXmlPath)) {
            return null;
        }
        InputStream is = null;
        XmlPullParser xmlPullParser = null;
        try {
            is = new ByteArrayInputStream(Files.readAllBytes(Paths.get(russiaXmlPath)));
            xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(is, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "getXmlParser error", e);
        } finally {
            closeInputStream(is);
        }
        return xmlPullParser;
    }

    /**
     * BitmapFactory.decodeStream returns null for data it cannot decode; thrown exceptions are
     * logged and also give null.
     */
    public static Bitmap convertInputStreamToBitmap(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "convertInputStreamToBitmap error", e);
        }
        return bitmap;
    }

    /**
     * 保存俄版专区下载地址，并预处理下载的压缩包
     */
    @Override
    public void markRussiaFolderUri(Intent intent, Context context) {
        ILauncher launcher = ILauncher.Companion.getInstance();
        try {
            // An intent without this extra leaves uri empty, and then nothing is stored and the
            // network callback stays registered.
            Uri downloadUri = intent.getParcelableExtra("russia_folder", Uri.class);
            String uri = "";
            if (downloadUri != null) {
                uri = downloadUri.toString();
            }
            Log.d(TAG, "onReceive RU_LAYOUT_DOWNLOAD downloadUri = " + uri);
            // The result code is only logged; the branch below depends on the URI alone.
            int resultCode = intent.getIntExtra("resultCode", Integer.MIN_VALUE);
            Log.d(TAG, "resultCode = " + resultCode);
            if (!TextUtils.isEmpty(uri)) {
                PreferenceUtils.putString(context, RUSSIA_FOLDER_DOWNLOAD_FILEPATH, uri);
                // A fresh empty map is created each time a URI arrives, so icons from an earlier
                // archive are not reused.
                sIconMap = new HashMap<>();
                if (!isFinishParseRussiaFile()) {
                    setPreProcess(true);
                    // Runs on the caller's thread with isPreProcess already true, so processFile
                    // fills the in-memory caches and writes nothing to disk.
                    processZip(uri, context);
                }
                // Unregistered only once a non-empty URI has been stored.
                launcher.unRegisterRussiaNetworkCallback();
            }
        } catch (Exception e) {
            Log.d(TAG, "onReceive RU_LAYOUT_DOWNLOAD error", e);
        }
    }

    /**
     * Entries are handled in archive order. An exception stops the loop, but entries already
     * handled stay in the returned map and caches. The zip stream is closed before the underlying
     * content stream.
     */
    private static Map<String, String> processZip(String downloadUri, Context context) {
        Map<String, String> returnPathsMap = new HashMap<>();
        InputStream is = null;
        ZipInputStream zipInputStream = null;
        try {
            is = context.getContentResolver().openInputStream(Uri.parse(downloadUri));
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                processZipItem(context, returnPathsMap, zipInputStream, zipEntry);
            }
            Log.d(TAG, "unzip " + downloadUri + " success");
        } catch (Exception e) {
            Log.e(TAG, "getRussiaAllInputStreamFromZip error", e);
        } finally {
            closeInputStream(zipInputStream);
            closeInputStream(is);
        }
        return returnPathsMap;
    }

    /**
     * Directory entries are skipped. A file entry is read fully into memory in 1 KB chunks until
     * read returns -1 at the end of that entry, before its target path is checked.
     */
    private static void processZipItem(Context context, Map<String, String> returnPathsMap,
                                       ZipInputStream zipInputStream, ZipEntry item) {
        ByteArrayOutputStream bos = null;
        try {
            Log.d(TAG, "zipEntry item = " + item.getName());
            if (!item.isDirectory()) {
                bos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int length;
                while ((length = zipInputStream.read(bytes)) > 0) {
                    bos.write(bytes, 0, length);
                }
                String fullFileName = context.getFilesDir().getPath() +
                    File.separator + RUSSIA_FILE_DIR_NAME + File.separator + item.getName();
                // 跳过解压目录之外的条目
                String dirPath = new File(context.getFilesDir(), RUSSIA_FILE_DIR_NAME).getCanonicalPath() + File.separator;
                if (!new File(fullFileName).getCanonicalPath().startsWith(dirPath)) {
                    Log.d(TAG, "skip zipEntry item = " + item.getName());
                    return;
                }
                processFile(context, fullFileName, returnPathsMap, bos);
                Log.d(TAG, "unzip item " + fullFileName + " success");
            }
        } catch (Exception e) {
            Log.d(TAG, "error processZipItem", e);
        } finally {
            closeOutputStream(bos);
        }
    }

    /**
     * The key is the file name up to its last dot, so "a/b/icon.v2.png" gives "icon.v2". A name
     * without a dot throws before the try block, and processZipItem's catch logs it and drops that
     * entry. Two entries with the same key overwrite each other, and the later one wins.
     */
    private static void processFile(Context context, String fullFileName, Map<String, String> returnPathsMap, ByteArrayOutputStream bos) {
        File file = new File(fullFileName);
        String name = file.getName();
        String key = name.substring(0, name.lastIndexOf("."));
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (isPreProcess()) {
                // Only the entry named like the preinstall XML becomes the parser; every other
                // entry is tried as an image and kept only if it decodes.
                if (RUSSIA_FOLDER_PREINSTALL_XML_FILENAME.equals(key)) {
                    sXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                    sXmlPullParser.setInput(new ByteArrayInputStream(bos.toByteArray()), "utf-8");
                } else {
                    inputStream = new ByteArrayInputStream(bos.toByteArray());
                    Bitmap bitmap = RussiaFileUtils.convertInputStreamToBitmap(inputStream);
                    if (bitmap != null) {
                        sIconMap.put(key, new BitmapDrawable(context.getResources(), bitmap));
                    }
                }
            } else {
                // Parent directories are created so entries in archive subfolders can be written
                // under the extraction directory.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bos.toByteArray());
                returnPathsMap.put(key, fullFileName);
            }
        } catch (Exception e) {
            Log.d(TAG, "error processZipItem", e);
        } finally {
            closeInputStream(inputStream);
            closeOutputStream(fileOutputStream);
        }
    }

    /**
     * Returns a map from package name to its package, icon and title values. Tags without a
     * package are skipped, and a repeated package keeps its last entry. Any parse error discards
     * the whole result by returning null, which stops analysisFile.
     */
    private static Map<String, ContentValues> parseRussiaFile(XmlPullParser xmlPullParser) {
        Map<String, ContentValues> list = new HashMap<>();
        try {
            int type;
            while ((type = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (TextUtils.equals(xmlPullParser.getName(), MARKET_AUTO_INSTALL_TAG)) {
                    String pkg = getAttributeValue(xmlPullParser, PACKAGE_NAME_KEY);
                    String icon = getAttributeValue(xmlPullParser, ICON_KEY);
                    String title = getAttributeValue(xmlPullParser, TITLE_KEY);

                    if (!TextUtils.isEmpty(pkg)) {
                        ContentValues values = new ContentValues();
                        values.put(PACKAGE_NAME_KEY, pkg);
                        values.put(ICON_KEY, icon);
                        values.put(TITLE_KEY, title);
                        list.put(pkg, values);
                    }
                    Log.d(TAG, "parseRussiaFile item pkg = " + pkg + " title = " + title + " icon = " + icon);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseRussiaFile error", e);
            return null;
        }
        return list;
    }

    /**
     * Returns null when the attribute is absent in both forms.
     */
    private static String getAttributeValue(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(METADATA_COMMON_NAMESPACE, name);
        if (value == null) {
            value = parser.getAttributeValue(null, name);
        }
        return value;
    }

    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                Log.d(TAG, "error closeInputStream", e);
            }
        }
    }

    private static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                Log.d(TAG, "error closeOutputStream", e);
            }
        }
    }

    /**
     * -1 when no default folder id has been stored.
     */
    public static long getRussiaFolderDefaultId() {
        return PreferenceUtils.getInstance().getLong(RUSSIA_FOLDER_DEFAULT_ID_KEY, -1);
    }

    /**
     * Returns an empty set when nothing has been stored.
     */
    private static Set<String> getRussiaPreInstallApps() {
        return PreferenceUtils.getInstance().getStringSet(RUSSIA_FOLDER_DEFAULT_PREINSTALL_APPS_KEY, new HashSet<>());
    }

    @Override
    public boolean isFinishParseRussiaFile() {
        // In any mode other than desktop or drawer this returns false regardless of the stored
        // flag.
        return (ILauncherMode.Companion.getCurrentMode().isDesktopMode()
            || ILauncherMode.Companion.getCurrentMode().isDrawerMode()) &&
            PreferenceUtils.getBoolean(ContextProvider.INSTANCE.getAppContext(),
                IS_FINISH_PARSE_RUSSIA_FILE_KEY + ILauncherMode.Companion.getCurrentMode().getModeName(), false);
    }

    @Override
    public boolean needRequestRussiaLayout(Context context) {
        // True on a Russia ROM until a download URI has been stored by markRussiaFolderUri.
        return BuildUtils.isRussiaRom() && !hasDownloadUri(context);
    }

    public static boolean hasDownloadUri(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getString(context, RUSSIA_FOLDER_DOWNLOAD_FILEPATH, null));
    }

    /**
     * These accessors synchronize on the class, so the two flags are read and written under one
     * lock by the caller's thread and the background task.
     */
    public static synchronized boolean isInParse() {
        return sIsInParse;
    }

    public static synchronized void setIsInParse(boolean isInParse) {
        RussiaFileUtils.sIsInParse = isInParse;
    }

    public static synchronized boolean isPreProcess() {
        return isPreProcess;
    }

    public static synchronized void setPreProcess(boolean preProcess) {
        isPreProcess = preProcess;
    }

    /**
     * Either list may be null. The remove list is null only when its inputs are null, while the
     * add list is always created, possibly empty.
     */
    private static class UpdateModel {
        List<IShortcutInfo> needAddRussiaApps;
        List<IShortcutInfo> needRemoveRussiaApps;
    }
}
