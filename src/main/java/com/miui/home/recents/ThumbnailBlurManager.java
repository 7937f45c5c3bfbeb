/*
 * Keeps the task loader's set of packages with blurred recents thumbnails in step with a system
 * setting that stores them as one comma-separated string. Construction loads the string on a
 * background task, writing a default list from resources when the device is not provisioned or the
 * second space is entered for the first time and reading the stored value otherwise, then converts
 * it to a set for the task loader. A content observer reloads the set for the current user
 * whenever the setting changes. An event-bus subscription replays that observer shortly after one
 * specific package's data is cleared, and two static helpers convert between the string and set
 * forms.
 */
package com.miui.home.recents;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.app.R;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.common.StaticCommon;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThumbnailBlurManager {
    /**
     * The key name is read by reflection from a static field of the system settings class; every
     * read, write and observer below uses it.
     */
    private static final String RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY = (String) ReflectUtils.getStaticFieldValue(
            MiuiSettings.System.class, "MIUI_RECENTS_PRIVACY_THUMBNAIL_BLUR", String.class);
    private Handler mHandler;
    private Context mContext;

    private ContentObserver mThumbnailBlurObserver;

    public ThumbnailBlurManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // The first lambda runs initThumbnailBlur off the main thread; the second receives its
        // string and hands the parsed set to the task loader.
        AsyncTaskExecutorHelper.execParallel(data -> initThumbnailBlur(),
                backgroundBlurString ->
                        RecentsModel.getInstance(mContext).getTaskLoader()
                        .setThumbnailBlurPkgSet(convertStringToSet(backgroundBlurString)),
                null);

        // Registered while the initial load may still run; if the default list is written after
        // this point, the observer fires and reloads the same value.
        registerThumbnailBlurResolver();
        AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    private String initThumbnailBlur() {
        boolean firstUse = !Utilities.isProvisioned(mContext);
        boolean secondSpacePrivate = Utilities.isFirstEnterSecondSpace(mContext);

        Log.d("Recents_ThumbnailBlurManager", "initThumbnailBlur:" + (firstUse) + "," + secondSpacePrivate);
        // In either case the default list replaces the stored value, so entries saved earlier are
        // overwritten.
        if (firstUse || secondSpacePrivate) {
            return addDefalutBlurToSetting();
        } else {
            return loadBlurPackagesFromSetting();
        }
    }

    private String addDefalutBlurToSetting() {
        HashSet<String> whiteListPackages;
        String[] mWhiteListPackages = mContext.getResources().getStringArray(R.array.recents_thumbnail_blur_white_pkgs);
        whiteListPackages = new HashSet<>(Arrays.asList(mWhiteListPackages));
        String usePkgsString = convertSetToString(whiteListPackages);
        // The joined list is written to the setting and also returned, so the caller uses it
        // without reading it back.
        MiuiSettingsUtils.putStringToSystem(mContext.getContentResolver(), RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY, usePkgsString);
        return usePkgsString;
    }

    private String loadBlurPackagesFromSetting() {
        return MiuiSettings.System.getString(
                mContext.getContentResolver(),
                RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY);
    }

    private void registerThumbnailBlurResolver() {
        // The observer is created once and reused if registration runs again.
        if (mThumbnailBlurObserver == null) {
            mThumbnailBlurObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    // Reads the value for the current user id, whereas the initial load reads it
                    // without a user argument.
                    String newBlurString = MiuiSettings.System.getStringForUser(mContext.getContentResolver(),
                            RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY, StaticCommon.sUserHandleCurrentUserId);
                    RecentsModel.getInstance(mContext).getTaskLoader()
                            .setThumbnailBlurPkgSet(convertStringToSet(newBlurString));
                }
            };
        }

        // notifyForDescendants is false, so only this exact setting URI triggers the observer.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                        RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY), false,
                mThumbnailBlurObserver);
    }


    // setting format like "com.android.settings,android,com.miui.home"
    public static String convertSetToString(HashSet<String> packagesSet) {
        // Entries are joined with commas in the set's iteration order, empty ones skipped and the
        // trailing comma removed; {"a", "b"} gives "a,b" or "b,a", and a set holding only empty
        // strings gives "".
        if (packagesSet == null || packagesSet.size() == 0) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (String blurPkg : packagesSet) {
                if (!TextUtils.isEmpty(blurPkg)) {
                    stringBuilder.append(blurPkg + ",");
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }
    }

    static HashSet<String> convertStringToSet(String settingsBlurWhiteListPackageStr) {
        if (TextUtils.isEmpty(settingsBlurWhiteListPackageStr)) {
            return new HashSet<>();
        } else {
            // String.split drops trailing empty entries, so "a,b,a," gives {"a", "b"}; an empty
            // entry at the start or in the middle, as in ",a", stays in the set as "".
            String[] tempBlurPackages = settingsBlurWhiteListPackageStr.split(",");
            if (tempBlurPackages.length > 0) {
                HashSet<String> whiteListPackages = new HashSet<>();
                for (String whiteListPackage : tempBlurPackages) {
                    if (!whiteListPackages.contains(whiteListPackage)) {
                        whiteListPackages.add(whiteListPackage);
                    }
                }
                return whiteListPackages;
            } else {
                return new HashSet<>();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage event) {
        // Only the clear-data message for this one package acts, and only once the observer
        // exists.
        if ("com.miui.securitycenter".equals(event.getPackageName()) && mThumbnailBlurObserver != null) {
            // The observer's onChange is replayed on the handler after 100 ms, reloading the
            // setting for the current user.
            mHandler.postDelayed(() -> mThumbnailBlurObserver.onChange(false), 100);
        }
    }
}
