/*
 * Serves as a placeholder host view for a MAML widget whose content still has to be installed. It
 * lazily inflates a pending layout that holds an icon, a progress bar and a download mark. Each
 * attach to a window schedules a download decision 300 ms later, and a click repeats that decision
 * unless a download is in progress. updateProgress, driven from outside, sets the shared
 * mIsDownloading flag that gates those clicks and swaps the mark for the progress bar. Actual
 * installation is handed to the launcher.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.interfaces.AutoAlignable;
import com.miui.home.launcher.maml.MaMlHostView;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.common.utils.ItemInfoConfigurationUtil;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.launcher.widget.WidgetSettingHelper;

import miui.os.Build;

public class MaMlPendingHostView extends MaMlHostView implements View.OnClickListener, AutoAlignable {
    /**
     * Becomes true once updateProgress receives a non-negative progress; while it is set, clicks
     * do not schedule another download.
     */
    private boolean mIsDownloading;
    private ImageView mIcon;
    private ProgressBar mProgress;
    private ImageView mNeedDownloadMark;
    private View mDefaultView;

    public MaMlPendingHostView(Context context, String pkgName) {
        super(context, pkgName, 0);
        mIsDownloading = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getDefaultView stores mDefaultView, so later attaches skip adding the view again.
        if (mDefaultView == null) {
            addView(getDefaultView());
        }
        // Each attach queues a fresh download decision, which runs 300 ms after the view is
        // attached.
        postDelayed(this::scheduleDownloadAction, 300);
    }

    /**
     * Lazily inflates the layout and caches its child views. updateProgress dereferences those
     * cached views, so this method must have run before it is called.
     */
    protected View getDefaultView() {
        if (mDefaultView == null) {
            // Inflated with attachToRoot false, so the caller adds the returned view itself.
            mDefaultView = LayoutInflater.from(getContext()).inflate(R.layout.maml_pending_view, this, false);
            mIcon = mDefaultView.findViewById(R.id.image);
            mProgress = mDefaultView.findViewById(R.id.progressbar);
            mNeedDownloadMark = mDefaultView.findViewById(R.id.download_mark);
            mDefaultView.setOnClickListener(this);
            MaMlWidgetInfo mamlInfo = getMaMlItemInfo();
            Drawable defaultIcon = null;
            // The icon source falls back in order: the in-memory transition bitmap, then a bitmap
            // saved on disk under the item's unique tag, then the system default app icon.
            if (mamlInfo != null && mamlInfo.transitionBitmap != null) {
                defaultIcon = new BitmapDrawable(getContext().getResources(), mamlInfo.transitionBitmap);
            }
            if (defaultIcon == null) {
                // Any exception here, including one from a null item info, is swallowed and leaves
                // defaultIcon null for the next fallback.
                try {
                    Bitmap defaultBitmap = BitmapFactory.decodeFile(BitmapUtils.getSaveBitmapAbsPathByUniqueTag(getContext(),
                            mamlInfo.getUniqueTag()));
                    if (defaultBitmap != null) {
                        defaultIcon = new BitmapDrawable(getContext().getResources(), defaultBitmap);
                    }
                } catch (Exception ignored) {
                }
            }
            if (defaultIcon == null) {
                defaultIcon = ContextCompat.getDrawable(getContext(), android.R.mipmap.sym_def_app_icon);
                // Only the default-app-icon fallback gets the pending background and an unscaled
                // centered icon.
                setBackground(getResources().getDrawable(R.drawable.pending_maml_view_bg));
                mIcon.setScaleType(ImageView.ScaleType.CENTER);
            }
            mIcon.setImageDrawable(defaultIcon);
        }
        return mDefaultView;
    }


    @Override
    public void onClick(View v) {
        try {
            if (!mIsDownloading) {
                scheduleDownloadAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int progress, int total) {
        // A negative progress means not downloading. For example, (-1, 100) shows the download
        // mark and hides the bar, while (0, 100) shows the bar and hides the mark.
        mIsDownloading = progress >= 0;
        mNeedDownloadMark.setVisibility(mIsDownloading ? View.INVISIBLE : View.VISIBLE);
        mProgress.setVisibility(mIsDownloading ? View.VISIBLE : View.INVISIBLE);
    }

    private void install(MaMlWidgetInfo mamlInfo) {
        Application.getLauncher().installMaMl(mamlInfo);
    }

    protected MaMlWidgetInfo getMaMlItemInfo() {
        if (getItemInfo() != null) {
            // Casts without checking, so an item info of another type throws ClassCastException.
            return (MaMlWidgetInfo) getItemInfo();
        }

        return null;
    }

    private void showMaMlDownloadWarnDialog() {
        if (getMaMlItemInfo() != null) {
            MaMlUtil.showDownloadMaMlWarningDialog(Application.getLauncher(),
                    getMaMlItemInfo().mtzSizeInKb, new MaMlUtil.DownloadDialogCallback() {
                        @Override
                        public void onSure() {
                            // The item info is read again when the user confirms, not captured
                            // when the dialog opens.
                            install(getMaMlItemInfo());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Downloads start without prompting when on Wi-Fi or when the user chose never to be warned.
     */
    protected boolean isCanAutoStartDownload() {
        return NetWorkUtils.isNetWifi(getContext())
                || WidgetSettingHelper.getInstance().isMamlDownloadNeverWarn();
    }

    /**
     * Installs directly unless auto-start is blocked and the item's add source asks for a warning.
     * In that case an "only Wi-Fi" setting shows a toast and installs nothing; otherwise a
     * confirmation dialog decides.
     */
    private void scheduleDownloadAction() {
        if (getMaMlItemInfo() != null) {
            boolean shouldShowWaringDialog = ItemInfoConfigurationUtil.isShowDownloadWaringDialog(getMaMlItemInfo().addSource);
            if (!isCanAutoStartDownload() && shouldShowWaringDialog) {
                if (WidgetSettingHelper.getInstance().isMamlDownloadOnlyWifi()) {
                    // International builds use a different toast message from other builds.
                    int tip = Build.IS_INTERNATIONAL_BUILD ? R.string.new_add_widget_download_toast : R.string.mamlbroadcasterwidget_installmsg;
                    Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                } else {
                    showMaMlDownloadWarnDialog();
                }
            } else {
                install(getMaMlItemInfo());
            }
        }
    }

    @Override
    public boolean disableCutRoundCorner() {
        return true;
    }
}
