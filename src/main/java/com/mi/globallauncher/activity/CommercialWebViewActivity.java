/*
 * Shows a single URL, passed in the intent, inside a WebView in a light or dark theme, and closes
 * itself whenever it stops. onCreate applies the theme from EXTRA_UI_MODE, styles the system bars
 * and action bar, configures the WebView, then calls loadData, which finishes at once when
 * EXTRA_URL is empty. The WebViewClient catches mailto links with a valid-looking address and
 * hands them to an email app instead of the WebView. The WebChromeClient sets the title from
 * EXTRA_TITLE or from the page, and hides the progress bar once a title arrives.
 */
package com.mi.globallauncher.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.util.CommercialLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommercialWebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_UI_MODE = "extra_ui_mode";
    /**
     * Filled from EXTRA_URL in loadData, not in onCreate.
     */
    private String mUrl = null;

    /**
     * Title from EXTRA_TITLE; when it is non-empty, it takes precedence over every page title.
     */
    private String mTitle = null;
    private boolean mIsLightMode = true;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CommercialLogger.d(TAG, "mWebViewClient onPageFinished url：" + url);
        }

        // The framework's default implementation of this overload forwards to the String overload
        // below, so the mailto handling also applies to newer WebView versions.
        @Override
        public boolean shouldOverrideUrlLoading(
                WebView view, WebResourceRequest request) {
            CommercialLogger.d(TAG, "shouldOverrideUrlLoading");
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommercialLogger.d(TAG, "shouldOverrideUrlLoading url " + url);
            if (url.startsWith("mailto")) {
                String email = null;
                if (url.startsWith("mailto://")) {
                    email = url.replace("mailto://", "");
                } else {
                    email = url.replace("mailto:", "");
                }
                email = email.split("\\?", 2)[0];
                Pattern pat = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
                Matcher m = pat.matcher(email);
                if (m.matches()) {
                    composeEmail(email);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles only apply when no intent title was given; the first title received also
            // ends the visible loading state.
            if (TextUtils.isEmpty(mTitle)) {
                setTitle(title);
            } else {
                setTitle(mTitle);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the layout would
        // inflate with the default style.
        mIsLightMode = getIntent().getBooleanExtra(EXTRA_UI_MODE, true);
        int theme = mIsLightMode ? R.style.WebViewCustomLightTheme : R.style.WebViewCustomDarkTheme;
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        if (mIsLightMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (mIsLightMode) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        if (getActionBar() != null) {
            ActionBar bar = getActionBar();
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setElevation(2);
            if (mIsLightMode) {
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            } else {
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black)));
            }
        }
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        mWebView = findViewById(R.id.branch_web);
        mProgressBar = findViewById(R.id.progress_bar_load);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Back steps through the WebView history first; returning false when there is no history
        // lets the activity handle Back and close.
        mWebView.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
            }
            return false;
        });

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the page whenever the activity leaves the foreground, so returning to it needs a
        // new launch.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The action bar's up button closes the activity instead of navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A missing or empty URL finishes the activity before anything is loaded; the progress bar
     * stays visible until the first page title arrives.
     */
    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(mUrl)) {
            CommercialLogger.d(TAG, "start url is null");
            finish();
            return;
        }
        mWebView.loadUrl(mUrl);
        CommercialLogger.d(TAG, "loadData start url is " + mUrl);
    }

    private void composeEmail(String emailAddress) {
        // ACTION_SENDTO with mailto data limits the targets to email apps; the address travels in
        // EXTRA_EMAIL as a one-element array, and the chooser has an empty title.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, ""));
    }
}
