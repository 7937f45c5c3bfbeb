/*
 * A preference that lets the user pick an integer between a minimum and a maximum with a seek bar,
 * and optionally shows the value in a label and offers a text-entry dialog. The constructor reads
 * the layout, range, increment, label flag and default from attributes through an
 * XMiuiPreferenceHelper, then seeds the value from the helper's stored int when its key validates.
 * onBindViewHolder connects the bound seek bar and label to that state, and user drags go through
 * the change listener into syncValueInternal and setValueInternal, which clamp, persist, write the
 * helper and send its intent. Most calls go through static wrappers that run the real call only
 * when a runtime check on a shared helper passes, and otherwise skip it or return null, 0 or
 * false. Attribute, resource and dialog strings are built at run time from encodedTable.
 */
package androidx.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.LauncherStateHelper;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.CommonPreferenceUtils;

import miuix.androidbasewidget.widget.SeekBar;
import miuix.appcompat.app.AlertDialog;
import miuix.springback.view.SpringBackLayout;
import miuix.view.HapticFeedbackConstants;

/**
 * The range lives in mMin and mMax, and the current value is kept both in mSeekBarValue and in
 * mValue. The seek bar itself only holds an offset from the minimum, so progress always runs from
 * 0 to (max - min).
 */
public class XMiuiSeekBarPreference extends Preference {
    /**
     * Set once at class initialisation from XMiuiPreferenceHelper.TAG, or null when
     * HotseatHelper.runtimeCheck() is not negative.
     */
    private static final String TAG = loadTag();
    public int mMax;
    public int mMin;
    private boolean mAdjustable;
    /**
     * Default taken from the android default-value attribute or from onSetInitialValue.
     * getDefValueGated and shouldDisableDependents fall back to it.
     */
    private int mDefValue;
    /**
     * Reads this preference's attributes, stores the int under its key and sends an intent after
     * each write. Every getHelper call depends on it, so it must be created before the first
     * attribute read.
     */
    private XMiuiPreferenceHelper Helper;
    /**
     * When true, every user progress change is committed while dragging. When false, a drag is
     * committed only on release or when progress reaches 0.
     */
    private boolean mUpdatesContinuously;
    public int mValue;
    /**
     * Step used for key presses on the seek bar. A value of 0 means onBindViewHolder copies the
     * seek bar's own key increment into this field instead.
     */
    private int mSeekBarIncrement;
    /**
     * Null until onBindViewHolder finds the view, and still null if the layout has no matching
     * view.
     */
    private SeekBar mSeekBar;
    /**
     * Set to null in onBindViewHolder when the label is hidden, so updateLabelValue and
     * setCustomDialogView see no label.
     */
    public TextView mSeekBarValueTextView;
    public int mSeekBarValue;
    /**
     * Starts true and is cleared by any progress change that was not made by the user.
     */
    private boolean isOne = true;

    /**
     * Receives all seek bar events once onBindViewHolder attaches it, and turns progress back into
     * a value by adding the minimum.
     */
    private final android.widget.SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // A user change is committed when continuous updates are on, when no touch drag is
                // in progress (for example a key press), or when progress has reached 0. The label
                // first shows the current value, and setValueInternal refreshes it again if the
                // value actually changes.
                if (getUpdatesContinuouslyGated(XMiuiSeekBarPreference.this) || !mTrackingTouch || mSeekBar.getProgress() == 0) {
                    invokeUpdateLabelValue(XMiuiSeekBarPreference.this, getValue());
                    invokeSyncValueInternal(XMiuiSeekBarPreference.this, seekBar);
                }
            } else {
                // Progress set by code, such as the setSeekBarProgress call during binding, is not
                // written back into the value.
                isOne = false;
            }
        }

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            // Disables the SpringBackLayout ancestors above the seek bar for the length of the
            // drag. onStopTrackingTouch re-enables them, so the two calls must stay paired.
            enableSpringBackLayout(mSeekBar, false);
            mTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            enableSpringBackLayout(mSeekBar, true);
            mTrackingTouch = false;
            // Commits the final position when it differs from the stored value. For example, with
            // min 10 a release at progress 15 gives 25, which is saved if the value is still 20.
            // This covers drags made while continuous updates were off.
            if (seekBar.getProgress() + mMin != getValue()) {
                invokeSyncValueInternal(XMiuiSeekBarPreference.this, seekBar);
            }
        }
    };
    /**
     * The shared source for every run-time string in this class. Each decodeString* call reads
     * from it using three ints derived from helper keys, and it is never written.
     */
    private static final short[] encodedTable = new short[]{2936, 2940, 2912, 2940, 2925, 2890, 2918, 2928, 2928, 2942, 2935, 2932, 2919, 1432, 1429, 1421, 1435, 1409, 1408, 1012, 1016, 993, 947, 951, 944, 2413, 2410, 2427, 2414, 2166, 2173, 2162, 2161, 2175, 2166, 2112, 2150, 2174, 2174, 2162, 2145, 2154, 521, 520, 523, 524, 536, 513, 537, 571, 524, 513, 536, 520, 913, 912, 915, 916, 896, 921, 897, 931, 916, 921, 896, 912, 1895, 1898, 2300, 2291, 2297, 2287, 2290, 2292, 2297, 2396, 2385, 3164, 3146, 3146, 3140, 3149, 3150, 3165, 2891, 2909, 2909, 2899, 2906, 2905, 2890, 2919, 2894, 2905, 2900, 2893, 2909, 3068, 3018, 3018, 3012, 3053, 3022, 3037, 2959, 3033, 3014, 3018, 3032, 2959, 3014, 3036, 2959, 3009, 3034, 3011, 3011, 2959, 3014, 3009, 2959, 3008, 3009, 3053, 3014, 3009, 3019, 3065, 3014, 3018, 3032, 3047, 3008, 3011, 3019, 3018, 3037, 2945, 997, 993, 998, 3154, 3193, 3171, 3186, 3173, 3127, 3188, 3170, 3172, 3171, 3192, 3194, 3127, 3169, 3190, 3195, 3170, 3186, 1548, 1537, 1548, 1527, 1523, 1572, 1633, 1633, 1633, 1633, 1633, 1633, 1633, 1633};
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, and read by onProgressChanged to
     * tell drags from other changes.
     */
    boolean mTrackingTouch;
    public boolean mShowSeekBarValue;
    /**
     * Forwards only key-down events to the bound seek bar. It returns false when no seek bar is
     * bound, so the event is not consumed.
     */
    private View.OnKeyListener mSeekBarKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN || mSeekBar == null) {
                return false;
            }
            return mSeekBar.onKeyDown(keyCode, event);
        }
    };

    /**
     * Delegates with null attributes, so every attribute read falls back to its default.
     */
    public XMiuiSeekBarPreference(Context context) {
        this(context, null);
    }

    public XMiuiSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMiuiSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The order of steps matters. The layout is set first, then the helper is created and the
     * range is read, and only then is the value decided, because the value reads depend on the
     * helper and the range.
     */
    public XMiuiSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Resources resources = LauncherCommonUtils.getResources(getContextGated(this));
        short[] sArr = getEncodedTable();
        int i = 0x1aa417 ^ asInt(CommonPreferenceUtils.getKeyA());
        String decodeThree = decodeStringThree(sArr, 0x1aaefd ^ asInt(CommonPreferenceUtils.getKeyB()), 0x1abab0 ^ asInt(CommonPreferenceUtils.getKeyC()), i);
        sArr = getEncodedTable();
        i = 0x1ac790 ^ asInt(RecentsSettingsHelper.getPanelTag());
        // The layout id is looked up from two decoded strings plus the context's package name and
        // set before any binding happens.
        setLayoutResourceGated(this, CommonPreferenceUtils.getResourceId(resources, decodeThree, decodeStringThree(sArr, 0x1ab247 ^ asInt(RecentsSettingsHelper.getKeyRecentsA()), 0x1ac562 ^ asInt(LauncherCommonUtils.getKeyN()), i), LauncherStateHelper.getPackageName(getContextGated(this))));
        this.Helper = new XMiuiPreferenceHelper(context, attrs);
        int max = 100;
        XMiuiPreferenceHelper helper = getHelper(this);
        short[] sArr2 = getEncodedTable();
        i = 0x1aca3b ^ asInt(LauncherCommonUtils.getKeyO());
        // The maximum comes from a decoded attribute name and falls back to 100.
        this.mMax = getAttributeIntGated(helper, decodeStringTwo(sArr2, 0x1ac5d4 ^ asInt(LauncherCommonUtils.getKeyP()), 0x1ac8e4 ^ asInt(RecentsSettingsHelper.getKeyRecentsD()), i), max);
        // max is reused as the fallback for the minimum and then for the increment, so both of
        // those default to 0.
        max = 0;
        XMiuiPreferenceHelper helper2 = getHelper(this);
        sArr2 = getEncodedTable();
        i = 0x1aca9a ^ asInt(RecentsSettingsHelper.getHintTag());
        this.mMin = getAttributeIntGated(helper2, decodeStringThree(sArr2, 0x1ac250 ^ asInt(CommonPreferenceUtils.getKeyD()), 0x1ab641 ^ asInt(LauncherStateHelper.getGatedTag16()), i), max);

        // Passes the reported max and min back through setMax and setMin. Those clamp max to at
        // least min and min to at most max, and call notifyChanged only when a value changes.
        invokeSetMax(this, RecentsSettingsHelper.getSeekBarMax(this));
        invokeSetMin(this, LauncherStateHelper.getSeekBarMin(this));
        XMiuiPreferenceHelper helper3 = getHelper(this);
        sArr = getEncodedTable();
        i = 0x1ab4f4 ^ asInt(CommonPreferenceUtils.getKeyF());
        // The increment attribute falls back to 0 here, and setSeekBarIncrement turns the raw
        // number into a step using the range span.
        invokeSetSeekBarIncrement(this, getAttributeIntGated(helper3, decodeStringOne(sArr, 0xdc7a ^ asInt(LauncherStateHelper.getGatedTextAB()), 0x1aaee0 ^ asInt(CommonPreferenceUtils.getKeyE()), i), max));
        this.mAdjustable = false;
        XMiuiPreferenceHelper helper4 = getHelper(this);
        sArr = getEncodedTable();
        i = 0xd4d1 ^ asInt(LauncherCommonUtils.getKeyR());
        // The show-label flag defaults to true when the attribute is absent.
        this.mShowSeekBarValue = getHelperBool(helper4, decodeStringTwo(sArr, 0x1aaf02 ^ asInt(LauncherCommonUtils.getKeyS()), 0x1ab310 ^ asInt(CommonPreferenceUtils.getKeyI()), i), true);
        this.mUpdatesContinuously = true;
        XMiuiPreferenceHelper helper5 = getHelper(this);
        sArr2 = getEncodedTable();
        i = 0x1ab82c ^ asInt(CommonPreferenceUtils.getKeyG());
        // The android default-value attribute is fetched as a raw string first, so that an absent
        // or empty value can be told apart from a real number.
        String str = getAttributeAndroidValueGated(helper5, decodeStringFour(sArr2, 0x1aab2a ^ asInt(CommonPreferenceUtils.getKeyH()), 0x1ab604 ^ asInt(LauncherCommonUtils.getKeyT()), i));
        if (str != null && !LauncherCommonUtils.isStringEqual(str, LauncherCommonUtils.getEmptyKey())) {
            XMiuiPreferenceHelper helper6 = getHelper(this);
            sArr2 = getEncodedTable();
            i = 0x1abe1d ^ asInt(RecentsSettingsHelper.getKeyRecentsB());
            // The attribute is parsed as an int, falling back to the reported maximum if it cannot
            // be read.
            max = getAttributeAndroidIntGated(helper6, decodeStringFour(sArr2, 0x1abaf6 ^ asInt(LauncherStateHelper.getGatedTag17()), 0x1ab62f ^ asInt(LauncherCommonUtils.getKeyAF()), i), RecentsSettingsHelper.getSeekBarMax(this));
            this.mDefValue = max;
            // boxed value is not used
            LauncherStateHelper.boxInt(max);
            // If the helper's key does not validate, the value falls back to the default.
            // Otherwise the helper's stored int wins over the attribute default.
            if (!isHelperValidateKey(getHelper(this))) {
                this.mValue = getDefValueGated(this);
            } else {
                this.mValue = getHelperValue(getHelper(this));
            }
        } else {
            // boxed value is not used
            LauncherStateHelper.boxInt(LauncherStateHelper.getSeekBarMin(this));
            // With no default attribute, the reported minimum is used unless the helper already
            // holds a stored int.
            if (!isHelperValidateKey(getHelper(this))) {
                this.mValue = LauncherStateHelper.getSeekBarMin(this);
            } else {
                this.mValue = getHelperValue(getHelper(this));
            }
        }
        // mSeekBarValue is taken from LauncherStateHelper.getSeekBarValue and pushed through
        // setValue. That clamps it and persists only if it differs from readValue.
        invokeSetValue(this, this.mSeekBarValue = LauncherStateHelper.getSeekBarValue(this));
    }

    /**
     * Builds a resource id from two names decoded from encodedTable, given together with the id
     * string.
     */
    private int IdToId(String id) {
        Resources resources = LauncherCommonUtils.getResources(getContextGated(this));
        short[] sArr = getEncodedTable();
        int i = 0x1aac0d ^ asInt(LauncherStateHelper.getGatedTag11());
        String decodeOne = decodeStringOne(sArr, 0x1aaec6 ^ asInt(CommonPreferenceUtils.getKeyJ()), 0x1abdea ^ asInt(RecentsSettingsHelper.getKeyRecentsB()), i);
        short[] sArr2 = getEncodedTable();
        int i2 = 0x1ab240 ^ asInt(LauncherCommonUtils.getKeyAI());
        return CommonPreferenceUtils.getResourceId(resources, id, decodeOne, decodeStringOne(sArr2, 0x1ab2c1 ^ asInt(CommonPreferenceUtils.getKeyK()), 0x1aa79a ^ asInt(LauncherCommonUtils.getKeyQ()), i2));
    }

    /**
     * Resolves a view id by name using a decoded resource type and the app's package name.
     * onBindViewHolder uses it for both the seek bar and the label.
     */
    private int idToId(String id) {
        Resources resources = LauncherCommonUtils.getResources(getContextGated(this));
        short[] sArr = getEncodedTable();
        int i = 0x1abf31 ^ asInt(LauncherCommonUtils.getKeyAJ());
        return CommonPreferenceUtils.getResourceId(resources, id, decodeStringFour(sArr, 0x1aa7cf ^ asInt(LauncherCommonUtils.getKeyAK()), 0x1aae81 ^ asInt(LauncherCommonUtils.getKeyAL()), i), LauncherStateHelper.getPackageName(getContextGated(this)));
    }

    /**
     * Returns the helper's stored int without a fallback value, or 0 when getRuntimeGate() is
     * negative.
     */
    public static int getHelperValue(Object obj_XMiuiPreferenceHelper) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return CommonPreferenceUtils.getRuntimeGate() >= 0 ? object.getInt() : 0;
    }
    /**
     * Returns mDefValue only when getRuntimeGate() is strictly positive, otherwise 0.
     */
    public static int getDefValueGated(Object obj_XMiuiSeekBarPreference) {
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return CommonPreferenceUtils.getRuntimeGate() > 0 ? object.mDefValue : 0;
    }

    /**
     * Returns the helper, or null when getRuntimeGate() is negative. Callers pass the result
     * straight to other wrappers that cast it.
     */
    public static XMiuiPreferenceHelper getHelper(Object obj_XMiuiSeekBarPreference) {
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return CommonPreferenceUtils.getRuntimeGate() >= 0 ? object.Helper : null;
    }

    /**
     * Turns a helper-supplied key into an int through CommonPreferenceUtils.toIntValue. Each
     * result is XORed with a constant to form the arguments for the decodeString* calls.
     */
    public static int asInt(Object obj) {
        return CommonPreferenceUtils.getRuntimeGate() >= 0 ? CommonPreferenceUtils.toIntValue(obj) : 0;
    }

    /**
     * Returns the shared table, or null when getCompatLevel() is not positive. The decode wrappers
     * receive that null as it is.
     */
    public static short[] getEncodedTable() {
        return LauncherStateHelper.getCompatLevel() > 0 ? encodedTable : null;
    }

    protected void setHelper(XMiuiPreferenceHelper helper) {
        this.Helper = helper;
    }

    /**
     * Only stores the flag. No notifyChanged is issued, so an already-bound row is not refreshed
     * by this call.
     */
    public void setShowSeekBarValue(boolean show) {
        this.mShowSeekBarValue = show;
    }

    /**
     * Read by onProgressChanged on every change, so a new setting applies to the very next drag
     * update without a rebind.
     */
    public void setUpdatesContinuously(boolean updatesContinuously) {
        this.mUpdatesContinuously = updatesContinuously;
    }

    public boolean getUpdatesContinuously() {
        return getUpdatesContinuouslyGated(this);
    }
    public static boolean getUpdatesContinuouslyGated(Object obj_XMiuiSeekBarPreference) {
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return CommonPreferenceUtils.getRuntimeGate() >= 0 ? object.mUpdatesContinuously : false;
    }

    public void setAdjustable(boolean adjustable) {
        this.mAdjustable = adjustable;
    }

    public boolean isAdjustable() {
        return isAdjustableGated(this);
    }
    /**
     * Reports the flag only when HotseatHelper.runtimeCheck() is at most 0, otherwise false.
     */
    public static boolean isAdjustableGated(Object obj_XMiuiSeekBarPreference) {
        return HotseatHelper.runtimeCheck()<=0 ? ((XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference).mAdjustable : false;
    }

    /**
     * Clamps the new minimum down to the maximum. For example, with max 100, setMin(120) stores
     * 100. The current value is not re-clamped here, and notifyChanged runs only on a real change.
     */
    private void setMin(int min) {
        if (min > RecentsSettingsHelper.getSeekBarMax(this)) {
            min = RecentsSettingsHelper.getSeekBarMax(this);
        }
        if (min != LauncherStateHelper.getSeekBarMin(this)) {
            mMin = min;
            invokeNotifyChanged(this);
        }
    }
    /**
     * Runs setMin only when gateCommonLevel() is not negative.
     */
    public static void invokeSetMin(Object obj_XMiuiSeekBarPreference, int min){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(LauncherCommonUtils.gateCommonLevel()>=0){
            object.setMin(min);
        }
    }


    public int getMin() {
        return LauncherStateHelper.getSeekBarMin(this);
    }

    /**
     * Clamps the new maximum up to the minimum. For example, with min 10, setMax(5) stores 10.
     * Notification happens only when the stored maximum changes.
     */
    private void setMax(int max) {
        if (max < LauncherStateHelper.getSeekBarMin(this)) {
            max = LauncherStateHelper.getSeekBarMin(this);
        }
        if (max != RecentsSettingsHelper.getSeekBarMax(this)) {
            mMax = max;
            invokeNotifyChanged(this);
        }
    }
    /**
     * Runs setMax only when HotseatHelper.runtimeCheck() is at most 0.
     */
    public static void invokeSetMax(Object obj_XMiuiSeekBarPreference, int max){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(HotseatHelper.runtimeCheck()<=0){
            object.setMax(max);
        }
    }

    public int getMax() {
        return RecentsSettingsHelper.getSeekBarMax(this);
    }

    /**
     * Compares the raw argument with the stored step. The stored step is computed by
     * calculateIncrement from the span (max - min) and the requested amount as a float, so it may
     * differ from the argument.
     */
    private void setSeekBarIncrement(int seekBarIncrement) {
        if (seekBarIncrement != getIncrementGated(this)) {
            this.mSeekBarIncrement = LauncherStateHelper.calculateIncrement(RecentsSettingsHelper.getSeekBarMax(this) - LauncherStateHelper.getSeekBarMin(this), LauncherCommonUtils.toFloat(seekBarIncrement));
            invokeNotifyChanged(this);
        }
    }
    public static int getIncrementGated(Object obj_XMiuiSeekBarPreference) {
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return LauncherCommonUtils.gateCommonLevel() > 0 ? object.mSeekBarIncrement : 0;
    }
    /**
     * Runs only when HotseatHelper.runtimeCheck() is strictly negative, so under other results the
     * increment keeps its previous value.
     */
    public static void invokeSetSeekBarIncrement(Object obj_XMiuiSeekBarPreference, int increment){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(HotseatHelper.runtimeCheck() < 0){
            object.setSeekBarIncrement(increment);
        }
    }

    public final int getSeekBarIncrement() {
        return getIncrementGated(this);
    }

    /**
     * Always asks for notifyChanged, unlike the drag path, which passes false.
     */
    private void setValue(int seekBarValue) {
        invokeSetValueInternal(this, seekBarValue, true);
    }
    public static void invokeSetValue(Object obj_XMiuiSeekBarPreference, int seekBarValue){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(HotseatHelper.runtimeCheck()<=0){
            object.setValue(seekBarValue);
        }
    }

    /**
     * Clamps into the range and then stores only on a change. For example, with min 0 and max 100,
     * 150 becomes 100 and -5 becomes 0, and if the result equals readValue nothing happens. The
     * order is: store the value, refresh mValue and the label, persist, optionally notify, write
     * the helper, then send its intent.
     */
    public void setValue(int seekBarValue, boolean notifyChanged) {
        if (seekBarValue < LauncherStateHelper.getSeekBarMin(this)) {
            seekBarValue = LauncherStateHelper.getSeekBarMin(this);
        }
        if (seekBarValue > RecentsSettingsHelper.getSeekBarMax(this)) {
            seekBarValue = RecentsSettingsHelper.getSeekBarMax(this);
        }
        if (seekBarValue != CommonPreferenceUtils.readValue(this)) {
            this.mSeekBarValue = seekBarValue;
            // mValue is read back through readValue after mSeekBarValue is assigned, rather than
            // copied from the argument.
            this.mValue = CommonPreferenceUtils.readValue(this);
            invokeUpdateLabelValue(this, CommonPreferenceUtils.readValue(this));
            persistIntGated(this, seekBarValue);
            if (notifyChanged) {
                invokeNotifyChanged(this);
            }
            // The helper is written before sendIntent, so whoever receives the intent can already
            // read the new int.
            putHelperInt(getHelper(this), LauncherStateHelper.getSeekBarValue(this));
            sendIntentGated(getHelper(this));
        }
    }
    /**
     * Follows the same clamp, store, persist and helper-write sequence as setValue. The seek bar
     * path reaches it with notifyChanged false, so no notifyChanged is issued during drags.
     */
    private void setValueInternal(int seekBarValue, boolean notifyChanged) {
        if (seekBarValue < LauncherStateHelper.getSeekBarMin(this)) {
            seekBarValue = LauncherStateHelper.getSeekBarMin(this);
        }
        if (seekBarValue > RecentsSettingsHelper.getSeekBarMax(this)) {
            seekBarValue = RecentsSettingsHelper.getSeekBarMax(this);
        }
        if (seekBarValue != CommonPreferenceUtils.readValue(this)) {
            this.mSeekBarValue = seekBarValue;
            this.mValue = CommonPreferenceUtils.readValue(this);
            invokeUpdateLabelValue(this, CommonPreferenceUtils.readValue(this));
            persistIntGated(this, seekBarValue);
            if (notifyChanged) {
                invokeNotifyChanged(this);
            }
            putHelperInt(getHelper(this), LauncherStateHelper.getSeekBarValue(this));
            sendIntentGated(getHelper(this));
        }
    }
    /**
     * Runs only when getRuntimeGate() is strictly positive, otherwise the value is left unchanged.
     */
    public static void invokeSetValueInternal(Object obj_XMiuiSeekBarPreference, int seekBarValue, boolean notifyChanged){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(CommonPreferenceUtils.getRuntimeGate() > 0){
            object.setValueInternal(seekBarValue,notifyChanged);
        }
    }

    public int getValue() {
        return CommonPreferenceUtils.readValue(this);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        short[] sArr = getEncodedTable();
        int i = 0x1aa754 ^ asInt(LauncherCommonUtils.getKeyU());
        // The seek bar is looked up by a decoded id name through idToId.
        this.mSeekBar = (SeekBar) findViewByIdInHolder(holder, invokeIdToId(this,decodeStringThree(sArr, 0x1abaf0 ^ asInt(CommonPreferenceUtils.getKeyC()), 0x1aab78 ^ asInt(LauncherCommonUtils.getKeyV()), i)));
        sArr = getEncodedTable();
        i = 0x1ac29e ^ asInt(LauncherCommonUtils.getKeyW());
        this.mSeekBarValueTextView = (TextView) findViewByIdInHolder(holder, invokeIdToId(this,decodeStringFour(sArr, 0x1ac5de ^ asInt(RecentsSettingsHelper.getKeyRecentsC()), 0x1ac5ec ^ asInt(CommonPreferenceUtils.getKeyP()), i)));
        // When the label is shown it is made VISIBLE (0) and its width set to WRAP_CONTENT (-2).
        // When hidden it is set GONE (8) and the field is dropped.
        if (LauncherCommonUtils.getValueTextViewOf(this) != null) {
            if (LauncherStateHelper.isLabelVisible(this)) {
                LauncherStateHelper.setTextVisibility(LauncherCommonUtils.getValueTextViewOf(this), 0);
                ViewGroup.LayoutParams lp = LauncherCommonUtils.getLayoutParams(LauncherCommonUtils.getValueTextViewOf(this));
                if (lp != null) {
                    lp.width = -2;
                    LauncherStateHelper.setViewLayoutParams(LauncherCommonUtils.getValueTextViewOf(this),lp);
                }
            } else {
                LauncherStateHelper.setTextVisibility(LauncherCommonUtils.getValueTextViewOf(this), 8);
                this.mSeekBarValueTextView = null;
            }
        }
        // Without a seek bar only the tag and a decoded string are produced. No listener, range or
        // progress is set.
        if (getSeekBar(this) == null) {
            // tag and message are computed but not used
            getTagGated();
            short[] sArr2 = getEncodedTable();
            int i2 = 0x1ac26d ^ asInt(LauncherCommonUtils.getKeyX());
            decodeStringThree(sArr2, 0x1aaabe ^ asInt(CommonPreferenceUtils.getKeyQ()), 0xdc6c ^ asInt(LauncherStateHelper.getGatedTag27()), i2);
        } else {
            // The listener is attached before progress is set, and the programmatic progress
            // change that follows is ignored by it because fromUser is false.
            setSeekBarChangeListener(getSeekBar(this), getSeekBarChangeListener(this));
            // The seek bar's maximum is the span. For example, with min 10 and max 60 it becomes
            // 50.
            setSeekBarMax(getSeekBar(this),RecentsSettingsHelper.getSeekBarMax(this) - LauncherStateHelper.getSeekBarMin(this));
            // A nonzero stored step becomes the key increment. If the step is 0, the seek bar's
            // own increment is copied back into the field.
            if(getIncrementGated(this)!=0){
                setKeyProgressIncrement(getSeekBar(this),getIncrementGated(this));
            }else {
                this.mSeekBarIncrement = getKeyProgressIncrement(getSeekBar(XMiuiSeekBarPreference.this));
            }
            // Progress is the value minus the minimum. For example, value 25 with min 10 gives 15.
            setSeekBarProgress(getSeekBar(this), CommonPreferenceUtils.readValue(this) - LauncherStateHelper.getSeekBarMin(this));
            invokeUpdateLabelValue(this, CommonPreferenceUtils.readValue(this));
            // The seek bar is enabled or disabled to match the preference.
            setSeekBarEnabled(getSeekBar(this), isEnabledGated(this));

            // Plays a tap haptic on press and on release or cancel, and makes the view
            // non-clickable while it is pressed. Returning false lets the seek bar still handle
            // the touch.
            setSeekBarTouchListener(getSeekBar(this), new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = LauncherCommonUtils.getActionMasked(event);
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (CommonPreferenceUtils.isHapticEnabled(getHapticTap())) {
                            CommonPreferenceUtils.performHaptic(v, getHapticTap());
                        }
                        LauncherCommonUtils.setViewClickable(v, false);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        LauncherCommonUtils.setViewClickable(v, true);
                        if (CommonPreferenceUtils.isHapticEnabled(getHapticTap())) {
                            CommonPreferenceUtils.performHaptic(v, getHapticTap());
                        }
                    }
                    return false;
                }

                // Returns the tap constant, or 0 when getRuntimeGate() is negative.
                public static int getHapticTap() {
                    return CommonPreferenceUtils.getRuntimeGate() >= 0 ? HapticFeedbackConstants.MIUI_TAP_NORMAL : 0;
                }
            });
        }
        // Binding ends with LauncherCommonUtils.finishBind in both branches.
        LauncherCommonUtils.finishBind(XMiuiSeekBarPreference.this);
    }

    /**
     * Turns progress back into a value by adding the minimum. For example, min 10 plus progress 15
     * gives 25, which is committed without notifyChanged and only when it differs from the stored
     * value.
     */
    private void syncValueInternal(android.widget.SeekBar seekBar) {
        int seekBarValue = LauncherStateHelper.getSeekBarMin(this) + LauncherCommonUtils.getProgress(seekBar);
        if (seekBarValue != CommonPreferenceUtils.readValue(this)) {
            invokeSetValueInternal(this, seekBarValue, false);
        }
    }
    public static void invokeSyncValueInternal(Object obj_XMiuiSeekBarPreference, Object obj_SeekBar){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        // Runs syncValueInternal only when getCompatLevel() is not negative.
        if(LauncherStateHelper.getCompatLevel()>=0){
            object.syncValueInternal((android.widget.SeekBar) obj_SeekBar);
        }
    }

    /**
     * Does nothing when no label is bound or the label was hidden during binding.
     */
    private void updateLabelValue(int value) {
        if (LauncherCommonUtils.getValueTextViewOf(this) != null) {
            CommonPreferenceUtils.setTextValue(LauncherCommonUtils.getValueTextViewOf(this), RecentsSettingsHelper.toStringValue(value));
        }
    }
    public static void invokeUpdateLabelValue(Object obj_XMiuiSeekBarPreference, int value){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(HotseatHelper.runtimeCheck()<=0){
            object.updateLabelValue(value);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return LauncherStateHelper.boxInt(RecentsSettingsHelper.getTypedArrayInt(a, index, 0));
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        Object valueBox = defaultValue;
        if (defaultValue == null) {
            XMiuiPreferenceHelper helper = getHelper(this);
            short[] sArr = getEncodedTable();
            int i = 0x1aad00 ^ asInt(LauncherCommonUtils.getKeyZ());
            valueBox = LauncherStateHelper.boxInt(
                    getAttributeIntGated(helper, decodeStringFour(sArr, 0x1ab6a2 ^ asInt(CommonPreferenceUtils.getKeyO()), 0x1aabbc ^ asInt(LauncherCommonUtils.getKeyAA()), i), 0));
        }
        this.mValue = getHelperInt(getHelper(this), RecentsSettingsHelper.getIntegerValue((Integer) valueBox));
        this.mDefValue = RecentsSettingsHelper.getIntegerValue((Integer) valueBox);
        // When the helper's key does not validate, the default is written into the helper, the
        // intent is sent, and mValue is reset to the default.
        if (!isHelperValidateKey(getHelper(this))) {
            putHelperInt(getHelper(this), RecentsSettingsHelper.getIntegerValue((Integer) valueBox));
            sendIntentGated(getHelper(this));
            this.mValue = getDefValueGated(this);
        }
        invokeSetValue(this, this.mSeekBarValue = LauncherStateHelper.getSeekBarValue(this));
        // Dependents are told to disable when the final value equals the minimum, which matches
        // shouldDisableDependents.
        invokeNotifyDependencyChange(this, LauncherStateHelper.getSeekBarValue(this) == LauncherStateHelper.getSeekBarMin(this));
    }

    @Override
    public boolean shouldDisableDependents() {
        // Disables dependents when the stored int (falling back to the default) equals the
        // minimum. For example, with min 0 and stored 0 this returns true.
        return getHelperInt(getHelper(this), getDefValueGated(this)) == LauncherStateHelper.getSeekBarMin(this);
    }
    public static void invokeNotifyDependencyChange(Object obj_XMiuiSeekBarPreference, boolean shouldDisable){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        // Runs notifyDependencyChange only when HotseatHelper.runtimeCheck() is strictly negative.
        if(HotseatHelper.runtimeCheck()<0){
            object.notifyDependencyChange(shouldDisable);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistentGated(this)) {
            return superState;
        }
        XMiuiSeekBarPreference.SavedState myState = new XMiuiSeekBarPreference.SavedState(superState);
        myState.mSeekBarValue = CommonPreferenceUtils.readValue(this);
        myState.mMin = LauncherStateHelper.getSeekBarMin(this);
        myState.mMax = RecentsSettingsHelper.getSeekBarMax(this);
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not this class's SavedState goes to the parent unchanged, and the
        // method returns before reading fields.
        if (!LauncherStateHelper.isInstanceOf(RecentsSettingsHelper.getObjectClass(state), SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        XMiuiSeekBarPreference.SavedState myState = (XMiuiSeekBarPreference.SavedState) state;
        // The parent state is restored first. Then value, min and max are restored and
        // notifyChanged follows. mValue is not set here.
        super.onRestoreInstanceState(getSuperStateGated(myState));
        this.mSeekBarValue = getSavedSeekBarValue(myState);
        this.mMin = getSavedMin(myState);
        this.mMax = getSavedMax(myState);
        invokeNotifyChanged(this);
    }

    /**
     * Attaches the dialog to the label view, so it only works after a bind that left the label
     * visible.
     */
    public void setCustomDialogView() {
        CommonPreferenceUtils.setClickListener(LauncherCommonUtils.getValueTextViewOf(this),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStringInputDialog();
            }
        });
    }
    /**
     * Shows a dialog with one number field. It is prefilled with the minimum, a decoded separator
     * and the maximum, and confirming it applies the typed number.
     */
    public void openStringInputDialog() {
        Context context = getContextGated(this);
        AlertDialog.Builder stringInputDialog = new AlertDialog.Builder(context);
        short[] sArr = getEncodedTable();
        int i = 0x1ab692 ^ asInt(RecentsSettingsHelper.getKeyK());
        setTitleGated(stringInputDialog,decodeStringTwo(sArr, 0x1abef2 ^ asInt(LauncherStateHelper.getTitleKey()), 0x1aa7a8 ^ asInt(CommonPreferenceUtils.getKeyL()), i));
        final EditText currentNumEditText = new EditText(context);
        // The field fills the dialog width (-1) and wraps its height (-2), with margins of 39 on
        // the left and right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        RecentsSettingsHelper.setLayoutMargins(lp, 39, 0, 39, 0);
        LauncherCommonUtils.setViewLayoutParams(currentNumEditText,lp);
        String minText = CommonPreferenceUtils.toStringValue(LauncherStateHelper.getSeekBarMin(this));
        sArr = getEncodedTable();
        i = 0x1ab133 ^ asInt(LauncherStateHelper.getGatedTag12());
        CommonPreferenceUtils.setInputText(currentNumEditText, LauncherCommonUtils.concat(LauncherCommonUtils.concat(minText,
                decodeStringThree(sArr, 0x1ab65a ^ asInt(RecentsSettingsHelper.getBadgeTag()), 0x1aaf3d ^ asInt(LauncherCommonUtils.getKeyY()), i)),
                CommonPreferenceUtils.toStringValue(RecentsSettingsHelper.getSeekBarMax(this))));
        setViewGated(stringInputDialog,currentNumEditText);
        sArr = getEncodedTable();
        i = 0x1ab873 ^ asInt(LauncherCommonUtils.getKeyAG());
        setPositiveButtonGated(stringInputDialog,decodeStringFour(sArr, 0x1ac868 ^ asInt(LauncherCommonUtils.getKeyAH()), 0x1ab6dc ^ asInt(LauncherStateHelper.getGatedTag29()), i), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String stringNumValue = currentNumEditText.getText().toString();
                // Empty text is ignored. A parsed number goes through setValue with notification,
                // which clamps it: for example, "250" with max 100 stores 100.
                if (stringNumValue.length() != 0) {
                    try {
                        setValue(Integer.parseInt(stringNumValue), true);
                    } catch (NumberFormatException e) {
                        // non-numeric input leaves the value unchanged
                    }
                }
            }
        });
        // -1 is DialogInterface.BUTTON_POSITIVE. It is fetched only after show(), since the button
        // does not exist before that.
        Button buttonYes = getButtonGated(showDialogGated(stringInputDialog),-1);
        if (buttonYes != null) {
            sArr = getEncodedTable();
            i = 0x1ab884 ^ asInt(CommonPreferenceUtils.getKeyM());
            RecentsSettingsHelper.setImageLayoutParams(buttonYes, CommonPreferenceUtils.toCharSequence(decodeStringThree(sArr, 0x1aa8be ^ asInt(LauncherStateHelper.getTokenStringB()), 0x1ab2d6 ^ asInt(LauncherStateHelper.getGatedTag34()), i)));
        }
    }
    /**
     * Saves the value, min and max after the parent state. The parcel constructor reads them back
     * in the same order that writeToParcel writes them, so the two must change together.
     */
    private static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                // Returns null instead of a state when getRuntimeGate() is not positive.
                return CommonPreferenceUtils.getRuntimeGate() > 0 ? new XMiuiSeekBarPreference.SavedState(in) : null;
            }

            @Override
            public SavedState[] newArray(int size) {
                // Returns null instead of an array when getCompatLevel() is negative.
                return LauncherStateHelper.getCompatLevel() >= 0 ? new XMiuiSeekBarPreference.SavedState[size] : null;
            }
        };
        int mSeekBarValue;
        int mMin;
        int mMax;
        SavedState(Parcel source) {
            super(source);
            this.mSeekBarValue = CommonPreferenceUtils.readInt(source);
            this.mMin = CommonPreferenceUtils.readInt(source);
            this.mMax = CommonPreferenceUtils.readInt(source);
        }
        /**
         * Used when saving. The three ints stay 0 until onSaveInstanceState fills them.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            LauncherCommonUtils.writeInt(dest, getSeekBarValueOf(this));
            LauncherCommonUtils.writeInt(dest, getMinOf(this));
            LauncherCommonUtils.writeInt(dest, getMaxOf(this));
        }
        /**
         * Each of these getters returns its field only when its own gate passes, otherwise 0, and
         * that value is what gets written to the parcel.
         */
        public static int getSeekBarValueOf(Object obj_SavedState) {
            SavedState object  = (SavedState)obj_SavedState;
            return CommonPreferenceUtils.getRuntimeGate() > 0 ? object.mSeekBarValue : 0;
        }
        public static int getMinOf(Object obj_SavedState) {
            SavedState object  = (SavedState)obj_SavedState;
            return LauncherCommonUtils.gateCommonLevel() >= 0 ? object.mMin : 0;
        }
        public static int getMaxOf(Object obj_SavedState) {
            SavedState object  = (SavedState)obj_SavedState;
            return CommonPreferenceUtils.getRuntimeGate() >= 0 ? object.mMax : 0;
        }
    }
    /**
     * Reports the platform's persistent flag only when getCompatLevel() is positive. Otherwise it
     * returns false, and onSaveInstanceState then saves the full state.
     */
    public static boolean isPersistentGated(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return LauncherStateHelper.getCompatLevel()>0?object.isPersistent():false;
    }
    /**
     * Writes through the platform's persistInt only when getCompatLevel() is positive, otherwise
     * returns false without writing.
     */
    public static boolean persistIntGated(Object obj_XMiuiSeekBarPreference, int value){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return LauncherStateHelper.getCompatLevel()>0?object.persistInt(value):false;
    }
    /**
     * Runs notifyChanged only when HotseatHelper.runtimeCheck() is strictly negative. Every setter
     * in this class notifies through it.
     */
    public static void invokeNotifyChanged(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        if(HotseatHelper.runtimeCheck()<0){
            object.notifyChanged();
        }
    }
    /**
     * Asks the helper whether its key validates, or returns false when getCompatLevel() is not
     * positive, which sends callers down their default-value path.
     */
    public static boolean isHelperValidateKey(Object obj_XMiuiPreferenceHelper){
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return LauncherStateHelper.getCompatLevel()>0?object.isValidateKey():false;
    }
    /**
     * Returns the helper's stored int, or the fallback passed in, when gateCommonLevel() is
     * positive. Otherwise it returns 0.
     */
    public static int getHelperInt(Object obj_XMiuiPreferenceHelper, int value) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return LauncherCommonUtils.gateCommonLevel()>0?object.getInt(value):0;
    }
    /**
     * Stores the int in the helper only when HotseatHelper.runtimeCheck() is strictly negative.
     */
    public static void putHelperInt(Object obj_XMiuiPreferenceHelper, int value) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        if(HotseatHelper.runtimeCheck()<0){
            object.putInt(value);
        }
    }
    /**
     * Sends the helper's intent whenever getRuntimeGate() is not negative, independent of whether
     * putHelperInt actually stored anything.
     */
    public static void sendIntentGated(Object obj_XMiuiPreferenceHelper){
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        if(CommonPreferenceUtils.getRuntimeGate()>=0){
            object.sendIntent();
        }
    }

    /**
     * Each of the four decode wrappers passes the table and three ints to a different helper's
     * xorShortsToString, and returns null when its own gate fails.
     */
    public static String decodeStringOne(Object obj_short, int a, int b, int c){
        return LauncherStateHelper.getCompatLevel()>=0?HotseatHelper.xorShortsToString((short[])obj_short,a, b,c):null;
    }
    public static String decodeStringTwo(Object obj_short, int a, int b, int c){
        return LauncherStateHelper.getCompatLevel() > 0 ? RecentsSettingsHelper.xorShortsToString((short[]) obj_short, a, b, c) : null;
    }
    public static String decodeStringThree(Object obj_short, int a, int b, int c){
        return CommonPreferenceUtils.getRuntimeGate() > 0 ? LauncherCommonUtils.xorShortsToString((short[]) obj_short, a, b, c) : null;
    }
    public static String decodeStringFour(Object obj_short, int a, int b, int c){
        return LauncherCommonUtils.gateCommonLevel() > 0 ? CommonPreferenceUtils.xorShortsToString((short[]) obj_short, a, b, c) : null;
    }
    /**
     * Returns the raw android attribute string, or null when HotseatHelper.runtimeCheck() is
     * positive.
     */
    public static String getAttributeAndroidValueGated(Object obj_XMiuiPreferenceHelper, Object obj_String) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return HotseatHelper.runtimeCheck()<=0?object.getAttributeAndroidValue((String)obj_String):null;
    }
    /**
     * Returns the android attribute as an int with the given fallback when getCompatLevel() is not
     * negative, otherwise 0.
     */
    public static int getAttributeAndroidIntGated(Object obj_XMiuiPreferenceHelper, Object obj_String, int value) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return LauncherStateHelper.getCompatLevel()>=0?object.getAttributeAndroidInt((String)obj_String,value):0;
    }
    /**
     * Returns this preference's attribute as an int with the given fallback when getCompatLevel()
     * is positive, otherwise 0.
     */
    public static int getAttributeIntGated(Object obj_XMiuiPreferenceHelper, Object obj_String, int value) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return LauncherStateHelper.getCompatLevel()>0?object.getAttributeInt((String)obj_String,value):0;
    }
    /**
     * Returns the attribute as a boolean with the given fallback when getRuntimeGate() is not
     * negative, otherwise false.
     */
    public static boolean getHelperBool(Object obj_XMiuiPreferenceHelper, Object obj_String, boolean value) {
        XMiuiPreferenceHelper object  = (XMiuiPreferenceHelper)obj_XMiuiPreferenceHelper;
        return CommonPreferenceUtils.getRuntimeGate()>=0?object.getAttributeBool((String)obj_String,value):false;
    }
    /**
     * Sets the layout only when HotseatHelper.runtimeCheck() is strictly negative. Otherwise the
     * platform's default layout stays.
     */
    public static void setLayoutResourceGated(Object obj_preference, int resId){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_preference;
        if(HotseatHelper.runtimeCheck()<0){
            object.setLayoutResource(resId);
        }
    }
    /**
     * Returns 0 instead of an id when getRuntimeGate() is negative.
     */
    public static int invokeIdToId(Object obj_preference, Object obj_IDStr){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_preference;
        return CommonPreferenceUtils.getRuntimeGate()>=0?object.idToId((String)obj_IDStr):0;
    }
    public static boolean isEnabledGated(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return LauncherStateHelper.getCompatLevel()>0?object.isEnabled():false;
    }
    /**
     * Returns null unless HotseatHelper.runtimeCheck() is negative, and onBindViewHolder's null
     * check then skips all seek bar setup.
     */
    public static SeekBar getSeekBar(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return HotseatHelper.runtimeCheck() < 0 ? object.mSeekBar : null;
    }
    /**
     * Returns the listener under the same check as getSeekBar, so both are available together.
     */
    public static android.widget.SeekBar.OnSeekBarChangeListener getSeekBarChangeListener(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return HotseatHelper.runtimeCheck() < 0 ? object.mSeekBarChangeListener : null;
    }
    /**
     * Each seek bar wrapper below casts its argument to the widget type and applies the setting
     * only when its own gate passes.
     */
    public static void setSeekBarEnabled(Object obj_SeekBar,boolean enabled){
        if(CommonPreferenceUtils.getRuntimeGate() > 0) {
            ((SeekBar) obj_SeekBar).setEnabled(enabled);
        }
    }
    public static void setSeekBarMax(Object obj_SeekBar, int max){
        if(HotseatHelper.runtimeCheck()<0) {
            ((SeekBar)obj_SeekBar).setMax(max);
        }
    }
    public static void setSeekBarProgress(Object obj_SeekBar, int progress){
        if(CommonPreferenceUtils.getRuntimeGate()>=0) {
            ((SeekBar) obj_SeekBar).setProgress(progress);
        }
    }
    public static void setSeekBarTouchListener(Object obj_SeekBar, Object obj_OnTouchListener){
        if(CommonPreferenceUtils.getRuntimeGate()>0){
            ((SeekBar)obj_SeekBar).setOnTouchListener((View.OnTouchListener)obj_OnTouchListener);
        }
    }
    public static void setSeekBarChangeListener(Object obj_SeekBar, Object obj_OnSeekBarChangeListener){
        if(LauncherCommonUtils.gateCommonLevel()>=0) {
            ((SeekBar) obj_SeekBar).setOnSeekBarChangeListener((android.widget.SeekBar.OnSeekBarChangeListener)obj_OnSeekBarChangeListener);
        }
    }
    public static void setKeyProgressIncrement(Object obj_SeekBar, int increment){
        if(HotseatHelper.runtimeCheck()<=0){
            ((SeekBar)obj_SeekBar).setKeyProgressIncrement(increment);
        }
    }
    /**
     * Returns 0 when gateCommonLevel() is not positive, which stores a step of 0 during binding.
     */
    public static int getKeyProgressIncrement(Object obj_SeekBar){
        return LauncherCommonUtils.gateCommonLevel()>0?((SeekBar)obj_SeekBar).getKeyProgressIncrement():0;
    }
    /**
     * Returns null when HotseatHelper.runtimeCheck() is positive, and the bind code then treats
     * the view as missing.
     */
    public static View findViewByIdInHolder(Object obj_PreferenceViewHolder, int id){
        return HotseatHelper.runtimeCheck()<=0?((PreferenceViewHolder)obj_PreferenceViewHolder).findViewById(id):null;
    }
    /**
     * Each SavedState accessor returns its value only when its gate passes, otherwise null or 0,
     * and those fallbacks are then restored as real values.
     */
    public static Parcelable getSuperStateGated(Object obj_SavedState){
        SavedState object  = (SavedState)obj_SavedState;
        return LauncherStateHelper.getCompatLevel()>=0?object.getSuperState():null;
    }
    public static int getSavedSeekBarValue(Object obj_SavedState){
        SavedState object  = (SavedState)obj_SavedState;
        return CommonPreferenceUtils.getRuntimeGate()>0?object.mSeekBarValue:0;
    }
    public static int getSavedMin(Object obj_SavedState){
        SavedState object  = (SavedState)obj_SavedState;
        return LauncherCommonUtils.gateCommonLevel() > 0 ? object.mMin : 0;
    }
    public static int getSavedMax(Object obj_SavedState){
        SavedState object  = (SavedState)obj_SavedState;
        return LauncherStateHelper.getCompatLevel() > 0 ? object.mMax : 0;
    }
    /**
     * The dialog wrappers cast and chain on AlertDialog.Builder, returning null instead of the
     * builder or dialog when their gate fails.
     */
    public static AlertDialog.Builder setTitleGated(Object obj_Builder, Object obj_Title){
        return LauncherStateHelper.getCompatLevel()>=0?((AlertDialog.Builder)obj_Builder).setTitle((CharSequence)obj_Title):null;
    }
    public static AlertDialog.Builder setViewGated(Object obj_Builder, Object obj_View){
        return HotseatHelper.runtimeCheck()<=0?((AlertDialog.Builder)obj_Builder).setView((View)obj_View):null;
    }
    public static AlertDialog.Builder setPositiveButtonGated(Object obj_Builder, Object obj_Text, Object obj_Listener){
        return LauncherCommonUtils.gateCommonLevel()>0?((AlertDialog.Builder)obj_Builder).setPositiveButton((CharSequence)obj_Text,(DialogInterface.OnClickListener)obj_Listener):null;
    }
    public static AlertDialog showDialogGated(Object obj_Builder){
        return HotseatHelper.runtimeCheck()<=0?((AlertDialog.Builder)obj_Builder).show():null;
    }
    public static Button getButtonGated(Object obj_dialog, int whichButton){
        return LauncherStateHelper.getCompatLevel()>=0?((AlertDialog)obj_dialog).getButton(whichButton):null;
    }
    /**
     * Walks up every ancestor of the given view. A SpringBackLayout that is the direct parent is
     * skipped, and each further SpringBackLayout ancestor is enabled or disabled. A null view does
     * nothing.
     */
    public static void enableSpringBackLayout(View springBackLayout, boolean enable) {
        if(springBackLayout!=null) {
            ViewParent parent = LauncherCommonUtils.getParent(springBackLayout);
            // the direct parent is skipped when it is a SpringBackLayout itself
            if(parent instanceof SpringBackLayout){
                parent = RecentsSettingsHelper.getNextParent(parent);
            }
            while (parent!=null) {
                if(parent instanceof SpringBackLayout){
                    setSpringBackEnabled((SpringBackLayout) parent,enable);
                }
                parent = RecentsSettingsHelper.getNextParent(parent);
            }
        }
    }
    /**
     * Toggles the layout only when getRuntimeGate() is strictly positive.
     */
    public static void setSpringBackEnabled(Object obj_springBackLayout, boolean enable){
        if(CommonPreferenceUtils.getRuntimeGate()>0){
            ((SpringBackLayout)obj_springBackLayout).setEnabled(enable);
        }
    }
    /**
     * Returns the preference's context, or null when getRuntimeGate() is not positive. Resource
     * lookups and the dialog both take their context from here.
     */
    public static Context getContextGated(Object obj_XMiuiSeekBarPreference){
        XMiuiSeekBarPreference object  = (XMiuiSeekBarPreference)obj_XMiuiSeekBarPreference;
        return CommonPreferenceUtils.getRuntimeGate() > 0 ? object.getContext() : null;
    }
    /**
     * Used only for the static TAG field.
     */
    public static String loadTag(){
        return HotseatHelper.runtimeCheck()<0?XMiuiPreferenceHelper.TAG:null;
    }
    /**
     * Returns TAG when HotseatHelper.runtimeCheck() is at most 0, otherwise null.
     */
    public static String getTagGated(){
        return HotseatHelper.runtimeCheck()<=0?TAG:null;
    }
}
