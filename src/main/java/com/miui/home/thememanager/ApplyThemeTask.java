package com.miui.home.thememanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Applies a theme in the background, with a progress dialog on an activity, then records the
 * applied components and runs the finishing step.
 */
class ApplyThemeTask extends AsyncTask<Void, Void, Boolean> {
    final ThemeInfo owner;
    private final Context mContext;
    private final boolean mRemoveOldRes;
    private final long mApplyFlags;
    private final Runnable mFinishCallback;
    private ProgressDialog mDialog;

    ApplyThemeTask(ThemeInfo info, Context context, boolean removeOldRes, long applyFlags, Runnable finishCallback) {
        owner = info;
        mContext = context;
        mRemoveOldRes = removeOldRes;
        mApplyFlags = applyFlags;
        mFinishCallback = finishCallback;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(false);
        if (mContext instanceof Activity) {
            mDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            owner.applyTheme(mRemoveOldRes, mApplyFlags, mDialog);
            return Boolean.TRUE;
        } catch (IOException e) {
            Log.w("ApplyThemeTask", "cannot apply " + owner.getPath(), e);
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean applied) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (applied) {
            owner.applyModules(mRemoveOldRes, mApplyFlags);
        }
        if (mFinishCallback != null) {
            mFinishCallback.run();
        }
    }
}
