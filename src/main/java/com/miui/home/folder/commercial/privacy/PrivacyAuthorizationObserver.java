/*
 * Keeps a cached flag for whether the "com.miui.msa.global" privacy setting is enabled, and
 * refreshes it whenever the matching secure setting changes. register first drops any earlier
 * observer, then on a background thread subscribes to the setting's URI and reads the current
 * value through reflection. Change callbacks arrive on the main looper and push the reflective
 * read back onto the background thread. A generation counter, shared under the instance lock with
 * unregister, stops a queued registration from running after a later unregister.
 */
package com.miui.home.folder.commercial.privacy;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.ReflectUtils;

/**
 * 应用推荐个性化开关状态全局管理者；
 * 用于状态获取；
 */
public class PrivacyAuthorizationObserver {

    private ContentObserver mAuthorizeRecallObserver;
    /**
     * Volatile because background tasks write it and callers on any thread read it; it stays false
     * until the first read completes.
     */
    private volatile boolean mPrivacyPolicyAllow = false;
    private final Handler mHandler = new Handler(ContextProvider.INSTANCE.getAppContext().getMainLooper());
    /**
     * Bumped by every unregister so a pending background registration can tell it is outdated.
     */
    private int mRegisterGeneration = 0;



    public static PrivacyAuthorizationObserver getInstance() {
        return PrivacyAuthorizationObserverHoler.INSTANCE;
    }

    private  PrivacyAuthorizationObserver(){

        // The handler uses the main looper, so onChange runs on the main thread, and the
        // reflective read is posted to the background thread.
        mAuthorizeRecallObserver = new ContentObserver(mHandler){
            @Override
            public void onChange(boolean selfChange){
                super.onChange(selfChange);
                BackgroundThread.post(() -> {
                    Context context = ContextProvider.INSTANCE.getAppContext();
                    mPrivacyPolicyAllow = isMiuiSettingsPrivacyEnabled(context);
                    MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG," privacy_status msa ===>>>  "+mPrivacyPolicyAllow);
                });
            }
        };

    }


    /**
     * launcher与msa隐私协议交互，监听msa统一授权变化
     */
    public void register(Context context){
        // Unregistering first keeps the same observer from being registered twice when register is
        // called repeatedly.
        unregister(context);
        // The snapshot is taken after unregister's increment; for example, it captures 3, a later
        // unregister makes it 4, and the queued task sees 3 != 4 and skips registering.
        final int generation;
        synchronized (this) {
            generation = mRegisterGeneration;
        }
        BackgroundThread.post(()->{
            Uri uri = Settings.Secure.getUriFor("privacy_status_com.miui.msa.global");
            // Holding the lock that unregister uses makes the check and the registration atomic
            // with respect to it.
            synchronized (PrivacyAuthorizationObserver.this) {
                if (generation != mRegisterGeneration) {
                    return;
                }
                context.getContentResolver().registerContentObserver(uri, true, mAuthorizeRecallObserver);
            }
            // Read after registering, so a change between the two steps still triggers a fresh read.
            mPrivacyPolicyAllow = isMiuiSettingsPrivacyEnabled(context);
            MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG,"register");
        });
    }

    /**
     * unregister ContentObserver
     */
    public void unregister(Context context) {
        // Each unregister invalidates every registration still waiting on the background thread.
        synchronized (this) {
            mRegisterGeneration++;
            context.getContentResolver().unregisterContentObserver(mAuthorizeRecallObserver);
        }
        MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG,"unregister");
    }

    /**
     * 获取用户是否打开个性化开关状态
     */
    public boolean getPrivacyPolicyAllow(){
        return mPrivacyPolicyAllow;
    }

    /**
     * 通过反射调用
     * MiuiSettings.Privacy.isEnabled(context, "com.miui.msa.global")
     */
    public static boolean isMiuiSettingsPrivacyEnabled(Context context){
        MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG,"isMiuiSettingsPrivacyEnabled");
        // Any exception, such as a missing class or method, is logged and leaves the result false.
        boolean result = false;
        try {
            Class privacyClass = Class.forName("android.provider.MiuiSettings$Privacy");
            result = ReflectUtils.callStaticMethod(privacyClass,boolean.class,
                    "isEnabled",new Class[]{Context.class,String.class},context,
                    "com.miui.msa.global");
            MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG,"result = "+ result);
        }catch (Exception e){
            MiuiHomeLog.log(PrivacyAuthorizationObserverHoler.TAG,e.toString());
        }
        return result;
    }



    /**
     * Holder idiom: the singleton is created only when getInstance first touches this class.
     */
    private static class PrivacyAuthorizationObserverHoler {
        private static final String TAG = "PrivacyAuthorizationObserver";
        private static final PrivacyAuthorizationObserver INSTANCE = new PrivacyAuthorizationObserver();
    }

}
