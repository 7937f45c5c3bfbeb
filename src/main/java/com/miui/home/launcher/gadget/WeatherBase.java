/*
 * Base for a launcher weather gadget that shows one city, chosen per gadget instance, using data
 * from the weather content provider. Lifecycle: onCreate loads the saved city id, registers an
 * observer on the provider's selected-city list and then calls init to build the minute ticker;
 * onResume and onPause start and stop that ticker, and each tick calls updateCurTime for
 * subclasses to redraw. The city id lives in mPid, is stored in default shared preferences under a
 * key built from the gadget's item id, and is replaced by the observer or by updateCity. The
 * getters query the provider's raw-info row for mPid and parse its JSON into temperature,
 * description, weather type or air-quality text.
 */
package com.miui.home.launcher.gadget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import miui.provider.Weather;

import org.json.JSONObject;

public abstract class WeatherBase extends Gadget {
    /**
     * City id used in every provider query. It is null until loadConfig finds a saved value or the
     * observer or updateCity picks one.
     */
    protected String mPid; // our city id
    /**
     * The Handler is created when the gadget is constructed, so change callbacks are delivered on
     * the constructing thread's looper.
     */
    private CityListObserver mObserver = new CityListObserver(new Handler());

    private Handler mHandler;

    private Runnable mTicker;

    protected abstract int getTypeId();

    /**
     * Checked by the ticker before each tick; pause and onDeleted set it so a queued tick returns
     * without rescheduling.
     */
    private boolean mTickerStopped = false;
    private boolean mIsInEdit = false;
    /**
     * Set by getNextCity: true only when the selected-city query returns more than one row.
     */
    private boolean isFlip = false;

    /**
     * Holder for the provider's real-time JSON section. Fields stay null when parsing stops early.
     */
    public class RealtimeData {
        private String pid;
        private Long pubTime; // 发布时间
        private Integer humidity; // 湿度
        private Integer pressure; // 气压
        private Long risingTide; // 涨潮时间
        private Long ebbTide; // 落潮时间
        private Integer temp; // 温度
        private Integer water; // 水情
        private Integer weatherID; // 图片id
        private String weatherName;
        private String wind; // 风

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setRisingTide(Long risingTide) {
            this.risingTide = risingTide;
        }

        public void setEbbTide(Long ebbTide) {
            this.ebbTide = ebbTide;
        }

        public void setWind(String wind) {
            this.wind = wind;
        }

        public Integer getWeatherID() {
            return weatherID;
        }

        public void setWeatherID(Integer weatherID) {
            this.weatherID = weatherID;
        }

        public String getWeatherName() {
            return weatherName;
        }

        public void setWeatherName(String weatherName) {
            this.weatherName = weatherName;
        }

        public void setPubTime(Long pubTime) {
            this.pubTime = pubTime;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public void setWater(int water) {
            this.water = water;
        }

        public void setTemp(int temp) {
            this.temp = temp;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }

        /**
         * -999 is treated like a missing value and yields an empty string, e.g. temp 23 gives "23"
         * and temp -999 gives "".
         */
        public String getTemp() {
            return temp == null || temp == -999 ? "" : temp.toString();
        }
    }

    /**
     * Holder for the provider's air-quality JSON section. Only the index is read, by getAQIIndex.
     */
    public class AQIData {
        private String pid;
        private String title;
        private String desc;
        private String src;
        private Long pubTime;
        private Integer aqi; // AQI指数
        private Integer co; // co
        private Integer no2; // NO2
        private Integer o3; // O3_8h
        private Integer pm10; // PM10
        private Integer pm25; // PM2.5
        private Integer so2; // SO2

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setPubTime(Long pubTime) {
            this.pubTime = pubTime;
        }

        public void setAQI(int aQI) {
            aqi = aQI;
        }

        public void setCO(int cO) {
            co = cO;
        }

        public void setNO2(int nO2) {
            no2 = nO2;
        }

        public void setO3(int o3) {
            this.o3 = o3;
        }

        public void setPM10(int pM10) {
            pm10 = pM10;
        }

        public void setPM25(int pM25) {
            pm25 = pM25;
        }

        public void setSO2(int sO2) {
            so2 = sO2;
        }
    }

    /**
     * Key names in the real-time JSON; MYNAME is the nested object that holds the others.
     */
    public static class RTNet {
        public static String PID = "city_code";
        public static String HUMIDITY = "humidity";
        public static String PRESSURE = "pressure";
        public static String PUBTIME = "pub_time";
        public static String RISINGTIDE = "rising_tide";
        public static String EBBTIDE = "falling_tide";
        public static String TEMP = "temp";
        public static String WATER = "water";
        public static String WEATHERID = "animation_type";
        public static String WEATHERNAME = "weather_name";
        public static String WIND = "wind";
        public static String MYNAME = "real_time";
    }

    /**
     * Key names in the air-quality JSON; MYNAME is the nested object that holds the others.
     */
    public static class AQINet {
        public static String PID = "city_code";
        public static String AQI = "aqi";
        public static String CO = "co";
        public static String NO2 = "no2";
        public static String O3 = "o3";
        public static String PM10 = "pm10";
        public static String PM25 = "pm25";
        public static String PUBTIME = "pub_time";
        public static String SO2 = "so2";
        public static String MYNAME = "aqi";
        public static String TITLE = "aqi_level";
        public static String DESC = "aqi_desc";
        public static String SRC = "source";
    }

    /**
     * Fields are filled in the order below, and any exception (bad JSON, a missing key, a wrong
     * type) is caught. The object is still returned, with the fields before the failing key set
     * and the rest null. Because weather name is read last, it is null whenever any earlier key is
     * missing.
     */
    public RealtimeData getRealtimeDataFrom(String strRet) {
        RealtimeData rt = new RealtimeData();
        try {
            JSONObject jo = (new JSONObject(strRet)).getJSONObject(RTNet.MYNAME);
            rt.setPid(jo.getString(RTNet.PID));
            rt.setPubTime(Long.valueOf(jo.getLong(RTNet.PUBTIME)));
            rt.setEbbTide(Long.valueOf(jo.getLong(RTNet.EBBTIDE)));
            rt.setHumidity(jo.getInt(RTNet.HUMIDITY));
            rt.setPressure(jo.getInt(RTNet.PRESSURE));
            rt.setRisingTide(Long.valueOf(jo.getLong(RTNet.RISINGTIDE)));
            rt.setTemp(jo.getInt(RTNet.TEMP));
            rt.setWater(jo.getInt(RTNet.WATER));
            rt.setWeatherID(Integer.valueOf(jo.getInt(RTNet.WEATHERID)));
            rt.setWind(jo.getString(RTNet.WIND));
            rt.setWeatherName(jo.getString(RTNet.WEATHERNAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Same partial-fill rule as getRealtimeDataFrom: the index is read second, so it is set
     * whenever the object and its city code parse, even if a later key fails.
     */
    public AQIData getAQIDataFrom(String strRet) {
        AQIData aqi = new AQIData();
        try {
            JSONObject jo = (new JSONObject(strRet)).getJSONObject(AQINet.MYNAME);
            aqi.setPid(jo.getString(AQINet.PID));
            aqi.setAQI(jo.getInt(AQINet.AQI));
            aqi.setCO(jo.getInt(AQINet.CO));
            aqi.setNO2(jo.getInt(AQINet.NO2));
            aqi.setO3(jo.getInt(AQINet.O3));
            aqi.setPM10(jo.getInt(AQINet.PM10));
            aqi.setPM25(jo.getInt(AQINet.PM25));
            aqi.setPubTime(Long.valueOf(jo.getLong(AQINet.PUBTIME)));
            aqi.setSO2(jo.getInt(AQINet.SO2));
            aqi.setSrc(jo.getString(AQINet.SRC));
            aqi.setDesc(jo.getString(AQINet.DESC));
            aqi.setTitle(jo.getString(AQINet.TITLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aqi;
    }

    public WeatherBase(Context context) {
        super(context);
    }
    
    public boolean isFlip() {
        return isFlip;
    }
    
    public void setFlip(boolean isFlip) {
        this.isFlip = isFlip;
    }
    
    public void onAdded() {

    }
    
    /**
     * Removes the saved city key and stops the ticker by flag only; a tick already queued runs
     * once, sees the flag and returns.
     */
    public void onDeleted() {
        deleteConfig();
        mTickerStopped = true;
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
    
    /**
     * Only unregisters the observer; the ticker is stopped by onPause or onDeleted.
     */
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        
    }

    /**
     * Order matters: mPid must be loaded before the observer can compare against it, and init
     * creates the handler that resume and pause use.
     */
    public void onCreate() {
        mPid = loadConfig();
        mContext.getContentResolver().registerContentObserver(Weather.SelectedCity.CONTENT_URI, true, mObserver);
        init();
    }
    
    public void updateConfig(Bundle config) {
        
    }

    /**
     * Keeps mPid valid when the user's selected cities change.
     */
    private class CityListObserver extends ContentObserver {
        public CityListObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfchange) {
            Cursor c = null;
            try {
                ArrayList<String> pids = new ArrayList<String>();
                // The query sorts by position, so pids.get(0) is the first selected city. This
                // observer is created with a handler on the UI thread, so callbacks run there.
                c = mContext.getContentResolver().query(Weather.SelectedCity.CONTENT_URI, null, null, null, "position");
                // Rows with an empty posID are skipped, so they can never become the gadget's
                // city.
                while (c.moveToNext()) {
                    String pid = c.getString(c.getColumnIndex("posID"));
                    if (!TextUtils.isEmpty(pid)) {
                        pids.add(pid);
                    }
                }
                // The current city is kept if it is still selected. If the list is empty, mPid is
                // left as it was. Otherwise the first city by position replaces it and is saved.
                if (pids.size() > 0 && !pids.contains(mPid)) {
                    mPid = pids.get(0);
                    saveConfig(mPid);
                }
            } catch (Exception e) {

            } finally {
                if (null != c) {
                    c.close();
                }
            }

        }
    }

    /**
     * Built from getItemId, so before the tag holds a GadgetInfo the key is "weather_-1".
     */
    protected String getPrefKey() {
        return "weather_" + getItemId();
    }

    /**
     * Writes only when the item id is known (tag is a GadgetInfo) and returns false otherwise.
     * commit is synchronous and returns whether the write reached storage.
     */
    public boolean saveConfig(String config) {
        boolean commit = false;
        if (getItemId() != -1) {
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            e.putString(getPrefKey(), config);
            commit = e.commit();
        }
        return commit;
    }

    /**
     * Returns null when nothing has been saved under this gadget's key.
     */
    public String loadConfig() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String loadValue = sp.getString(getPrefKey(), null);
        return loadValue;
    }

    public void deleteConfig() {
        deleteConfig(mContext, getPrefKey());
    }

    /**
     * Static so a key can be removed without a live gadget instance.
     */
    public static void deleteConfig(Context context, String key) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.remove(key);
        e.commit();
    }

    /**
     * The id comes from the GadgetInfo stored as the view tag; -1 means no tag or a tag of another
     * type.
     */
    public long getItemId() {
        Object tag = getTag();
        if (tag instanceof GadgetInfo) {
            GadgetInfo gadgetInfo = (GadgetInfo) getTag();
            return gadgetInfo.id;
        }
        return -1;
    }

    public void onStart() {

    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onStop() {

    }
    
    public void onEditNormal(){
        mIsInEdit = true;
    }

    public void onEditDisable() {
        mIsInEdit = false;
    }

    public boolean isInEdit() {
        return mIsInEdit;
    }

    /**
     * Must run before resume or pause, since they use mHandler and mTicker created here. Calling
     * it again replaces both, and any ticks already queued on the old handler still run.
     */
    public void init() {
        mTickerStopped = false;
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                updateCurTime();
                // Schedule the next tick just after the coming minute boundary
                mHandler.postAtTime(mTicker, SystemClock.uptimeMillis() + 1000
                        + (60000L - (System.currentTimeMillis() % 60000L)));
            }
        };
    }

    public void resume() {
        // Removing pending ticks first keeps a repeated resume from starting a second ticker
        // chain.
        mHandler.removeCallbacks(mTicker);
        mTickerStopped = false;
        mHandler.postDelayed(mTicker, 100); // do it fast first time
    }

    public void pause() {
        mHandler.removeCallbacks(mTicker);
        mTickerStopped = true;
    }

    protected void updateCurTime() {

    }

    /**
     * Night is local hours 0 to 5 and 18 to 23; for example 05:59 is night and 06:00 is day.
     */
    protected boolean isNight() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        final int now_time = cal.get(Calendar.HOUR_OF_DAY);
        return now_time < 6 || now_time >= 18;
    }

    /**
     * Returns four digits {hour tens, hour ones, minute tens, minute ones}.
     */
    public static int[] getTimeFormat(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        final int now_time = cal.get(Calendar.HOUR_OF_DAY);
        final int now_min = cal.get(Calendar.MINUTE);
        final boolean is24 = android.text.format.DateFormat.is24HourFormat(context);

        // In 12-hour mode only hours above 12 are reduced, so 15:07 gives {0,3,0,7}, 12:30 stays
        // 12 and 00:xx stays 0.
        int time_hours = (is24 == true) ? now_time : (now_time > 12) ? (now_time - 12) : now_time;
        int[] ret = { time_hours / 10, time_hours % 10, now_min / 10, now_min % 10 };
        return ret;
    }

    /**
     * Returns null with no city. Otherwise it tries the current locale, then "en_us", then each
     * other locale the system assets report, stopping at the first non-empty name.
     */
    protected String getCurrentCityName() {
        String name = null;

        if (TextUtils.isEmpty(mPid)) {
            return null;
        }

        Locale locale = mContext.getResources().getConfiguration().locale;
        String currLocale = locale.toString();

        name = getCityName(mPid, currLocale);

        if (TextUtils.isEmpty(name)) {
            name = getCityName(mPid, "en_us");
        }
        
        if (TextUtils.isEmpty(name)) {
            String[] languages = Resources.getSystem().getAssets().getLocales();
            for (int i = 0; i < languages.length; i++) {
                if (languages[i] != null) {
                    // Locales already tried above are skipped, compared without case.
                    if (!languages[i].toLowerCase().equals(currLocale.toLowerCase()) && !languages[i].toLowerCase().equals("en_us")) {
                        name = getCityName(mPid, languages[i]);
                        if (!TextUtils.isEmpty(name)) {
                            break;
                        }
                    }
                }
            }
        }

        return name;
    }

    /**
     * Each locale has its own provider table, addressed by suffixing the locale string to the URI.
     * A locale the provider does not recognise raises IllegalArgumentException, which becomes
     * null.
     */
    private String getCityName(String pid, String locale) {
        Cursor cursor = null;
        String where = "pid = ?";
        try {
            Uri uri = Uri.parse("content://weather/dlcityname_" + locale);
            cursor = mContext.getContentResolver().query(uri, null, where, new String[] { String.valueOf(mPid) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("name"));
            }
        } catch (IllegalArgumentException ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Moves to the next or previous selected city. The preference and the provider's widget row
     * are written only when the id actually changes.
     */
    protected void updateCity(boolean reverse) {
        String pid = getNextCity(reverse);
        if (!TextUtils.equals(mPid, pid)) {
            mPid = pid;
            saveConfig(mPid);
            updateGadget(mPid);
        }
    }

    /**
     * Returns the city after (or before, when reverse) mPid in position order, wrapping at both
     * ends. For example, with cities [A,B,C] and mPid B it returns C, or A in reverse; with mPid C
     * forward it returns A. If mPid is empty it returns the first city, and if mPid is not in the
     * list index stays 0, so the first city is returned as well.
     */
    private String getNextCity(boolean reverse) {
        Cursor c = null;
        ArrayList<String> ret = null;
        String result = null;
        try {
            // Secondary sort on _id gives a stable order when positions tie. A failed query leaves
            // c null and the method returns null.
            c = mContext.getContentResolver().query(Weather.SelectedCity.CONTENT_URI, new String[] { "posID" },
                    null, null, "position ,_id");
        } catch (IllegalArgumentException ex) {

        }
        if (c != null) {
            try {
                // The count is taken from raw rows before empty and duplicate posIDs are removed.
                // After deduplication the list can still be empty, and then null is returned.
                if (c.getCount() == 0) {
                    setFlip(false);
                    return null;
                } else if (c.getCount() == 1) {
                    setFlip(false);
                } else {
                    setFlip(true);
                }

                c.moveToFirst();
                ret = new ArrayList<String>();
                do {
                    String pid = c.getString(0);
                    // Duplicates and empty ids are dropped, so nums counts distinct usable cities.
                    if (!ret.contains(pid) && !TextUtils.isEmpty(pid)) {
                        ret.add(pid);
                    }
                } while (c.moveToNext());
            } finally {
                c.close();
            }

            if (ret.isEmpty()) {
                return result;
            }
            if (TextUtils.isEmpty(mPid)) {
                return ret.get(0);
            } else {
                int index = 0;
                int nums = ret.size();
                for (int i = 0; i < nums; i++) {
                    String pid = ret.get(i);
                    if (TextUtils.isEmpty(pid)) {
                        continue;
                    }
                    if (pid.equals(mPid)) {
                        if (!reverse) {
                            index = (i + 1) % nums;
                        } else {
                            index = (i - 1 + nums) % nums;
                        }
                        break;
                    }
                }
                return ret.get(index);
            }
        }

        return result;
    }

    /**
     * Records the chosen city in the provider's widget row matching this gadget's type id and item
     * id. Provider or class-loading errors are ignored, so the preference can hold a different
     * city than the provider row.
     */
    private void updateGadget(String pid) {
        ContentValues v = new ContentValues();
        v.put("posID", pid);
        try {
            mContext.getContentResolver().update(
                    Weather.Widget.CONTENT_URI,
                    v,
                    "type_id=? AND widget_id=?",
                    new String[] { String.valueOf(getTypeId()), String.valueOf(getItemId()) });
        } catch (IllegalArgumentException e) {
        } catch (NoClassDefFoundError e) {
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns null when there is no data row or the index is missing or -999. Otherwise it returns
     * the "aqi" label plus a band description.
     */
    protected String getAQIIndex() {
        Cursor ca = null;
        String aqiText = null;
        try {
            ca = mContext.getContentResolver().query(Weather.RawInfo.CONTENT_URI, null, "city_id= ?",
                    new String[] { String.valueOf(mPid) }, null);
            if (ca != null && ca.moveToFirst()) {
                String strRet = ca.getString(ca.getColumnIndex("data1"));
                AQIData aqi = getAQIDataFrom(strRet);
                if (aqi.aqi == null || aqi.aqi == -999) {
                    return null;
                }
                aqiText = mContext.getResources().getString(R.string.aqi) + " ";
                int aqindex = aqi.aqi;
                // Shared boundaries go to the lower band, since the first true test wins: 50 gives
                // descript1 and 100 gives descript2. Values above 300, and negatives, take
                // descript6.
                if (aqindex >= 0 && aqindex <= 50) {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript1);
                } else if (aqindex >= 50 && aqindex <= 100) {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript2);
                } else if (aqindex >= 100 && aqindex <= 150) {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript3);
                } else if (aqindex >= 150 && aqindex <= 200) {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript4);
                } else if (aqindex >= 200 && aqindex <= 300) {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript5);
                } else {
                    aqiText += mContext.getResources().getString(R.string.aqi_descript6);
                }
            }
        } finally {
            if (ca != null)
                ca.close();
        }
        return aqiText;
    }

    /**
     * With the weather app installed it opens that app's city screen with mPid as the city extra;
     * otherwise it opens the app's store listing.
     */
    protected void gotoWeather() {
        if (isWeatherAppInstalled()) {
            Intent iCycle = new Intent();
            iCycle.setClassName("com.miui.weather2", "com.miui.weather2.ActivityWeatherCycle");
            iCycle.putExtra("intent_key_city_id", mPid);
            LauncherApplication.startActivity(getContext(), iCycle);
        } else {
            gotoMarket();
        }
    }

    /**
     * The intent is bound to one store package via setPackage, so it goes to that store only.
     */
    protected void gotoMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.miui.weather2"));
        intent.setPackage("com.xiaomi.market");
        LauncherApplication.startActivity(getContext(), intent);
    }

    /**
     * Comparing first means an unchanged value does not reset the view's text.
     */
    protected void setText(TextView view, CharSequence newValue) {
        if (!view.getText().equals(newValue)) {
            view.setText(newValue);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which leaves ret
     * false.
     */
    public boolean isWeatherAppInstalled() {
        boolean ret = false;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getPackageInfo("com.miui.weather2", 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ret;
    }

    /**
     * Uses the JVM default locale, not the resources configuration. English gives 1, zh_TW gives
     * 2, and every other language or region, including zh_CN, gives 0.
     */
    public int getLanguage() {
        int info = 0; // 0: CN, 1: EN, 2:TW
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (language.equals("en")) {
            info = 1;
        }
        if (language.equals("zh") && !TextUtils.isEmpty(country)) {
            if (country.equals("TW")) {
                info = 2;
            }
            if (country.equals("CN")) {
                info = 0;
            }
        }
        return info;
    }

    /**
     * Returns null when there is no city row. For zh_tw and en_us resource locales it maps the
     * weather type to a bundled string; for every other locale it uses the provider's own weather
     * name.
     */
    public String getDescription() {
        String ret = null;
        Cursor ca = null;
        int weatherType = 0;
        try {
            ca = mContext.getContentResolver().query(Weather.RawInfo.CONTENT_URI, null, "city_id= ?",
                    new String[] { String.valueOf(mPid) }, null);
            // A null cursor returns null here. The finally block still runs and closes nothing.
            if (ca == null || !ca.moveToFirst()) {
                return ret;
            }
            String strRet = ca.getString(ca.getColumnIndex("data1"));
            RealtimeData rt = getRealtimeDataFrom(strRet);
            // A missing animation type leaves weatherType at 0.
            if (rt.getWeatherID() != null) {
                weatherType = rt.getWeatherID();
            }

            Locale locale = mContext.getResources().getConfiguration().locale;
            String language = locale.toString();
            if (language.toLowerCase().equals("zh_tw") || language.toLowerCase().equals("en_us")) {
                String[] weather_type = mContext.getResources().getStringArray(R.array.weather_type);
                // An index at or past the end of the array falls back to entry 0.
                if (weatherType < weather_type.length) {
                    ret = weather_type[weatherType];
                } else {
                    ret = weather_type[0];
                }
            } else {
                ret = rt.getWeatherName();
            }
        } finally {
            if (ca != null) {
                ca.close();
            }
        }
        return ret;
    }

    /**
     * Returns "" both when no row exists and when the temperature is missing or -999.
     */
    public String getTemp() {
        String ret = "";
        Cursor ca = null;
        try {
            ca = mContext.getContentResolver().query(Weather.RawInfo.CONTENT_URI, null, "city_id= ?",
                    new String[] { String.valueOf(mPid) }, null);
            if (ca != null && ca.moveToFirst()) {
                String strRet = ca.getString(ca.getColumnIndex("data1"));
                RealtimeData rt = getRealtimeDataFrom(strRet);
                ret = rt.getTemp();
            }
        } finally {
            if (ca != null) {
                ca.close();
            }
        }
        return ret;
    }

    /**
     * Returns 0 when no row exists or the weather id could not be parsed, so 0 doubles as the
     * default type.
     */
    public int getWeatherType() {
        int ret = 0;
        Cursor ca = null;
        try {
            ca = mContext.getContentResolver().query(Weather.RawInfo.CONTENT_URI, null, "city_id= ?",
                    new String[] { String.valueOf(mPid) }, null);
            if (ca != null && ca.moveToFirst()) {
                String strRet = ca.getString(ca.getColumnIndex("data1"));
                RealtimeData rt = getRealtimeDataFrom(strRet);
                if (rt.getWeatherID() == null) {
                    ret = 0;
                } else {
                    ret = rt.getWeatherID();
                }
            }
        } finally {
            if (ca != null) {
                ca.close();
            }
        }
        return ret;
    }

    /**
     * Formats today with the day_month_format resource. Every language case returns that same
     * string.
     */
    public String getDate() {
        String ret = "";

        String format = mContext.getString(R.string.day_month_format);
        String date = DateFormat.format(format, System.currentTimeMillis()).toString();

        switch (getLanguage()) {
        case 0:
            ret = date;
            break;
        case 1:
            ret = date;
            break;
        case 2:
            ret = date;
            break;
        default:
            ret = date;
            break;
        }
        return ret;
    }
}
