/*
 * Placeholder widget view for a widget whose app still has to be installed or updated; it offers a
 * click to fetch or refresh it and shows download progress. The constructor stores the widget
 * info, then calls updateAppWidget(null), which in AppWidgetHostView leads to showing
 * getDefaultView. getDefaultView inflates its layout once and picks an image from the widget info,
 * a saved bitmap file or the system default icon. It attaches the click listener after one second.
 * onClick compares the installed app version with the recorded one to either schedule a widget
 * update or start an install, and updateProgress's download flag blocks repeat installs.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.miui.home.app.R;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.launcher.common.Utilities;

public class PendingAppWidgetHostView extends LauncherAppWidgetHostView implements View.OnClickListener {
    private ImageView mIcon;
    private ImageView mNeedDownloadMark;
    private ProgressBar mProgress;
    private View mDefaultView;
    /**
     * Set only by updateProgress, and onClick skips a new install while it is true.
     */
    private boolean mIsDownloading = false;
    /**
     * Assigned before updateAppWidget(null) in the constructor, since getDefaultView reads it.
     */
    private LauncherAppWidgetInfo mWidgetInfo;

    public PendingAppWidgetHostView(Context context, BaseLauncher launcher, LauncherAppWidgetInfo widgetInfo) {
        super(context, launcher);
        this.mWidgetInfo = widgetInfo;
        updateAppWidget(null);
    }

    /**
     * Size changes are not forwarded anywhere for this placeholder.
     */
    @Override
    public void updateAppWidgetSize(Bundle newOptions, int minWidth, int minHeight, int maxWidth, int maxHeight) {

    }

    protected View getDefaultView() {
        if (mDefaultView == null) {
            // Inflated without attaching, and the same view is returned on every later call.
            mDefaultView = LayoutInflater.from(getContext()).inflate(R.layout.appwidget_not_ready, this, false);
            mIcon = mDefaultView.findViewById(R.id.image);
            mNeedDownloadMark = mDefaultView.findViewById(R.id.download_mark);
            mProgress = mDefaultView.findViewById(R.id.progressbar);
            // Attaching the listener one second later means clicks in that first second are not
            // handled by this view.
            postDelayed(()-> mDefaultView.setOnClickListener(PendingAppWidgetHostView.this),1000);
            // Image priority: transitionBitmap overrides the info's drawable; if neither yields
            // one, the bitmap saved under the widget's unique tag is decoded; failing that, the
            // system default app icon.
            Drawable drawable = mWidgetInfo.getDrawable();
            if (mWidgetInfo.transitionBitmap != null) {
                drawable = new BitmapDrawable(getContext().getResources(), mWidgetInfo.transitionBitmap);
            }
            if (drawable == null) {
                // Decode errors are swallowed, so a missing or unreadable file falls through to
                // the default icon.
                try {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(BitmapUtils.getSaveBitmapAbsPathByUniqueTag(getContext(),mWidgetInfo.getUniqueTag()));
                    if (srcBitmap != null){
                        drawable = new BitmapDrawable(getContext().getResources(),srcBitmap);
                    }
                } catch (Exception e) {}
            }

            if(drawable == null){
                drawable =  ContextCompat.getDrawable(getContext(),android.R.mipmap.sym_def_app_icon);
                // Only the default-icon case gets the download background and an unscaled,
                // centered icon.
                setBackground(getResources().getDrawable(R.drawable.need_download_view_bg));
                mIcon.setScaleType(ImageView.ScaleType.CENTER);
            }
            mIcon.setImageDrawable(drawable);
        }
        return mDefaultView;
    }

    public void onClick(View v) {
        try {
            BaseLauncher launcher = Application.getLauncher();
            // Without a launcher neither update nor install can be requested, so the click is
            // dropped.
            if (launcher == null) {
                Log.w("PendingAppWidgetHostView", "launcher is null");
                return;
            }
            String packageName = mWidgetInfo.packageName;
            // An installed version at or above the recorded appVersion counts as current. E.g.
            // installed 120 and recorded 118 schedules a widget update; installed 100 starts an
            // install unless a download is running.
            if (Utilities.getAppVersionCode(launcher, packageName) >= mWidgetInfo.appVersion) {
                Log.i("PendingAppWidgetHostView", "app is newest, appName: " + mWidgetInfo.appName);
                launcher.scheduleWidgetUpdateTask(packageName);
            } else if (!isDownloading()) {
                Log.i("PendingAppWidgetHostView", "install widget :" + mWidgetInfo.appName);
                launcher.installWidget(mWidgetInfo);
            }
        } catch (Exception e) {
            // Any exception from the version lookup or launcher calls is printed and the click
            // ends.
            e.printStackTrace();
        }
    }

    public void updateProgress(int startProgress, int progress) {
        int i = 0;
        // Any positive startProgress counts as downloading; the views used below exist only after
        // getDefaultView has inflated them.
        mIsDownloading = startProgress > 0;
        // While downloading, the mark hides and the progress bar shows, with i left at 0,
        // View.VISIBLE. Otherwise the mark shows and the bar hides.
        mNeedDownloadMark.setVisibility(mIsDownloading ? View.INVISIBLE : View.VISIBLE);
        ProgressBar progressBar = mProgress;
        if (!mIsDownloading) {
            i = View.INVISIBLE;
        }
        progressBar.setVisibility(i);
    }

    private boolean isDownloading() {
        return this.mIsDownloading;
    }
}
