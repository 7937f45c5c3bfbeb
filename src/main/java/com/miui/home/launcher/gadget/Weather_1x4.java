/*
 * Draws a one-by-four weather gadget that shows the date, city, temperature range, description and
 * a background image for the current weather. onCreate must run first, because it inflates the
 * layout, binds the four text views and the background, and wires the click handlers that paint()
 * relies on. paint() picks one of three states: weather app absent, no location id, or data read
 * from the cursor returned by getWeather(). mWeather and mIsNight remember which background is
 * shown so it is reloaded only on change, and each empty state resets mWeather to Long.MIN_VALUE
 * so the next weather result reloads it. Time updates from the base class trigger a repaint.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;

import java.util.HashMap;
import java.util.Map;

public class Weather_1x4 extends WeatherBase {
    /**
     * Weather id whose background is currently shown; Long.MIN_VALUE marks that the default
     * placeholder image is shown instead.
     */
    private long mWeather;
    private boolean mIsNight;

    /**
     * Day images keyed by weather id 0 to 24; several ids share one drawable, for example 4, 5 and
     * 6.
     */
    private Map<Integer, Integer> mImage = new HashMap<Integer, Integer>();
    /**
     * Night overrides exist only for ids 0 and 1; getImage falls back to mImage for every other
     * id.
     */
    private Map<Integer, Integer> mImageNight;

    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;
    private TextView mTextView4;
    private ImageView mBg;

    public Weather_1x4(Context context) {
        super(context);

        mImage.put(0, 2130837649);
        mImage.put(1, 2130837650);
        mImage.put(2, 2130837651);
        mImage.put(3, 2130837652);
        mImage.put(4, 2130837653);
        mImage.put(5, 2130837653);
        mImage.put(6, 2130837653);
        mImage.put(7, 2130837654);
        mImage.put(8, 2130837655);
        mImage.put(9, 2130837656);
        mImage.put(10, 2130837657);
        mImage.put(11, 2130837658);
        mImage.put(12, 2130837659);
        mImage.put(13, 2130837660);
        mImage.put(14, 2130837661);
        mImage.put(15, 2130837662);
        mImage.put(16, 2130837663);
        mImage.put(17, 2130837664);
        mImage.put(18, 2130837665);
        mImage.put(19, 2130837665);
        mImage.put(20, 2130837666);
        mImage.put(21, 2130837666);
        mImage.put(22, 2130837667);
        mImage.put(23, 2130837666);
        mImage.put(24, 2130837652);
        mImageNight = new HashMap<Integer, Integer>();
        mImageNight.put(0, 2130837668);
        mImageNight.put(1, 2130837669);
    }

    protected void paint() {
        String city;
        String description;
        String temperature;
        long weatherID;
        if (!isWeatherAppInstalled()) {
            setText(mTextView1,"");
            setText(mTextView2,"");
            setText(mTextView3,"");
            setText(mTextView4,mContext.getString(2131492985));
            mBg.setImageResource(2130837649);
            mWeather = Long.MIN_VALUE;
        } else {
            city = getCurrentCityName();
            // If no city is known yet, the city is refreshed once and read again; it may still be
            // empty and is then shown as an empty label.
            if (TextUtils.isEmpty(city)) {
                updateCity(false);
                city = getCurrentCityName();
            }
            // The location id kept by the base class, not the city text, decides whether weather
            // can be shown at all.
            if(TextUtils.isEmpty(mPid)){
                setText(mTextView1,"");
                setText(mTextView2,"");
                setText(mTextView3,"");
                setText(mTextView4,mContext.getString(2131492982));
                mBg.setImageResource(2130837649);
                mWeather = Long.MIN_VALUE;
            } else {
                // The pattern gives a two-digit month, an unpadded day and a short weekday name.
                String showDate = "MM/d EEE";
                String Week = DateFormat.format(showDate, System.currentTimeMillis()).toString();
                setText(mTextView1, Week);
                setText(mTextView2, city);
                Cursor cursor = getWeather();
                try {
                    // The cursor is closed in the finally block even on this early return, and the
                    // cached weather state is reset, so the next successful paint reloads the
                    // background.
                    if (cursor == null || !cursor.moveToFirst()) {
                        setText(mTextView3,"");
                        setText(mTextView4,mContext.getString(2131492982));
                        mBg.setImageResource(2130837649);
                        mWeather = Long.MIN_VALUE;
                        return;
                    }

                    // Columns are read by position (description, temperature, id), so the query
                    // behind getWeather() must keep this order; the values are copied out before
                    // the cursor is closed.
                    description = cursor.getString(0);
                    temperature = cursor.getString(1);
                    weatherID = cursor.getLong(2);
                }finally {
                    if (cursor != null)
                        cursor.close();
                }
                // The cursor is already closed here, so only the copied strings and id are used.
                setText(mTextView3, getTemperatureRange(temperature));
                setText(mTextView4, getDescription(description, (int)weatherID));
                boolean isNight = isNight();
                // Only reload the background when the weather or day/night state changed
                if (weatherID != mWeather || isNight != mIsNight) {
                    mWeather = weatherID;
                    mIsNight = isNight;
                    mBg.setImageResource(getImage((int)mWeather, isNight));
                }
            }
        }
    }

    /**
     * A night image wins only when one exists: id 1 at night gives the mImageNight entry, id 5 at
     * night gives the mImage entry, and an unmapped id such as 30 gives the same default drawable
     * used for the empty states.
     */
    private int getImage(int weather, boolean isNight) {
        if (isNight && mImageNight.containsKey(weather)) {
            return mImageNight.get(weather);
        } else if (mImage.containsKey(weather)) {
            return mImage.get(weather);
        } else {
            return 2130837649;
        }
    }

    /**
     * Must run after the layout is inflated because it looks up the click areas; every handler
     * does nothing while isInEdit() is true.
     */
    protected void initListener(){
        View root1 = findViewById(R.id.weather1_2);
        root1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInEdit()) {
                    // The first area refreshes the city and repaints at once; the other two call
                    // gotoWeather().
                    updateCity(false);
                    paint();
                }
            }
        });
        View root2 = findViewById(R.id.weather1_3);
        root2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInEdit()) {
                    gotoWeather();
                }
            }
        });
        View root3 = findViewById(R.id.weather1_4);
        root3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isInEdit()) {
                    gotoWeather();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflates into this gadget before the lookups below, which search its children.
        inflate(mContext, 2130903072, this);
        mTextView1 =(TextView)findViewById(R.id.weather1_text1);
        mTextView2 =(TextView)findViewById(R.id.weather1_text2);
        mTextView3 =(TextView)findViewById(R.id.weather1_text3);
        mTextView4 =(TextView)findViewById(R.id.weather1_text4);
        mBg =(ImageView)findViewById(R.id.weather1_bg);
        initListener();
    }

    @Override
    public void onAdded() {
        super.onAdded();
        addGadget();
    }

    @Override
    public void onDeleted() {
        super.onDeleted();
        removeGadget();
    }

    @Override
    protected void updateCurTime() {
        super.updateCurTime();
        // Repaints on each time update so the date line stays current.
        paint();
    }

    @Override
    protected int getTypeId() {
        return 2;
    }
}
