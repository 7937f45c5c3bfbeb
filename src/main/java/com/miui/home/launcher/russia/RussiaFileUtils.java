/*
 * Applies a downloaded folder layout: a zip, reached through a content URI stored in preferences,
 * holds an XML list of market_auto_install entries plus icon images. markRussiaFolderUri stores
 * that URI. While the current mode is unfinished, it also pre-reads the zip into memory, keeping
 * the parser in sXmlPullParser and decoded icons in sIconMap. Otherwise analysisFile extracts the
 * zip under files/cloudRussia and reads from disk. analysisCloudRussiaFile gates a run, builds an
 * UpdateModel by comparing the XML with the loaded shortcuts, then adds missing entries to the
 * configured folder and removes stale ones. analysisEnd clears the shared static state, deletes
 * the extraction directory and marks the current launcher mode done, and sIsInParse keeps runs
 * from overlapping.
 */
package com.miui.home.launcher.russia;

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

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.marketautoinstall.MarketAutoInstallShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class RussiaFileUtils {
    /**
     * Icons decoded during pre-processing, keyed by entry file name without extension;
     * markRussiaFolderUri creates it anew and analysisEnd sets it to null.
     */
    private static Map<String, Drawable> sIconMap;
    /**
     * Parser over the in-memory XML entry, set only in pre-process mode; analysisFile reuses it
     * instead of reading the XML from disk.
     */
    private static XmlPullParser sXmlPullParser;
    /**
     * True from the start of a run until its callback either fails canAddHome or reaches
     * analysisEnd; read and written only through the synchronized accessors.
     */
    private static boolean sIsInParse;
    /**
     * When true, processFile keeps entries in memory instead of writing them, and analysisFile
     * skips extraction.
     */
    private static boolean isPreProcess;

    /**
     * Starts one analysis run for uri. The flag is set before the work is handed off, so a second
     * call is rejected by noNeedAnalysis until this run clears it. Every exit of the callback
     * resets it, either directly or through analysisEnd.
     */
    public static void analysisCloudRussiaFile(String uri) {
        if (noNeedAnalysis()) {
            return;
        }
        setIsInParse(true);

        // analysisFile receives uri and returns the UpdateModel, or null, that the second lambda
        // consumes.
        AsyncTaskExecutorHelper.execParallel(RussiaFileUtils::analysisFile, updateModel -> {
            Launcher launcher = Application.getLauncher();
            if (!canAddHome(launcher, updateModel)) {
                setIsInParse(false);
                return;
            }
            addRussiaApps(updateModel, launcher);

            removeRussiaApps(updateModel, launcher);

            // Marks the current mode finished, so later calls stop at isFinishParseRussiaFile.
            analysisEnd(launcher, "analysis completed");
        }, uri);
    }

    /**
     * Returns true when a run must be skipped: a run is in progress, the ROM check fails, the
     * current mode is already finished, no download URI is stored, or today's attempt budget is
     * spent. When it returns false it also records the attempt, so passing this check consumes
     * budget.
     */
    private static boolean noNeedAnalysis() {
        if (isInParse()) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile inParse");
            return true;
        }
        if (!RussiaPreInstallUtils.isRussiaRom()) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile is not russia rom");
            return true;
        }
        if (isFinishParseRussiaFile()) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile already finish");
            return true;
        }

        // A stored download URI is required here even though the uri argument is what analysisFile
        // parses.
        if (TextUtils.isEmpty(PreferenceUtils.getString(Application.getInstance(), "russiaFileDownloadUri", null))) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile russiaFileDownloadUri is empty");
            return true;
        }

        Context context = Application.getInstance();
        long lastRetryTime = PreferenceUtils.getLong(context, "lastRetryTime", -1L);
        long lastRetryCount = PreferenceUtils.getLong(context, "lastRetryCount", 0L);
        long todayTime = Utilities.getTodayTime();
        // The count > 3 test allows four attempts per day. The first call of a day stores count 1,
        // the next three raise it to 2, 3 and 4, and the fifth sees 4 and stops. A new day resets
        // the count to 1.
        if (lastRetryTime == todayTime && lastRetryCount > 3) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile last retry time is " + lastRetryTime + " lastRetryCount is " + lastRetryCount);
            return true;
        }
        Log.d("RussiaFileUtils", "lastRetryTime = " + lastRetryTime + " lastRetryCount = " + lastRetryCount + " currentMode = " + LauncherModeController.getCurrentMode().getModeName());
        if (lastRetryTime == todayTime) {
            PreferenceUtils.putLong(context, "lastRetryCount", lastRetryCount + 1L);
        } else {
            PreferenceUtils.putLong(context, "lastRetryTime", todayTime);
            PreferenceUtils.putLong(context, "lastRetryCount", 1L);
        }
        return false;
    }

    /**
     * A null model is how analysisFile reports an early stop. Returning false leaves the mode
     * unfinished and clears the in-parse flag, so a later trigger can retry.
     */
    private static boolean canAddHome(Launcher launcher, UpdateModel updateModel) {
        if (updateModel == null) {
            return false;
        }
        if (launcher == null) {
            Log.d("RussiaFileUtils", "analysisCloudRussiaFile launcher is null");
            return false;
        }

        if (launcher.isWorkspaceLoading()) {
            Log.i("RussiaFileUtils", "analysisCloudRussiaFile launcher is not finishLoading");
            return false;
        }

        return true;
    }

    /**
     * New items are appended after the folder's current contents. index is pre-incremented, so a
     * folder with 3 items gets positions 3, 4 and so on. cellX and the index passed to
     * addItemToWorkspace stay equal. Nothing is added if the folder id no longer resolves.
     */
    private static void addRussiaApps(UpdateModel updateModel, Launcher launcher) {
        FolderInfo folderInfo = (FolderInfo) launcher.getFolderInfoById(getRussiaFolderDefaultId());
        if (folderInfo != null && updateModel.needAddRussiaApps != null) {
            int index = folderInfo.getContents().size() - 1;
            for (ShortcutInfo shortcutInfo : updateModel.needAddRussiaApps) {
                shortcutInfo.cellX = ++index;

                launcher.addItemToWorkspace(shortcutInfo, shortcutInfo.screenId, shortcutInfo.container, index, shortcutInfo.cellY, null);

                // Each added package is recorded both in the database and in the repository's
                // in-memory data source, flagged IS_RUSSIA with an empty class name and zero click
                // time.
                RussiaPreInstallApp russiaPreInstallApp = new RussiaPreInstallApp(shortcutInfo.getPackageName(), "", RussiaPreInstallApp.IS_RUSSIA, 0L);
                RussiaPreInstallAppsRepository.getInstance().addItemToDb(russiaPreInstallApp);
                RussiaPreInstallAppsRepository.getInstance().getDataSource().add(russiaPreInstallApp);
            }
        }

    }

    /**
     * Each stale item is removed by its own bindAppsRemoved call with an empty second list; a null
     * list means no comparison was made.
     */
    private static void removeRussiaApps(UpdateModel updateModel, Launcher launcher) {
        if (updateModel.needRemoveRussiaApps != null) {
            updateModel.needRemoveRussiaApps.forEach(shortcutInfo -> launcher.bindAppsRemoved(Collections.singletonList((AppInfo) shortcutInfo), Collections.emptyList()));
        }
    }

    /**
     * Runs both after a successful run and when the target folder is gone, so either outcome marks
     * the mode finished. A failure while deleting the extraction directory is logged and does not
     * stop the state reset that follows.
     */
    private static void analysisEnd(Context launcher, String content) {
        Log.d("RussiaFileUtils", "analysisEnd " + content);
        try {
            String filePath = launcher.getFilesDir().getPath() + File.separator + "cloudRussia";
            File file = new File(filePath);
            if (file.exists()) {
                deleteDirectory(file);
            }
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "delete cloudRussia fail", e);
        }
        setPreProcess(false);
        sXmlPullParser = null;
        sIconMap = null;
        PreferenceUtils.putBoolean(launcher, "isFinishParseRussiaFile" + LauncherModeController.getCurrentMode().getModeName(), true);
        setIsInParse(false);
    }

    /**
     * Recursive delete, depth first, so each directory's children are deleted before the directory
     * itself. Return values of delete are ignored, and a null from listFiles skips the children.
     */
    public static void deleteDirectory(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirectory(child);
                }
            }
            file.delete();
        }
    }

    /**
     * Early null returns leave the mode unfinished so the next trigger retries. Only a missing
     * folder ends the process for good, through analysisEnd.
     */
    private static UpdateModel analysisFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            Log.i("RussiaFileUtils", "finish analysis cause uri is empty");
            return null;
        }
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.i("RussiaFileUtils", "finish analysis cause launcher is null");
            return null;
        }

        if (launcher.isWorkspaceLoading()) {
            Log.i("RussiaFileUtils", "finish analysis cause launcher is not finishLoading");
            return null;
        }

        if (!launcher.isFolderIdValid(getRussiaFolderDefaultId())) {
            analysisEnd(launcher, "russia folder has removed");
            return null;
        }

        Map<String, String> filePathMap = new HashMap<>();
        // In pre-process mode markRussiaFolderUri already read the zip, so filePathMap stays empty
        // and icons come from sIconMap.
        if (!isPreProcess()) {
            filePathMap = processZip(uri, launcher);
        }

        XmlPullParser xmlPullParser = null;
        // If pre-processing never set a parser, filePathMap is empty, getXmlParser receives null
        // and returns null, and the run ends.
        if (isPreProcess() && sXmlPullParser != null) {
            xmlPullParser = sXmlPullParser;
        } else {
            xmlPullParser = getXmlParser(filePathMap.get("russia_folder_preinstall"));
        }
        if (xmlPullParser == null) {
            Log.i("RussiaFileUtils", "finish analysis cause parser is null");
            return null;
        }
        Map<String, ContentValues> russiaFile = parseRussiaFile(xmlPullParser);
        // The loaded shortcuts serve both to avoid re-adding packages already present and to find
        // stale entries.
        ArrayList<ShortcutInfo> allItems = (ArrayList) launcher.getAllLoadedShortcut();

        UpdateModel updateModel = new UpdateModel();
        updateModel.needRemoveRussiaApps = getNeedRemoveRussiaApps(russiaFile, allItems);
        updateModel.needAddRussiaApps = getNeedAddRussiaApps(russiaFile, allItems, filePathMap, isPreProcess());

        return updateModel;
    }

    /**
     * Starts from every package in the XML and drops those already among the loaded shortcuts or
     * in the stored preinstall set. For example, XML packages {a, b, c}, with a on the workspace
     * and c in the set, leave only b. Each remaining package becomes a
     * MarketAutoInstallShortcutInfo in the configured folder, whose intent carries the package as
     * the pkgName extra.
     */
    private static List<ShortcutInfo> getNeedAddRussiaApps(Map<String, ContentValues> russiaFile, List<ShortcutInfo> allItems, Map<String, String> filePathMap, boolean isPreProcess) {
        List<ShortcutInfo> needAddToHomeApps = new ArrayList<>();
        // Works on a copy so the removals below do not alter the caller's map.
        Map<String, ContentValues> needAddToHomeMap = new HashMap<>(russiaFile);
        long russiaFolderDefaultId = RussiaFileUtils.getRussiaFolderDefaultId();
        java.util.Set<String> preinstallApps = RussiaFileUtils.getRussiaPreInstallApps();

        allItems.forEach(shortcutInfo -> {
            if (needAddToHomeMap.containsKey(shortcutInfo.getPackageName())) {
                Log.d("RussiaFileUtils", "already exists pkg = " + shortcutInfo.getPackageName() + " title = " + shortcutInfo.getTitle());
                needAddToHomeMap.remove(shortcutInfo.getPackageName());
            }
        });

        for (String preinstallApp : preinstallApps) {
            if (needAddToHomeMap.containsKey(preinstallApp)) {
                Log.d("RussiaFileUtils", "already deleted pkg = " + preinstallApp);
                needAddToHomeMap.remove(preinstallApp);
            }
        }

        needAddToHomeMap.forEach((pkg, value) -> {
            MarketAutoInstallShortcutInfo shortcutInfo = new MarketAutoInstallShortcutInfo();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("pkgName", pkg);
            shortcutInfo.mIntent = intent;
            // The icon is looked up by the XML icon attribute; a null result from getDrawable is
            // passed through.
            shortcutInfo.setIconDrawable(getDrawable(filePathMap, isPreProcess, value.getAsString("icon")));
            shortcutInfo.mIconType = 1;
            // Same item type that getNeedRemoveRussiaApps filters on.
            shortcutInfo.itemType = 17;
            shortcutInfo.container = russiaFolderDefaultId;
            shortcutInfo.setTitle(value.getAsString("title"));

            Log.d("RussiaFileUtils", "needAddToHomeApps item title = " + shortcutInfo.getTitle() + " pkg = " + shortcutInfo.getPackageName() + " drawable = " + shortcutInfo.getIconDrawable());
            needAddToHomeApps.add(shortcutInfo);
        });

        return needAddToHomeApps;
    }

    /**
     * Uses the pre-decoded drawable when in pre-process mode and one is present. Otherwise it
     * reads the extracted file whose path processFile recorded under iconName. Any failure gives
     * null, and the stream is closed whether or not decoding worked.
     */
    private static Drawable getDrawable(Map<String, String> filePathMap, boolean isPreProcess, String iconName) {
        Drawable iconDrawable = null;
        if (isPreProcess && sIconMap != null && sIconMap.get(iconName) != null) {
            iconDrawable = sIconMap.get(iconName);
        } else {
            InputStream inputStream = getInputFormPath(filePathMap.get(iconName));
            if (inputStream != null) {
                Bitmap iconBitmap = convertInputStreamToBitmap(inputStream);
                if (iconBitmap != null) {
                    iconDrawable = new BitmapDrawable(Application.getInstance().getResources(), iconBitmap);
                }
            }
            closeInputStream(inputStream);
        }
        return iconDrawable;
    }

    /**
     * Any exception while opening, including a path that was never recorded, is logged and yields
     * null.
     */
    private static InputStream getInputFormPath(String path) {
        InputStream inputStream = null;
        try {
            inputStream = Files.newInputStream(Paths.get(path));
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "getInputFormPath error", e);
        }
        return inputStream;
    }

    /**
     * Returns null for a null stream, for decode exceptions, and whenever BitmapFactory cannot
     * decode the data.
     */
    public static Bitmap convertInputStreamToBitmap(InputStream inputStream) {
        Bitmap bmp = null;
        if (inputStream == null) {
            return null;
        }

        try {
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "convertInputStreamToBitmap error", e);
        }

        return bmp;
    }

    /**
     * Selects loaded items of type 17 whose package no longer appears in the XML; returns null
     * when either input is null, which removeRussiaApps tolerates.
     */
    private static List<ShortcutInfo> getNeedRemoveRussiaApps(Map<String, ContentValues> russiaFile, List<ShortcutInfo> allItems) {
        if (russiaFile == null || allItems == null) {
            return null;
        }

        List<ShortcutInfo> needRemoveApps = new ArrayList<>();
        allItems.forEach(shortcutInfo -> {
            if (shortcutInfo.itemType == 17) {
                if (!russiaFile.containsKey(shortcutInfo.getPackageName())) {
                    Log.d("RussiaFileUtils", "need remove russia app " + shortcutInfo.getPackageName());
                    needRemoveApps.add(shortcutInfo);
                }
            }
        });

        return needRemoveApps;
    }

    /**
     * Returns null for an empty or null path, or when reading the file or creating the parser
     * fails.
     */
    private static XmlPullParser getXmlParser(String russiaXmlPath) {
        Log.d("RussiaFileUtils", "getXmlParser russiaXmlPath = " + russiaXmlPath);
        if (TextUtils.isEmpty(russiaXmlPath)) {
            return null;
        }

        InputStream inStream = null;
        XmlPullParser xmlParser = null;
        try {
            // The file is read into memory, so closing the stream in finally does not affect parsing.
            inStream = new ByteArrayInputStream(Files.readAllBytes(Paths.get(russiaXmlPath)));
            xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(inStream, "utf-8");
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "getXmlParser error", e);
        } finally {
            closeInputStream(inStream);
        }

        return xmlParser;
    }

    /**
     * Handles the layout-download result and stores the URI, so noNeedAnalysis and hasDownloadUri
     * see it. While the current mode is unfinished, it pre-reads the zip into sXmlPullParser and
     * sIconMap. sIconMap is replaced first, so icons from an earlier URI are dropped. resultCode
     * is only logged, and any exception is logged.
     */
    public static void markRussiaFolderUri(Intent intent, Launcher launcher) {
        try {
            Uri uri = intent.getParcelableExtra("russia_folder", Uri.class);
            String downloadUri = uri != null ? uri.toString() : "";
            Log.d("RussiaFileUtils", "onReceive RU_LAYOUT_DOWNLOAD downloadUri = " + downloadUri);

            int resultCode = intent.getIntExtra("resultCode", Integer.MIN_VALUE);
            Log.d("RussiaFileUtils", "resultCode = " + resultCode);

            if (!TextUtils.isEmpty(downloadUri)) {
                PreferenceUtils.putString(launcher, "russiaFileDownloadUri", downloadUri);
                sIconMap = new HashMap<>();
                if (!RussiaFileUtils.isFinishParseRussiaFile()) {
                    RussiaFileUtils.setPreProcess(true);
                    processZip(downloadUri, launcher);
                }
                // Reached only when a non-empty URI arrived and no earlier step threw.
                launcher.unRegisterRussiaNetworkCallback();
            }
        } catch (Exception e) {
            Log.d("RussiaFileUtils", "onReceive RU_LAYOUT_DOWNLOAD error", e);
        }
    }

    /**
     * Opens the content URI and walks every entry. The returned map of base name to extracted path
     * is filled only outside pre-process mode. After an error it holds the entries handled so far,
     * and both streams are closed in reverse order of opening.
     */
    private static Map<String, String> processZip(String russiaFileUri, Context launcher) {
        HashMap<String, String> result = new HashMap<>();
        InputStream inStream = null;
        ZipInputStream zipInStream = null;
        try {
            inStream = launcher.getContentResolver().openInputStream(Uri.parse(russiaFileUri));
            zipInStream = new ZipInputStream(inStream);
            for (ZipEntry entry; (entry = zipInStream.getNextEntry()) != null; ) {
                processZipItem(launcher, result, zipInStream, entry);
            }
            Log.d("RussiaFileUtils", "unzip " + russiaFileUri + " success");
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "getRussiaAllInputStreamFromZip error", e);
        } finally {
            closeInputStream(zipInStream);
            closeInputStream(inStream);
        }
        return result;
    }

    /**
     * Buffers one entry fully in memory in 1 KB reads, then hands it to processFile. Directory
     * entries and entries whose path resolves outside files/cloudRussia are skipped. Errors here
     * are caught, so processZip moves on to the next entry.
     */
    private static void processZipItem(Context launcher, Map<String, String> result, ZipInputStream zipInStream, ZipEntry entry) {
        ByteArrayOutputStream mem = null;
        try {
            Log.d("RussiaFileUtils", "zipEntry item = " + entry.getName());
            if (!entry.isDirectory()) {
                String baseDir = launcher.getFilesDir().getPath() + File.separator + "cloudRussia";
                String filePath = baseDir + File.separator + entry.getName();
                // For example, an entry named ../x.xml resolves beside cloudRussia rather than
                // inside it, so it is not processed.
                if (!isInsideDirectory(baseDir, filePath)) {
                    Log.d("RussiaFileUtils", "skip zipEntry outside cloudRussia " + entry.getName());
                    return;
                }
                mem = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int readLen;
                // read returns -1 at the end of the current entry, which ends the loop.
                while ((readLen = zipInStream.read(bytes)) > 0) {
                    mem.write(bytes, 0, readLen);
                }
                processFile(launcher, filePath, result, mem);
                Log.d("RussiaFileUtils", "unzip item " + filePath + " success");
            }
        } catch (Exception e) {
            Log.d("RussiaFileUtils", "error processZipItem", e);
        } finally {
            closeOutputStream(mem);
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
     * separator keeps a sibling such as cloudRussiaOld from matching as a prefix.
     */
    private static boolean isInsideDirectory(String baseDir, String filePath) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Keys results by file name without directory or extension; for example, icons/app.png gives
     * app, and entries with the same base name in different folders overwrite each other. A name
     * without a dot makes substring throw before the try, and processZipItem catches and logs it.
     */
    private static void processFile(Context launcher, String filePath, Map<String, String> result, ByteArrayOutputStream mem) {
        File file = new File(filePath);
        String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
        FileOutputStream outStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        try {
            // Pre-process keeps everything in memory: the XML entry becomes sXmlPullParser, and
            // every other entry is tried as an image. Data that fails to decode is left out of
            // sIconMap.
            if (isPreProcess()) {
                if ("russia_folder_preinstall".equals(fileName)) {
                    sXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                    sXmlPullParser.setInput(new ByteArrayInputStream(mem.toByteArray()), "utf-8");
                } else {
                    byteArrayInputStream = new ByteArrayInputStream(mem.toByteArray());
                    Bitmap iconBitmap = convertInputStreamToBitmap(byteArrayInputStream);
                    if (iconBitmap != null) {
                        sIconMap.put(fileName, new BitmapDrawable(launcher.getResources(), iconBitmap));
                    }
                }
            } else {
                // Disk mode writes the entry under cloudRussia, creating parent directories first,
                // and records its path for analysisFile and getDrawable.
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                outStream = new FileOutputStream(file);
                outStream.write(mem.toByteArray());

                result.put(fileName, filePath);
            }
        } catch (Exception e) {
            Log.d("RussiaFileUtils", "error processZipItem", e);
        } finally {
            closeInputStream(byteArrayInputStream);
            closeOutputStream(outStream);
        }
    }

    /**
     * Collects every market_auto_install tag with a non-empty packageName into a map keyed by
     * package, and a later tag for the same package replaces the earlier one. Missing icon or
     * title attributes are stored as null. On a parse error the entries read so far are returned.
     */
    private static Map<String, ContentValues> parseRussiaFile(XmlPullParser xmlParser) {
        Map<String, ContentValues> russiaApps = new HashMap<>();
        try {
            int eventType = xmlParser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlParser.getName();
                        if (TextUtils.equals(tagName, "market_auto_install")) {
                            String pkg = getAttributeValue(xmlParser, "packageName");
                            String icon = getAttributeValue(xmlParser, "icon");
                            String title = getAttributeValue(xmlParser, "title");

                            if (!TextUtils.isEmpty(pkg)) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("packageName", pkg);
                                contentValues.put("icon", icon);
                                contentValues.put("title", title);
                                russiaApps.put(pkg, contentValues);
                            }
                            Log.d("RussiaFileUtils", "parseRussiaFile item pkg = " + pkg + " title = " + title + " icon = " + icon);
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            Log.e("RussiaFileUtils", "parseRussiaFile error", e);
        }

        return russiaApps;
    }

    /**
     * Looks the attribute up in the app's res-auto namespace first, then falls back to the
     * attribute without a namespace.
     */
    private static String getAttributeValue(XmlPullParser zipParser, String name) {
        String value = zipParser.getAttributeValue("http://schemas.android.com/apk/res-auto/com.miui.home", name);
        if (value == null) {
            value = zipParser.getAttributeValue(null, name);
        }
        return value;
    }

    /**
     * -1 when no folder id has been stored.
     */
    public static long getRussiaFolderDefaultId() {
        return PreferenceUtils.getInstance().getLong("russiaFolderDefaultId", -1L);
    }

    /**
     * An empty set is passed as the default when the preference is absent.
     */
    private static Set<String> getRussiaPreInstallApps() {
        return PreferenceUtils.getInstance().getStringSet("russiaFolderDefaultPreinstallApps", new HashSet<>());
    }

    /**
     * The finish flag is kept per launcher mode, under a key suffixed with the mode name. Modes
     * other than DESKTOP and DRAWER always report unfinished.
     */
    public static boolean isFinishParseRussiaFile() {
        if (LauncherModeController.getCurrentMode() == LauncherModeController.DESKTOP
                || LauncherModeController.getCurrentMode() == LauncherModeController.DRAWER) {
            return PreferenceUtils.getBoolean(Application.getInstance(), "isFinishParseRussiaFile" + LauncherModeController.getCurrentMode().getModeName(), false);
        }

        return false;
    }

    /**
     * True on this ROM until markRussiaFolderUri has stored a download URI.
     */
    public static boolean needRequestRussiaLayout(Context context) {
        return RussiaPreInstallUtils.isRussiaRom() && !hasDownloadUri(context);
    }

    public static boolean hasDownloadUri(Context context) {
        return !TextUtils.isEmpty(PreferenceUtils.getString(context, "russiaFileDownloadUri", null));
    }

    /**
     * Close errors are logged and swallowed, so cleanup in finally blocks does not throw.
     */
    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                Log.d("RussiaFileUtils", "error closeInputStream", e);
            }
        }
    }

    private static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                Log.d("RussiaFileUtils", "error closeOutputStream", e);
            }
        }
    }

    /**
     * Synchronized on the class, so a write made by one thread is visible to reads in another.
     */
    public synchronized static boolean isInParse() {
        return sIsInParse;
    }

    public synchronized static void setIsInParse(boolean isInParse) {
        sIsInParse = isInParse;
    }

    public synchronized static boolean isPreProcess() {
        return isPreProcess;
    }

    public synchronized static void setPreProcess(boolean isPreProcess) {
        RussiaFileUtils.isPreProcess = isPreProcess;
    }

    /**
     * Result of analysisFile; either list may be null, and addRussiaApps and removeRussiaApps
     * check for that.
     */
    private static class UpdateModel {
        List<ShortcutInfo> needAddRussiaApps;
        List<ShortcutInfo> needRemoveRussiaApps;
    }
}
