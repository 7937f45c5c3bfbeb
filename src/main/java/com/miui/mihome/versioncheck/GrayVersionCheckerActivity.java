/*
 * Shows the outcome of an update check and lets the user download, ignore or retry. The from_where
 * extra picks the mode: when opened from the service's notification the update view shows at once
 * with an ignore button, and the response text carried in version_update_log is parsed; when
 * opened from settings a checking view shows while a fresh request is made. In every case onCreate
 * starts CheckUpdateTask on a background thread, which ends by calling onUpdateChecked or
 * showRetryState on the UI thread.
 */
package com.miui.mihome.versioncheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;

public class GrayVersionCheckerActivity extends Activity {

    private RelativeLayout sloganLayout;
    private RelativeLayout descLayout;
    private LinearLayout updateStateLayout;

    private TextView descView;
    private TextView okButton;
    private TextView rightButton;
    private TextView leftButton;

    private TextView updateStateView;
    private ProgressBar progressBar;

    /**
     * Created in readIntentExtras, which must run before initViews because initViews already calls
     * it.
     */
    UpdateChecker updateChecker;
    String fromWhere;
    /**
     * Raw server response handed over by the service; it is parsed again on the background thread.
     */
    String updateLog;

    /**
     * A single task instance shared by the first check and every retry, so all runs parse into the
     * same UpdateChecker.
     */
    Runnable updateLogRunnable = new CheckUpdateTask(this);

    private void showUpdateAvailable(String fromWhere) {
        updateStateLayout.setVisibility(View.GONE);
        sloganLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        descLayout.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new UpdateClickListener(this));
        // The ignore button appears only when the screen was opened from the service notification.
        if (updateChecker.isFromService(this.fromWhere)) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new IgnoreClickListener(this));
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromWhere = intent.getStringExtra("from_where");
        updateLog = intent.getStringExtra("version_update_log");
        updateChecker = new UpdateChecker();
    }

    final void showCheckingState() {
        updateStateLayout.setVisibility(View.VISIBLE);
        sloganLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        updateStateView.setText(R.string.checking_update_tips);
    }

    private void showLatestState() {
        updateStateLayout.setVisibility(View.VISIBLE);
        sloganLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        updateStateView.setText(R.string.latest_version_tips);
    }

    final void showRetryState() {
        updateStateLayout.setVisibility(View.VISIBLE);
        sloganLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        descLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        updateStateView.setText(R.string.try_again);
    }

    /**
     * Runs on the UI thread after a successful parse; the update view needs toVersion to be
     * strictly above the installed versionCode, otherwise the latest-version message shows.
     */
    final void onUpdateChecked() {
        if (updateChecker.hasNewVersion(getApplicationContext())) {
            showUpdateAvailable(fromWhere);
            descView.setText(updateChecker.getUpdateInfo().remark);
        } else {
            showLatestState();
        }
    }

    private void initViews() {
        sloganLayout = (RelativeLayout) findViewById(R.id.lay_slogan);
        descLayout = (RelativeLayout) findViewById(R.id.lay_desc);
        updateStateLayout = (LinearLayout) findViewById(R.id.lay_update_state);

        descView = (TextView) findViewById(R.id.desc_textview);
        okButton = (TextView) findViewById(R.id.btn_ok);
        rightButton = (TextView) findViewById(R.id.rightTextView);
        leftButton = (TextView) findViewById(R.id.leftTextView);

        updateStateView = (TextView) findViewById(R.id.updateStateTxt);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Any other source leaves every view's visibility as the layout set it until the
        // background check finishes.
        if (updateChecker.isFromService(fromWhere)) {
            showUpdateAvailable(fromWhere);
        } else if (updateChecker.isFromSettings(fromWhere)) {
            showCheckingState();
        }

        leftButton.setOnClickListener(new CloseClickListener(this));
        // Tapping the status text starts another check from whatever state is showing.
        updateStateView.setOnClickListener(new RetryClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grayversionchecker);

        readIntentExtras();
        initViews();

        // The check needs its own thread because requestUpdateInfo performs network I/O, which
        // cannot run on the main thread.
        new Thread(null, updateLogRunnable, "ShowUpdateLogThread").start();
    }

}
