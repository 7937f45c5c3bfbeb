/*
 * Builds a haptic effect description and flattens it into an int array that can cross a Parcel.
 * There are three ways to fill it: the builder methods (createTransient, createContinuous and
 * createParameter, then addPrimitive and addParameter), the JSON event array read by
 * create(String, float), or an HE pattern string read by create(String). How create(String)
 * handles the HE string depends on vhapticVersion, a system property read once when the class
 * loads. encapsulate() writes either a length-prefixed list of global curves and primitive
 * effects, or, for the "2.0" HE form, a short header followed by the data built by the
 * getSerializationDataHe helpers. writeToParcel sends that array plus the loop and interval, and
 * CREATOR rebuilds an object that holds only the array.
 */
package android.os;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dynamic haptic effect, built either from primitives and parameter curves
 * or from an HE pattern string.
 * @hide
 */
public class DynamicEffect extends CombinedVibration implements Parcelable {
    /**
     * Written first by writeToParcel. createFromParcel reads this slot and discards it without
     * checking its value.
     */
    private static final int PARCEL_TOKEN_DYNAMIC = 5;

    /**
     * Because this is true, every DEBUG-guarded Log.d call in the class runs.
     */
    private static final boolean DEBUG = true;
    public static final String TAG = "DynamicEffect";

    /**
     * Type names matched against the event's "Type" value. Any other value makes the parser reject
     * the event.
     */
    private static final String EVENT_TYPE_HE_CONTINUOUS_NAME = "continuous";
    private static final String EVENT_TYPE_HE_TRANSIENT_NAME = "transient";

    /**
     * JSON keys read from each HE event object, from its "Parameters" object and from its curve
     * points.
     */
    private static final String EVENT_KEY_EVENT = "Event";
    private static final String EVENT_KEY_HE_TYPE = "Type";
    private static final String EVENT_KEY_RELATIVE_TIME = "RelativeTime";
    private static final String EVENT_KEY_HE_PARAMETERS = "Parameters";
    private static final String EVENT_KEY_DURATION = "Duration";
    private static final String EVENT_KEY_HE_FREQUENCY = "Frequency";
    private static final String EVENT_KEY_HE_INTENSITY = "Intensity";
    private static final String EVENT_KEY_HE_CURVE = "Curve";
    private static final String EVENT_KEY_HE_CURVE_POINT_TIME = "Time";

    /**
     * Type codes stored in PrimitiveEffect.mType. encapsulate writes them as the first int of each
     * effect in the list layout.
     */
    private static final int TRANSIENT = 0;
    private static final int CONTINUOUS = 1;

    /**
     * Type codes stored in Event.mType by the serialization helpers. They are kept separate from
     * TRANSIENT and CONTINUOUS, which the list layout uses.
     */
    private static final int TRANSIENT_EVENT = 0x1001;     /* 4097 */
    private static final int CONTINUOUS_EVENT = 0x1000;     /* 4096 */

    /**
     * Upper bound on the number of points in a continuous event's curve in the serialization
     * helpers. The lower bound there is 4.
     */
    private static final int MAX_POINT_COUNT = 16;

    /**
     * Values of the version field. The builder and the JSON-array paths use VERSION_MIHAPTIC.
     * create(String) uses VERSION_MIHAPTIC + 1, which equals VERSION_VHAPTIC, and encapsulate
     * checks for that value to pick the HE layout.
     */
    private static final int VERSION_MIHAPTIC = 0;
    private static final int VERSION_VHAPTIC = 1;

    /**
     * MAX_INTENSITY scales fractional curve-point intensities to integers. The serialization
     * helpers accept event intensity and frequency from 50 below to 50 above these values, that is
     * -50 to 150.
     */
    private static final int MAX_FREQ = 100;
    private static final int MAX_INTENSITY = 100;

    /** @hide */
    public int version;
    /** @hide */
    public int globalIntensity = MAX_INTENSITY;
    /** @hide */
    public int globalSharpness = MAX_FREQ / 2;
    /** @hide */
    public int mLoop = 0;
    /** @hide */
    public int mInterval = 0;
    /** @hide */
    public ArrayList<PrimitiveEffect> mEffects;
    /** @hide */
    public ArrayList<Curve> mGlobalCurve;

    /**
     * Gives each HE effect built in "2.0" mode a distinct vid, starting at 0. Being atomic,
     * concurrent create calls in the same process still get different values.
     */
    private static AtomicInteger mSeq = new AtomicInteger();

    /** @hide */
    private static String vhapticVersion = SystemProperties.get("sys.haptic.dynamiceffect.richtap.version",
            "1.0");
    /** @hide */
    public static final int INTENSITY = 0;
    /** @hide */
    public static final int SHARPNESS = 1;

    /**
     * Keys of the HE formats. Metadata version 1 has one top-level "Pattern" array. Version 2 has
     * a "PatternList" whose entries each carry an "AbsoluteTime" and their own "Pattern", and
     * whose events carry an "Index".
     */
    private static final String PATTERN_KEY_PATTERN = "Pattern";
    private static final String PATTERN_KEY_PATTERN_LIST = "PatternList";
    private static final String PATTERN_KEY_EVENT_VIB_ID = "Index";
    private static final String PATTERN_KEY_PATTERN_ABS_TIME = "AbsoluteTime";

    /**
     * The integer at Metadata.Version decides which HE parser create(String) uses.
     */
    private static final String HE_META_DATA_KEY = "Metadata";
    private static final String HE_VERSION_KEY = "Version";

    /**
     * Limits enforced by the serialization helpers: event relative time 0–50000, continuous
     * duration 0–5000, and 0–16 events per pattern. The "1.0" branch of create(String) checks the
     * same time and duration bounds using literal values.
     */
    private static final int MAX_PATERN_LAST_TIME = 50000;
    private static final int MAX_PATERN_EVENT_LAST_TIME = 5000;
    private static final int MAX_EVENT_COUNT = 16;

    /**
     * Set only by create(String) in "2.0" mode, to the header-plus-patterns array from
     * generateSerializationDataHe. encapsulate puts its own four-int header in front of it.
     */
    private int[] patternHeInfo = null;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: token, int array, loop,
     * interval.
     */
    public static final Parcelable.Creator<DynamicEffect> CREATOR =
            new Parcelable.Creator<DynamicEffect>() {
        @Override
        public DynamicEffect createFromParcel(Parcel in) {
            in.readInt(); // token
            // The rebuilt object keeps only the flattened array, loop and interval. mEffects and
            // mGlobalCurve stay null, so the builder methods and clear() need an object from
            // create() instead.
            return new DynamicEffect(in.createIntArray(), in.readInt(), in.readInt());
        }

        @Override
        public DynamicEffect[] newArray(int size) {
            return new DynamicEffect[size];
        }
    };

    /** @hide */
    public static class Parameter {
        /**
         * The single curve this wrapper carries. Both addParameter methods take this Curve object
         * itself into their lists.
         */
        public Curve mCurve;

        /** @hide */
        public Parameter(Curve curve) {
            // Stores the reference. DynamicEffect.addParameter later writes mRelativeTime on this
            // same Curve object.
            mCurve = curve;
        }
    }

    /** @hide */
    public static class Curve {
        /**
         * INTENSITY (0) or SHARPNESS (1) in every path shown here.
         */
        public int mType;
        /**
         * Start offset in milliseconds. addParameter sets it for global curves. Curves attached to
         * a primitive keep 0.
         */
        public int mRelativeTime;
        /**
         * mTimings and mValues are parallel lists. encapsulate writes mTimings.size() pairs and
         * reads mValues at the same index, so mValues must be at least as long as mTimings.
         */
        public ArrayList<Integer> mTimings;
        public ArrayList<Integer> mValues;

        /**
         * Compares type, timings and values but not mRelativeTime. Two curves that differ only in
         * start time therefore compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            Curve that = (Curve) obj;
            return (mType == that.mType
                    && mTimings.equals(that.mTimings)
                    && mValues.equals(that.mValues));
        }

        /** @hide */
        public Curve(int type, int relativeTime, ArrayList<Integer> timings, ArrayList<Integer> values) {
            // Stores both lists by reference, so later changes to them show up in this curve.
            mType = type;
            mRelativeTime = relativeTime;
            mTimings = timings;
            mValues = values;
        }
    }

    /** @hide */
    public static class PrimitiveEffect {
        /**
         * TRANSIENT or CONTINUOUS.
         */
        public int mType;
        /**
         * Start offset in milliseconds, written by addPrimitive or passed directly by the HE "1.0"
         * parser.
         */
        public int mRelativeTime;
        /**
         * Intensity on a 0–100 scale. The factory methods get it by multiplying the float input by
         * 100 and truncating.
         */
        public int mIntensity;
        /**
         * In the HE "1.0" parser this holds the event's Frequency value.
         */
        public int mSharpness;
        /**
         * Length in milliseconds. Transients use -1.
         */
        public int mDuration;
        /**
         * Curves attached with addParameter. encapsulate writes them after this effect's own five
         * fields.
         */
        public List<Curve> mCurves = new ArrayList<Curve>();

        PrimitiveEffect() {

        }

        /** @hide */
        PrimitiveEffect(int type, int relativeTime, int intensity, int sharpness, int duration) {
            this();
            mType = type;
            mRelativeTime = relativeTime;
            mIntensity = intensity;
            mSharpness = sharpness;
            mDuration = duration;
        }

        /**
         * Appends the wrapped curve and returns this, so calls can be chained. A null param throws
         * NullPointerException.
         */
        public PrimitiveEffect addParameter(Parameter param) {
            mCurves.add(param.mCurve);
            return this;
        }

        /**
         * Compares intensity, sharpness, duration and curves. It ignores mType and mRelativeTime.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            PrimitiveEffect that = (PrimitiveEffect) obj;
            return (mIntensity == that.mIntensity
                    && mSharpness == that.mSharpness
                    && mDuration == that.mDuration
                    && mCurves.equals(that.mCurves));
        }
    }

    /** @hide */
    private DynamicEffect(int version) {
        // Used by the factory methods. Both lists start empty and non-null, which the builder
        // methods and encapsulate's list layout depend on.
        this.version = version;
        mEffects = new ArrayList<PrimitiveEffect>();
        mGlobalCurve = new ArrayList<Curve>();
    }

    /** @hide */
    private int[] encapsulated = null;

    /** @hide */
    public DynamicEffect(int[] encapsulate, int loop, int interval) {
        // Used by CREATOR. encapsulate returns this array before it looks at version, so an effect
        // rebuilt from a Parcel writes back the same ints.
        encapsulated = encapsulate;
        mLoop = loop;
        mInterval = interval;
    }

    /**
     * Create a PrimitiveEffect that only has intensity and sharpness
     * @param intensity  curve at 0 time point
     * @param sharpness  curve at 0 time point
     */
    public static PrimitiveEffect createTransient(float intensity, float sharpness) {
        // Float values are scaled to integers by truncation, for example intensity 0.8 becomes 80
        // and 0.555 becomes 55. The start time stays 0 until addPrimitive sets it.
        return new PrimitiveEffect(TRANSIENT, 0,
                (int)(intensity * 100),
                (int)(sharpness * 100),-1);
    }

    /**
     * Create a PrimitiveEffect that has a duration
     * @param intensity  curve at 0 time point
     * @param sharpness  curve at 0 time point
     * @param duration   length of the effect
     */
    public static PrimitiveEffect createContinuous(float intensity, float sharpness, float duration) {
        // Duration is given in seconds and becomes milliseconds, for example 0.25 becomes 250.
        return new PrimitiveEffect(CONTINUOUS, 0,
                (int)(intensity * 100),
                (int)(sharpness * 100),
                (int)(duration * 1000));
    }

    /**
     * Add a PrimitiveEffect starting at a specific time
     * @param startTime of this PrimitiveEffect starts
     * @param effect A primitive effect
     */
    public DynamicEffect addPrimitive(float startTime, PrimitiveEffect effect) {
        // A null effect is logged and skipped. The method still returns this, so a chain keeps
        // going.
        if (effect == null) {
            if (DEBUG) {Log.d(TAG, String.format("fail to add Primitive, time : %f", startTime));}
        } else {
            // Seconds become milliseconds, for example 1.5 becomes 1500. The effect is added by
            // reference, so adding the same object twice leaves both entries holding the last
            // start time.
            effect.mRelativeTime = (int) (startTime * 1000);
            mEffects.add(effect);
        }
        return this;
    }

    /**
     * Add parameters to DynamicEffect
     * @param startTime of this Parameter starts
     * @param param A Parameter
     */
    public DynamicEffect addParameter(float startTime, Parameter param) {
        if (param == null) {
            if (DEBUG) {Log.d(TAG, String.format("fail to add global parameter, time : %f", startTime));}
        } else {
            // Writes the time onto the shared Curve. Reusing one Parameter for two calls leaves
            // both list entries with the last time.
            param.mCurve.mRelativeTime = (int) (startTime * 1000);
            mGlobalCurve.add(param.mCurve);
        }
        return this;
    }

    /**
     * Create a Parameter
     * @param type Parameter type
     * @param timings Array of relative times for curve points
     * @param values Array of values for parameter at points
     */
    public static Parameter createParameter(int type, float[] timings, float[] values) {
        // Timings go from seconds to milliseconds and values are multiplied by 100. For example,
        // timings {0, 0.5} and values {0, 1} become [0, 500] and [0, 100]. The loop is bounded by
        // timings.length, so a shorter values array throws ArrayIndexOutOfBoundsException.
        ArrayList<Integer> timingsInt = new ArrayList<>();
        ArrayList<Integer> valuesInt = new ArrayList<>();
        for (int i = 0; i < timings.length; ++i) {
            timingsInt.add((int)(timings[i] * 1000f));
            valuesInt.add((int)(values[i] * 100f));
        }
        // The curve's start time is 0 until DynamicEffect.addParameter sets it.
        Curve curve = new Curve(type, 0, timingsInt, valuesInt);
        return new Parameter(curve);
    }

    /**
     * Create a new empty DynamicEffect
     */
    public static DynamicEffect create() {
        return new DynamicEffect(VERSION_MIHAPTIC);
    }

    /** @hide */
    public void clear() {
        // Empties only the two lists. The global intensity and sharpness, loop, interval and any
        // serialized array are left as they are.
        mEffects.clear();
        mGlobalCurve.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the effect list and the global curve list. Version, global values and
        // serialized HE data are not compared.
        if (!(o instanceof DynamicEffect)) {
            return false;
        }
        DynamicEffect other = (DynamicEffect) o;
        // Objects rebuilt from a Parcel have null lists, so they never compare equal. If the other
        // object's list is null, List.equals returns false.
        if (mEffects == null) {
            return false;
        }
        return mEffects.equals(other.mEffects)
                && mGlobalCurve.equals(other.mGlobalCurve);
    }

    @Override
    public int hashCode() {
        // Uses the effect count as the hash. This stays consistent with equals, because equal
        // lists have the same size.
        return mEffects == null ? 0 : mEffects.size();
    }

    @Override
    public boolean hasVibrator(int vibratorId) {
        // Reports every vibrator id as present.
        return true;
    }

    /**
     * Inclusive on both ends.
     */
    private static boolean between(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /**
     * Reads EventType and the EventParameters list. Unknown ParameterIDs are ignored, and absent
     * parameters stay 0, except Sustained, which stays -1 to mark it as missing.
     */
    private static PrimitiveEffect parsePrimitive(JSONObject event) {
        try {
            PrimitiveEffect effect = null;
            String eventType = event.getString("EventType");
            float hapticIntensity = 0, hapticSharpness = 0, at = 0, rt = 0, st = -1, dur = 0, decay = 0;
            JSONArray parameters = event.getJSONArray("EventParameters");
            for (int j = 0; j < parameters.length(); ++j) {
                JSONObject parameter = parameters.getJSONObject(j);
                String parameterId = parameter.getString("ParameterID");
                float parameterValue = (float) parameter.getDouble("ParameterValue");
                if ("HapticIntensity".equals(parameterId)) {
                    hapticIntensity = parameterValue;
                } else if ("HapticSharpness".equals(parameterId)) {
                    hapticSharpness = parameterValue;
                } else if ("AttackTime".equals(parameterId)) {
                    at = parameterValue;
                } else if ("ReleaseTime".equals(parameterId)) {
                    rt = parameterValue;
                } else if ("Sustained".equals(parameterId)) {
                    st = parameterValue;
                }
            }
            // A continuous event takes one of three shapes, chosen by Sustained.
            if (eventType.equals("HapticContinuous")) {
                dur = (float) event.getDouble("EventDuration");
                // Sustained above 0: the event lasts dur + rt and gets an intensity curve that
                // rises from 0 over the attack, holds, then falls to 0 over the release. For
                // example, dur 1, at 0.1, rt 0.2 and intensity 0.8 give a 1200 ms effect with
                // curve times [0, 100, 1000, 1200] and values [0, 80, 80, 0].
                if (st > 0) {
                    float sustainedDur = dur + rt;
                    effect = createContinuous(hapticIntensity, hapticSharpness, sustainedDur);
                    Parameter param = createParameter(0, new float[]{0, at, dur, dur + rt}, new float[]{0, hapticIntensity, hapticIntensity, 0});
                    effect.addParameter(param);
                } else if (st > -1) {
                    effect = createContinuous(hapticIntensity, hapticSharpness, dur);
                    Parameter param = createParameter(0, new float[]{0, at, dur}, new float[]{0, hapticIntensity, 0});
                    effect.addParameter(param);
                } else {
                    effect = createContinuous(hapticIntensity, hapticSharpness, dur);
                }
            } else if (eventType.equals("HapticTransient")) {
                // Transients use only intensity and sharpness. The attack, release and sustain
                // values are ignored.
                effect = createTransient(hapticIntensity, hapticSharpness);
            }
            // An unrecognised EventType leaves effect null, which addPrimitive logs and skips.
            return effect;
        } catch (Exception e) {
            // Any missing key or wrong value type ends up here and yields null.
            if (DEBUG) Log.d(TAG, "parse json fail");
        }
        return null;
    }

    /**
     * Builds a curve from the control points' Time (seconds) and ParameterValue. The ParameterID
     * picks INTENSITY or SHARPNESS. Any other id returns null, which addParameter skips.
     */
    private static Parameter parseParameter(JSONObject curve) {
        try {
            String id = curve.getString("ParameterID");
            JSONArray points = curve.getJSONArray("ParameterCurveControlPoints");
            float[] timings = new float[points.length()];
            float[] values = new float[points.length()];
            for (int i = 0; i < points.length(); ++i) {
                timings[i] = (float) points.getJSONObject(i).getDouble("Time");
                values[i] = (float) points.getJSONObject(i).getDouble("ParameterValue");
            }
            if ("HapticIntensityControl".equals(id)) {
                return createParameter(DynamicEffect.INTENSITY, timings, values);
            } else if ("HapticSharpnessControl".equals(id)) {
                return createParameter(DynamicEffect.SHARPNESS, timings, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "parse json fail");
        }
        return null;
    }

    /**
     * Create a DynamicEffect from a JSON array of events and parameter curves
     * @param jsonArray JSON string from AHAP file
     * @param intensity global intensity set at time 0. If your json already contains
     *              scaling information, set this to 1
     */
    public static DynamicEffect create(String jsonArray, float intensity) {
        // Each array element is handled by whichever key it has, "Event" or "ParameterCurve".
        // Elements with neither key are ignored. The start time comes from the inner object's
        // "Time" in seconds.
        try {
            DynamicEffect ret = new DynamicEffect(VERSION_MIHAPTIC);
            JSONArray patterns = new JSONArray(jsonArray);
            for (int i = 0; i < patterns.length(); ++i) {
                JSONObject pattern = patterns.getJSONObject(i);
                if (pattern.has("Event")) {
                    float time = (float) pattern.getJSONObject("Event").getDouble("Time");
                    ret.addPrimitive(time, parsePrimitive(pattern.getJSONObject("Event")));
                } else if (pattern.has("ParameterCurve")) {
                    float time = (float) pattern.getJSONObject("ParameterCurve").getDouble("Time");
                    ret.addParameter(time, parseParameter(pattern.getJSONObject("ParameterCurve")));
                }
            }
            // After parsing, appends a single-point intensity curve at time 0, so it is always
            // last in mGlobalCurve. For example, intensity 0.5 gives timings [0] and values [50].
            ret.addParameter(0f, createParameter(0, new float[]{0f}, new float[]{intensity}));
            return ret;
        } catch (Exception e) {
            // A top-level parse failure returns null, even if some elements were already read.
            Log.e(TAG, "parse json array error");
        }
        return null;
    }

    /**
     * Layout: four ints (version, pid, vid, pattern count), then each pattern's data in order,
     * with its index passed as headId. The array is sized from the getPatternDataLen totals, so
     * each pattern's buffer must fit within its own reported length or arraycopy throws.
     */
    private static int[] generateSerializationDataHe(int version, int pid, int vid,
            Pattern[] pattern) {
        int lenth = 0;
        for (Pattern patternTmp : pattern) {
            lenth += patternTmp.getPatternDataLen();
        }
        int dataOffset = 0;
        int[] dynamicWaveHeInfo = new int[lenth + 4];
        Arrays.fill(dynamicWaveHeInfo, 0);
        dynamicWaveHeInfo[dataOffset++] = version;
        dynamicWaveHeInfo[dataOffset++] = pid;
        dynamicWaveHeInfo[dataOffset++] = vid;
        dynamicWaveHeInfo[dataOffset++] = pattern.length;
        int headId = 0;
        for (Pattern patternTmp : pattern) {
            int[] patternBuffer = patternTmp.generateSerializationPatternData(headId);
            System.arraycopy(patternBuffer, 0, dynamicWaveHeInfo, dataOffset, patternBuffer.length);
            dataOffset += patternBuffer.length;
            headId++;
        }
        return dynamicWaveHeInfo;
    }

    /**
     * Treats the top-level "Pattern" array as one pattern starting at time 0. Each event is
     * checked in order, and the first failed check returns null. The header version passed on is
     * 2.
     */
    private static int[] getSerializationDataHe_1_0(String pattern, int pid, int vid) {
        try {
            JSONObject heData = new JSONObject(pattern);
            JSONArray patternAry = heData.getJSONArray(PATTERN_KEY_PATTERN);
            Pattern[] patternList = new Pattern[1];
            Pattern patternTmp = new Pattern();
            patternTmp.mRelativeTime = 0;
            Event[] event = new Event[patternAry.length()];
            patternTmp.mEvent = event;
            // Allows 0 to 16 events. An empty pattern passes and serializes with no events.
            if (!between(patternAry.length(), 0, MAX_EVENT_COUNT)) {
                Log.e(TAG, "Bad event num in pattern: " + 0);
                return null;
            }
            int eventIndTimeLast = 0;
            int eventRelativeTime = 0;
            int pointRelativeTime = 0;
            int pointintensity = 0;
            int pointfreq = 0;
            for (int i = 0; i < patternAry.length(); i++) {
                event[i] = null;
                JSONObject patternTmpObject = patternAry.getJSONObject(i);
                JSONObject eventTmpObject = patternTmpObject.getJSONObject(EVENT_KEY_EVENT);
                int estype = TRANSIENT_EVENT;
                String type = eventTmpObject.getString(EVENT_KEY_HE_TYPE);
                if (TextUtils.equals(EVENT_TYPE_HE_CONTINUOUS_NAME, type)) {
                    estype = CONTINUOUS_EVENT;
                    event[i] = new ContinuousEvent();
                } else if (TextUtils.equals(EVENT_TYPE_HE_TRANSIENT_NAME, type)) {
                    estype = TRANSIENT_EVENT;
                    event[i] = new TransientEvent();
                } else {
                    Log.e(TAG, "Bad event type in pattern:" + 0 + " in event:" + i);
                    return null;
                }
                // This format has no per-event index, so every event uses 0.
                event[i].mVibId = 0;
                if (eventTmpObject.has(EVENT_KEY_RELATIVE_TIME)) {
                    eventRelativeTime = eventTmpObject.getInt(EVENT_KEY_RELATIVE_TIME);

                    // Event times must not decrease. Equal times are allowed, so 0, 100, 100
                    // passes but 0, 100, 50 fails.
                    if (i > 0 && eventRelativeTime < eventIndTimeLast) {
                        Log.e(TAG, "Bad event relative time in pattern:" + 0 + " in event:" + i);
                        return null;
                    }
                    eventIndTimeLast = eventRelativeTime;
                    if (!between(eventIndTimeLast, 0, MAX_PATERN_LAST_TIME)) {
                        Log.e(TAG, "Bad event relative time in pattern:" + 0 + " in event:" + i);
                        Log.e(TAG, "relativeTime must between 0 and " + MAX_PATERN_LAST_TIME);
                        return null;
                    }
                } else {
                    // Here RelativeTime is required, whereas the "1.0" branch of create(String)
                    // supplies a default.
                    Log.e(TAG, "Bad event relative time in pattern:" + 0 + " in event:" + i);
                    return null;
                }

                JSONObject eventParameterTmpObject = eventTmpObject
                        .getJSONObject(EVENT_KEY_HE_PARAMETERS);
                // Event-level intensity and frequency are read as integers and must lie in
                // -50..150.
                int intensity = eventParameterTmpObject.getInt(EVENT_KEY_HE_INTENSITY);
                int freq = eventParameterTmpObject.getInt(EVENT_KEY_HE_FREQUENCY);
                if (!between(intensity, -50, MAX_INTENSITY + 50) || !between(freq,
                        -50, MAX_FREQ + 50)) {
                    Log.e(TAG, "Bad intensity or frequency in pattern:" + 0 + " in event:" + i);
                    return null;
                }
                event[i].mType = estype;
                event[i].mRelativeTime = eventIndTimeLast;
                event[i].mIntensity = intensity;
                event[i].mFreq = freq;

                if (CONTINUOUS_EVENT == estype) {
                    // Only continuous events need a Duration, and it must be in 0..5000 ms.
                    int duration = eventTmpObject.getInt(EVENT_KEY_DURATION);
                    if (!between(duration, 0, MAX_PATERN_EVENT_LAST_TIME)) {
                        Log.e(TAG, "Bad duration in pattern:" + 0 + " in event:" + i);
                        Log.e(TAG, "duration must be less than " + MAX_PATERN_EVENT_LAST_TIME);
                        return null;
                    }
                    ((ContinuousEvent) event[i]).mDuration = duration;

                    JSONArray eventCurveTmpObject = eventParameterTmpObject
                            .getJSONArray(EVENT_KEY_HE_CURVE);
                    ((ContinuousEvent) event[i]).mPointNum = (byte) eventCurveTmpObject.length();
                    if (!between(eventCurveTmpObject.length(), 4, MAX_POINT_COUNT)) {
                        Log.e(TAG, "Bad point num in pattern:" + 0 + " in event:" + i);
                        return null;
                    }

                    Point[] pointAry = new Point[eventCurveTmpObject.length()];
                    ((ContinuousEvent) event[i]).mPoint = pointAry;
                    // Holds the previous point's time. Starting at -1 means it has no effect
                    // before the first point, which is checked separately.
                    int curveIntensityTime = -1;
                    pointRelativeTime = 0;
                    for (int j = 0; j < eventCurveTmpObject.length(); j++) {
                        JSONObject curvePointObject = eventCurveTmpObject.getJSONObject(j);
                        pointAry[j] = new Point();

                        pointRelativeTime = curvePointObject
                                .getInt(EVENT_KEY_HE_CURVE_POINT_TIME);
                        // Point intensity is a fraction times 100, truncated, so 0.5 becomes 50.
                        // Point frequency is read directly and is not range-checked.
                        pointintensity = (int) (curvePointObject
                                .getDouble(EVENT_KEY_HE_INTENSITY) * MAX_INTENSITY);
                        pointfreq = curvePointObject.getInt(EVENT_KEY_HE_FREQUENCY);
                        // The curve must start at time 0.
                        if (j == 0 && pointRelativeTime != 0) {
                            Log.e(TAG,
                                    "Bad point start time in pattern:" + 0 + " in event:" + i);
                            return null;
                        }

                        if (j > 0) {
                            // Point times must not decrease. Repeated times are allowed.
                            if (pointRelativeTime < curveIntensityTime) {
                                Log.e(TAG, "Bad point time in pattern:" + 0 + " in event:" + i
                                        + " in point:" + j);
                                return null;
                            }
                        }
                        curveIntensityTime = pointRelativeTime;
                        pointAry[j].mTime = pointRelativeTime;
                        pointAry[j].mIntensity = pointintensity;
                        pointAry[j].mFreq = pointfreq;
                    }
                    // The last point must land exactly on the duration. For example, duration 100
                    // with points at 0, 20, 60, 100 passes, but ending at 90 fails.
                    if (pointRelativeTime != duration) {
                        Log.e(TAG, "Bad point end time in pattern:" + 0 + " in event:" + i);
                        return null;
                    }
                }
            }
            patternList[0] = patternTmp;
            int[] dynamicWaveHeInfo = generateSerializationDataHe(2, pid, vid,
                    patternList);
            return dynamicWaveHeInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads each PatternList entry as a Pattern with its own AbsoluteTime and events, and applies
     * the same event checks as the 1.0 parser. It also reads each event's Index. patternTimeLast
     * records the latest event end seen so far, and each later pattern must not start before it.
     */
    private static int[] getSerializationDataHe_2_0(String pattern, int pid, int vid) {
        try {
            JSONObject heData = new JSONObject(pattern);
            JSONArray patternListAry = heData.getJSONArray(PATTERN_KEY_PATTERN_LIST);
            int patternListSize = patternListAry.length();
            Pattern[] patternList = new Pattern[patternListSize];
            int patternTimeLast = 0;
            for (int i = 0; i < patternList.length; i++) {
                Pattern patternTmp = new Pattern();
                JSONObject patternListTmpObject = patternListAry.getJSONObject(i);
                int patternRelativeTime = patternListTmpObject
                        .getInt(PATTERN_KEY_PATTERN_ABS_TIME);
                patternTmp.mRelativeTime = patternRelativeTime;
                // The check runs before this pattern's events are read, so only earlier patterns
                // count. For example, if pattern 0 has a continuous event at 100 lasting 300,
                // patternTimeLast becomes 400. Pattern 1 then fails with AbsoluteTime 350 and
                // passes with 400.
                if (i > 0 && patternRelativeTime < patternTimeLast) {
                    Log.e(TAG, "Bad pattern relative time in pattern:" + i);
                    return null;
                }

                JSONArray patternAry = patternListTmpObject
                        .getJSONArray(PATTERN_KEY_PATTERN);
                Event[] event = new Event[patternAry.length()];
                patternTmp.mEvent = event;
                if (!between(patternAry.length(), 0, MAX_EVENT_COUNT)) {
                    Log.e(TAG, "Bad event num in pattern:" + i);
                    return null;
                }
                int eventIndTimeLast = 0;
                int eventRelativeTime = 0;
                int pointRelativeTime = 0;
                int pointintensity = 0;
                int pointfreq = 0;
                for (int j = 0; j < patternAry.length(); j++) {
                    event[j] = null;
                    JSONObject patternTmpObject = patternAry.getJSONObject(j);
                    JSONObject eventTmpObject = patternTmpObject
                            .getJSONObject(EVENT_KEY_EVENT);
                    int estype = TRANSIENT_EVENT;
                    String type = eventTmpObject.getString(EVENT_KEY_HE_TYPE);
                    if (TextUtils.equals(EVENT_TYPE_HE_CONTINUOUS_NAME, type)) {
                        estype = CONTINUOUS_EVENT;
                        event[j] = new ContinuousEvent();
                    } else if (TextUtils.equals(EVENT_TYPE_HE_TRANSIENT_NAME, type)) {
                        estype = TRANSIENT_EVENT;
                        event[j] = new TransientEvent();
                    } else {
                        Log.e(TAG,
                                "Bad event type in pattern:" + i + " in event:" + j);
                        return null;
                    }
                    int vibId = eventTmpObject.getInt(PATTERN_KEY_EVENT_VIB_ID);
                    // The cast keeps the low 8 bits, so an Index of 200 is stored as -56.
                    event[j].mVibId = (byte) vibId;

                    if (eventTmpObject.has(EVENT_KEY_RELATIVE_TIME)) {
                        eventRelativeTime = eventTmpObject.getInt(EVENT_KEY_RELATIVE_TIME);

                        if (j > 0 && eventRelativeTime < eventIndTimeLast) {
                            Log.e(TAG, "Bad event relative time in pattern:" + i + " in event:" + j);
                            return null;
                        }
                        eventIndTimeLast = eventRelativeTime;
                        if (!between(eventIndTimeLast, 0, MAX_PATERN_LAST_TIME)) {
                            Log.e(TAG, "Bad event relative time in pattern:" + i + " in event:" + j);
                            Log.e(TAG, "relativeTime must between 0 and " + MAX_PATERN_LAST_TIME);
                            return null;
                        }
                    } else {
                        Log.e(TAG, "Bad event relative time in pattern:" + i + " in event:" + j);
                        return null;
                    }

                    JSONObject eventParameterTmpObject = eventTmpObject
                            .getJSONObject(EVENT_KEY_HE_PARAMETERS);
                    int intensity = eventParameterTmpObject.getInt(EVENT_KEY_HE_INTENSITY);
                    int freq = eventParameterTmpObject.getInt(EVENT_KEY_HE_FREQUENCY);
                    if (!between(intensity, -50, MAX_INTENSITY + 50)
                            || !between(freq, -50, MAX_FREQ + 50)) {
                        Log.e(TAG, "Bad intensity or frequency in pattern:" + i
                                + " in event:" + j);
                        return null;
                    }
                    event[j].mType = estype;
                    event[j].mRelativeTime = eventIndTimeLast;
                    event[j].mIntensity = intensity;
                    event[j].mFreq = freq;

                    if (CONTINUOUS_EVENT == estype) {
                        int duration = eventTmpObject.getInt(EVENT_KEY_DURATION);
                        if (!between(duration, 0, MAX_PATERN_EVENT_LAST_TIME)) {
                            Log.e(TAG, "Bad duration in pattern:" + i + " in event:" + j);
                            Log.e(TAG, "duration must be less than " + MAX_PATERN_EVENT_LAST_TIME);
                            return null;
                        }
                        ((ContinuousEvent) event[j]).mDuration = duration;
                        // A continuous event ends at its start plus its duration, for example 100
                        // + 300 = 400.
                        if (patternTimeLast < duration + eventIndTimeLast) {
                            patternTimeLast = duration + eventIndTimeLast;
                        }
                        JSONArray eventCurveTmpObject = eventParameterTmpObject
                                .getJSONArray(EVENT_KEY_HE_CURVE);
                        ((ContinuousEvent) event[j]).mPointNum = (byte) eventCurveTmpObject
                                .length();
                        if (!between(eventCurveTmpObject.length(), 4, MAX_POINT_COUNT)) {
                            Log.e(TAG, "Bad point num in pattern:" + i + " in event:" + j);
                            return null;
                        }

                        Point[] pointAry = new Point[eventCurveTmpObject.length()];
                        ((ContinuousEvent) event[j]).mPoint = pointAry;
                        int curveIntensityTime = -1;
                        pointRelativeTime = 0;
                        for (int k = 0; k < eventCurveTmpObject.length(); k++) {
                            JSONObject curvePointObject = eventCurveTmpObject
                                    .getJSONObject(k);
                            pointAry[k] = new Point();
                            pointRelativeTime = curvePointObject
                                    .getInt(EVENT_KEY_HE_CURVE_POINT_TIME);
                            pointintensity = (int) (curvePointObject
                                    .getDouble(EVENT_KEY_HE_INTENSITY) * MAX_INTENSITY);
                            pointfreq = curvePointObject.getInt(EVENT_KEY_HE_FREQUENCY);
                            if (k == 0 && pointRelativeTime != 0) {
                                Log.e(TAG, "Bad point start time in pattern:" + i
                                        + " in event:" + j);
                                return null;
                            }

                            if (k > 0) {
                                if (pointRelativeTime < curveIntensityTime) {
                                    Log.e(TAG,
                                            "Bad point time in pattern:"
                                                    + i + " in event:" + j + " in point:" + k);
                                    return null;
                                }
                            }
                            curveIntensityTime = pointRelativeTime;
                            pointAry[k].mTime = pointRelativeTime;
                            pointAry[k].mIntensity = pointintensity;
                            pointAry[k].mFreq = pointfreq;
                        }
                        if (pointRelativeTime != duration) {
                            Log.e(TAG, "Bad point end time in pattern:" + i + " in event:" + j);
                            return null;
                        }
                    } else if (TRANSIENT_EVENT == estype) {
                        // A transient contributes only its start time to patternTimeLast.
                        if (patternTimeLast < eventIndTimeLast) {
                            patternTimeLast = eventIndTimeLast;
                        }
                    }
                }

                patternList[i] = patternTmp;
            }
            int[] dynamicWaveHeInfo = generateSerializationDataHe(2, pid, vid,
                    patternList);
            return dynamicWaveHeInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Create a DynamicEffect from an HE pattern
     * @param jsonStr String(HE)
     */
    public static DynamicEffect create(String jsonStr) {
        // The version is 1, which is VERSION_VHAPTIC. What happens next depends on vhapticVersion:
        // "1.0" fills mEffects, "2.0" fills patternHeInfo, and any other value returns the empty
        // effect.
        DynamicEffect ret = new DynamicEffect(VERSION_MIHAPTIC + 1);
        if ("1.0".equals(vhapticVersion)) {
            if (DEBUG) {Log.d("PatternHeImpl", "vhapticVersion is 1");}
            try {
                JSONObject heData = new JSONObject(jsonStr);

                JSONObject heMeta = heData.getJSONObject(DynamicEffect.HE_META_DATA_KEY);
                int version = heMeta.getInt(DynamicEffect.HE_VERSION_KEY);
                // In this mode, errors return ret rather than null. Events parsed before the
                // failing one stay in mEffects.
                if (version == 2) {
                    Log.e("PatternHeImpl", "vhapticVersion is 1, not support heversion 2");
                    return ret;
                }

                JSONArray patternAry = heData.getJSONArray(DynamicEffect.PATTERN_KEY_PATTERN);
                int patternNum = patternAry.length();

                int relativeTime = 0;
                int evType = 0;
                int intensity = 0;
                int freq = 0;
                int dur = 0;
                int curveTime = 0;
                ArrayList<Integer> intensityTimeAry;
                ArrayList<Integer> intensityAry;
                ArrayList<Integer> freqTimeAry;
                ArrayList<Integer> freqAry;

                PrimitiveEffect tmpEffect = null;
                for (int i = 0; i < patternNum; i++) {
                    dur = 0;
                    JSONObject patternTmp = patternAry.getJSONObject(i);
                    JSONObject evTmp = patternTmp.getJSONObject(
                            DynamicEffect.EVENT_KEY_EVENT);

                    String type = evTmp.getString(DynamicEffect.EVENT_KEY_HE_TYPE);
                    if (DynamicEffect.EVENT_TYPE_HE_CONTINUOUS_NAME.equals(type)) {
                        evType = DynamicEffect.CONTINUOUS;
                    } else if (DynamicEffect.EVENT_TYPE_HE_TRANSIENT_NAME.equals(type)) {
                        evType = DynamicEffect.TRANSIENT;
                    } else {
                        Log.e("PatternHeImpl", "haven't get type value");
                        return ret;
                    }

                    if (evTmp.has(DynamicEffect.EVENT_KEY_RELATIVE_TIME)) {
                        relativeTime = evTmp.getInt(DynamicEffect.EVENT_KEY_RELATIVE_TIME);
                    } else {
                        // A missing RelativeTime defaults to 400 ms per event index, so the third
                        // event (i = 2) starts at 800.
                        Log.e("PatternHeImpl", "event:" + i + " don't have relativeTime parameters,set default:" + i*400);
                        relativeTime = i*400;
                    }
                    // Same 0..50000 bound as MAX_PATERN_LAST_TIME.
                    if (!between(relativeTime, 0, 50000)) {
                        Log.e("PatternHeImpl", "relativeTime must between 0 and 50000");
                        return ret;
                    }

                    JSONObject evPar = evTmp.getJSONObject(DynamicEffect.EVENT_KEY_HE_PARAMETERS);

                    intensity = evPar.getInt(DynamicEffect.EVENT_KEY_HE_INTENSITY);
                    freq = evPar.getInt(DynamicEffect.EVENT_KEY_HE_FREQUENCY);
                    // This mode accepts only 0..100, which is narrower than the -50..150 the
                    // serialization helpers allow.
                    if (!between(intensity, 0, 100) || !between(freq, 0, 100)) {
                        Log.e("PatternHeImpl", "intensity or frequency must between 0 and 100");
                        return ret;
                    }

                    if (DynamicEffect.CONTINUOUS == evType) {
                        // A missing Duration leaves dur at the 0 set at the top of the loop, so
                        // the event still passes the range check.
                        if (evTmp.has(DynamicEffect.EVENT_KEY_DURATION)) {
                            dur = evTmp.getInt(DynamicEffect.EVENT_KEY_DURATION);
                        } else {
                            Log.e("PatternHeImpl", "event:" + i + " don't have duration parameters,set default:" + 0);
                        }
                        if (between(dur, 0, 5000) != true) {
                            Log.e("PatternHeImpl", "duration must be less than 5000");
                            return ret;
                        }
                        // The event's Frequency is stored as sharpness. Intensity and frequency
                        // stay integers here, without the ×100 scaling the float factories use.
                        tmpEffect = new PrimitiveEffect(DynamicEffect.CONTINUOUS, relativeTime,
                                (int)intensity, (int)freq, (int)dur);

                        JSONArray curveAes = evPar.getJSONArray(DynamicEffect.EVENT_KEY_HE_CURVE);
                        intensityTimeAry = new ArrayList<Integer>();
                        intensityAry = new ArrayList<Integer>();

                        freqTimeAry = new ArrayList<Integer>();
                        freqAry = new ArrayList<Integer>();

                        // Each point may carry Intensity, Frequency or both, and each goes into
                        // its own timing/value list. A point with only Frequency therefore adds to
                        // the sharpness curve alone. Intensity is a fraction times 100, truncated.
                        for(int j = 0; j < curveAes.length(); j++) {
                            JSONObject tmpCurvePt = curveAes.getJSONObject(j);
                            curveTime = tmpCurvePt.getInt(DynamicEffect.EVENT_KEY_HE_CURVE_POINT_TIME);

                            if (tmpCurvePt.has(DynamicEffect.EVENT_KEY_HE_INTENSITY)) {
                                intensityTimeAry.add(curveTime);
                                intensityAry.add((int)(tmpCurvePt.getDouble(DynamicEffect.EVENT_KEY_HE_INTENSITY)*100));
                            }

                            if (tmpCurvePt.has(DynamicEffect.EVENT_KEY_HE_FREQUENCY)) {
                                freqTimeAry.add(curveTime);
                                freqAry.add(tmpCurvePt.getInt(DynamicEffect.EVENT_KEY_HE_FREQUENCY));
                            }
                        }
                        // Both curves are attached even when empty. encapsulate then writes a
                        // point count of 0 for them.
                        Curve tmpCurve = new Curve(DynamicEffect.INTENSITY,0, intensityTimeAry, intensityAry);
                        Parameter tmpPara = new Parameter(tmpCurve);

                        tmpEffect.addParameter(tmpPara);
                        tmpCurve = new Curve(DynamicEffect.SHARPNESS,0, freqTimeAry, freqAry);
                        tmpPara = new Parameter(tmpCurve);

                        tmpEffect.addParameter(tmpPara);
                    } else if (DynamicEffect.TRANSIENT == evType) {
                        tmpEffect = new PrimitiveEffect(DynamicEffect.TRANSIENT, relativeTime,
                                (int)intensity, (int)freq, -1);
                    }
                    // The type check above returns on anything other than these two types, so
                    // tmpEffect is always set for this event.
                    ret.mEffects.add(tmpEffect);
                }
            } catch (Exception ex) {
                // A parse exception stops reading, and ret is returned with the events read so
                // far.
                ex.printStackTrace();
            }
        } else if ("2.0".equals(vhapticVersion)) {
            if (DEBUG) {Log.d("PatternHeImpl", "vhapticVersion is 2");}
            try {
                JSONObject heData = new JSONObject(jsonStr);

                JSONObject heMeta = heData.getJSONObject(DynamicEffect.HE_META_DATA_KEY);
                int version = heMeta.getInt(DynamicEffect.HE_VERSION_KEY);
                // vid and pid become the second and third ints of patternHeInfo through
                // generateSerializationDataHe.
                int vid = mSeq.getAndIncrement();
                int pid = Process.myPid();

                // Metadata version 1 selects the single-pattern parser and version 2 the
                // PatternList parser. Any other version leaves patternHeInfo null, which returns
                // null below.
                if (version == 1) {
                    ret.patternHeInfo = getSerializationDataHe_1_0(jsonStr, pid, vid);
                } else if (version == 2) {
                    ret.patternHeInfo = getSerializationDataHe_2_0(jsonStr, pid, vid);
                } else {
                    Log.e("PatternHeImpl", "HEVersion not support! " + version);
                }

                // In this mode a failed parse returns null, unlike the "1.0" mode, which returns a
                // partly filled effect.
                if (ret.patternHeInfo == null) {
                    Log.e("PatternHeImpl", "get serialization he data failed! " + version);
                    return null;
                }

                // Logs each serialized int on its own line whether or not DEBUG is set.
                for (int i = 0; i < ret.patternHeInfo.length; i++) {
                    Log.d(TAG, "patternHeInfo is " + i + " " + ret.patternHeInfo[i]);
                }
            } catch (Exception ex) {
                // Malformed JSON or missing Metadata returns null.
                Log.e("PatternHeImpl", "create dynamic effect failed");
                return null;
            }
        }
        return ret;
    }

    @Override
    public long getDuration() {
        // -1 stands for an unknown length. No duration is worked out from the events.
        return -1;
    }

    @Override
    public void validate() {

    }

    @Override
    public String toString() {
        return "DynamicEffect";
    }

    /** @hide */
    public int[] encapsulate() {
        // An array taken from a Parcel wins over everything else, so global intensity changes made
        // by scale or resolve don't affect it.
        if (encapsulated != null) {
            return encapsulated;
        }
        // HE layout: total length, version, globalIntensity, globalSharpness, then patternHeInfo.
        // For example, 20 ints of pattern data give a 24-int array that starts with 24.
        if ("2.0".equals(vhapticVersion) && VERSION_VHAPTIC == version) {
            if (patternHeInfo == null) {
                // writeToParcel then writes a null array.
                Log.e(TAG, "encapsulate failed, patternHeInfo is null");
                return null;
            }
            int[] encapsulate = new int[patternHeInfo.length + 4];
            encapsulate[0] = encapsulate.length;
            encapsulate[1] = version;

            encapsulate[2] = globalIntensity;
            encapsulate[3] = globalSharpness;
            System.arraycopy(patternHeInfo, 0, encapsulate, 4, patternHeInfo.length);

            return encapsulate;
        } else if ("1.0".equals(vhapticVersion)
                || ("2.0".equals(vhapticVersion) && VERSION_MIHAPTIC == version)) {
            ArrayList<Integer> encapsulate = new ArrayList<>();

            // After the leading length, the order is: version, global intensity, global sharpness,
            // curve count and each curve (type, start, point count, then time/value pairs), then
            // effect count and each effect (type, start, intensity, sharpness, duration, curve
            // count, curves as before).
            encapsulate.add(version);

            encapsulate.add(globalIntensity);
            encapsulate.add(globalSharpness);

            encapsulate.add(mGlobalCurve.size());
            for (Curve curve: mGlobalCurve) {
                encapsulate.add(curve.mType);
                encapsulate.add(curve.mRelativeTime);
                encapsulate.add(curve.mTimings.size());
                for (int j = 0; j < curve.mTimings.size(); ++j) {
                    encapsulate.add(curve.mTimings.get(j));
                    encapsulate.add(curve.mValues.get(j));
                }
            }
            encapsulate.add(mEffects.size());
            for (PrimitiveEffect effect: mEffects) {
                encapsulate.add(effect.mType);
                encapsulate.add(effect.mRelativeTime);
                encapsulate.add(effect.mIntensity);
                encapsulate.add(effect.mSharpness);
                encapsulate.add(effect.mDuration);
                encapsulate.add(effect.mCurves.size());
                for (Curve curve : effect.mCurves) {
                    encapsulate.add(curve.mType);
                    encapsulate.add(curve.mRelativeTime);
                    encapsulate.add(curve.mTimings.size());
                    for (int j = 0; j < curve.mTimings.size(); ++j) {
                        encapsulate.add(curve.mTimings.get(j));
                        encapsulate.add(curve.mValues.get(j));
                    }
                }
            }
            // The length counts its own slot, so the size before insertion is increased by 1. An
            // empty builder writes version 0, 100, 50 and two zero counts, which is 5 values, so
            // the result is [6, 0, 100, 50, 0, 0].
            encapsulate.add(0, encapsulate.size() + 1);
            int[] encapsulated = new int[encapsulate.size()];
            encapsulated = encapsulate.stream().mapToInt(i->i).toArray();
            return encapsulated;
        }
        // Reached when vhapticVersion is neither "1.0" nor "2.0", and also in "2.0" mode for a
        // version other than 0 or 1.
        return null;
    }

    @Override
    @SuppressWarnings("HiddenAbstractMethod")
    public <ParamT> CombinedVibration transform(
            VibrationEffect.Transformation<ParamT> transformation, ParamT arg) {
        return null;
    }

    @Override
    @SuppressWarnings("HiddenAbstractMethod")
    public CombinedVibration adapt(VibratorAdapter adapter) {
        return null;
    }

    @Override
    @SuppressWarnings("HiddenAbstractMethod")
    public String toDebugString() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match createFromParcel: token, int array, loop, interval.
        out.writeInt(PARCEL_TOKEN_DYNAMIC);
        out.writeIntArray(encapsulate());
        out.writeInt(mLoop);
        out.writeInt(mInterval);
    }

    /** @hide */
    public DynamicEffect scale(float scaleFactor) {
        // The product is truncated, so scaling compounds: 100 × 0.75 gives 75, and a second call
        // gives 56. Both encapsulate layouts write this value, but an array rebuilt from a Parcel
        // does not.
        globalIntensity = (int) (globalIntensity * scaleFactor);
        return this;
    }

    /** @hide */
    public DynamicEffect resolve(int defaultAmplitude) {
        // Replaces globalIntensity directly with the given amplitude, with no scaling or range
        // check.
        globalIntensity = defaultAmplitude;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
