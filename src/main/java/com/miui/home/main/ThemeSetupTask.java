package com.miui.home.main;

import android.os.AsyncTask;

import com.miui.home.common.ComponentStore;

/**
 * Copies the built-in themes in the background on first run or after an update, records the
 * installed version, then opens the theme screen.
 */
class ThemeSetupTask extends AsyncTask<Void, Void, Void> {
    private final MainActivity mActivity;
    private final boolean mFirstRun;
    private final int mStoredVersion;
    private final int mThisVersion;

    ThemeSetupTask(MainActivity activity, boolean firstRun, int storedVersion, int thisVersion) {
        mActivity = activity;
        mFirstRun = firstRun;
        mStoredVersion = storedVersion;
        mThisVersion = thisVersion;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mFirstRun || mStoredVersion != mThisVersion) {
            mActivity.copyBuiltInThemes();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ComponentStore.setFirstRunDone(mActivity);
        ComponentStore.setStoredVersion(mActivity, mThisVersion);
        mActivity.mHandler.removeMessages(0);
        if (!mActivity.isFinishing()) {
            mActivity.openThemeTab();
        }
    }
}
