/*
 * Asks the security package's content provider to check a target of a given type (Wi-Fi, Bluetooth
 * and so on) by passing a numeric method name to ContentResolver.call. Each public request first
 * calls supportWNChecker and does nothing further when it returns false. There are three requests:
 * a scheduled check, a synchronous cached lookup that returns state and question flag, and an
 * asynchronous network check whose result arrives later through a Messenger wrapping the caller's
 * Handler. Errors are logged and turned into a failed state or a false return; none are thrown to
 * the caller.
 */
package miui.securitycenter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

/**
 * WN监测接口
 */

public class WNCheckManager {

    public static final String TAG="WNCheckManager";

    /**
     * Holds the Messenger through which the provider replies to the asynchronous request; only
     * getASyncBundle writes it.
     */
    private static final String KEY_CALLBACK = "callback";
    public static final String KEY_STATE = "key_state";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_IS_CACHE = "key_is_cache";
    public static final String KEY_HAS_QUES = "key_has_ques";

    private static final String URI_WN_CHECKER = "content://com.lbe.security.miui.wnmgr";

    private static final String KEY_META_DATA_WN_CHECKER = "miui.supportWNChecker";

    public static final String ACTION_WN_CHECK_RESULT = "miui.intent.action.wn.check.result";

    /**
     * Sent as decimal strings through String.valueOf, so the provider receives "0", "1" or "2" as
     * the method name.
     */
    private static final int METHOD_WN_CHECKER_CACHE = 0;
    private static final int METHOD_WN_CHECKER_NETWORK = 1;
    private static final int METHOD_WN_CHECKER_SCHEDULE = 2;

    /**
     * Values read from KEY_STATE; -1 is also the value used locally whenever support is missing or
     * the call fails.
     */
    public static final int RESULT_TYPE_SUCCESS = 0;
    public static final int RESULT_TYPE_FAILED = -1;
    public static final int RESULT_TYPE_NO_NETWORK = -2;
    public static final int RESULT_TYPE_NOT_ALLOWED_NETWORK = -3;

    public static final int TYPE_WIFI = 0;
    public static final int TYPE_BLUETOOTH = 1;
    public static final int TYPE_P2P = 2;
    public static final int TYPE_P2P1 = 3;
    public static final int TYPE_DEVICE = 4;
    public static final int TYPE_BLUETOOTH_HEADSET = 5;

    /**
     * Returns true only when the package is installed and its application meta-data holds the flag
     * set to true. A missing package prints the stack trace and returns false, and so does absent
     * meta-data.
     */
    public static boolean supportWNChecker(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.lbe.security.miui",
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.metaData == null) {
            return false;
        }
        return packageInfo.applicationInfo.metaData.getBoolean(KEY_META_DATA_WN_CHECKER, false);
    }

    /**
     * 请求定时监测
     *
     * @param context
     * @return 是否成功发起请求
     */
    public static boolean getCheckResultSchedule(Context context) {
        if (!supportWNChecker(context)) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // The provider's reply is ignored, so a true result means only that the call did not
            // throw.
            resolver.call(Uri.parse(URI_WN_CHECKER), String.valueOf(METHOD_WN_CHECKER_SCHEDULE), null, null);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "resolver call error", e);
            return false;
        }
    }

    /**
     * 异步监测。监测结果由Handler返回
     *
     * @param context   context
     * @param type      监测类型
     * @param toCheck   监测内容
     * @param handler   observer，提供监测结果回调
     */
    public static void getCheckResultASync(Context context, int type, String toCheck, Handler handler) {
        if (!supportWNChecker(context)) {
            Log.d(TAG, "not support wn check");
            sendFailStateMessage(handler);
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // The bundle carries the Messenger, so the reply is posted to the handler's own thread
        // instead of coming back from call.
        Bundle bundle = getASyncBundle(type, toCheck, handler);
        Uri uri = Uri.parse(URI_WN_CHECKER);
        String method = String.valueOf(METHOD_WN_CHECKER_NETWORK);
        try {
            // Only the request is sent. The result comes later through the Messenger, and an
            // exception here is logged and reported to the handler as a failed check.
            resolver.call(uri, method, null, bundle);
        } catch (Exception e) {
            Log.d(TAG, "resolver call error", e);
            sendFailStateMessage(handler);
        }
    }

    /**
     * With a null handler nothing is sent. Otherwise the message carries no what code and holds
     * only KEY_STATE = -1 (the same value as RESULT_TYPE_FAILED), so receivers must read the state
     * from the data bundle.
     */
    private static void sendFailStateMessage(Handler handler) {
        if (handler != null) {
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putInt(KEY_STATE, -1);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    private static Bundle getASyncBundle(int type, String toCheck, Handler handler) {
        Bundle data = new Bundle();
        data.putString(KEY_CONTENT, toCheck);
        data.putInt(KEY_TYPE, type);
        Messenger messenger = new Messenger(handler);
        data.putParcelable(KEY_CALLBACK, messenger);
        return data;
    }

    /**
     * 同步监测
     * @param context   context
     * @param type      监测类型
     * @param toCheck   监测内容
     * @return          结果，第一位：监测状态  第二位 是否需要相关提问及推荐 true:需要
     */
    public static Object[] getCheckResultSync(Context context, int type, String toCheck) {
        // Index 0 holds an Integer state and index 1 a Boolean question flag. These defaults are
        // returned unchanged when support is missing or the call throws.
        Object[] result = {RESULT_TYPE_FAILED, false};
        if (!supportWNChecker(context)) {
            Log.d(TAG, "not support wn check");
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        Bundle data = new Bundle();
        data.putString(KEY_CONTENT, toCheck);
        data.putInt(KEY_TYPE, type);
        Uri uri = Uri.parse(URI_WN_CHECKER);
        String method = String.valueOf(METHOD_WN_CHECKER_CACHE);
        try {
            Bundle returnBundle = resolver.call(uri, method, null, data);
            // Keys absent from the reply fall back to failed and false. For example, a reply with
            // only KEY_STATE = 0 yields {0, false}.
            result[0] = returnBundle.getInt(KEY_STATE, RESULT_TYPE_FAILED);
            result[1] = returnBundle.getBoolean(KEY_HAS_QUES, false);
        } catch (Exception e) {
            Log.d(TAG, "resolver call error", e);
        }
        return result;
    }
}
