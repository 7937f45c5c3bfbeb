/*
 * Provides a full-screen guide view that invites the user to turn on quick search, and static
 * checks that decide whether it should appear. A host inflates it with
 * getPocoBranchSearchGuideView, then calls initPocoBranchSearchGuideView to bind the child views,
 * colours, texts and click handlers, and agree and close taps go to a
 * BranchGuideViewClickListener. Display state lives in the commercial preferences reached through
 * BranchInterface: onHide records a first show time or disables the guide, onAgreeBtnClicked marks
 * it accepted, and needToShowPocoSearchGuide reads those values back. setTextLinkOpenWithWebView
 * rewrites link spans so they open terms or privacy pages in an in-app web view.
 */
package com.mi.globallauncher.poco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.mi.globallauncher.R;
import com.mi.globallauncher.activity.CommercialWebViewActivity;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.BranchSwitchController;

class PocoBranchSearchGuide extends RelativeLayout {

    /**
     * These stay null until initPocoBranchSearchGuideView binds them, so the getters and
     * isPrivacyCheckBoxChecked need that call first.
     */
    private LottieAnimationView mGuideGif;
    private TextView mGuideTitle, mGuideDesc, mPrivacyText, mAgreeBtn;
    private ImageView mCloseBtn;
    private CheckBox mPrivacyCheckBox;

    /**
     * getBranchUrl maps every value other than BRANCH_URL_TYPE_PRIVACY to the terms page.
     */
    public static final int BRANCH_URL_TYPE_TERMS = 1;
    public static final int BRANCH_URL_TYPE_PRIVACY = 2;
    private static final String BRANCH_TERMS_URL = "https://branch.io/discovery-policies/#terms-and-conditions";
    private static final String BRANCH_PRIVACY_URL = "https://branch.io/discovery-policies/#privacy";

    // 24hours
    private static final long BRANCH_GUIDE_INTERVAL = 24 * 3600 * 1000L;

    public PocoBranchSearchGuide(Context context) {
        super(context);
    }

    public PocoBranchSearchGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PocoBranchSearchGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The conditions short-circuit in order, so the preference reads happen only when both remote
     * configs are enabled and the Branch switch is still off.
     */
    public static boolean needToShowPocoSearchGuide() {
        return BranchInterface.branchSearchIns().isShowNewFeatureRemoteConfigEnabled()
                && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled()
                && !BranchInterface.branchSearchIns().isBranchSwitchOn()
                && guideViewNotShownOrShouldShowAgain();
    }

    /**
     * More than 24 × 3600 × 1000 = 86,400,000 ms must have passed since the stored show time. For
     * example, with a stored time T and a check at T + 90,000,000 ms, the difference exceeds the
     * interval, so the result depends only on the two flags.
     */
    private static boolean guideViewNotShownOrShouldShowAgain() {
        return BranchInterface.getCommercialPref().shouldShownBranchSearchGuide()
                && !BranchInterface.getCommercialPref().isBranchSearchGuideOpenClicked()
                && System.currentTimeMillis() - BranchInterface.getCommercialPref()
                .getBranchSearchGuideShowTime() > BRANCH_GUIDE_INTERVAL;
    }

    /**
     * The presence of the stored show time, not its value, tells a first hide from a later one. A
     * first hide at time T keeps the guide enabled and stores T, so it can pass the gate again
     * after T + 86,400,000 ms. A later hide clears the flag, and
     * guideViewNotShownOrShouldShowAgain stays false while the flag stays false.
     */
    public void onHide() {
        if (BranchInterface.getCommercialPref().containKey("branch_search_guide_show_time")) {
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(false);
        } else {
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(true);
            BranchInterface.getCommercialPref().setBranchSearchGuideShowTime(System.currentTimeMillis());
        }
    }

    /**
     * Recording the open click on its own makes guideViewNotShownOrShouldShowAgain fail. The
     * Branch init switch is set only while it is still off, and the India-region flag is passed
     * along with it.
     */
    public void onAgreeBtnClicked() {
        BranchInterface.branchSearchIns().setQuickSearchSwitchOn(true);
        BranchInterface.getCommercialPref().setBranchSearchGuideOpenClicked();
        if (!BranchInterface.branchSearchIns().isBranchSwitchOn()) {
            BranchInterface.branchSearchIns().setBranchInitSwitchOn(true, BranchSwitchController.isIndiaRegion());
        }

    }

    /**
     * The view is inflated with a null root, so the layout's root element must be this class for
     * the cast to work, and its XML layout params are not applied.
     */
    public static PocoBranchSearchGuide getPocoBranchSearchGuideView(Context context) {
        return (PocoBranchSearchGuide) LayoutInflater.from(context).inflate(R.layout.poco_all_apps_search_guide, null);
    }

    /**
     * Call this once after inflation. The last flag picks the Branch-specific title and
     * description, otherwise the app drawer texts; isLightMode picks the colours, the close icon
     * and the background.
     */
    public void initPocoBranchSearchGuideView(boolean isLightMode, BranchGuideViewClickListener mListener, boolean mIsShowBranchStyleGuide) {
        mGuideTitle = (TextView) findViewById(R.id.search_guide_title);
        mGuideDesc = (TextView) findViewById(R.id.search_guide_desc);
        mCloseBtn = (ImageView) findViewById(R.id.search_guide_close);
        mGuideGif = (LottieAnimationView) findViewById(R.id.search_guide_gif);
        mPrivacyCheckBox = (CheckBox) findViewById(R.id.search_guide_privacy_checkbox);
        mPrivacyText = (TextView) findViewById(R.id.search_guide_privacy);
        mAgreeBtn = (TextView) findViewById(R.id.search_guide_btn);

        if (isLightMode) {
            mGuideTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            mGuideDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mPrivacyText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha70black));
            mCloseBtn.setImageResource(R.drawable.search_guide_close_btn);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            mGuideTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            mGuideDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mPrivacyText.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha50white));
            mCloseBtn.setImageResource(R.drawable.search_guide_close_btn_dark);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_mode_bg_color));
        }

        if (mIsShowBranchStyleGuide) {
            mGuideTitle.setText(R.string.branch_search_guide_title);
            mGuideDesc.setText(R.string.branch_search_guide_description);
        } else {
            mGuideTitle.setText(R.string.app_drawer_guide_title);
            mGuideDesc.setText(R.string.app_drawer_guide_description);
        }

        mPrivacyText.setText(R.string.branch_search_guide_privacy);
        mAgreeBtn.setText(R.string.search_guide_btn);

        // A movement method makes the TextView keep its text as a Spannable, which
        // setTextLinkOpenWithWebView checks for, and lets link spans receive taps.
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // The preference is cleared after the listener returns, even when the listener only asks
        // for privacy consent.
        mAgreeBtn.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onAgreeBtnClicked();
            }
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(false);
        });

        // An empty listener makes the root clickable, so taps on blank areas are consumed here
        // rather than reaching the views beneath.
        setOnClickListener((v) -> {
        });

        mCloseBtn.setOnClickListener((v) -> {
            if (null != mListener) {
                mListener.onCloseBtnClicked();
            }
        });
    }

    public boolean isPrivacyCheckBoxChecked() {
        return mPrivacyCheckBox.isChecked();
    }

    public CheckBox getPrivacyCheckBox() {
        return mPrivacyCheckBox;
    }

    public TextView getPrivacyTextView() {
        return mPrivacyText;
    }

    public interface BranchGuideViewClickListener {
        void onAgreeBtnClicked();

        void onCloseBtnClicked();
    }

    /**
     * Replaces each URLSpan with one that opens the in-app web view and draws an underlined,
     * mode-dependent link colour. Text that is not Spannable, or has no URLSpan, is left
     * unchanged.
     */
    public static void setTextLinkOpenWithWebView(Activity activity, TextView textView, boolean isLightMode) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] urls = ssb.getSpans(0, text.length(), URLSpan.class);
            if (urls.length == 0) {
                return;
            }
            for (URLSpan span : urls) {
                // The bounds are read before removeSpan, because a detached span reports -1 for
                // both.
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.removeSpan(span);
                // The href is captured so that onClick can still match it after the original span
                // is removed.
                String tempUrl = span.getURL();
                if (start >= 0 && end >= 0) {
                    URLSpan urlSpan = new URLSpan(span.getURL()) {
                        @Override
                        public void onClick(View widget) {
                            // Only these two literal hrefs open a page; any other href opens
                            // nothing but still reaches the transition override.
                            if (TextUtils.equals(tempUrl, "http://url1")) {
                                goToWebViewActivity(activity, BRANCH_URL_TYPE_TERMS, isLightMode);
                            } else if (TextUtils.equals(tempUrl, "http://url2")) {
                                goToWebViewActivity(activity, BRANCH_URL_TYPE_PRIVACY, isLightMode);
                            }
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(activity, isLightMode ? R.color.alpha70black : R.color.alpha70white));
                            ds.setUnderlineText(true);
                        }
                    };
                    // The new span covers the same range as the removed one.
                    ssb.setSpan(urlSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setHighlightColor(ContextCompat.getColor(activity, R.color.url_text_highlight));
            textView.setText(ssb);
        }
    }

    /**
     * The url and ui-mode extras are always set; the title extra is set only when
     * getBranchUrlTitle returns non-empty text.
     */
    private static void goToWebViewActivity(Activity activity, int urlType, boolean isLightMode) {
        String url = getBranchUrl(urlType);
        String title = getBranchUrlTitle(activity, urlType);
        Intent intent = new Intent(activity, CommercialWebViewActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_ui_mode", isLightMode);
        activity.startActivity(intent);
    }

    /**
     * For an unknown type, the empty string makes goToWebViewActivity omit the title extra.
     */
    private static String getBranchUrlTitle(Context context, int type) {
        switch (type) {
            case BRANCH_URL_TYPE_PRIVACY:
                return context.getResources().getString(R.string.branch_privacy_policy);
            case BRANCH_URL_TYPE_TERMS:
                return context.getResources().getString(R.string.branch_terms_condition);
            default:
                return "";
        }
    }

    private static String getBranchUrl(int type) {
        return type == BRANCH_URL_TYPE_PRIVACY ? BRANCH_PRIVACY_URL : BRANCH_TERMS_URL;
    }
}
