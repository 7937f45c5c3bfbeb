/*
 * A 2x4 home-screen weather gadget built on WeatherBase. It shows the clock as four digit images,
 * a weather background, temperature digits, and the city, date, description and AQI text. onCreate
 * inflates the layout, wraps two stacked layers in Frame objects, hides the second layer and wires
 * the click listeners. paint, also run on every updateCurTime, builds a PaintData snapshot and
 * draws it into the first frame. Switching city paints fresh data into the second frame, fades and
 * slides it over the first, then repaints the first frame from the saved snapshot and hides the
 * second. Touches and clicks are ignored while isInEdit() is true.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.common.Utilities;

import java.util.HashMap;

public class Weather_2x4 extends WeatherBase {
    private static final String LOGTAG = Weather_2x4.class.getName();
    /**
     * Set to true by getPaintData when the weather app is found. The lower area's click handler
     * reads it to choose between gotoMarket and gotoWeather.
     */
    private boolean mIsWeatherInstalled = false;
    /**
     * Values for one paint pass. time holds four digits (hour tens, hour, minute tens, minute)
     * matched by index to Frame.mTimeHourImageView. bg is a drawable resource id. city, temp, aqi
     * and description stay null unless the weather app is installed and mPid is non-empty.
     */
    private class PaintData {
        public int[] time;
        public int bg;
        public CharSequence description;
        public CharSequence hint;
        public CharSequence date;
        public CharSequence city;
        public CharSequence temp;
        public CharSequence aqi;
    }

    /**
     * Caches the view lookups for one of the two stacked layers, so the same paint methods can
     * draw into either layer.
     */
    private class Frame {
        public View mRoot;
        public ImageView mBgImageView;
        public LinearLayout mContentContainer;
        public ImageView[] mTimeHourImageView;
        public LinearLayout mTempContainer;
        public ImageView mTempNegativeImageView;
        public ImageView mTempImageView_1;
        public ImageView mTempImageView_2;
        public TextView mAQIView;
        public TextView mDescriptionView;
        public TextView mDateView;
        public TextView mCityNameView;
        public TextView mHintView;

        public Frame(View root) {
            mRoot = root;
            mBgImageView = (ImageView) mRoot.findViewById(R.id.weather_bg_view);
            mContentContainer = (LinearLayout) mRoot.findViewById(R.id.weather_content_container);
            // The order here must match the order of PaintData.time, because paintTimeImage writes
            // data[i] into element i.
            mTimeHourImageView = new ImageView[] {
                    (ImageView) mRoot.findViewById(R.id.weather_hour_tens_digit),
                    (ImageView) mRoot.findViewById(R.id.weather_hour_digit),
                    (ImageView) mRoot.findViewById(R.id.weather_minute_tens_digit),
                    (ImageView) mRoot.findViewById(R.id.weather_minute_digit)};
            mTempContainer = (LinearLayout) mRoot.findViewById(R.id.weather_temp_container);
            mTempNegativeImageView = (ImageView) mRoot.findViewById(R.id.weather_temp_negative);
            mTempImageView_1 = (ImageView) mRoot.findViewById(R.id.weather_temp_tens);
            mTempImageView_2 = (ImageView) mRoot.findViewById(R.id.weather_temp_digit);
            mDescriptionView = (TextView) mRoot.findViewById(R.id.weather_description_view);
            mDateView = (TextView) mRoot.findViewById(R.id.weather_date_view);
            mAQIView = (TextView) mRoot.findViewById(R.id.weather_aqi_view);
            mCityNameView = (TextView) mRoot.findViewById(R.id.weather_city_name_view);
            mHintView = (TextView) mRoot.findViewById(R.id.weather_hint_view);
        }
        /**
         * INVISIBLE rather than GONE, so the hidden layer keeps its place in the layout.
         */
        public void setVisibility(boolean isVisibility) {
            if(isVisibility) {
                mRoot.setVisibility(View.VISIBLE);
            } else {
                mRoot.setVisibility(View.INVISIBLE);
            }
        }
    }

    private Frame mFrame1;
    private Frame mFrame2;

    /**
     * The switch-city area. It is disabled while the incoming fade runs, so a second tap cannot
     * start another switch mid-animation. initListener needs it assigned before it is called.
     */
    View mDown2 = null;

    /**
     * Weather type codes 0 to 24 mapped to backgrounds, with many codes sharing one drawable.
     * getImage falls back for codes that are not listed.
     */
    private HashMap<Integer, Integer> mImage = new HashMap<Integer, Integer>();
    /**
     * Night overrides exist only for types 0 and 1. Every other type uses the day table at night
     * too.
     */
    private HashMap<Integer, Integer> mImageNight = new HashMap<Integer, Integer>();
    /**
     * Digit 0 to 9 mapped to its clock digit drawable.
     */
    private HashMap<Integer, Integer> mTimeImage = new HashMap<Integer, Integer>();
    /**
     * Digit 0 to 9 mapped to its temperature digit drawable.
     */
    private HashMap<Integer, Integer> mTempImage = new HashMap<Integer, Integer>();
    /**
     * The last snapshot drawn, or due to be drawn, into mFrame1. The end handler of the switch
     * animation repaints from it.
     */
    private PaintData mPaintData;

    /**
     * Only fills the lookup tables. Views are not created until onCreate.
     */
    public Weather_2x4(Context context) {
        super(context);
        mImage.put(0, R.drawable.lm_widget_weather_n_type_00);
        mImage.put(1, R.drawable.lm_widget_weather_n_type_01);
        mImage.put(2, R.drawable.lm_widget_weather_n_type_02);
        mImage.put(3, R.drawable.lm_widget_weather_n_type_03);
        mImage.put(4, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(5, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(6, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(7, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(8, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(9, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(10, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(11, R.drawable.lm_widget_weather_n_type_04);
        mImage.put(12, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(13, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(14, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(15, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(16, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(17, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(18, R.drawable.lm_widget_weather_n_type_05);
        mImage.put(19, R.drawable.lm_widget_weather_n_type_05);
        mImage.put(20, R.drawable.lm_widget_weather_n_type_05);
        mImage.put(21, R.drawable.lm_widget_weather_n_type_05);
        mImage.put(22, R.drawable.lm_widget_weather_n_type_10);
        mImage.put(23, R.drawable.lm_widget_weather_n_type_05);
        mImage.put(24, R.drawable.lm_widget_weather_n_type_05);

        mImageNight.put(0, R.drawable.lm_widget_weather_n_type_00);
        mImageNight.put(1, R.drawable.lm_widget_weather_n_type_01);

        mTimeImage.put(0, R.drawable.lm_widget_weather_n_time_0);
        mTimeImage.put(1, R.drawable.lm_widget_weather_n_time_1);
        mTimeImage.put(2, R.drawable.lm_widget_weather_n_time_2);
        mTimeImage.put(3, R.drawable.lm_widget_weather_n_time_3);
        mTimeImage.put(4, R.drawable.lm_widget_weather_n_time_4);
        mTimeImage.put(5, R.drawable.lm_widget_weather_n_time_5);
        mTimeImage.put(6, R.drawable.lm_widget_weather_n_time_6);
        mTimeImage.put(7, R.drawable.lm_widget_weather_n_time_7);
        mTimeImage.put(8, R.drawable.lm_widget_weather_n_time_8);
        mTimeImage.put(9, R.drawable.lm_widget_weather_n_time_9);

        mTempImage.put(0, R.drawable.lm_widget_weather_n_temp_0);
        mTempImage.put(1, R.drawable.lm_widget_weather_n_temp_1);
        mTempImage.put(2, R.drawable.lm_widget_weather_n_temp_2);
        mTempImage.put(3, R.drawable.lm_widget_weather_n_temp_3);
        mTempImage.put(4, R.drawable.lm_widget_weather_n_temp_4);
        mTempImage.put(5, R.drawable.lm_widget_weather_n_temp_5);
        mTempImage.put(6, R.drawable.lm_widget_weather_n_temp_6);
        mTempImage.put(7, R.drawable.lm_widget_weather_n_temp_7);
        mTempImage.put(8, R.drawable.lm_widget_weather_n_temp_8);
        mTempImage.put(9, R.drawable.lm_widget_weather_n_temp_9);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view's own onTouchEvent gets the event first. If it returns true,
        // super.dispatchTouchEvent is skipped and child views never see the event. In edit mode
        // onTouchEvent returns false, so dispatch falls through to the children.
        return onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isInEdit() ? false : super.onTouchEvent(event);
    }

    /**
     * Starts from defaults that need no weather app: the current time and date, the
     * click-to-update hint and the type_00 background. When the app is installed, the hint changes
     * and the weather fields are filled only if mPid is non-empty. Otherwise city stays null, and
     * paintDownPart uses that to show the hint in place of the city, date and description.
     */
    private PaintData getPaintData() {
        PaintData ret = new PaintData();
        ret.time = getTimeFormat(mContext);
        ret.date = getDate();
        ret.hint = mContext.getString(R.string.widget_click_to_update);
        ret.bg = R.drawable.lm_widget_weather_n_type_00;
        if (isWeatherAppInstalled()) {
            mIsWeatherInstalled = true;
            ret.hint = mContext.getString(R.string.widget_click_to_exploration);
            String city = getCurrentCityName();
            // With no current city, asks the base class to update the city, then reads the name
            // again.
            if (TextUtils.isEmpty(city)) {
                updateCity(false);
                city = getCurrentCityName();
            }
            if (!TextUtils.isEmpty(mPid)) {
                ret.city = city;
                ret.aqi = getAQIIndex();
                ret.temp = getTemp();
                ret.description = getDescription();
                ret.bg = getImage(getWeatherType(), isNight());
            }
        }
        return ret;
    }

    protected void paint() {
        PaintData data = getPaintData();
        // Saved before drawing, so a later switch animation repaints mFrame1 from the same data.
        mPaintData = data;
        paintUpPart(mFrame1, data);
        paintDownPart(mFrame1, data);
    }


    private void paintUpPart(Frame frame, PaintData data) {
        //paint weather image.
        paintImage(frame.mBgImageView, data.bg);

        //paint time image.
        paintTimeImage(frame, data.time);
    }

    private void paintImage(ImageView view, int resId) {
        // A null drawable leaves the view's existing image in place.
        Drawable d = getResources().getDrawable(resId);
        if (d != null) {
            view.setImageDrawable(d);
        }
    }

    /**
     * Visibility follows emptiness. An empty temp hides the whole temperature container, and an
     * empty aqi hides the AQI view. Date and description appear only together with a city; without
     * a city, only the hint shows.
     */
    private void paintDownPart(Frame frame, PaintData data) {
        setText(frame.mHintView, data.hint);

        if (!TextUtils.isEmpty(data.temp)) {
            paintTempView(frame, data.temp.toString());
            frame.mTempContainer.setVisibility(View.VISIBLE);
        } else {
            frame.mTempContainer.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(data.city)){
            frame.mHintView.setVisibility(View.VISIBLE);
            frame.mDateView.setVisibility(View.GONE);
            frame.mCityNameView.setVisibility(View.GONE);
            frame.mDescriptionView.setVisibility(View.GONE);
        } else {
            frame.mHintView.setVisibility(View.GONE);
            setText(frame.mDescriptionView, data.description);
            setText(frame.mCityNameView, data.city);
            setText(frame.mDateView, data.date);
            frame.mCityNameView.setVisibility(View.VISIBLE);
            frame.mDateView.setVisibility(View.VISIBLE);
            frame.mDescriptionView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(data.aqi)) {
            frame.mAQIView.setVisibility(View.GONE);
        } else {
            setText(frame.mAQIView, data.aqi);
            frame.mAQIView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A digit outside 0 to 9 falls back to the time_0 drawable. For example, {0, 9, 4, 5} shows
     * 09:45 across the four images.
     */
    private void paintTimeImage(Frame frame, int[] data) {
        for(int i=0; i<data.length; i++){
            int index = R.drawable.lm_widget_weather_n_time_0;
            if(mTimeImage.containsKey(data[i])){
                index = mTimeImage.get(data[i]);
            }
            paintImage(frame.mTimeHourImageView[i], index);
        }
    }

    /**
     * True only when parseInt accepts the whole string. For example, "-5" passes, but "5°" and "
     * 5" do not.
     */
    private boolean isNumber(String val) {
        boolean isNumber = true;
        try {
            Integer.parseInt(val);
        } catch (NumberFormatException e) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * A value that is not numeric returns without touching the digit views, so they keep whatever
     * they showed before. The sign is drawn by a separate image and the digits come from the
     * absolute value.
     */
    private void paintTempView(Frame frame, String value) {
        int temp = 0;
        if (!TextUtils.isEmpty(value) && isNumber(value)) {
            try {
                temp = Integer.parseInt(value);
            } catch (Exception e) {
                frame.mTempNegativeImageView.setVisibility(View.GONE);
                frame.mTempImageView_1.setVisibility(View.GONE);
                frame.mTempImageView_2.setVisibility(View.GONE);
                return;
            }
            if(temp < 0) {
                frame.mTempNegativeImageView.setVisibility(View.VISIBLE);
            } else {
                frame.mTempNegativeImageView.setVisibility(View.GONE);
            }
            // For example, -12 shows the minus image, and abs gives 12, split as 12/10 = 1 and
            // 12%10 = 2. A value of 7 shows only the first view, holding 7.
            temp = Math.abs(temp);
            if(temp < 10) {
                frame.mTempImageView_1.setVisibility(View.VISIBLE);
                frame.mTempImageView_2.setVisibility(View.GONE);
                frame.mTempImageView_1.setBackgroundResource(mTempImage.get(temp));
            } else {
                frame.mTempImageView_1.setVisibility(View.VISIBLE);
                frame.mTempImageView_2.setVisibility(View.VISIBLE);
                frame.mTempImageView_1.setBackgroundResource(mTempImage.get(temp/10));
                frame.mTempImageView_2.setBackgroundResource(mTempImage.get(temp%10));
            }
        }
    }

    /**
     * The night table is used only for the types it lists (0 and 1); other types use the day
     * table, and unlisted ones use type_01. For example, type 13 at night gives type_10, and type
     * 30 gives type_01.
     */
    private int getImage(int type, boolean isNight) {
        if (isNight && mImageNight.containsKey(type)) {
            return mImageNight.get(type);
        }
        return mImage.containsKey(type) ? mImage.get(type) : R.drawable.lm_widget_weather_n_type_01;
    }

    /**
     * Binds four click areas: clock, upper weather, lower weather and switch-city. Each does
     * nothing while isInEdit() is true. mDown2 must already be found, which onCreate does just
     * before calling this method.
     */
    protected void initListener() {
        View timeView = findViewById(R.id.widget_weather_time);
        timeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isInEdit()) {
                    LauncherApplication.startActivity(getContext(), Utilities.getDeskClockTabActivityIntent());
                }
            }
        });

        View upperArea = findViewById(R.id.widget_weather_ll_up);
        upperArea.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isInEdit()) {
                    gotoWeather();
                }
            }
        });

        View down1 = findViewById(R.id.widget_weather_ll_down);
        down1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isInEdit()) {
                    // Reflects the most recent getPaintData call, so it tracks whether the app was
                    // installed at the last paint.
                    if(!mIsWeatherInstalled) {
                        gotoMarket();
                    } else {
                        gotoWeather();
                    }
                }
            }
        });

        mDown2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isInEdit()) {
                    switchCity();
                }
            }
        });
    }

    /**
     * Advances the city, then builds the new snapshot. If isFlip() is false, this only re-enables
     * mDown2 and does not animate.
     */
    private void switchCity() {
        boolean next = false;
        updateCity(next);
        PaintData nextData = getPaintData();
        // The slide distance equals the content height, so the old content moves fully up out of
        // place and the new content enters from directly below.
        float acty = mFrame1.mContentContainer.getHeight();
        long duration = 1000;
        // Only alphaAni is started directly. Its onAnimationStart shows mFrame2 and starts the
        // fade-in and both slides, so all four run together for 1000 ms.
        if (isFlip()) {
            final AlphaAnimation alphaAni = new AlphaAnimation(1.00f, 0.00f);
            final AlphaAnimation alphaAniIn = new AlphaAnimation(0.00f, 1.00f);

            final TranslateAnimation translateAni = new TranslateAnimation(0, 0, 0, -acty);
            final TranslateAnimation translateAniIn = new TranslateAnimation(0, 0, acty, 0);

            alphaAni.setInterpolator(new AccelerateInterpolator());
            alphaAni.setDuration(duration);
            alphaAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFrame2.setVisibility(true);
                    mFrame2.mBgImageView.startAnimation(alphaAniIn);
                    mFrame1.mContentContainer.startAnimation(translateAni);
                    mFrame2.mContentContainer.startAnimation(translateAniIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFrame2.mBgImageView.clearAnimation();
                    mFrame1.mBgImageView.clearAnimation();

                    mFrame1.mContentContainer.clearAnimation();
                    mFrame2.mContentContainer.clearAnimation();
                    paintUpPart(mFrame1, mPaintData);
                    paintDownPart(mFrame1, mPaintData);
                }
            });

            alphaAniIn.setInterpolator(new DecelerateInterpolator());
            alphaAniIn.setDuration(duration);
            alphaAniIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Blocks further switch taps until the fade-in ends.
                    mDown2.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the second layer once the fade-in finishes, leaving only the repainted
                    // first frame in view.
                    mFrame2.setVisibility(false);
                    mDown2.setEnabled(true);
                }
            });

            translateAni.setInterpolator(new DecelerateInterpolator());
            translateAni.setDuration(duration);
            translateAniIn.setInterpolator(new DecelerateInterpolator());
            translateAniIn.setDuration(duration);

            // Painted before any animation starts, so mFrame2 has content the moment it becomes
            // visible.
            paintUpPart(mFrame2, nextData);
            paintDownPart(mFrame2, nextData);

            // Must be set before the animation starts, because the end handler repaints mFrame1
            // from mPaintData.
            mPaintData = nextData;
            mFrame1.mBgImageView.startAnimation(alphaAni);
        } else {
            mDown2.setEnabled(true);
        }
    }

    /**
     * The order matters: inflate, then build both frames, then find mDown2, then bind the
     * listeners that use it.
     */
    public void onCreate() {
        super.onCreate();
        inflate(mContext, R.layout.weather_2x4, this);

        View root1 = findViewById(R.id.weather_1);
        mFrame1 = new Frame(root1);

        View root2 = findViewById(R.id.weather_2);
        mFrame2 = new Frame(root2);
        // The second layer is shown only while a switch animation runs.
        mFrame2.setVisibility(false);

        mDown2 = findViewById(R.id.widget_weather_ll_down2);

        initListener();
    }

    protected void updateCurTime() {
        super.updateCurTime();
        // Each time tick rebuilds the whole PaintData, not just the clock digits.
        paint();
    }

    @Override
    protected int getTypeId() {
        return 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFrame2.setVisibility(false);
        mDown2.setEnabled(true);
    }
}
