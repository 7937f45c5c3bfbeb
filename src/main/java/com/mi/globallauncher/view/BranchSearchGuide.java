/*
 * A full-screen panel that invites the user to turn on Branch-powered search. It is a
 * RelativeLayout inflated from all_apps_search_guide. Callers check needToShowSearchGuide, inflate
 * the panel with getBranchSearchGuideView, then call initBranchSearchGuideView to bind the
 * children, apply a light or dark theme and pick one of four text variants. Taps on close or
 * agree, a home-key press and a close-all bus message are all forwarded to a
 * BranchGuideViewClickListener. Shared commercial preferences hold the show flag, the last show
 * time and the agree click, and together these gate later showings. onHide and the agree paths
 * update them. Static helpers rewrite the link spans in a TextView so that taps open policy pages
 * in CommercialWebViewActivity.
 */
package com.mi.globallauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.mi.globallauncher.R;
import com.mi.globallauncher.activity.CommercialWebViewActivity;
import com.mi.globallauncher.branchInterface.IHomeKeyWatcher;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.messages.CommercialCloseAllOverLauncherWindowMessage;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.util.CommercialAsyncTaskExecutorHelper;

import io.branch.search.BranchSearch;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing the home-key listener lets a home press close the guide the same way the close
 * button does.
 */
public class BranchSearchGuide extends RelativeLayout implements IHomeKeyWatcher.HomeKeyWatcher.HomePressListener {
    private TextView mGuideTitle;
    private TextView mGuideDesc;
    private ImageView mCloseBtn;
    private TextView mGuideFeature;
    private TextView mGuideFeature2;
    private TextView mGuideFeature3;
    private TextView mAgreeBtn;
    private LottieAnimationView mGuideGifType1;
    private TextView stepOneTv;
    private TextView stepTwoTv;
    private ImageView stepOneIv;
    private ImageView stepTwoIv;
    /**
     * Receives the close and agree callbacks. It is set by initBranchSearchGuideView and is null
     * until then, so each forwarding path checks it first.
     */
    private BranchGuideViewClickListener branchGuideViewClickListener;
    /**
     * A new watcher is created and registered on each attach and unregistered on detach.
     */
    private IHomeKeyWatcher.HomeKeyWatcher homeWatcherReceiver;
    /**
     * Stubs for the animated type 1 content and the two-step type 4 content; only the stub
     * matching the guide type is inflated.
     */
    private ViewStub viewStubType1;
    private ViewStub viewStubType4;

    /**
     * Guide variants accepted by initBranchSearchGuideView. Types 2 and 3 only change the texts,
     * while types 1 and 4 also inflate extra content.
     */
    public static final int BRANCH_GUIDE_TYPE_1 = 1;
    public static final int BRANCH_GUIDE_TYPE_2 = 2;
    public static final int BRANCH_GUIDE_TYPE_3 = 3;
    public static final int BRANCH_GUIDE_TYPE_4 = 4;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which is small enough for int
     * arithmetic before it is widened to long.
     */
    private static final long BRANCH_GUIDE_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Page codes passed to goToWebViewActivity; getBranchUrl maps each to a URL and
     * getBranchUrlTitle maps each to a title.
     */
    public static final int BRANCH_URL_TYPE_TERMS = 1;
    public static final int BRANCH_URL_TYPE_PRIVACY = 2;
    public static final int XIAOMI_URL_TYPE_PRIVACY = 3;
    private static final String BRANCH_TERMS_URL = "https://branch.io/discovery-policies/#terms-and-conditions";
    private static final String BRANCH_PRIVACY_URL = "https://branch.io/discovery-policies/#privacy";
    private static final String XIAOMI_PRIVACY_URL = "https://privacy.launcher-vendor.example/all";

    public BranchSearchGuide(Context context) {
        this(context, null);
    }

    public BranchSearchGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BranchSearchGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unRegister in onDetachedFromWindow so the receiver does not outlive the
        // attached view.
        homeWatcherReceiver = new IHomeKeyWatcher.HomeKeyWatcher(this);
        homeWatcherReceiver.register(getContext());

        // The isRegistered check stops a repeated attach from registering twice, which EventBus
        // rejects with an exception.
        if (!CommercialAsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            CommercialAsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(homeWatcherReceiver != null) {
            homeWatcherReceiver.unRegister(getContext());
        }
        // Unregistering only when registered keeps a detach without a matching registration from
        // failing.
        if (CommercialAsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            CommercialAsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the listener may touch views. A close-all message closes
     * the guide just like the close button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommercialCloseAllOverLauncherWindowMessage event) {
        if(branchGuideViewClickListener != null) {
            branchGuideViewClickListener.onCloseBtnClicked();
        }
    }

    /**
     * Decides whether to show the guide. The drawer-by-default case returns true at once.
     * Otherwise both remote configs must be on, the search switch must still be off, and the
     * stored show state must allow another showing.
     */
    public static boolean needToShowSearchGuide() {
        if(BranchInterface.branchSearchIns().isChangeToDrawerByDefault()) {
            return true;
        }
        return BranchInterface.branchSearchIns().isShowNewFeatureRemoteConfigEnabled() && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled() && !BranchInterface.branchSearchIns().isBranchSwitchOn() && guideViewNotShownOrShouldShowAgain();
    }

    /**
     * True only when the show flag is set, agree has not been tapped, and more than one day has
     * passed since the stored show time. For example, a guide shown at T becomes eligible again
     * only after T + 86,400,000 ms.
     */
    private static boolean guideViewNotShownOrShouldShowAgain() {
        return BranchInterface.getCommercialPref().shouldShownBranchSearchGuide() && !BranchInterface.getCommercialPref().isBranchSearchGuideOpenClicked()
                && (System.currentTimeMillis() - BranchInterface.getCommercialPref().getBranchSearchGuideShowTime() > BRANCH_GUIDE_INTERVAL);
    }

    /**
     * On the first hide there is no entry under the show-time key, so the show flag is set and the
     * current time is recorded, allowing one more showing after the one-day wait. Any later hide
     * clears the flag, so the guide is no longer offered through
     * guideViewNotShownOrShouldShowAgain.
     */
    public void onHide() {
        if (!BranchInterface.getCommercialPref().containKey("branch_search_guide_show_time")) {
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(true);
            BranchInterface.getCommercialPref().setBranchSearchGuideShowTime(System.currentTimeMillis());
        } else {
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(false);
        }
    }

    /**
     * Records the agree click, which on its own blocks later showings through
     * guideViewNotShownOrShouldShowAgain, and opts Branch search into tracking. It then turns the
     * search switch on, passing the India-region flag, and marks search as opened, each only if
     * not already set. The agree button handler in this class calls the listener, not this method.
     */
    public void onAgreeBtnClicked() {
        BranchInterface.getCommercialPref().setBranchSearchGuideOpenClicked();
        BranchSearch.optInToTracking();
        if (!BranchInterface.branchSearchIns().isBranchSwitchOn()) {
            BranchInterface.branchSearchIns().setBranchInitSwitchOn(true, BranchSwitchController.isIndiaRegion());
        }

        if (!BranchInterface.branchSearchIns().isBranchHasBeenOpened()) {
            BranchInterface.branchSearchIns().setBranchHasBeenOpened(true);
        }
    }

    public static BranchSearchGuide getBranchSearchGuideView(Context context) {
        // The layout is inflated with no parent, so the caller must add the view to a container
        // and then call initBranchSearchGuideView. The cast requires the layout root to be this
        // class.
        return (BranchSearchGuide) LayoutInflater.from(context).inflate(R.layout.all_apps_search_guide, null);
    }

    /**
     * Must run after inflation. It binds the child views, inflates the stub for the type, applies
     * light or dark colors, fills in the texts for the type and wires the click handlers. An
     * unknown type skips both switches and keeps the layout's own texts and button label.
     */
    public void initBranchSearchGuideView(boolean isLightMode, BranchGuideViewClickListener branchGuideViewClickListener, int guideViewType) {
        this.branchGuideViewClickListener = branchGuideViewClickListener;
        mGuideTitle = findViewById(R.id.search_guide_title);
        mGuideDesc = findViewById(R.id.search_guide_desc);
        mCloseBtn = findViewById(R.id.search_guide_close);
        mGuideFeature = findViewById(R.id.search_guide_feature);
        mGuideFeature2 = findViewById(R.id.search_guide_feature2);
        mGuideFeature3 = findViewById(R.id.search_guide_feature3);
        mAgreeBtn = findViewById(R.id.search_guide_btn);
        viewStubType1 = findViewById(R.id.view_stub_type1);
        viewStubType4 = findViewById(R.id.view_stub_type4);

        // ViewStub.inflate replaces the stub in the hierarchy and returns the inflated root. If it
        // throws, the catch makes the stub visible instead.
        switch(guideViewType) {
            case BRANCH_GUIDE_TYPE_1:
                try {
                    mGuideGifType1 = (LottieAnimationView) viewStubType1.inflate().findViewById(R.id.search_guide_gif);
                }catch(Exception e) {
                    viewStubType1.setVisibility(VISIBLE);
                }
                break;
            case BRANCH_GUIDE_TYPE_4:
                try {
                    View viewInfalteSuccess = viewStubType4.inflate();
                    stepOneTv = viewInfalteSuccess.findViewById(R.id.type_four_step_one_tv);
                    stepOneIv = viewInfalteSuccess.findViewById(R.id.type_four_step_one_iv);
                    stepTwoTv = viewInfalteSuccess.findViewById(R.id.type_four_step_two_tv);
                    stepTwoIv = viewInfalteSuccess.findViewById(R.id.type_four_step_two_iv);
                }catch(Exception e) {
                    viewStubType4.setVisibility(VISIBLE);
                }finally {
                    // The step texts and icons follow the light or dark choice, using separate
                    // dark-mode drawables.
                    if(isLightMode) {
                        stepOneTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        stepTwoTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        stepOneIv.setImageResource(R.drawable.type_four_step_one);
                        stepTwoIv.setImageResource(R.drawable.type_four_step_two);
                    }else {
                        stepOneTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        stepTwoTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        stepOneIv.setImageResource(R.drawable.type_four_step_one_dark_mode);
                        stepTwoIv.setImageResource(R.drawable.type_four_step_two_dark_mode);
                    }
                }
                break;
        }

        // Light mode sets black text, the search_guide_close_btn icon and a white background. Dark
        // mode sets white text, the dark close icon and dark_mode_bg_color.
        if(isLightMode) {
            mGuideTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90black));
            mGuideDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mGuideFeature.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mGuideFeature2.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mGuideFeature3.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            mCloseBtn.setImageResource(R.drawable.search_guide_close_btn);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }else {
            mGuideTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.alpha90white));
            mGuideDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mGuideFeature.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mGuideFeature2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mGuideFeature3.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mCloseBtn.setImageResource(R.drawable.search_guide_close_btn_dark);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_mode_bg_color));
        }

        // Types 1, 2 and 4 label the button got_it_botton, and type 3 uses switch_on_button. Every
        // type clears the second and third feature lines.
        switch (guideViewType) {
            case BRANCH_GUIDE_TYPE_1:
                mGuideTitle.setText(R.string.branch_guide_title);
                mGuideDesc.setText(R.string.branch_guide_type_one_desc);
                mGuideFeature.setText(R.string.branch_guide_type_one_main);
                mGuideFeature2.setText("");
                mGuideFeature3.setText("");

                mAgreeBtn.setText(R.string.got_it_botton);
                break;
            case BRANCH_GUIDE_TYPE_2:
                mGuideTitle.setText(R.string.new_feature_title);
                mGuideDesc.setText(R.string.branch_tip_title);
                mGuideFeature.setText(R.string.branch_feature_description);
                mGuideFeature2.setText("");
                mGuideFeature3.setText("");

                mAgreeBtn.setText(R.string.got_it_botton);
                break;
            case BRANCH_GUIDE_TYPE_3:
                mGuideTitle.setText(R.string.new_feature_title);
                mGuideDesc.setText(R.string.quick_finder_tip_title);
                mGuideFeature.setText(R.string.quick_finder_feature_description);
                mGuideFeature2.setText("");
                mGuideFeature3.setText("");

                mAgreeBtn.setText(R.string.switch_on_button);
                break;
            case BRANCH_GUIDE_TYPE_4:
                mGuideTitle.setText(R.string.layout_guide_title);
                mGuideDesc.setText(R.string.branch_guide_type_four_desc);
                mGuideFeature.setText(R.string.branch_guide_type_four_main);
                mGuideFeature2.setText("");
                mGuideFeature3.setText("");

                mAgreeBtn.setText(R.string.got_it_botton);
                break;
        }

        // Forwards agree to the listener, then clears the show flag so the guide is not offered
        // again through guideViewNotShownOrShouldShowAgain.
        mAgreeBtn.setOnClickListener(v -> {
            if (this.branchGuideViewClickListener != null) {
                this.branchGuideViewClickListener.onAgreeBtnClicked();
            }
            BranchInterface.getCommercialPref().setShouldShownBranchSearchGuide(false);
        });

        // The empty handler makes the root clickable, so taps on the panel are consumed instead of
        // reaching the views behind it.
        this.setOnClickListener(v -> {
            // do nothing
        });

        // Closing is left entirely to the listener; this view does not remove itself.
        mCloseBtn.setOnClickListener(v -> {
            if (this.branchGuideViewClickListener != null) {
                this.branchGuideViewClickListener.onCloseBtnClicked();
            }
        });
    }

    /**
     * Replaces every URLSpan in a TextView's Spannable text with a span that opens a policy page
     * in CommercialWebViewActivity and draws as an underlined alpha70 link. Text that is not
     * Spannable, or has no URLSpans, is left untouched. isUiMode true picks alpha70black and false
     * picks alpha70white, and the value is also passed on as the web page's UI mode.
     */
    public static void setTextLinkOpenWithWebView(final Activity activity, TextView textView, final boolean isUiMode) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            // Works on a copy and sets it back on the view at the end, so the view's current text
            // is not edited in place.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] spans = ssb.getSpans(0, end, URLSpan.class);

            if (spans.length == 0) {
                return;
            }

            for (URLSpan span : spans) {
                int start = ssb.getSpanStart(span);
                int end_ = ssb.getSpanEnd(span);
                // The old span is removed before its range is reused; its URL is still read
                // afterwards from the span object itself.
                ssb.removeSpan(span);
                final String tempUrl = span.getURL();
                // Negative positions mean the span is not attached to this builder, and such spans
                // are dropped without a replacement.
                if (start >= 0 && end_ >= 0) {
                    URLSpan spEmail = new URLSpan(tempUrl) {
                        @Override
                        public void onClick(View widget) {
                            // Marker URLs route as follows: url1 and url3 open the privacy page
                            // and url2 opens the terms page. Any other URL opens nothing, though
                            // the transition override below still runs.
                            if (TextUtils.equals(tempUrl, "http://url1")) {
                                goToWebViewActivity(activity, BRANCH_URL_TYPE_PRIVACY, isUiMode);
                            } else if (TextUtils.equals(tempUrl, "http://url2")) {
                                goToWebViewActivity(activity, BRANCH_URL_TYPE_TERMS, isUiMode);
                            } else if (TextUtils.equals(tempUrl, "http://url3")) {
                                goToWebViewActivity(activity, BRANCH_URL_TYPE_PRIVACY, isUiMode);
                            }
                            // Zero enter and exit animations make the page appear without a
                            // transition.
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(activity, isUiMode ? R.color.alpha70black : R.color.alpha70white));
                            ds.setUnderlineText(true);
                        }
                    };
                    // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span joins the
                    // link, and text inserted at its end does not.
                    ssb.setSpan(spEmail, start, end_, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setHighlightColor(ContextCompat.getColor(activity, R.color.url_text_highlight));
            textView.setText(ssb);
        }
    }

    /**
     * Performs the same span rewrite as setTextLinkOpenWithWebView, but only the url1 marker does
     * anything: it opens page type 3.
     */
    public static void setMiTextLinkOpenWithWebView(final Activity activity, TextView textView, final boolean isUiMode) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] spans = ssb.getSpans(0, end, URLSpan.class);

            if (spans.length == 0) {
                return;
            }

            for (URLSpan span : spans) {
                int start = ssb.getSpanStart(span);
                int end_ = ssb.getSpanEnd(span);
                ssb.removeSpan(span);
                final String tempUrl = span.getURL();
                if (start >= 0 && end_ >= 0) {
                    URLSpan spEmail = new URLSpan(tempUrl) {
                        @Override
                        public void onClick(View widget) {
                            if (TextUtils.equals(tempUrl, "http://url1")) {
                                goToWebViewActivity(activity, XIAOMI_URL_TYPE_PRIVACY, isUiMode);
                            }
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ContextCompat.getColor(activity, isUiMode ? R.color.alpha70black : R.color.alpha70white));
                            ds.setUnderlineText(true);
                        }
                    };
                    ssb.setSpan(spEmail, start, end_, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setHighlightColor(ContextCompat.getColor(activity, R.color.url_text_highlight));
            textView.setText(ssb);
        }
    }

    /**
     * Builds the intent from the page code. For example, BRANCH_URL_TYPE_TERMS gives
     * BRANCH_TERMS_URL and the branch_terms_condition title. The title extra is added only when it
     * is non-empty, while the URL and UI mode are always sent.
     */
    private static void goToWebViewActivity(Activity activity, int typeUrl, boolean isUiMode) {
        String branchUrl = getBranchUrl(typeUrl);
        String branchTitle = getBranchUrlTitle(activity, typeUrl);
        Intent intent = new Intent(activity, CommercialWebViewActivity.class);
        if (!TextUtils.isEmpty(branchTitle)) {
            intent.putExtra("extra_title", branchTitle);
        }
        intent.putExtra("extra_url", branchUrl);
        intent.putExtra("extra_ui_mode", isUiMode);
        activity.startActivity(intent);
    }

    /**
     * Types 2 and 3 share the branch_privacy_policy title. Unknown types return an empty string,
     * which makes goToWebViewActivity leave out the title extra.
     */
    private static String getBranchUrlTitle(Context context, int typeUrl) {
        switch (typeUrl) {
            case BRANCH_URL_TYPE_PRIVACY:
            case XIAOMI_URL_TYPE_PRIVACY:
                return context.getResources().getString(R.string.branch_privacy_policy);
            case BRANCH_URL_TYPE_TERMS:
                return context.getResources().getString(R.string.branch_terms_condition);
            default:
                return "";
        }
    }

    /**
     * Unknown codes fall back to the terms URL.
     */
    private static String getBranchUrl(int typeUrl) {
        switch (typeUrl) {
            case BRANCH_URL_TYPE_PRIVACY:
                return BRANCH_PRIVACY_URL;
            case BRANCH_URL_TYPE_TERMS:
                return BRANCH_TERMS_URL;
            case XIAOMI_URL_TYPE_PRIVACY:
                return XIAOMI_PRIVACY_URL;
            default:
                return BRANCH_TERMS_URL;
        }
    }

    /**
     * Called by the home key watcher while the view is attached; it closes through the listener,
     * just like the close button.
     */
    @Override
    public void onHomeKeyPressed() {
        if(this.branchGuideViewClickListener != null) {
            this.branchGuideViewClickListener.onCloseBtnClicked();
        }
    }

    /**
     * Implemented by the host. onCloseBtnClicked serves the close button, the home key and the
     * close-all message alike, and onAgreeBtnClicked serves the agree button.
     */
    public interface BranchGuideViewClickListener {
        void onCloseBtnClicked();
        void onAgreeBtnClicked();
    }
}
