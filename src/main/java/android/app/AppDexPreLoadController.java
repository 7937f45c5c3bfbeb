/*
 * Collects dex-loading parameters reported by processes named in a fixed package list, keeps them
 * in memory by process name and persists them to an XML file under the system data directory. init
 * sets the file location and loads saved entries through AppDexParamsXmlUtils.
 * uploadDexLoadingParams replaces an entry only when it differs, then schedules a rewrite of the
 * whole file on the background thread. getDexLoadingParam answers from the in-memory map, and two
 * system properties decide whether preloading is enabled.
 */
package android.app;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import android.content.pm.SharedLibraryInfo;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.Pair;
import android.util.Slog;
import android.util.Xml;

import com.android.internal.os.BackgroundThread;
import com.android.modules.utils.TypedXmlPullParser;
import com.android.modules.utils.TypedXmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import libcore.io.IoUtils;

public class AppDexPreLoadController implements AppDexPreLoadControllerStub{

    /**
     * Refers to the same list object as DEFAULT_APP_LIST, not a copy. Membership is an exact
     * string match, so only processes whose name equals a listed package qualify.
     */
    private List<String> mCoreAppsPackageNameList = DEFAULT_APP_LIST;

    private File mSystemDir;
    private File mDexLoadingParamsFile;

    /**
     * Shared between callers of uploadDexLoadingParams and the writer runnable on the background
     * thread; as a ConcurrentHashMap it rejects null keys and values.
     */
    private final Map<String, AppDexLoadingParam> mAppDexLoadingParams = new ConcurrentHashMap<>();

    private static List<String> DEFAULT_APP_LIST = new ArrayList<>(Arrays.asList(
        "com.ss.android.ugc.aweme",
        "com.sina.weibo",
        "com.ss.android.article.news",
        "com.taobao.taobao",
        "com.ss.android.article.video",
        "com.autonavi.minimap",
        "com.tencent.mm",
        "tv.danmaku.bili",
        "com.kuaishou.nebula",
        "com.baidu.searchbox",
        "com.ss.android.ugc.aweme.lite",
        "com.tencent.qqlive",
        "com.ss.android.article.lite",
        "com.xunmeng.pinduoduo",
        "com.UCMobile",
        "com.dragon.read",
        "com.qiyi.video",
        "com.eg.android.AlipayGphone",
        "com.tencent.mtt",
        "com.kmxs.reader",
        "com.baidu.tieba",
        "com.tencent.news",
        "com.alibaba.android.rimet",
        "com.zhihu.android",
        "com.tencent.mobileqq",
        "com.xingin.xhs",
        "com.duowan.kiwi",
        "com.quark.browser",
        "air.tv.douyu.android",
        "com.android.contacts",
        "com.android.deskclock",
        "com.happyelements.AndroidAnimal",
        "com.jingdong.app.mall",
        "com.miHoYo.Yuanshen",
        "com.netease.cloudmusic",
        "com.sankuai.meituan",
        "com.sup.android.superb",
        "com.xs.fm",
        "com.taobao.idlefish",
        "com.tencent.jkchess",
        "com.youku.phone",
        "com.tencent.qqmusic",
        "com.tencent.weread",
        "com.smile.gifmaker"));

    /**
     * Must run before any upload, since the writer runnable builds its AtomicFile from
     * mDexLoadingParamsFile. A missing directory is created with mode 0775, and -1 for uid and gid
     * leaves the owner unchanged. Saved entries are loaded synchronously on the caller's thread.
     */
    public void init() {
        mSystemDir = new File(Environment.getDataDirectory(), "system");
        if (!mSystemDir.exists()) {
            mSystemDir.mkdirs();
            FileUtils.setPermissions(mSystemDir.toString(), 0775, -1, -1);
        }
        mDexLoadingParamsFile = new File(mSystemDir, "app_dexloading_params.xml");
        readAppDexLoadingParams();
    }

    /**
     * Both properties must be true. With neither set, the second defaults to false, so preloading
     * is off.
     */
    public boolean isDexPreloadEnabled() {
        return SystemProperties.getBoolean("persist.sys.app_dexfile_preload_cloud_control.enable", true) && SystemProperties.getBoolean("persist.sys.app_dexfile_preload.enable", false);
    }

    public boolean isDexPreloadDebuggable() {
        return SystemProperties.getBoolean("persist.sys.dex_preload_debuggable", false);
    }

    public boolean isTopApp(String process) {
        return mCoreAppsPackageNameList.contains(process);
    }

    public AppDexLoadingParam getDexLoadingParam(String processName) {
        return mAppDexLoadingParams.get(processName);
    }

    /**
     * Returns quietly when the file is absent. Errors are logged and swallowed, and entries
     * already put into the map are kept. For example, an entry without a process-name attribute
     * yields a null key, which the map rejects with an exception that ends the read at that entry.
     */
    private void readAppDexLoadingParams() {
        if (!mDexLoadingParamsFile.exists()) {
            Slog.v("AppDexPreLoadControllerStub", "app dex load params file doesn't exist, skip reading");
            return;
        }

        AtomicFile atomicFile = new AtomicFile(mDexLoadingParamsFile);
        FileInputStream fis = null;
        try {
            fis = atomicFile.openRead();
            TypedXmlPullParser parser = Xml.resolvePullParser(fis);

            int type;
            // Skips the prolog up to the root element; the root's children are then read until its
            // own end tag.
            while((type=parser.next()) != START_TAG && type != END_DOCUMENT) {
                ;
            }

            if (type != START_TAG) {
                Slog.wtf("AppDexPreLoadControllerStub", "No start tag found in app dexpreload params");
                return;
            }

            int outerDepth = parser.getDepth();
            while ((type = parser.next()) != END_DOCUMENT
                    && (type != END_TAG || parser.getDepth() > outerDepth)) {
                if (type == END_TAG || type == TEXT) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals(AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAM)) {
                    // A later entry with the same process name replaces an earlier one.
                    Pair<String, AppDexLoadingParam> paramsItem = AppDexParamsXmlUtils.readFromXml(parser);
                    String key = paramsItem.first;
                    AppDexLoadingParam val = paramsItem.second;
                    mAppDexLoadingParams.put(key, val);
                }
            }
        } catch (Exception e) {
            Slog.wtf("AppDexPreLoadControllerStub", "Error reading app_dexloading_params.xml", e);
        } finally {
            if (fis != null) {
                IoUtils.closeQuietly(fis);
            }
        }
    }

    /**
     * Ignores processes not in the list, a null name included. When a stored entry exists and its
     * equals overload matches all six values, nothing changes and no write is scheduled; otherwise
     * the entry is replaced and a rewrite is queued.
     */
    public void uploadDexLoadingParams(List<SharedLibraryInfo> sharedLibraryInfos, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath, String processName) {
        if (!mCoreAppsPackageNameList.contains(processName)) {
            return;
        }

        if (isDexPreloadDebuggable()) {
            Slog.i("AppDexPreLoadControllerStub", "[DexPreload] Got the dex loading params from process : " + processName + " and sharedLibraryInfos : " + sharedLibraryInfos);
        }
        if (!TextUtils.isEmpty(processName)) {
            boolean needWrite = true;
            if (mAppDexLoadingParams.containsKey(processName)) {
                AppDexLoadingParam mappedValue = mAppDexLoadingParams.get(processName);
                if (mappedValue.equals(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath)) {
                    needWrite = false;
                }
            }

            if (needWrite) {
                mAppDexLoadingParams.put(processName, new AppDexLoadingParam(zip, targetSdkVersion, isBundledApp, sharedLibraryInfos, librarySearchPath, libraryPermittedPath));
                writeAppDexLoadingParamsAsync();
            } else {
                return;
            }
        }
    }

    /**
     * Writes every entry in the map's iteration order under one app-dexpreload-params root;
     * iterating a ConcurrentHashMap does not throw on concurrent updates. finishWrite replaces the
     * file in one step, and failWrite discards partial output, leaving the previous file in place.
     * The new file gets mode 0660.
     */
    private Runnable mWriteAppDexLoadingParams = new Runnable() {
        @Override
        public void run() {
            FileOutputStream fos = null;
            final AtomicFile atomicFile = new AtomicFile(mDexLoadingParamsFile);
            try {
                fos = atomicFile.startWrite();
                TypedXmlSerializer serializer = Xml.resolveSerializer(fos);
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                
                serializer.startTag(null, AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAMS);
                Iterator it = mAppDexLoadingParams.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry<String, AppDexLoadingParam> entry = (Map.Entry<String, AppDexLoadingParam>)(it.next());
                    
                    AppDexParamsXmlUtils.writeToXml(serializer, entry.getKey(), entry.getValue());
                }
                serializer.endTag(null, AppDexParamsXmlUtils.TAG_APP_DEX_LOADING_PARAMS);
                serializer.endDocument();
                atomicFile.finishWrite(fos);
                FileUtils.setPermissions(mDexLoadingParamsFile.toString(), 0660, -1, -1);
            } catch (Exception e) {
                Slog.wtf("AppDexPreLoadControllerStub", "Unable to write app dexpreload params, current changes will be lost at reboot", e);
                if (fos != null) {
                    atomicFile.failWrite(fos);
                }
            }
        }
    };

    /**
     * Posts only if the runnable is not already queued, so several uploads before it runs collapse
     * into one write of the latest map. Once a run has started it is no longer queued, so a later
     * upload queues another run.
     */
    private void writeAppDexLoadingParamsAsync() {
        if (!BackgroundThread.getHandler().hasCallbacks(mWriteAppDexLoadingParams)) {
            BackgroundThread.getHandler().post(mWriteAppDexLoadingParams);
        }
    }
}
