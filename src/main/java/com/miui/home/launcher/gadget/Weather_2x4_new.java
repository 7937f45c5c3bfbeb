/*
 * Draws a 2x4 clock-and-weather widget from a native layout that holds two copies of the same view
 * tree, each wrapped in a Frame. On every time update, paint builds a PaintData snapshot from the
 * clock, the date, the city and the first row of the weather cursor. It stores the snapshot in
 * mPaintData and draws it into the first frame, turning time digits, temperature digits and
 * weather type into drawable ids through lookup maps. Tapping the switcher changes city and, when
 * isFlip() allows, paints the new snapshot into the hidden second frame and animates it over the
 * first. It then repaints the first frame and hides the second. Click handlers do nothing while
 * the widget is in edit mode.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.database.Cursor;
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

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.common.Utilities;

import java.util.HashMap;

public class Weather_2x4_new extends WeatherBase {
    private static final String LOGTAG = Weather_2x4_new.class.getName();
    private String[] mProjection;
    private Frame mFrame1;
    private Frame mFrame2;
    private PaintData mPaintData;
    /**
     * Set to true the first time getPaintData finds the weather app. Nothing here resets it. The
     * city/date click handler reads it to choose between the market and the weather app.
     */
    private boolean mIsWeatherInstalled = false;
    /**
     * Keys are weather types. getImage falls back to a default id for any type not present.
     */
    private HashMap<Integer, Integer> mImage = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> mImageNight;
    private HashMap<Integer, Integer> mTimeImage;
    private HashMap<Integer, Integer> mTempImage;

    protected int getTypeId() {
        return 1;
    }

    public Weather_2x4_new(Context context) {
        super(context);
        // weather type -> background drawable
        mImage.put(0, 2130837658);
        mImage.put(1, 2130837652);
        mImage.put(2, 2130837655);
        mImage.put(3, 2130837654);
        mImage.put(4, 2130837656);
        mImage.put(5, 2130837656);
        mImage.put(6, 2130837656);
        mImage.put(7, 2130837656);
        mImage.put(8, 2130837656);
        mImage.put(9, 2130837656);
        mImage.put(10, 2130837656);
        mImage.put(11, 2130837656);
        mImage.put(12, 2130837657);
        mImage.put(13, 2130837657);
        mImage.put(14, 2130837657);
        mImage.put(15, 2130837657);
        mImage.put(16, 2130837657);
        mImage.put(17, 2130837657);
        mImage.put(18, 2130837653);
        mImage.put(19, 2130837653);
        mImage.put(20, 2130837653);
        mImage.put(21, 2130837653);
        mImage.put(22, 2130837657);
        mImage.put(23, 2130837653);
        mImage.put(24, 2130837653);

        // night overrides for weather types
        mImageNight = new HashMap<Integer, Integer>();
        // Only types 0 and 1 have night entries. At night every other type falls through to the
        // day map in getImage.
        mImageNight.put(0, 2130837658);
        mImageNight.put(1, 2130837652);

        // digit -> time digit drawable
        mTimeImage = new HashMap<Integer, Integer>();
        // Digits 0 to 9 map to time digit drawables. paintTimeImage uses the id for 0 when a value
        // is missing from the map.
        mTimeImage.put(0, 2130837683);
        mTimeImage.put(1, 2130837677);
        mTimeImage.put(2, 2130837682);
        mTimeImage.put(3, 2130837681);
        mTimeImage.put(4, 2130837675);
        mTimeImage.put(5, 2130837674);
        mTimeImage.put(6, 2130837679);
        mTimeImage.put(7, 2130837678);
        mTimeImage.put(8, 2130837673);
        mTimeImage.put(9, 2130837676);
        // digit -> temperature digit drawable
        mTempImage = new HashMap<Integer, Integer>();
        // Digits 0 to 9 map to temperature digits. paintTempView looks them up with get, so only
        // keys 0 to 9 yield an id.
        mTempImage.put(0, 2130837672);
        mTempImage.put(1, 2130837667);
        mTempImage.put(2, 2130837671);
        mTempImage.put(3, 2130837670);
        mTempImage.put(4, 2130837664);
        mTempImage.put(5, 2130837663);
        mTempImage.put(6, 2130837669);
        mTempImage.put(7, 2130837668);
        mTempImage.put(8, 2130837662);
        mTempImage.put(9, 2130837666);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Because of the ||, super.dispatchTouchEvent runs only when this view's own onTouchEvent
        // returns false. When the widget itself consumes an event, its children do not see it.
        boolean ret = onTouchEvent(ev);
        ret = ret || super.dispatchTouchEvent(ev);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In edit mode this view never consumes a touch, so dispatch passes the event on to the
        // children. Their click handlers ignore it there.
        if (isInEdit()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    protected String[] getProjection() {
        if (mProjection == null) {
            // getPaintData reads cursor indexes 0, 1 and 2 as description, temperature and weather
            // type, matching this order.
            mProjection = new String[] {
                    "description", "temperature", "weather_type",
            };
        }
        return mProjection;
    }

    /**
     * 根据当前数据，生成PaintData
     */
    private PaintData getPaintData() {
        // Time, date, hint and a default background are filled in first. Every early return below
        // therefore still yields something paintable. With no city, paintDownPart shows just the
        // hint.
        PaintData pd = new PaintData();
        pd.time = getTimeFormat(mContext);
        pd.date = getDate();
        pd.hint = mContext.getString(2131558522);
        pd.bg = 2130837658;

        // The hint string is replaced only when the weather app is present.
        if (isWeatherAppInstalled()) {
            mIsWeatherInstalled = true;
            pd.hint = mContext.getString(2131558519);
            String cityName = getCurrentCityName();
            // An empty city name triggers updateCity(false), and the name is read again. A city
            // can still be shown while mPid is empty, but then the method returns before the city
            // is set.
            if (TextUtils.isEmpty(cityName)) {
                updateCity(false);
                cityName = getCurrentCityName();
            }
            if (TextUtils.isEmpty(mPid)) {
                return pd;
            }
            pd.city = cityName;
            int weatherType = -1;
            pd.aqi = getAQIIndex();

            String description;
            String temperature;
            // Only the first row is read. A null cursor or an empty one returns pd with city and
            // AQI set but no temperature or description. The cursor is closed in the finally block
            // on every path that gets one.
            Cursor c = getWeather();
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        description = c.getString(0);
                        temperature = c.getString(1);
                        weatherType = (int) c.getLong(2);
                    } else {
                        return pd;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                return pd;
            }

            if (!TextUtils.isEmpty(temperature)) {
                // Removes the degree-Celsius sign, so "23℃" becomes "23". That is the digit string
                // paintTempView expects.
                temperature = temperature.replace("℃", "");
            }

            pd.temp = temperature;
            pd.description = getDescription(description, weatherType);
            // The background is chosen from the weather type and isNight(). See getImage for the
            // fallbacks.
            pd.bg = getImage(weatherType, isNight());
        }
        return pd;
    }

    protected void paint() {
        // The snapshot is kept in mPaintData, so the flip animation's end handler can repaint the
        // first frame with the latest data.
        PaintData pd = getPaintData();
        mPaintData = pd;
        paintUpPart(mFrame1, pd);
        paintDownPart(mFrame1, pd);
    }

    private void paintUpPart(Frame curFrame, PaintData pd) {
        paintImage(curFrame.mBgImageView, pd.bg);

        paintTimeImage(curFrame, pd.time);
    }

    /**
     * Resource ids are resolved through this view's Resources. A null drawable leaves the
     * ImageView's current image in place.
     */
    private void paintImage(ImageView iv, int resId) {
        Drawable bg = getResources().getDrawable(resId);
        if (bg != null) {
            iv.setImageDrawable(bg);
        }
    }

    private void paintDownPart(Frame curFrame, PaintData pd) {
        setText(curFrame.mHintView, pd.hint);

        // The temperature block is shown only when pd.temp is non-empty. If the text is not an
        // integer, paintTempView returns early and leaves the digit views as they were.
        if (!TextUtils.isEmpty(pd.temp)) {
            paintTempView(curFrame, pd.temp.toString());
            curFrame.mTempContainer.setVisibility(View.VISIBLE);
        } else {
            curFrame.mTempContainer.setVisibility(View.GONE);
        }

        // No city means hint-only mode: date, city and description are hidden. With a city, the
        // hint is hidden and the three text views are shown.
        if (TextUtils.isEmpty(pd.city)) {
            curFrame.mHintView.setVisibility(View.VISIBLE);
            curFrame.mDateView.setVisibility(View.GONE);
            curFrame.mCityNameView.setVisibility(View.GONE);
            curFrame.mDescriptionView.setVisibility(View.GONE);
        } else {
            curFrame.mHintView.setVisibility(View.GONE);
            setText(curFrame.mDescriptionView, pd.description);
            setText(curFrame.mCityNameView, pd.city);
            setText(curFrame.mDateView, pd.date);

            curFrame.mCityNameView.setVisibility(View.VISIBLE);
            curFrame.mDateView.setVisibility(View.VISIBLE);
            curFrame.mDescriptionView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(pd.aqi)) {
            curFrame.mAQIView.setVisibility(View.GONE);
        } else {
            setText(curFrame.mAQIView, pd.aqi);
            curFrame.mAQIView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each entry of data fills the image view at the same index. Frame holds four, so data must
     * have at most four entries. A value with no map entry shows the id used for digit 0.
     */
    private void paintTimeImage(Frame frame, int[] data) {
        for (int i = 0; i < data.length; i++) {
            int curImage = 2130837683;
            if (mTimeImage.containsKey(data[i])) {
                curImage = mTimeImage.get(data[i]);
            }
            paintImage(frame.mTimeHourImageView[i], curImage);
        }
    }

    /**
     * Integer.parseInt accepts a leading sign, so "-5" and "+5" count as numbers. "23.5", "" and
     * null do not.
     */
    private boolean isNumber(String str) {
        boolean ret = false;
        try {
            Integer.parseInt(str);
            ret = true;
        } catch (NumberFormatException e) {
            // ignore exception
        }
        return ret;
    }

    private void paintTempView(Frame frame, String tempStr) {
        if (TextUtils.isEmpty(tempStr)) {
            return;
        }
        if (!isNumber(tempStr)) {
            return;
        }
        int temp;
        try {
            temp = Integer.parseInt(tempStr);
        } catch (Exception e) {
            frame.mTempNegativeImageView.setVisibility(View.GONE);
            frame.mTempImageView_1.setVisibility(View.GONE);
            frame.mTempImageView_2.setVisibility(View.GONE);
            return;
        }
        // The minus sign is a separate image. The absolute value is then split into digits. For
        // "-7" the sign and one digit, 7, are shown. For "23" the sign is hidden, and 23 / 10 = 2
        // and 23 % 10 = 3 fill the two slots.
        if (temp < 0) {
            frame.mTempNegativeImageView.setVisibility(View.VISIBLE);
        } else {
            frame.mTempNegativeImageView.setVisibility(View.GONE);
        }
        temp = Math.abs(temp);

        if (temp < 10) {
            frame.mTempImageView_1.setVisibility(View.VISIBLE);
            frame.mTempImageView_2.setVisibility(View.GONE);
            frame.mTempImageView_1.setBackgroundResource(mTempImage.get(temp));
        } else {
            frame.mTempImageView_1.setVisibility(View.VISIBLE);
            frame.mTempImageView_2.setVisibility(View.VISIBLE);
            frame.mTempImageView_1.setBackgroundResource(mTempImage.get(temp / 10));
            frame.mTempImageView_2.setBackgroundResource(mTempImage.get(temp % 10));
        }
    }

    private int getImage(int type, boolean isNight) {
        // The default is the same id that mImage holds for type 1. A night entry wins only when
        // one exists for the type; otherwise the day map is used.
        int ret = 2130837652;
        if (isNight && mImageNight.containsKey(type)) {
            ret = mImageNight.get(type);
        } else if (mImage.containsKey(type)) {
            ret = mImage.get(type);
        }
        return ret;
    }

    protected void initListener() {
        View timeContainer = findViewById(R.id.time_content_container);
        // Each handler first returns when the widget is in edit mode. Tapping the time area opens
        // the clock intent from Utilities.
        timeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEdit()) {
                    return;
                }
                LauncherApplication.startActivity(getContext(), Utilities.getDeskClockTabActivityIntent());
            }
        });

        View tempContainer = findViewById(2131230834);
        // The view with this id opens the weather app when tapped.
        tempContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEdit()) {
                    return;
                }
                gotoWeather();
            }
        });
        View cityDataContainer = findViewById(R.id.hint_city_date_container);
        cityDataContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEdit()) {
                    return;
                }
                // Uses the flag recorded by the last getPaintData rather than checking again.
                // Before the first paint it is false, so the market opens.
                if (!mIsWeatherInstalled) {
                    gotoMarket();
                } else {
                    gotoWeather();
                }
            }
        });
        View clickSwitcher = findViewById(R.id.click_switcher);
        clickSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInEdit()) {
                    return;
                }
                // The switcher stays disabled until the switch finishes. This keeps a second tap
                // from starting overlapping animations. Both branches of switchCity enable it
                // again.
                findViewById(R.id.click_switcher).setEnabled(false);
                switchCity();
            }
        });
    }

    private void switchCity() {
        // The city is changed first, so the snapshot built next already describes the new city.
        updateCity(false);
        final PaintData pd = getPaintData();
        // The slide distance is the content height. The old content moves up by exactly one frame
        // while the new content enters from one frame below.
        final float animationSize = mFrame1.mContentContainer.getHeight();
        final long animationDuration = 1000;
        if (isFlip()) {
            final AlphaAnimation mAlphaAni = new AlphaAnimation(1.0f, 0.0f);
            final AlphaAnimation mAlphaAniIn = new AlphaAnimation(0.0f, 1.0f);
            final TranslateAnimation mTranslateAni = new TranslateAnimation(0, 0, 0, -animationSize);
            final TranslateAnimation mTranslateAniIn = new TranslateAnimation(0, 0, +animationSize, 0);
            mAlphaAni.setInterpolator(new AccelerateInterpolator());
            mAlphaAni.setDuration(animationDuration);
            mAlphaAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The second frame becomes visible only when the first fade starts. The
                    // fade-in and both slides start here, so all four animations run together for
                    // the same 1000 ms.
                    mFrame2.setVisibility(true);
                    mFrame2.mBgImageView.startAnimation(mAlphaAniIn);
                    mFrame1.mContentContainer.startAnimation(mTranslateAni);
                    mFrame2.mContentContainer.startAnimation(mTranslateAniIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFrame2.mBgImageView.clearAnimation();
                    mFrame1.mBgImageView.clearAnimation();
                    mFrame1.mContentContainer.clearAnimation();
                    mFrame2.mContentContainer.clearAnimation();

                    // mPaintData already holds the new snapshot, so the first frame is redrawn
                    // with the new city underneath the second frame before the second is hidden.
                    paintUpPart(mFrame1, mPaintData);
                    paintDownPart(mFrame1, mPaintData);
                }
            });
            mAlphaAniIn.setInterpolator(new DecelerateInterpolator());
            mAlphaAniIn.setDuration(animationDuration);

            mAlphaAniIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the second frame and enabling the switcher wait for the fade-in to
                    // end.
                    mFrame2.setVisibility(false);
                    findViewById(R.id.click_switcher).setEnabled(true);
                }
            });

            mTranslateAni.setInterpolator(new DecelerateInterpolator());
            mTranslateAni.setDuration(animationDuration);

            mTranslateAniIn.setInterpolator(new DecelerateInterpolator());
            mTranslateAniIn.setDuration(animationDuration);

            // The new snapshot is painted into the hidden frame and stored before any animation
            // starts, so both end handlers see the new data.
            paintUpPart(mFrame2, pd);
            paintDownPart(mFrame2, pd);
            mPaintData = pd;
            mFrame1.mBgImageView.startAnimation(mAlphaAni);
        } else {
            // When isFlip() returns false, nothing is animated or repainted here. Only the
            // switcher is enabled again.
            findViewById(R.id.click_switcher).setEnabled(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The layout is inflated into this view. Both frames and the click handlers need its
        // views, so they are set up after it.
        inflate(mContext, 2130903076, this);
        View weatherRoot1 = findViewById(R.id.weather_2x4_root);
        mFrame1 = new Frame(weatherRoot1);
        View weatherRoot2 = findViewById(R.id.weather_2x4_root2);
        mFrame2 = new Frame(weatherRoot2);
        // The second frame starts hidden and is shown only during a city switch.
        mFrame2.setVisibility(false);
        initListener();
    }

    @Override
    protected void updateCurTime() {
        super.updateCurTime();
        // The whole widget is repainted on every time update, after the base class has done its
        // own update.
        paint();
    }

    /**
     * A snapshot of everything drawn in one frame. time holds one value per time digit slot, and
     * bg is a drawable resource id.
     */
    private class PaintData {
        public int[] time;
        public CharSequence date;
        public CharSequence hint;
        public CharSequence description;
        public CharSequence temp;
        public CharSequence city;
        public int bg;
        public CharSequence aqi;
    }

    /**
     * Holds the views of one copy of the widget layout, so the same paint methods can draw into
     * either copy.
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
        public TextView mDescriptionView;
        public TextView mDateView;
        public TextView mAQIView;
        public TextView mCityNameView;
        public TextView mHintView;

        public Frame(View root) {
            mRoot = root;
            mBgImageView = (ImageView) mRoot.findViewById(R.id.weather_background);
            mContentContainer = (LinearLayout) mRoot.findViewById(R.id.weather_content_container);
            // Four time digit slots, in order. paintTimeImage indexes this array by the position
            // of each value.
            mTimeHourImageView = new ImageView[] {
                    (ImageView) mRoot.findViewById(R.id.time_hour_image_0),
                    (ImageView) mRoot.findViewById(R.id.time_hour_image_1),
                    (ImageView) mRoot.findViewById(R.id.time_hour_image_2),
                    (ImageView) mRoot.findViewById(R.id.time_hour_image_3)
            };
            mTempContainer = (LinearLayout) mRoot.findViewById(R.id.weather_temperature_container);
            mTempNegativeImageView = (ImageView) mRoot.findViewById(R.id.temp_negative);
            mTempImageView_1 = (ImageView) mRoot.findViewById(R.id.temp_image_0);
            mTempImageView_2 = (ImageView) mRoot.findViewById(R.id.temp_image_1);
            mDescriptionView = (TextView) mRoot.findViewById(R.id.weather_description);
            mDateView = (TextView) mRoot.findViewById(R.id.weather_date);
            mAQIView = (TextView) mRoot.findViewById(R.id.weather_aqi);
            mCityNameView = (TextView) mRoot.findViewById(R.id.weather_city_name);
            mHintView = (TextView) mRoot.findViewById(R.id.hint_city_update);
        }

        public void setVisibility(boolean isShow) {
            // INVISIBLE rather than GONE, so a hidden frame keeps its place in the layout.
            mRoot.setVisibility(isShow ? VISIBLE : INVISIBLE);
        }
    }
}
