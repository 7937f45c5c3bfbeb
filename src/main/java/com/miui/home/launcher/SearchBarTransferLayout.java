/*
 * Shows a temporary "transfer" entry, a title plus icon, inside the parent SearchBarExtraLayout,
 * with its content supplied by the quick search box provider at URI. A ContentObserver on a
 * background handler queries the provider on each change, builds a Data record and posts it to the
 * UI thread, where it is stored as this view's tag and shown by switching the parent to child 1.
 * Showing moves the record from this view's tag to the icon's tag, so the view tag means "pending,
 * not yet shown" and the icon tag means "currently shown". Lifecycle events, shows and clicks are
 * reported back to the provider through call() on the background handler.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.launcher.common.messages.CheckTransferMessage;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBarTransferLayout extends LinearLayout implements WallpaperColorChangedListener {

    private static final Uri URI = Uri.parse("content://com.android.quicksearchbox.xiaomi/transfer");

    private final Handler mWorkHandler;
    private final Handler mUiHandler;
    private TextView mTitle;
    private ImageView mIcon;
    private ContentResolver mResolver;
    private ContentObserver mObserver;
    private SearchBarExtraLayout mParent;
    /**
     * Both lifecycle reports run on mWorkHandler and are posted with a 200 ms delay so a quick
     * resume/pause burst sends only the last one.
     */
    private Runnable mResumeRunnable = () -> callTransferProvider("onResume", null);
    private Runnable mPauseRunnable = new Runnable() {
        @Override
        public void run() {
            String id = null;
            // Reports the id of the entry currently on screen, which showTransferIfNeed stores in
            // the icon's tag; with nothing shown the id stays null.
            if (mIcon.getTag() instanceof Data) {
                id = ((Data) mIcon.getTag()).dataId;
            }
            callTransferProvider("onPause", id);
        }
    };
    /**
     * Reused argument bundle for provider calls; it is only touched from mWorkHandler's single
     * thread, which keeps the clear-and-fill sequence from interleaving.
     */
    private Bundle mTemp = new Bundle();
    private Runnable mHideTextRunnable = this::hideText;
    private Runnable mHideTransferRunnable = this::hideTransferIfNeed;
    private BaseLauncher mLauncher;

    public SearchBarTransferLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = BaseLauncher.getLauncher(this);
        mResolver = context.getContentResolver();
        mWorkHandler = new Handler(UiThreadHelper.getBackgroundLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.title);
        mIcon = findViewById(R.id.icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title may use the measured width minus the layout's measured height and horizontal
        // padding, e.g. width 600, height 100, padding 20 + 20 gives 460.
        mTitle.setMaxWidth(MeasureSpec.getSize(widthMeasureSpec) - getMeasuredHeight() - getPaddingStart() - getPaddingEnd());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mParent = (SearchBarExtraLayout) getParent();
        // On Nougat and later registration waits for user unlock first and then hops to the worker
        // thread, so it can run well after attach.
        if (AndroidVersionUtils.ATLEAST_NOUGAT) {
            LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> mWorkHandler.post(this::registerTransferObserver), null);
        } else {
            mWorkHandler.post(this::registerTransferObserver);
        }
        AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending tasks on both handlers stops queued reports, hides or registrations;
        // unregistering is then posted so it runs on the same thread as registration.
        mUiHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkHandler.post(this::unregisterTransferObserver);
        AsyncTaskExecutorHelper.getEventBus().unregister(this);
    }

    private synchronized void registerTransferObserver() {
        // Skips if already registered, if the large search bar is unsupported, or if the view was
        // detached before a delayed registration ran.
        if (mObserver != null || !SearchBarConfig.isSupportLargeSearchBar() || !isAttachedToWindow()) {
            return;
        }
        try {
            TransferObserver observer = new TransferObserver(mWorkHandler);
            mResolver.registerContentObserver(URI, false, observer);
            mObserver = observer;
            Log.d("Launcher.Transfer", "register transfer observer");
        } catch (Exception e) {
            Log.d("Launcher.Transfer", "register transfer observer exception", e);
        }
    }

    private synchronized void unregisterTransferObserver() {
        if (mObserver != null) {
            mResolver.unregisterContentObserver(mObserver);
            mObserver = null;
            Log.d("Launcher.Transfer", "unregister transfer observer");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherLifecycleMessage msg) {
        if (!SearchBarConfig.isShowLargeSearchBar()) {
            return;
        }

        // 2: resume, 3: pause
        switch (msg.getLifecycle()) {
            case 2:
                // Removing both runnables before posting gives a debounce: e.g. pause then resume
                // within 200 ms sends only onResume.
                mWorkHandler.removeCallbacks(mResumeRunnable);
                mWorkHandler.removeCallbacks(mPauseRunnable);
                mWorkHandler.postDelayed(mResumeRunnable, 200);
                break;
            case 3:
                mWorkHandler.removeCallbacks(mResumeRunnable);
                mWorkHandler.removeCallbacks(mPauseRunnable);
                mWorkHandler.postDelayed(mPauseRunnable, 200);
                break;
        }
    }

    /**
     * Sends an action to the provider with "ref" and "action" always set and "extra" only for a
     * non-empty id; failures are logged and swallowed so a missing provider does not break the
     * launcher.
     */
    private void callTransferProvider(String transfer, String id) {
        if (!SearchBarConfig.isSupportSearchBarTransfer()) {
            Log.e("Launcher.Transfer", "transfer is closed");
            return;
        }

        try {
            mTemp.clear();
            mTemp.putString("ref", "com.miui.home");
            mTemp.putString("action", transfer);
            if (!TextUtils.isEmpty(id)) {
                mTemp.putString("extra", id);
            }

            mResolver.call(URI, "transfer", null, mTemp);
            Log.d("Launcher.Transfer", "transfer:" + transfer + ", extra:" + id);
        } catch (Exception e) {
            Log.d("Launcher.Transfer", "call failed", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTransferMessage msg) {
        showTransferIfNeed();
    }

    /**
     * Does nothing unless a pending Data sits in this view's tag and the parent exists and is
     * shown; in that case the data stays pending and a later CheckTransferMessage can show it.
     */
    public void showTransferIfNeed() {
        if (!(getTag() instanceof Data)) {
            return;
        }

        if (mParent == null) {
            return;
        }

        if (!mParent.isShown()) {
            Log.d("Launcher.Transfer", "search bar extra layout is not shown");
            return;
        }

        removeCallbacks(mHideTextRunnable);
        removeCallbacks(mHideTransferRunnable);

        Data transferData = (Data) getTag();

        // Cancelling the fade and restoring alpha undoes any earlier hideText so a new entry's
        // title is visible.
        mTitle.animate().cancel();
        mTitle.setAlpha(1);
        mTitle.setVisibility(View.VISIBLE);

        if (mParent.getDisplayedChild() != 1) {
            mParent.setDisplayedChild(1);
        }

        mWorkHandler.post(() -> callTransferProvider("onShow", transferData.dataId));
        AnalyticalDataCollector.trackSearchBarTransferShow(transferData.type);

        // Both times are milliseconds as used by postDelayed; zero or negative keeps the title or
        // entry up until cleared, e.g. textShowTime 3000 and showTime 8000 fade the title at 3 s
        // and return the parent to child 0 at 8 s.
        if (transferData.textShowTime > 0) {
            postDelayed(mHideTextRunnable, transferData.textShowTime);
        }

        if (transferData.showTime > 0) {
            postDelayed(mHideTransferRunnable, transferData.showTime);
        }

        // Moving the data from this view's tag to the icon's tag marks it as shown, so repeated
        // calls do not report onShow twice for one entry.
        mIcon.setTag(transferData);
        setTag(null);
    }

    private void hideText() {
        removeCallbacks(mHideTextRunnable);

        if (mTitle.getVisibility() != View.VISIBLE) {
            return;
        }

        // Fades the title out and then sets it GONE; the visibility check avoids restarting the
        // fade on an already hidden title.
        mTitle.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTitle.setVisibility(View.GONE);
            }
        }).start();
    }

    public void hideTransferIfNeed() {
        removeCallbacks(mHideTransferRunnable);

        // Returns the parent to child 0 and clears the icon tag, so a later pause report carries
        // no id.
        if (mParent != null && mParent.getDisplayedChild() != 0) {
            mParent.setDisplayedChild(0);
            mIcon.setTag(null);
        }
    }

    private void updateTextColor() {
        int textColor;
        // Style data from the network uses its own colour; otherwise the colour contrasts with a
        // light or dark wallpaper.
        if (SearchBarStyleData.getInstance().hasStyleData()) {
            textColor = getContext().getColor(R.color.search_bar_transfer_text_color_net);
        } else {
            textColor = getContext().getColor(WallpaperUtil.hasAppliedLightWallpaper()
                    ? R.color.search_bar_transfer_text_color_light
                    : R.color.search_bar_transfer_text_color_dark);
        }
        mTitle.setTextColor(textColor);
    }

    @Override
    public void onWallpaperColorChanged() {
        int backgroundResource = WallpaperUtils.isSearchBarAreaLight()
                ? R.drawable.bg_search_bar_button_light : R.drawable.bg_search_bar_button_dark;
        updateTextColor();
        setBackgroundResource(backgroundResource);
    }

    /**
     * Snapshot of one provider row; it is handed between the observer, the view tags and the click
     * listener and not changed after construction here.
     */
    public static class Data {
        public String dataId;
        public String title;
        public Intent intent;
        public String action;
        public Drawable icon;
        public String type;
        public int showTime;
        public int textShowTime;

        Data(String dataId, String title, Intent intent, String action, Drawable icon, String type,
                int showTime, int textShowTime) {
            this.dataId = dataId;
            this.title = title;
            this.intent = intent;
            this.action = action;
            this.icon = icon;
            this.type = type;
            this.showTime = showTime;
            this.textShowTime = textShowTime;
        }
    }

    /**
     * Runs onChange on mWorkHandler's background thread, reads only the first row and posts either
     * setTransferData or clearTransferData to the UI thread.
     */
    private class TransferObserver extends ContentObserver {

        TransferObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            try (Cursor cursor = mResolver.query(URI, null, null, null, null)) {
                // An empty or null result clears the entry; every outcome first drops all pending
                // UI-handler tasks, including a post-click hide, so only the latest result is
                // applied.
                if (cursor == null || !cursor.moveToFirst()) {
                    mUiHandler.removeCallbacksAndMessages(null);
                    mUiHandler.post(this::clearTransferData);
                    Log.d("Launcher.Transfer", "cursor null");
                    return;
                }

                String title = cursor.getString(cursor.getColumnIndex("title"));
                String iconStr = cursor.getString(cursor.getColumnIndex("icon"));
                String intentStr = cursor.getString(cursor.getColumnIndex("intent"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                int showTimeInt = cursor.getInt(cursor.getColumnIndex("show_time"));
                int textShowTimeInt = cursor.getInt(cursor.getColumnIndex("text_show_time"));
                String action = cursor.getString(cursor.getColumnIndex("action"));
                String dataId = cursor.getString(cursor.getColumnIndex("data_id"));

                Log.d("Launcher.Transfer", "title:" + title);
                Log.d("Launcher.Transfer", "iconUri:" + iconStr);
                Log.d("Launcher.Transfer", "intentUri:" + intentStr);
                Log.d("Launcher.Transfer", "type:" + type);
                Log.d("Launcher.Transfer", "showTime:" + showTimeInt);
                Log.d("Launcher.Transfer", "textShowTime:" + textShowTimeInt);
                Log.d("Launcher.Transfer", "action:" + action);
                Log.d("Launcher.Transfer", "data_id:" + dataId);

                Intent intent = Intent.parseUri(intentStr, 0);
                Drawable icon = Utilities.getDrawableFromUri(mLauncher, Uri.parse(iconStr));

                // A row is usable only with a parsed intent, a non-empty intent string and at
                // least an icon or a title; otherwise, or on any exception while querying or
                // parsing, the entry is cleared.
                if (intent != null && !TextUtils.isEmpty(intentStr)
                        && (icon != null || !TextUtils.isEmpty(title))) {
                    Data data = new Data(dataId, title, intent, action, icon, type, showTimeInt, textShowTimeInt);
                    mUiHandler.removeCallbacksAndMessages(null);
                    mUiHandler.post(() -> setTransferData(data));
                    Log.d("Launcher.Transfer", "set success");
                } else {
                    mUiHandler.removeCallbacksAndMessages(null);
                    mUiHandler.post(this::clearTransferData);
                    Log.d("Launcher.Transfer", "missing meta");
                }
            } catch (Exception e) {
                mUiHandler.removeCallbacksAndMessages(null);
                mUiHandler.post(this::clearTransferData);
                Log.d("Launcher.Transfer", "query error", e);
            }
        }

        private void setTransferData(Data data) {
            mTitle.setText(data.title);
            updateTextColor();
            mIcon.setImageDrawable(data.icon);
            // Setting the tag before showTransferIfNeed marks the data as pending, which that
            // method requires.
            setOnClickListener(new TransferClickListener(data));
            setTag(data);
            showTransferIfNeed();
        }

        private void clearTransferData() {
            mTitle.setText("");
            mIcon.setImageDrawable(null);
            setOnClickListener(null);
            setTag(null);
            hideTransferIfNeed();
        }

        private class TransferClickListener implements OnClickListener {

            private Data data;

            private TransferClickListener(Data data) {
                this.data = data;
            }

            @Override
            public void onClick(View v) {
                // A null action is treated as "0"; "1" sends the intent as a broadcast and every
                // other value starts it as an activity.
                switch (data.action == null ? "0" : data.action) {
                    case "0":
                    default:
                        mLauncher.safelyStartActivity(() -> mLauncher.startActivity(data.intent),
                                data.intent);
                        Log.d("Launcher.Transfer", "safelyStartActivity:" + data.intent);
                        break;
                    case "1":
                        mLauncher.sendBroadcast(data.intent);
                        Log.d("Launcher.Transfer", "sendBroadcast:" + data.intent);
                        break;
                }

                mWorkHandler.post(() -> callTransferProvider("onClick", data.dataId));

                // The entry is hidden 100 ms after the click; a new provider change in that window
                // drops this hide along with other pending UI tasks.
                mUiHandler.postDelayed(SearchBarTransferLayout.this::hideTransferIfNeed, 100);
                AnalyticalDataCollector.trackSearchBarTransferClick(data.type);
            }
        }
    }
}
