/*
 * Collects the launcher process's memory summary on Android 12 and later, sends it as a
 * home_memory analytics event, and may then take a heap dump. trackMemoryEvent reads
 * Debug.MemoryInfo and VMDebug instance counts by reflection, then passes total PSS to
 * uploadHprofIfNeeded. That method fetches a rule from the MQS delegate, checks it in parseRules
 * and, on a match, dumps the heap into a cleared directory on a separate thread. One minute later
 * it checks for the dump file and requests an MQS log capture under the rule id. The static day
 * counter and uploaded flag are shared by all calls.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.OneTrackInterfaceUtils;
import com.miui.home.launcher.common.Utilities;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class AnalyticalDataCollectorForMemory {
    /**
     * Sequence number sent as Day. It starts at 1, is incremented for each event that got memory
     * info, and restarts at 1 with the process.
     */
    private static int day = 1;
    /**
     * Set only inside the dump callback, after a dump file was found; once it is true, no further
     * heap dump is attempted in this process.
     */
    private static boolean uploaded = false;

    /**
     * 记录launcher内存情况，只记录g包总内存
     */
    public static void trackMemoryEvent() {

        // Releases older than S return before any work is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;

        long start = SystemClock.uptimeMillis();

        Map<String, Object> data = new HashMap<>();

        Debug.MemoryInfo memoryInfo = getAppMemoryInfo();
        // Without memory info nothing is sent and day is not advanced.
        if (memoryInfo == null) return;

        data.put("Day", day++);

        // 以下为g包实际总内存数据, 均为kb
        data.put("JavaHeap", getMemoryInfo(memoryInfo, "getSummaryJavaHeap"));
        // As with every summary field here, a failed reflective call yields -1 and that value is
        // sent as is.
        data.put("NativeHeap", getMemoryInfo(memoryInfo, "getSummaryNativeHeap"));
        data.put("Code", getMemoryInfo(memoryInfo, "getSummaryCode"));
        data.put("Stack", getMemoryInfo(memoryInfo, "getSummaryStack"));
        data.put("Graphics", getMemoryInfo(memoryInfo, "getSummaryGraphics"));
        data.put("PrivateOther", getMemoryInfo(memoryInfo, "getSummaryPrivateOther"));
        data.put("System", getMemoryInfo(memoryInfo, "getSummarySystem"));

        // Total PSS, in KB, is also the figure compared against the rule threshold.
        int totalPss = getMemoryInfo(memoryInfo, "getSummaryTotalPss");
        data.put("TotalPss", totalPss);

        data.put("TotalSwap", getMemoryInfo(memoryInfo, "getSummaryTotalSwap"));

        // 以下为举例对象总数，数值比较大
        data.put("Launcher", countInstancesOfClass(Launcher.class));
        // Instance counts come from VMDebug by reflection and fall back to 0 on failure.
        data.put("Views", countInstancesOfClass(View.class));
        data.put("Bitmaps", countInstancesOfClass(Bitmap.class));

        data.put("DefaultTheme", Launcher.isDefaultThemeApplied());

        OneTrackInterfaceUtils.trackEvent("home_memory", data);

        uploadHprofIfNeeded(totalPss);

    }

    /**
     * Fills a new MemoryInfo for this process's own pid through the hidden static
     * Debug.getMemoryInfo(int, MemoryInfo), and returns null when reflection fails.
     */
    private static Debug.MemoryInfo getAppMemoryInfo() {
        try {

            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Method method = Debug.class.getDeclaredMethod("getMemoryInfo", int.class,
                    Debug.MemoryInfo.class);
            method.invoke(null, android.os.Process.myPid(), info);

            return info;

        } catch (Exception e) {
            Log.e("HomeMemory", "getAppMemoryInfo", e);
            return null;
        }
    }

    /**
     * Invokes the named no-argument getter on info and unboxes its int result; a missing method or
     * any failure returns -1.
     */
    private static int getMemoryInfo(Debug.MemoryInfo info, String method) {
        try {

            Method getSummaryJavaHeap = Debug.MemoryInfo.class.getDeclaredMethod(method);
            return (int) getSummaryJavaHeap.invoke(info);

        } catch (Exception e) {
            Log.e("HomeMemory", "getMemoryInfo", e);
            return -1;
        }
    }

    private static long countInstancesOfClass(Class cl) {
        return countInstancesOfClass(cl, true);
    }

    private static long countInstancesOfClass(Class cl, boolean countReachable) {
        try {

            Method method = Class.forName("dalvik.system.VMDebug")
                    .getDeclaredMethod("countInstancesOfClass", Class.class, boolean.class);
            return (long) method.invoke(null, cl, countReachable);

        } catch (Exception e) {
            Log.e("HomeMemory", "countInstancesOfClass", e);
            return 0;
        }
    }

    /**
     * Creates MIUI/Home under the app's external files directory. If the directory already exists,
     * it deletes each entry directly inside it, so earlier dumps are gone before a new one is
     * written.
     */
    public static File getHprofDir() {
        Context context = Application.getInstance().getApplicationContext();
        File file = new File(context.getExternalFilesDir(null), "/MIUI/Home/");
        if (!file.exists()) {
            file.mkdirs();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    file1.delete();
                }
            }
        }
        return file;
    }

    private static void uploadHprofIfNeeded(int totalPss) {


        // After a successful callback no rule is fetched again, so there is at most one dump per
        // process.
        if (uploaded) return;

        List<String> rules = getRules("MiuiHome");
        String ruleId = parseRules(rules, totalPss);
        // An empty id means the service gave no rules, the first rule did not match, or parsing
        // failed.
        if (TextUtils.isEmpty(ruleId)) return;

        File hprof = getHprofDir();

        // The callback runs a minute later on BackgroundThread, and uploaded is set there, not at
        // the moment the dump starts.
        dumpHprofData(hprof, () -> {
            uploaded = true;

            String logs = "ps,mlog,slog,elog,top,meminfo,cpuinfo,binderinfo,kernellog";
            String outPath = hprof.getAbsolutePath();
            commonCaptureLog(ruleId, "MiuiHome", logs, outPath);
        });

    }

    private static String parseRules(List<String> rules, int totalPss) {

        // Only the first rule string is read; with a null or empty list the empty id is returned.
        String ruleId = "";
        //只拿第一条
        if (rules == null || rules.size() <= 0) return ruleId;

        // A missing device, miuiVersion, customized or id key makes getString, getJSONArray or
        // getInt throw, which the outer catch turns into an empty id.
        try {
            JSONObject object = new JSONObject(rules.get(0));

            boolean qualificationRules = true;

            String device;
            // An empty device or miuiVersion turns that filter off; a non-empty one must equal
            // Build.PRODUCT or Build.VERSION.INCREMENTAL exactly.
            if (!TextUtils.isEmpty(device = object.getString("device"))) {
                qualificationRules &= device.equals(Build.PRODUCT);
            }

            String miuiVersion;
            if (!TextUtils.isEmpty(miuiVersion = object.getString("miuiVersion"))) {
                qualificationRules &= miuiVersion.equals(Build.VERSION.INCREMENTAL);
            }

            if (qualificationRules) {
                JSONArray customized = object.getJSONArray("customized");

                boolean enable = false;
                boolean overThreshold = false;
                boolean checkClassCount = false;
                boolean checkVersion = false;
                String className = "";
                String mClassCount = "";

                // A later entry with the same key overwrites an earlier one, and unknown keys are
                // ignored. Because checkVersion starts false, a rule with no version entry never
                // matches.
                for (int i = 0; i < customized.length(); i++) {
                    JSONObject item = customized.getJSONObject(i);
                    String key = item.getString("key");
                    String value = item.getString("value");

                    switch (key) {
                        case "enable":
                            enable = "true".equalsIgnoreCase(value);
                            break;
                        case "threshold":
                            // The value is scaled by 1024 to compare with totalPss in KB:
                            // threshold 300 gives 307200, so a totalPss of 320000 is over it. A
                            // non-numeric value throws and ends parsing with an empty id.
                            overThreshold = totalPss > (Integer.parseInt(value) * 1024);
                            break;
                        case "class_name":
                            className = value;
                            break;
                        case "class_count":
                            mClassCount = value;
                            break;
                        case "version":
                            if (!TextUtils.isEmpty(value)) {
                                checkVersion = value.equals(getVersion());
                            } else {
                                checkVersion = true;
                            }
                            break;
                    }
                }

                // With no class_name the count check passes. With one, the class must load and
                // have more reachable instances than class_count, and any failure, such as an
                // unparsable count, leaves the check false.
                if (TextUtils.isEmpty(className)) {
                    checkClassCount = true;
                } else {
                    try {
                        Class claZz = Class.forName(className);
                        checkClassCount =
                                countInstancesOfClass(claZz, true) > Integer.parseInt(mClassCount);
                    } catch (Exception e) {
                        Log.e("HomeMemory", "checkClassCount", e);
                    }
                }
                // All four conditions must hold; the id is then read as an int and returned as its
                // decimal string.
                if (enable && overThreshold && checkClassCount && checkVersion) {
                    ruleId = String.valueOf(object.getInt("id"));
                }
            }

        } catch (Exception e) {
            Log.e("HomeMemory", "parseRules", e);
        }
        return ruleId;
    }

    private static String getVersion(){
        Context context = Application.getInstance().getApplicationContext();
        return Utilities.getAppVersionName(context, context.getPackageName());
    }

    public static void dumpHprofData(File path, Runnable callback) {

        // The dump file is named from the app version name, an underscore, the current epoch
        // milliseconds and .hprof.
        File hprof = new File(path, getVersion() + "_" + System.currentTimeMillis() + ".hprof");

        // The dump runs on its own thread so the caller is not held while VMDebug writes the file;
        // failures are only logged.
        new Thread(() -> {
            try {

                Method method = Class.forName("dalvik.system.VMDebug")
                        .getDeclaredMethod("dumpHprofData", String.class, boolean.class,
                                boolean.class);
                method.invoke(null, hprof.getPath(), true, true);

            } catch (Exception e) {
                Log.e("HomeMemory", "dumpHprofData", e);
            }
        }).start();

        if (callback == null) return;

        //start上传相关
        BackgroundThread.postDelayed(() -> {

            // hprof生成无其他回调，无法准确获取生成完成的时间，这里采取延时一段时间来判断
            if (hprof.exists()) {
                // Only existence is checked, not that writing has finished. If no file exists
                // after a minute the callback is dropped and uploaded stays false, so a later
                // event may try again.
                callback.run();
            }

        }, TimeUnit.MINUTES.toMillis(1));
    }


    /**
     * Gets the MQS delegate singleton by reflection and asks for the rules registered under name;
     * returns null when the class or call is unavailable.
     */
    private static List<String> getRules(String name) {
        try {

            Class<?> className = Class.forName("miui.mqsas.sdk.MQSEventManagerDelegate");
            Method getInstance = className.getMethod("getInstance");
            Method method = className.getMethod("getRules", String.class);

            return (List<String>) method.invoke(getInstance.invoke(null), name);

        } catch (Exception e) {

            Log.e("HomeMemory", "getRules", e);
            return null;

        }
    }


    /**
     * Asks the same delegate to capture the listed log types for ruleId and module into outPath;
     * failures are only logged.
     */
    private static void commonCaptureLog(String ruleId, String module, String mTags, String outPath) {
        try {

            Class<?> className = Class.forName("miui.mqsas.sdk.MQSEventManagerDelegate");
            Method getInstance = className.getMethod("getInstance");
            Method method = className.getMethod("commonCaptureLog", String.class, String.class,
                    String.class, String.class);

            method.invoke(getInstance.invoke(null), ruleId, module, mTags, outPath);

        } catch (Exception e) {

            Log.e("HomeMemory", "commonCaptureLog", e);
        }
    }
}
