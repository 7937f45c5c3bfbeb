/*
 * Builds the icon customization settings screen from XML: a preview, an icon style entry and an
 * icon scale slider. The style entry is taken off the screen at creation and put back only when a
 * background query to the theme provider returns a non-empty current icon title. Slider moves
 * reach the preview as they happen. The chosen scale is saved and broadcast only in onPause, so
 * leaving the screen is what applies it to the launcher.
 */
package com.miui.home.settings;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;

import androidx.preference.Preference;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.LauncherIconSizeProvider;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.IconSizeChangeMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.preference.IconCustomizePreviewPreference;
import com.miui.home.settings.preference.IconCustomizeSaclePreference;
import com.miui.home.settings.preference.ValuePreference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import miui.os.Build;

import miuix.preference.PreferenceFragment;

public class IconCustomizeFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, IconCustomizeSaclePreference.IconSizeChangeListener {

    private ValuePreference mIconStylePreference;
    private Disposable mIconStyleDisposable;
    private IconCustomizeSaclePreference mIconSaclePrefernce;
    private IconCustomizePreviewPreference mPreviewPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.icon_customize, rootKey);
        mPreviewPreference = (IconCustomizePreviewPreference) findPreference("key_icon_customize_preview");
        if (mPreviewPreference != null) {
            mPreviewPreference.setInNoWordMode(Utilities.isNoWordModel());
        }
        mIconStylePreference = (ValuePreference) findPreference("key_icon_style");
        if (DeviceConfig.isFoldDevice()) {
            mIconStylePreference.setVisible(false);
        }
        mIconSaclePrefernce = (IconCustomizeSaclePreference) findPreference("key_icon_scale");
        // Visibility is set in both branches, so a recreated fragment always follows the current
        // mode rather than the XML default.
        if (LauncherModeController.isElderlyManMode()) {
            mIconSaclePrefernce.setVisible(false);
        } else {
            mIconSaclePrefernce.setVisible(true);
        }
        // Each slider change is routed to onIconSizeChange, which updates only the preview;
        // nothing is saved until onPause.
        mIconSaclePrefernce.setIconSizeChangeListener(this);
        Uri uri = Uri.parse("theme://zhuti.xiaomi.com/transfer?path=componentLocal&category=Icon&custom=true&showButton=true&miref=home&miback=true");
        // onPreferenceClick returns false, so after the click is tracked the preference still
        // launches this VIEW intent.
        mIconStylePreference.setIntent(new Intent("android.intent.action.VIEW", uri));
        mIconStylePreference.setOnPreferenceClickListener(this);
        mPreviewPreference.initPreviewApp();
        mPreviewPreference.initPreviewBackground();
        // The entry is removed first so it appears only once a style is known. On international
        // builds, or when the provider is absent or fails, the lookup yields an empty string and
        // the entry stays off. A null title makes fromCallable fail, which ends in the warning
        // log.
        getPreferenceScreen().removePreference(mIconStylePreference);
        // The provider call runs on the computation scheduler to keep the cross-process call off
        // the main thread. The result is applied on the main thread because preferences are UI.
        // The disposable is kept so that onDestroy can cancel a lookup still pending.
        mIconStyleDisposable = Observable.fromCallable(this::getCurIconStyle)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iconStyle -> {
                    if (iconStyle != null && iconStyle.length() > 0) {
                        getPreferenceScreen().addPreference(mIconStylePreference);
                        mIconStylePreference.setValue(iconStyle);
                    }
                }, throwable -> Log.w("IconCustomizeFragment", "getCurIconStyle failed", throwable));
    }

    @Override
    public void onPause() {
        super.onPause();
        // With no value from the slider, nothing is saved, reset or posted.
        if (mIconSaclePrefernce.getCurrentSetIconSizeValue() == null) {
            Log.w("IconCustomizeFragment", "getCurrentSetIconSizeValue null");
            return;
        }
        float setIconSizeValue = mIconSaclePrefernce.getCurrentSetIconSizeValue();
        // Order matters: the scale is saved first, then the size cache is reset so later lookups
        // read the new value, and only then is the change event posted to listeners.
        PreferenceUtils.getInstance().setIconSizeScale(setIconSizeValue);
        LauncherIconSizeProvider.getInstance().enableAndResetCache();
        AsyncTaskExecutorHelper.getEventBus().post(new IconSizeChangeMessage(setIconSizeValue));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIconStyleDisposable != null && !mIconStyleDisposable.isDisposed()) {
            mIconStyleDisposable.dispose();
        }
        mPreviewPreference.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like back and counts as handled even when no activity is attached.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onIconSizeChange(Float scaleValue) {
        mPreviewPreference.onIconScaleChange(scaleValue);
    }

    private String getCurIconStyle() {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            // An unstable client keeps a crash in the provider process from taking this process
            // down; it must always be released, hence the finally block.
            ContentProviderClient clientProviderClient = getContext().getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.android.thememanager.theme_provider"));
            if (clientProviderClient != null) {
                try {
                    // Only RemoteException is caught; a result without iconTitle returns null.
                    Bundle call = clientProviderClient.call("getUsingIconInfo", null, null);
                    if (call != null) {
                        return call.getString("iconTitle");
                    }
                } catch (RemoteException exception) {
                    Log.w("IconCustomizeFragment", "exception=" + exception.toString());
                } finally {
                    clientProviderClient.release();
                }
            }
        }
        return "";
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Records the click for analytics only; returning false leaves launching to the
        // preference's intent.
        AnalyticalDataCollector.trackClickIconStyleItem();
        return false;
    }

}
