/*
 * Backs an androidx Preference row that shows a title, a value label and a SeekBar_New bar, and
 * keeps the chosen integer in mBarCurrentValue between mMinValue and mMaxValue. onBindViewHolder
 * builds or reuses the row's views, loads the range, default and current value into the bar, and
 * registers this object as its listener. onProgressChanged, onLongClick and performClick then
 * update the value and report it through callChangeListener. Clipboard export and import, and
 * handlers that act only for certain titles, use mBarCurrentValue as a 1-based slot number. Fields
 * are read through static accessors gated on external guard values, and the fixed texts the class
 * compares or shows come from decodeTextA to decodeTextD reading encodedShorts.
 */
package com.solrovex.center;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherCalls;
import com.miui.home.launcher.common.CommonCalls;
import com.miui.home.launcher.hotseats.HotseatCalls;
import com.miui.home.recents.settings.RecentsGuard;
import com.miui.home.recents.settings.SettingsCalls;

/**
 * Acts as its own long-click, click, touch and seek-bar-change listener, so the object that stores
 * the value is the same one that receives the events of the views bound to it.
 */
public final class SeekBarPreference_New
        extends Preference
        implements View.OnLongClickListener,
                   View.OnClickListener,
                   View.OnTouchListener,
                   SeekBar.OnSeekBarChangeListener {
    /**
     * Single table passed as the tokens argument to every decodeText call in this class; each call
     * supplies its own key, offset and length, so any change to the array changes what all of
     * those calls return.
     */
    private static final short[] encodedShorts = {2840, 2879, 2871, 2878, 2929, 2940, 2929, 24629, 21077, 20648, 21957, 2929, 2850, 2868, 2853, 2845, 2864, 2856, 2878, 2852, 2853, 2819, 2868, 2850, 2878, 2852, 2851, 2866, 2868, 2937, 2819, 2943, 2877, 2864, 2856, 2878, 2852, 2853, 2943, 2872, 2866, 2878, 2879, 2830, 2866, 2852, 2850, 2853, 2878, 2876, 2872, 2859, 2868, 2830, 2850, 2866, 2864, 2877, 2868, 2936, 2922, 2929, 2872, 2869, -32048, 26710, 24384, 2872, 2866, 2878, 2879, 2830, 2866, 2852, 2850, 2853, 2878, 2876, 2872, 2859, 2868, 2830, 2850, 2866, 2864, 2877, 2868, 2984, 2983, 2978, 3003, 2985, 2980, 2986, 3001, 2991, 2266, 2299, 2300, 2278, 2226, 2239, 2226, 21652, 24741, 28659, 28256, 30253, 26108, 30763, 22512, 22429, 32278, 23376, 28130, -30722, 23428, 18088, 21445, 29620, 18080, 21358, 22888, -30367, 23288, 23189, 28653, 1957, 1927, 1936, 1939, 1936, 1927, 1936, 1947, 1942, 1936, 23690, 22156, 25094, 25624, 25958, 21993, -1929, 22947, 21693, 22771, 23216, 21810, 25472, 28429, 18877, 1752, 1729, 1757, 1730, 1757, 1731, 1757, 1732, 1757, 1733, 1753, 1786, 1752, 21925, 22283, 21751, 26002, 1759, -27761, 26105, 23820, 22282, 1753, 2164, 2133, 2130, 2120, 2076, 2065, 2076, 18162, 29895, 30435, -31870, 30546, -31801, 23530, 22079, 21628, 23550, 27980, 2064, 2076, 17960, 21348, 22873, 29895, 30435, 22969, 21348, 1377, 1385, 1396, 1392, 1405, 21622, 22888, 25304, 17512, 2821, 2942, 2894, 2867, 23190, 20650, 17705, 29033, 2866, 979, 1010, 1013, 1007, 955, 950, 955, 24477, 25032, 20638, 26347, 24821, 24925, -30088, 19873, -27283, 26360, 26347, 24821, 24045, 24477, -27283, 26360, 26347, 24821, 22723, 21246, 32608, 32068, -30683, 31989, 951, 955, 29357, 22421, -28074, -29466, 23960, 24539, 20569, 26347, 24267, 21461, 24475, 24024, 21082, 25832, 26725, 20181, 432, 425, 437, 426, 437, 427, 437, 428, 437, 429, 433, 402, 432, 21197, 20579, 21407, 25338, 439, -27417, 25233, 23140, 20578, 433, 23692, 22037, 22899, 23344, 21682, 25088, -31101, 25719, 23786, 28301, 18493, 1880, 1859, 1885, 1860, 1885, 1861, 1881, 1914, 1880, 21541, 22155, 21879, 25618, 1887, -28145, 25721, 23692, 22037, 1881, 775, 776, 781, 788, 774, 779, 773, 790, 768, 27120, 28654, 22396, 24037, 3258, 3232, 2955, 2955, 2955, 2955, 2955, 2955, 3064, 544, 513, 518, 540, 584, 581, 584, 24635, 20845, 26392, 24838, 19622, 20482, 20591, 25879, -29436, 31635, -31845, -29256, -30172, 21485, 22832, 580, 584, 19580, 24174, 24635, 20845, 26392, 24838, 22832, 21261, 32403, 31927, -30250, 32006, 1943, 1974, 1969, 1963, 2047, 2034, 2047, 23513, 25996, 21722, 25263, 25777, 25881, -29124, 18917, -28375, 25276, 25263, 25777, 22953, 23513, -28375, 25276, 25263, 25777, 23687, 22202, 31524, 30976, -29599, 30897, 2035, 2047, 30441, 21457, -27118, -30558, 23004, 23455, 21533, 25263, 20756, 23437, 28568, 27014, 26872, 22647, -2583, -25819, 24263, 25252, -25206, 24294, 32759, 28576, 24384, 21977, 25036, 26578, 23949, -30311, 1158, 1180, 25494, 29529, -28251, -28845, -1091, 595, 590, 595};
    /**
     * Upper bound of the bar. It is assigned only in setMinMaxCurrentTitle and read through
     * getMaxValue.
     */
    private int mMaxValue;
    /**
     * Lower bound of the bar. It is assigned only in setMinMaxCurrentTitle and read through
     * getMinValue.
     */
    private int mMinValue;
    /**
     * Bar from the most recent onBindViewHolder, either newly built or taken from a reused view
     * tree; onLongClick and updateValueText reach it through getSeekBar.
     */
    private SeekBar_New mSeekBar;
    private TextView mTextViewPointer;
    private int mBarCurrentValue; // progress值
    private int mBarDefaultValue; // progress默认值
    /**
     * Shown in the row's title TextView at bind time and placed first in the text that
     * setDefaultValue writes; the title handlers compare against the Preference title instead, not
     * this field.
     */
    private String mBarTitle;
    /**
     * Value label of the latest binding, assigned in onBindViewHolder; it stays null until the
     * first bind.
     */
    private TextView mValueText;
    private TextView mTitleViewPointer;
    /**
     * Extra label that setDefaultValue writes to only when getNewTextView returns it non-null.
     */
    private TextView mNewTextView01;
    private float mDownX;

    public SeekBarPreference_New(final Context context) {
        super(context);
        short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
        // Each argument of a decode call comes from its own seed object XORed with a literal, so
        // changing one seed shifts only that argument.
        int length = 0x1ac297 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.ctorLengthSeed());
        SeekBarPreference_New.decodeTextD(encodedTokenArray,
                0x6e7 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.ctorKeySeed()),
                0x1ac1b0 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.ctorOffsetSeed()), length);
        // initLayoutResource applies this layout only when HotseatCalls.runtimeCheck() is zero or
        // negative.
        initLayoutResource(this, R.layout.fragment_works_apps_list_content);
    }

    /**
     * Calls Preference.callChangeListener only when RecentsGuard.getRecentsGuardValue() is
     * positive; otherwise no listener is called and false is returned. Callers here ignore the
     * result, so the stored value is kept either way.
     */
    public static boolean notifyChangeListener(Object instance, Object arg) {
        return RecentsGuard.getRecentsGuardValue() > 0 ? ((SeekBarPreference_New) instance).callChangeListener(arg) : false;
    }

    /**
     * Returns mValueText only while HotseatCalls.runtimeCheck() is negative, otherwise null;
     * onLongClick, onProgressChanged and updateValueText all reach the label this way.
     */
    public static TextView getValueText(Object instance) {
        return HotseatCalls.runtimeCheck() < 0 ? ((SeekBarPreference_New) instance).mValueText : null;
    }

    /**
     * Returns the Preference title, not mBarTitle, when CommonCalls.getLauncherGuardValue() is
     * positive. The title checks in handleClickToSelectActiveSlotEvent and
     * handleClipBoardLongClickExportEvent compare this value.
     */
    public static CharSequence getTitleText(Object instance) {
        return CommonCalls.getLauncherGuardValue() > 0 ? ((Preference) instance).getTitle() : null;
    }

    /**
     * With a positive runtimeCheck the Preference keeps whatever layout resource it already had.
     */
    public static void initLayoutResource(Object instance, int i) {
        if (HotseatCalls.runtimeCheck() <= 0) {
            ((Preference) instance).setLayoutResource(i);
        }
    }

    /**
     * Returns the shared table only while HotseatCalls.runtimeCheck() is negative, otherwise null,
     * and that result is what each decodeText call receives as tokens.
     */
    public static short[] getEncodedShortArray() {
        return HotseatCalls.runtimeCheck() < 0 ? encodedShorts : null;
    }

    /**
     * getMinValue and getMaxValue share one gate: each returns its field only when
     * LauncherCalls.getCompatLevel() is positive, and 0 otherwise. When the gate fails, addValueBy
     * and onBindViewHolder therefore see the range 0..0.
     */
    public static int getMinValue(Object instance) {
        return LauncherCalls.getCompatLevel() > 0 ? ((SeekBarPreference_New) instance).mMinValue : 0;
    }

    public static int getMaxValue(Object instance) {
        return LauncherCalls.getCompatLevel() > 0 ? ((SeekBarPreference_New) instance).mMaxValue : 0;
    }

    /**
     * Returns Application.getInstance() only when the recents guard is positive, otherwise null.
     */
    public static Application getAppInstance() {
        return RecentsGuard.getRecentsGuardValue() > 0 ? Application.getInstance() : null;
    }

    /**
     * Yields the value XORed into every decode key, offset and length in this class. When the
     * recents guard is not positive it returns 0 and the literal passes through unchanged, e.g.
     * 0x6e7 ^ 0 stays 0x6e7.
     */
    public static int resolveKeyOffset(Object source) {
        return RecentsGuard.getRecentsGuardValue() > 0 ? RecentsGuard.getKeyOffsetSource(source) : 0;
    }

    /**
     * Returns the default when the launcher guard is positive. onBindViewHolder uses it to seed
     * the bar's own default, and onLongClick uses it as the reset target.
     */
    public static int getBarDefaultValue(Object instance) {
        return CommonCalls.getLauncherGuardValue() > 0 ? ((SeekBarPreference_New) instance).mBarDefaultValue : 0;
    }

    /**
     * This reader and getSeekBar also accept a launcher guard of zero; they return the field
     * whenever CommonCalls.getLauncherGuardValue() is not negative.
     */
    public static TextView getNewTextView(Object instance) {
        return CommonCalls.getLauncherGuardValue() >= 0 ? ((SeekBarPreference_New) instance).mNewTextView01 : null;
    }

    /**
     * Returns the bar stored by the last onBindViewHolder, or null before any bind.
     */
    public static SeekBar_New getSeekBar(Object instance) {
        return CommonCalls.getLauncherGuardValue() >= 0 ? ((SeekBarPreference_New) instance).mSeekBar : null;
    }

    /**
     * Casts its argument to Application and asks it for its ContentResolver when the recents guard
     * is zero or more.
     */
    public static ContentResolver getContentResolverOf(Object instance) {
        return RecentsGuard.getRecentsGuardValue() >= 0 ? ((Application) instance).getContentResolver() : null;
    }

    /**
     * Returns mBarTitle under the same negative runtimeCheck gate as getValueText.
     */
    public static String getBarTitle(Object instance) {
        return HotseatCalls.runtimeCheck() < 0 ? ((SeekBarPreference_New) instance).mBarTitle : null;
    }

    /**
     * Supplies the Context used for clipboard access, toasts and slot lookups whenever the recents
     * guard is zero or more.
     */
    public static Context getPreferenceContext(Object instance) {
        return RecentsGuard.getRecentsGuardValue() >= 0 ? ((Preference) instance).getContext() : null;
    }

    /**
     * Returns the current value when the recents guard is positive, otherwise 0. Every read of the
     * current value in this class goes through this method.
     */
    public static int getBarCurrentValue(Object instance) {
        return RecentsGuard.getRecentsGuardValue() > 0 ? ((SeekBarPreference_New) instance).mBarCurrentValue : 0;
    }

    /**
     * The four decodeText variants take the same tokens, key, offset and length, but each forwards
     * to a different decoder under its own gate and returns null when the gate fails. Variant A
     * calls CommonCalls.decodeShortsD when the recents guard is not negative.
     */
    public static String decodeTextA(Object tokens, int key, int offset, int length) {
        return RecentsGuard.getRecentsGuardValue() >= 0 ? CommonCalls.decodeShortsD((short[]) tokens, key, offset, length) : null;
    }

    /**
     * Variant B calls HotseatCalls.decodeShortsC, and only when LauncherCalls.getCompatLevel() is
     * positive.
     */
    public static String decodeTextB(Object tokens, int key, int offset, int length) {
        return LauncherCalls.getCompatLevel() > 0 ? HotseatCalls.decodeShortsC((short[]) tokens, key, offset, length) : null;
    }

    /**
     * Variant C calls RecentsGuard.decodeTokenArray, and only when the launcher guard is positive.
     */
    public static String decodeTextC(Object tokens, int key, int offset, int length) {
        return CommonCalls.getLauncherGuardValue() > 0 ? RecentsGuard.decodeTokenArray((short[]) tokens, key, offset, length) : null;
    }

    /**
     * Variant D calls SettingsCalls.decodeTokenText when the launcher guard is zero or more.
     */
    public static String decodeTextD(Object tokens, int key, int offset, int length) {
        return CommonCalls.getLauncherGuardValue() >= 0 ? SettingsCalls.decodeTokenText((short[]) tokens, key, offset, length) : null;
    }

    /**
     * Steps the current value by offset and wraps it into min..max inclusive, using the span n4 =
     * max + 1 - min. Example with min 1 and max 5: a current value of 5 and offset 1 give n4 5 and
     * n5 (5 - 1 + 1) % 5 = 0, so the result is 1. The method needs max >= min, because max + 1 ==
     * min makes n4 zero and the % throws ArithmeticException.
     */
    public int addValueBy(int offset) {
        int minValue = SeekBarPreference_New.getMinValue(this);
        int n2 = SeekBarPreference_New.getBarCurrentValue(this);
        int maxValue = SeekBarPreference_New.getMaxValue(this);
        int n3 = minValue;
        int n4 = maxValue + 1 - minValue;
        int n5 = (n2 - minValue + offset) % n4;
        // Java's % keeps the sign of the dividend, so a step below min leaves n5 in -n4+1..-1 and
        // n4 is added back. Example: current 1 and offset -1 in 1..5 give n5 -1 and the result 1 +
        // (-1 + 5) = 5.
        if (n5 < 0) {
            n3 += n5 + n4;
        } else {
            n3 += n5;
        }
        // The wrapped value is stored before LauncherCalls.updateSeekBarValueText is called with
        // this object, so that call runs with the new value already in the field.
        this.mBarCurrentValue = n3;
        LauncherCalls.updateSeekBarValueText(this);
        return n3;
    }

    /**
     * Places the text that LauncherCalls.slotTextAt returns for the current value on the clipboard
     * as clip data with a decoded label, then shows a toast.
     */
    public void exportToClipBoard() {
        Context preferenceContext = SeekBarPreference_New.getPreferenceContext(this);
        short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
        int serviceLength = 0x1aa52f ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.exportServiceLengthSeed());
        // The name handed to CommonCalls.getClipboardService is itself produced by decodeTextB, so
        // it depends on both the table and the compat-level gate.
        ClipboardManager clipboardManager = (ClipboardManager) CommonCalls.getClipboardService(preferenceContext,
                SeekBarPreference_New.decodeTextB(encodedTokenArray,
                        0x1aba13 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.exportServiceKeySeed()),
                        0xdcf5 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.exportServiceOffsetSeed()), serviceLength));
        // The slot text is looked up by the current value, which importFromClipBoard treats as a
        // 1-based slot number.
        String slotText = LauncherCalls.slotTextAt(SeekBarPreference_New.getBarCurrentValue(this));
        short[] encodedTokenArray2 = SeekBarPreference_New.getEncodedShortArray();
        int skippedLength = 0xd452 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.exportSkippedLengthSeed());
        SeekBarPreference_New.decodeTextA(encodedTokenArray2,
                0x1ab29d ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.exportSkippedKeySeed()),
                0x1ab6fd ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.exportSkippedOffsetSeed()), skippedLength);
        short[] encodedTokenArray3 = SeekBarPreference_New.getEncodedShortArray();
        int labelLength = 0x1aceb2 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.exportLabelLengthSeed());
        // The decoded label and slotText go into LauncherCalls.newPlainClipData, and
        // RecentsGuard.setPrimaryClipText receives the resulting clip.
        RecentsGuard.setPrimaryClipText(clipboardManager,
                LauncherCalls.newPlainClipData(SeekBarPreference_New.decodeTextC(encodedTokenArray3,
                        0x1aa785 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.exportLabelKeySeed()),
                        0x1aae80 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.commonOffsetSeed()), labelLength), slotText));
        Context preferenceContext2 = SeekBarPreference_New.getPreferenceContext(this);
        short[] encodedTokenArray4 = SeekBarPreference_New.getEncodedShortArray();
        int toastLength = 0xdb14 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.exportToastLengthSeed());
        // The toast text is decoded rather than built from slotText, so it does not change with
        // what was copied.
        SettingsCalls.showToast(SettingsCalls.buildToastText(preferenceContext2,
                SeekBarPreference_New.decodeTextC(encodedTokenArray4,
                        0x1ac522 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.exportToastKeySeed()),
                        0x1ab2e5 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.exportToastOffsetSeed()), toastLength), 0));
    }

    /**
     * Acts only when the Preference title equals a decoded string; any other title leaves the
     * method without effect. For a matching title it asks CommonCalls.getSlotLabel for the label
     * of the current slot. If that label equals a second decoded string, the method shows a toast;
     * any other label sends the context and current value to RecentsGuard.refreshRecentsState
     * instead.
     */
    public void handleClickToSelectActiveSlotEvent() {
        short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
        int titleLength = 0xdaf4 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.slotTitleLengthSeed());
        String string = SeekBarPreference_New.decodeTextC(encodedTokenArray,
                0x1aab2e ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.slotTitleKeySeed()),
                0x6fe ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.slotTitleOffsetSeed()), titleLength);
        if (SettingsCalls.isEqualText(RecentsGuard.toStringValue(SeekBarPreference_New.getTitleText(this)), string)) {
            short[] encodedTokenArray2 = SeekBarPreference_New.getEncodedShortArray();
            int skippedLength = 0x1aa35d ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.slotSkippedLengthSeed());
            SeekBarPreference_New.decodeTextA(encodedTokenArray2,
                    0x1ac588 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.slotSkippedKeySeed()),
                    0x1abe3f ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotSkippedOffsetSeed()), skippedLength);
            String string2 = CommonCalls.getSlotLabel(SeekBarPreference_New.getPreferenceContext(this), SeekBarPreference_New.getBarCurrentValue(this));
            short[] encodedTokenArray3 = SeekBarPreference_New.getEncodedShortArray();
            int compareLength = 0x1aae66 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.slotCompareLengthSeed());
            if (SettingsCalls.isEqualText(SeekBarPreference_New.decodeTextA(encodedTokenArray3,
                    0x1ac90b ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotCompareKeySeed()),
                    0x1aa77b ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotCompareOffsetSeed()), compareLength), string2)) {
                // The toast message is assembled in order: decoded prefix, then the current value
                // via RecentsGuard.appendIntText, then the decoded suffix.
                StringBuilder sb = new StringBuilder();
                short[] encodedTokenArray4 = SeekBarPreference_New.getEncodedShortArray();
                int prefixLength = 0x1ace81 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotPrefixLengthSeed());
                SettingsCalls.appendText(sb, SeekBarPreference_New.decodeTextC(encodedTokenArray4,
                        0x1abaad ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotPrefixKeySeed()),
                        0x1aaef9 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotPrefixOffsetSeed()), prefixLength));
                RecentsGuard.appendIntText(sb, SeekBarPreference_New.getBarCurrentValue(this));
                short[] encodedTokenArray5 = SeekBarPreference_New.getEncodedShortArray();
                int suffixLength = 0x1aa48a ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.slotSuffixLengthSeed());
                SettingsCalls.appendText(sb, SeekBarPreference_New.decodeTextD(encodedTokenArray5,
                        0x1aaf48 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotSuffixKeySeed()),
                        0x1ab263 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.slotSuffixOffsetSeed()), suffixLength));
                String string3 = LauncherCalls.builderToString(sb);
                SettingsCalls.showToast(SettingsCalls.buildToastText(SeekBarPreference_New.getPreferenceContext(this), string3, 0));
                // Returning here limits the refreshRecentsState call below to labels that did not
                // match.
                return;
            }
            short[] encodedTokenArray6 = SeekBarPreference_New.getEncodedShortArray();
            int fallbackLength = 0x1ac63d ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.slotFallbackLengthSeed());
            SeekBarPreference_New.decodeTextA(encodedTokenArray6,
                    0x1ac97e ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.slotFallbackKeySeed()),
                    0x1ac9a2 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.slotFallbackOffsetSeed()), fallbackLength);
            RecentsGuard.refreshRecentsState(SeekBarPreference_New.getPreferenceContext(this), SeekBarPreference_New.getBarCurrentValue(this));
        }
    }

    /**
     * Runs two independent title checks against different decoded strings. Both are always
     * evaluated, so a title that equals both strings triggers both handlers. The method returns
     * true when at least one handler ran and false when the title matched neither.
     */
    public boolean handleClipBoardLongClickExportEvent() {
        short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
        int firstLength = 0x1aa640 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.longClickFirstLengthSeed());
        String string = SeekBarPreference_New.decodeTextC(encodedTokenArray,
                0x1ac829 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.longClickFirstKeySeed()),
                0x1ab300 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.longClickFirstOffsetSeed()), firstLength);
        boolean stringValue = false;
        if (SettingsCalls.isEqualText(RecentsGuard.toStringValue(SeekBarPreference_New.getTitleText(this)), string)) {
            stringValue = true;
            LauncherCalls.exportSeekBarToClipboard(this);
        }
        short[] encodedTokenArray2 = SeekBarPreference_New.getEncodedShortArray();
        int secondLength = 0x1acefa ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.longClickSecondLengthSeed());
        String string2 = SeekBarPreference_New.decodeTextB(encodedTokenArray2,
                0xdd3b ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.longClickSecondKeySeed()),
                0x1aba78 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.longClickSecondOffsetSeed()), secondLength);
        // This second check runs even after the first one matched, and its string comes from
        // decodeTextB instead of decodeTextC.
        if (SettingsCalls.isEqualText(RecentsGuard.toStringValue(SeekBarPreference_New.getTitleText(this)), string2)) {
            stringValue = true;
            RecentsGuard.handleRecentsLongClick(this);
        }
        return stringValue;
    }

    /**
     * Reads the text of the primary clip's first item and stores it as the current slot's text. A
     * null clip, a null first item or null text all fall through to the toast at the end of the
     * method; otherwise the method stores, notifies, refreshes and shows a toast, then returns.
     */
    public void importFromClipBoard() {
        Context preferenceContext = SeekBarPreference_New.getPreferenceContext(this);
        short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
        int serviceLength = 0x1abe8d ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importServiceLengthSeed());
        ClipData primaryClipData = SettingsCalls.getPrimaryClipData((ClipboardManager) CommonCalls.getClipboardService(preferenceContext,
                SeekBarPreference_New.decodeTextD(encodedTokenArray,
                        0x1aafca ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.importServiceKeySeed()),
                        0x1aa7f0 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.importServiceOffsetSeed()), serviceLength)));
        if (primaryClipData != null) {
            ClipData.Item item = LauncherCalls.getClipItemAt(primaryClipData, 0);
            if (item != null) {
                CharSequence clipText = SettingsCalls.getClipItemText(item);
                if (clipText != null) {
                    String string = RecentsGuard.toStringValue(clipText);
                    // The toast text is decoded prefix + clip text + a space (char 32) + decoded
                    // suffix, and it is built before the slot is written.
                    StringBuilder builder = new StringBuilder();
                    short[] encodedTokenArray2 = SeekBarPreference_New.getEncodedShortArray();
                    int prefixLength = 0x1acede ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.importPrefixLengthSeed());
                    SettingsCalls.appendText(builder, SeekBarPreference_New.decodeTextB(encodedTokenArray2,
                            0xdd35 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.importPrefixKeySeed()),
                            0x1abe9b ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importPrefixOffsetSeed()), prefixLength));
                    SettingsCalls.appendText(builder, string);
                    SettingsCalls.appendChar(builder, 32);
                    short[] encodedTokenArray3 = SeekBarPreference_New.getEncodedShortArray();
                    int suffixLength = 0x1aac26 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importSuffixLengthSeed());
                    SettingsCalls.appendText(builder, SeekBarPreference_New.decodeTextC(encodedTokenArray3,
                            0x1abfce ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.importSuffixKeySeed()),
                            0x1ac943 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.importSuffixOffsetSeed()), suffixLength));
                    String string3 = LauncherCalls.builderToString(builder);
                    short[] encodedTokenArray4 = SeekBarPreference_New.getEncodedShortArray();
                    int skippedLength = 0x1ab82b ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.importSkippedLengthSeed());
                    SeekBarPreference_New.decodeTextB(encodedTokenArray4,
                            0xdd23 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.importSkippedKeySeed()),
                            0x1ac27b ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.importSkippedOffsetSeed()), skippedLength);
                    // The current value is a 1-based slot number: value 1 writes index 0. The
                    // value must lie between 1 and the slot array's length, or the array store
                    // throws.
                    LauncherCalls.getClipSlots()[SeekBarPreference_New.getBarCurrentValue(this) - 1] = string;
                    // CommonCalls.showNotificationCount and then RecentsGuard.refreshRecentsState
                    // are called with the current value only after the slot has been written.
                    CommonCalls.showNotificationCount(SeekBarPreference_New.getPreferenceContext(this), SeekBarPreference_New.getBarCurrentValue(this));
                    short[] encodedTokenArray5 = SeekBarPreference_New.getEncodedShortArray();
                    int afterSaveLength = 0x1ab4dd ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.importAfterSaveLengthSeed());
                    SeekBarPreference_New.decodeTextB(encodedTokenArray5,
                            0xdd19 ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.importAfterSaveKeySeed()),
                            0xdcf7 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importAfterSaveOffsetSeed()), afterSaveLength);
                    RecentsGuard.refreshRecentsState(SeekBarPreference_New.getPreferenceContext(this), SeekBarPreference_New.getBarCurrentValue(this));
                    Context preferenceContext2 = SeekBarPreference_New.getPreferenceContext(this);
                    short[] encodedTokenArray6 = SeekBarPreference_New.getEncodedShortArray();
                    int afterRefreshLength = 0x1ab008 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importAfterRefreshLengthSeed());
                    SeekBarPreference_New.decodeTextD(encodedTokenArray6,
                            0x1aaa7d ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.importAfterRefreshKeySeed()),
                            0x1aae84 ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.commonOffsetSeed()), afterRefreshLength);
                    SettingsCalls.showToast(SettingsCalls.buildToastText(preferenceContext2, string3, 0));
                    return;
                }
            }
        }
        // Reached only when the clipboard had no usable text; the slot array is left untouched on
        // this path.
        Context preferenceContext3 = SeekBarPreference_New.getPreferenceContext(this);
        short[] encodedTokenArray7 = SeekBarPreference_New.getEncodedShortArray();
        int emptyLength = 0x1ab79c ^ SeekBarPreference_New.resolveKeyOffset(SettingsCalls.importEmptyLengthSeed());
        SettingsCalls.showToast(SettingsCalls.buildToastText(preferenceContext3,
                SeekBarPreference_New.decodeTextB(encodedTokenArray7,
                        0x1ac4bf ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.importEmptyKeySeed()),
                        0xdbe5 ^ SeekBarPreference_New.resolveKeyOffset(RecentsGuard.importEmptyOffsetSeed()), emptyLength), 0));
    }

    /**
     * Reuses the holder's view tree when it already has children, and builds one otherwise. It
     * then loads the range, default, current value, listener and texts into the bar and labels,
     * whichever branch ran.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        ViewGroup group = (ViewGroup) SettingsCalls.getHolderView(preferenceViewHolder);
        SettingsCalls.applyGroupLayout(group);
        Context context = LauncherCalls.getGroupContext(group);
        SeekBar_New seekBar_New;
        TextView valueView;
        TextView titleView;
        // The reuse branch expects exactly the tree that the else branch builds. Child 0 of the
        // group is a column whose child 0 is a row holding the title at index 0 and the value at
        // index 1, and whose child 1 is the SeekBar_New. Changing the build order below breaks
        // these index lookups and casts.
        if (SettingsCalls.getChildCount(group) > 0) {
            LinearLayout columnLayout = (LinearLayout) LauncherCalls.getChildViewAt(group, 0);
            LinearLayout rowLayout = (LinearLayout) LauncherCalls.getChildAtIndex(columnLayout, 0);
            titleView = (TextView) LauncherCalls.getChildAtIndex(rowLayout, 0);
            valueView = (TextView) LauncherCalls.getChildAtIndex(rowLayout, 1);
            // On this path mSeekBar is pointed at the bar found in the recycled tree.
            seekBar_New = (SeekBar_New) LauncherCalls.getChildAtIndex(columnLayout, 1);
            this.mSeekBar = seekBar_New;
        } else {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The orientation indices 0 and 1 equal
            // LinearLayout.HORIZONTAL and VERTICAL, giving a horizontal title/value row stacked
            // above the bar.
            LinearLayout rowLayout = new LinearLayout(context);
            CommonCalls.setLayoutParamsForView(rowLayout, new LinearLayout.LayoutParams(-1, -2));
            LauncherCalls.setOrientationIndex(rowLayout, 0);
            LinearLayout columnLayout = new LinearLayout(context);
            CommonCalls.setLayoutParamsForView(columnLayout, new LinearLayout.LayoutParams(-1, -2));
            LauncherCalls.setOrientationIndex(columnLayout, 1);
            LauncherCalls.setLayoutPadding(columnLayout, 0, 0, 0, 0);
            titleView = new TextView(context);
            LauncherCalls.setTextViewPadding(titleView, 32, 0, 32, 0);
            LauncherCalls.setTextViewSize(titleView, 14.0f);
            valueView = new TextView(context);
            RecentsGuard.setTextViewMode(valueView, 5);
            LauncherCalls.setTextViewPadding(valueView, 32, 0, 32, 0);
            LauncherCalls.setTextViewSize(valueView, 14.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            seekBar_New = new SeekBar_New(context, null);
            LauncherCalls.setSeekBarLayoutParams(seekBar_New, layoutParams);
            CommonCalls.prepareSeekBar(seekBar_New);
            this.mSeekBar = seekBar_New;
            // The order of these adds fixes the indices the reuse branch reads: title then value
            // in the row, row then bar in the column, and the column as the first child of the
            // previously empty group.
            RecentsGuard.addViewToLinear(rowLayout, titleView, -2, -2);
            RecentsGuard.addViewToLinear(rowLayout, valueView, -1, -2);
            RecentsGuard.addViewToLinear(columnLayout, rowLayout, -1, -2);
            RecentsGuard.addViewToLinear(columnLayout, seekBar_New, -1, -2);
            CommonCalls.addViewToGroup(group, columnLayout, -1, -2);
        }
        // These steps run on both branches, so a reused bar is reset to this preference's range,
        // default and value rather than keeping the previous binding's.
        CommonCalls.setSeekBarRange(seekBar_New, SeekBarPreference_New.getMinValue(this), SeekBarPreference_New.getMaxValue(this));
        // The default is copied straight into the bar's own mBarDefaultValue field.
        seekBar_New.mBarDefaultValue = SeekBarPreference_New.getBarDefaultValue(this);
        CommonCalls.setSeekBarProgressValue(seekBar_New, SeekBarPreference_New.getBarCurrentValue(this));
        SettingsCalls.setSeekBarListener(seekBar_New, this);
        RecentsGuard.setTextViewValue(titleView, SeekBarPreference_New.getBarTitle(this));
        RecentsGuard.setTextViewValue(valueView, RecentsGuard.formatValueText(SeekBarPreference_New.getBarCurrentValue(this)));
        // Storing valueView here is what makes getValueText, and therefore later value updates,
        // reach the label of this binding.
        this.mValueText = valueView;
        super.onBindViewHolder(preferenceViewHolder);
        // After the base binding, the holder's view gets this object as its listener through
        // LauncherCalls.setViewHolderListener.
        LauncherCalls.setViewHolderListener(SettingsCalls.getHolderView(preferenceViewHolder), this);
    }

    /**
     * If LauncherCalls.handleClipboardLongClick reports the long click handled, only the unchanged
     * current value is reported. Otherwise the value resets to the default, and the field, label
     * and bar are all set before the listener is told. Both paths return true, so the long click
     * is always consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (LauncherCalls.handleClipboardLongClick(this)) {
            SeekBarPreference_New.notifyChangeListener(this, LauncherCalls.boxInteger(SeekBarPreference_New.getBarCurrentValue(this)));
            return true;
        }
        int defaultValue = SeekBarPreference_New.getBarDefaultValue(this);
        this.mBarCurrentValue = defaultValue;
        String valueText = RecentsGuard.formatValueText(defaultValue);
        RecentsGuard.setTextViewValue(SeekBarPreference_New.getValueText(this), valueText);
        CommonCalls.setSeekBarProgressValue(SeekBarPreference_New.getSeekBar(this), defaultValue);
        SeekBarPreference_New.notifyChangeListener(this, LauncherCalls.boxInteger(defaultValue));
        return true;
    }

    /**
     * No action is taken for clicks delivered to this listener; the row's click behaviour is in
     * performClick.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Returning false leaves touch events unconsumed, so the views' own touch handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Takes the value from SettingsCalls.getSeekBarProgress on the bar rather than from the
     * progress argument, stores it, writes its text to the value label and then notifies. fromUser
     * is not checked, so progress set from code, which SeekBar also reports here, follows the same
     * path.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SeekBarPreference_New.getContentResolverOf(SeekBarPreference_New.getAppInstance());
        int progressValue = SettingsCalls.getSeekBarProgress((SeekBar_New) seekBar);
        this.mBarCurrentValue = progressValue;
        String valueText = RecentsGuard.formatValueText(progressValue);
        RecentsGuard.setTextViewValue(SeekBarPreference_New.getValueText(this), valueText);
        Integer boxedValue = LauncherCalls.boxInteger(progressValue);
        // updateNeedTrackingState runs after the field and label are updated and before the change
        // listener, the same order that performClick uses.
        SettingsCalls.updateNeedTrackingState(this);
        // The listener's result is ignored, and mBarCurrentValue already holds the new value
        // before the listener is called.
        SeekBarPreference_New.notifyChangeListener(this, boxedValue);
    }

    /**
     * Tracking start needs no handling, because every progress step is handled in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Tracking stop is likewise unhandled; the value was already stored and reported by
     * onProgressChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs the base click handling first. It then takes the new value from
     * CommonCalls.getProgressOffset with step 1 and, after updateNeedTrackingState, reports it to
     * the change listener.
     */
    @Override
    public void performClick(View view) {
        super.performClick(view);
        int newValue = CommonCalls.getProgressOffset(this, 1);
        SettingsCalls.updateNeedTrackingState(this);
        SeekBarPreference_New.notifyChangeListener(this, LauncherCalls.boxInteger(newValue));
    }

    /**
     * Stores the new default, which reaches the bar at the next bind and serves as the reset
     * target in onLongClick. When the extra label exists, it gets mBarTitle, then decoded text,
     * then the current value; it shows the current value, not the default just set.
     */
    public void setDefaultValue(int defaultValue) {
        this.mBarDefaultValue = defaultValue;
        StringBuilder builder = new StringBuilder();
        TextView textView = SeekBarPreference_New.getNewTextView(this);
        if (textView != null) {
            SettingsCalls.appendText(builder, SeekBarPreference_New.getBarTitle(this));
            short[] encodedTokenArray = SeekBarPreference_New.getEncodedShortArray();
            int length = 0x1abbb4 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.defaultTextLengthSeed());
            String string2 = SeekBarPreference_New.decodeTextD(encodedTokenArray,
                    0x1ac8aa ^ SeekBarPreference_New.resolveKeyOffset(CommonCalls.defaultTextKeySeed()),
                    0x1ab9e9 ^ SeekBarPreference_New.resolveKeyOffset(LauncherCalls.defaultTextOffsetSeed()), length);
            SettingsCalls.appendText(builder, string2);
            RecentsGuard.appendIntText(builder, SeekBarPreference_New.getBarCurrentValue(this));
            RecentsGuard.setTextViewValue(textView, LauncherCalls.builderToString(builder));
        }
    }

    /**
     * Plain setter with no clamping or order check. Callers must pass min <= max for addValueBy to
     * work. Bound views are not refreshed here, so the values appear only after updateValueText or
     * a rebind.
     */
    public void setMinMaxCurrentTitle(int minValue, int maxValue, int currentValue, String title) {
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
        this.mBarCurrentValue = currentValue;
        this.mBarTitle = title;
    }

    /**
     * Pushes mBarCurrentValue into the value label and the bar, for use when the value was changed
     * outside the bar, for example by setMinMaxCurrentTitle.
     */
    public void updateValueText() {
        int n = SeekBarPreference_New.getBarCurrentValue(this);
        String valueText = RecentsGuard.formatValueText(n);
        RecentsGuard.setTextViewValue(SeekBarPreference_New.getValueText(this), valueText);
        CommonCalls.setSeekBarProgressValue(SeekBarPreference_New.getSeekBar(this), n);
    }

}
