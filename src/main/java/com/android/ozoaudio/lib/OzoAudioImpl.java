package com.android.ozoaudio.lib;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.ozoaudio.notify.IOzoCb;
import com.android.ozoaudio.notify.IOzoCodec;
import com.android.ozoaudio.notify.IOzoNotify;
import com.android.ozoaudio.notify.IOzoTuneCb;
import com.miui.home.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/*
 * OzoAudioImpl provides an implementation for the OzoAudio interface.
 */
public class OzoAudioImpl extends IOzoCb.Stub implements OzoAudio
{
    //
    // Log tag
    private static final String TAG = "OzoAudio";


    //
    // Ozo audio service interface to AIDL service
    private IOzoNotify mService;


    //
    // Ozo audio codec interface to AIDL service
    private IOzoCodec mCodecProxy;


    //
    // Callback listener for onData() calls
    private OzoAudio.EventListener mEventListener = null;



    //
    // Callback listener for onTune() calls
    private OzoAudio.TuneListener mTuneListener = null;


    //
    // Tuning callback instance
    private OzoTune mTune;


    //
    // Effect mode without callback
    private boolean mOzoEffect = false;


    //
    // Unique identifier for current session
    private int mSessionId;


    //
    // Initialization configuration parameter string
    private String mInitConfiguration = "";


    //
    // Indicates if device UUID string is available
    private boolean mUUIDAvailable = false;


    //
    // Indicates if Ozo has been initialized
    private boolean mInitialized = false;


    //
    // Maximum number of zoom beams
    private static final int MAX_ZOOM_BEAMS = 2;


    //
    // Audio zoom array
    private OzoAudio.AudioZoom mZoom[] = new AudioZoomImpl[MAX_ZOOM_BEAMS];


    //
    // @brief Post-processing control for wind
    private OzoAudio.AudioWindscreen mWnr;


    //
    // @brief Post-processing control for AGC
    private OzoAudio.AGC mAgc;


    //
    // @brief Post-processing control for default noise suppression
    private OzoAudio.AudioNoiseReduction mNs;


    //
    // @brief Post-processing control for custom processing
    private OzoAudio.AudioCustomProcessing mCustomProc;


    //
    // @brief Audio Source Tracking controller
    private OzoAudio.AudioSourceTracking mAST;


    //
    // @brief Device feature / operation mode unique ID strings
    private static final String FEAT_FOCUS                   = "focus";
    public static final String FEAT_AGC                      = "agc";
    public static final String FEAT_AGCUSERGAIN              = "agc-usergain";
    private static final String FEAT_FOCUSAZIMUTH            = "focus-azimuth";
    private static final String FEAT_FOCUSELEVATION          = "focus-elevation";
    private static final String FEAT_FOCUSWIDTH              = "focus-width";
    private static final String FEAT_FOCUSHEIGHT             = "focus-height";

    public static final String FEAT_AGC_USERMODE             = "user";
    public static final String FEAT_AGC_AUTOMODE             = "auto";


    //
    // Nested private class for storing values queried with doQuery()
    private static final class OzoAudioQueryParams
    {
        public static final int PERMISSIONS_QUERY_KEY   = 0;
        public static final int PERMISSIONS_RELEASE_KEY = 1;

        //
        // Indicates if Audio Zoom Feature permission has been granted
        public static final String AUDIOZOOM_PERM = "2";

        //
        // Indicates if Audio Framing Feature permission has been granted
        public static final String AUDIOFRAMING_PERM = "1";

        //
        // Indicates if Windscreen Feature permission has been granted
        public static final String WINDSCREEN_PERM = "0";

        //
        // Indicates if Ambient noise suppression permission has been granted
        public static final String AMBIENTNOISE_PERM = "5";

        //
        // Indicates if Intelligent noise suppression permission has been granted
        public static final String INTELLIGENTNOISE_PERM = "6";

        //
        // Indicates if microphone blocking detection permission has been granted
        public static final String MICBLOCKING_PERM = "7";

        //
        // Indicates if tuning permission has been granted
        public static final String TUNE_PERM = "8";

        //
        // Indicates if custom processing permission has been granted
        public static final String CUSTOMPROC_PERM = "9";

        //
        // Indicates if level indication permission has been granted
        public static final String LEVELINDICATION_PERM = "10";

        //
        // Indicates if audio source tracking permission has been granted
        public static final String AUDIOSOURCETRACKING_PERM = "11";

        //
        // Indicates if AI intelligent noise suppression permission has been granted
        public static final String AI_INTELLIGENTNOISE_PERM = "12";
    }


    //
    // Nested private class for storing event notification data parameters
    private static final class OzoAudioEventParams
    {
        //
        // Event id for wind level indicator
        public static final int EVENT_ID_WNR = R.raw.app_category;

        //
        // Event id for audio level indicator
        public static final int EVENT_ID_AUDIOLEVELS = R.raw.full_screen_with_gesture_line_anim_large_land;

        //
        // Event id for microphone blocking indicator
        public static final int EVENT_ID_MICBLOCKING = R.raw.full_screen_without_gesture_line_anim;

        //
        // Event id for audio framing indicator
        public static final int EVENT_ID_FRAMING = R.raw.firebase_common_keep;

        //
        // Event id for audio framing sector data
        public static final int EVENT_ID_FRAMING_SECTOR = R.raw.full_screen_with_gesture_line_anim;

        //
        // Event id for audio zoom data
        public static final int EVENT_ID_ZOOM = R.raw.full_screen_without_gesture_line_anim_large;

        //
        // Event id for audio source tracking data
        public static final int EVENT_ID_AST = R.raw.full_screen_without_gesture_line_anim_large_land;

        //
        // Number of object categories in one source vector
        public static final int AST_NUM_OBJECT_CATEGORIES = 8;
    }


    // Input validation class for control parameters
    private static final class DataValidator
    {
        //
        // Functions that validate control parameter values
        public static boolean validateGain(double gain)
        {
            if (gain < 0.0 || gain > 5.0)
            {
                Log.e(TAG, "Invalid zoom gain " + gain);
                return false;
            }

            return true;
        }
        public static boolean validateAzimuth(double azimuth)
        {
            if (azimuth < -180.0 || azimuth > 180.0)
            {
                Log.e(TAG, "Invalid focus azimuth " + azimuth);
                return false;
            }

            return true;
        }

        public static boolean validateElevation(double elevation)
        {
            if (elevation < -90.0 || elevation > 90.0)
            {
                Log.e(TAG, "Invalid focus elevation " + elevation);
                return false;
            }

            return true;
        }

        public static boolean validateWidth(double width)
        {
            if (width < 0.0 || width > 360.0)
            {
                Log.e(TAG, "Invalid focus width " + width);
                return false;
            }

            return true;
        }

        public static boolean validateHeight(double height)
        {
            if (height < 0.0 || height > 180.0)
            {
                Log.e(TAG, "Invalid focus height " + height);
                return false;
            }

            return true;
        }

        public static boolean validateOrientation(double x, double y, double z)
        {
            boolean ret = true;
            if (x < -1.0 || x > 1.0)
            {
                Log.e(TAG, "Invalid device orientation x " + x);
                ret = false;
            }

            if (y < -1.0 || y > 1.0)
            {
                Log.e(TAG, "Invalid device orientation y " + y);
                ret = false;
            }

            if (z < -1.0 || z > 1.0)
            {
                Log.e(TAG, "Invalid device orientation z " + z);
                ret = false;
            }


            // Components may each lie within ±1 yet still be rejected if the vector is longer than
            // one; (0.8, 0.8, 0) gives 1.28 and fails.
            if (x * x + y * y + z * z > 1.0)
            {
                Log.e(TAG, "Invalid orientation x^2+y^2+z^2 > 1.0");
                ret = false;
            }

            return ret;
        }

        public static boolean validateMaxSources(int sources)
        {
            // Accepts 1 to 100 sources inclusive.
            if (sources < 1.0 || sources > 100)
            {
                Log.e(TAG, "Invalid max sources " + sources);
                return false;
            }

            return true;
        }

        public static boolean validateCreationSensitivity(double sensitivity)
        {
            if (sensitivity < -5.0 || sensitivity > 5.0)
            {
                Log.e(TAG, "Invalid source creation sensitivity " + sensitivity);
                return false;
            }

            return true;
        }

        public static boolean validateRemovalDelay(double delay)
        {
            // Only negative delays are rejected; there is no upper bound.
            if (delay < 0.0)
            {
                Log.e(TAG, "Invalid source removal delay " + delay);
                return false;
            }

            return true;
        }

        public static boolean validateDeactivationDelay(double delay)
        {
            if (delay < 0.0)
            {
                Log.e(TAG, "Invalid source deactivation delay " + delay);
                return false;
            }

            return true;
        }

        public static boolean validateSourceStability(double stability)
        {
            if (stability < -5.0 || stability > 5.0)
            {
                Log.e(TAG, "Invalid source stability " + stability);
                return false;
            }

            return true;
        }

        public static boolean validateNoiseTolerance(double tolerance)
        {
            if (tolerance < -5.0 || tolerance > 5.0)
            {
                Log.e(TAG, "Invalid source noise tolerance " + tolerance);
                return false;
            }

            return true;
        }

        public static boolean validateSource(double azi, double ele, double conf)
        {
            if (!validateAzimuth(azi) || !validateElevation(ele))
            {
                return false;
            }

            // Confidence is a percentage from 0 to 100 inclusive.
            if (conf < 0.0 || conf > 100.0)
            {
                Log.e(TAG, "Invalid source direction confidence " + conf);
                return false;
            }

            return true;
        }
    }


    //
    // @brief Unique interface id check
    //
    // @details Returns a fixed placeholder value.
    //
    // @return Interface id hash.
    public synchronized String getInterfaceHash() throws RemoteException
    {
        return "hash";
    }


    //
    // @brief Unique interface version
    //
    // @details Returns a fixed value.
    //
    // @return Interface version.
    public int getInterfaceVersion()
    {
        return 1;
    }


    private class AGCImpl implements AGC
    {
        private boolean mIsAutoMode = true;

        public boolean setAutoMode()
        {
            boolean ret = setValue(FEAT_AGC, FEAT_AGC_AUTOMODE);
            // The mode is only changed when the setting was accepted, so a failed switch keeps the
            // previous mode.
            mIsAutoMode = ret == true ? true : mIsAutoMode;
            return ret;
        }

        public boolean setUserMode()
        {
            boolean ret = setValue(FEAT_AGC, FEAT_AGC_USERMODE);
            mIsAutoMode = ret == true ? false : mIsAutoMode;
            return ret;
        }

        public boolean setUserGain(double gain)
        {
            // User gain is only accepted in user mode; the object starts in auto mode, so
            // setUserMode() must succeed first.
            if (mIsAutoMode)
            {
                Log.e(TAG, "Unable to set user gain in AGC auto mode");
                return false;
            }

            // The gain itself is not range checked here, unlike zoom gain.
            return setValue(FEAT_AGCUSERGAIN, String.format(Locale.US, "%f", gain));
        }
    }


    //
    // Nested private class implementation for audio zoom controller
    private class AudioZoomImpl implements AudioZoom
    {
        private AudioZoomImpl(int beamIndex)
        {
            mBeamIndex = beamIndex;
        }


        //
        // @brief Enable zoom
        //
        // @details Enable zoom
        //
        // @return True if successful.
        public boolean enable()
        {
            // Locale.US keeps the index in ASCII digits, so the default locale does not
            // change the "0,on" form.
            String value = String.format(Locale.US, "%d,%s", mBeamIndex, "on");
            return setValue(FEAT_FOCUS, value);
        }


        //
        // @brief Disable zoom
        //
        // @details Disable zoom
        //
        // @return True if successful.
        public boolean disable()
        {
            String value = String.format(Locale.US, "%d,%s", mBeamIndex, "off");
            return setValue(FEAT_FOCUS, value);
        }


        //
        // @brief Set zoom gain
        //
        // @details Sets the zoom gain in linear scale.
        //
        // @return True if successful.
        public boolean setZoom(double gain)
        {
            if (!DataValidator.validateGain(gain))
            {
                return false;
            }

            // Values are sent as "beam,value", for example beam 1 with gain 2.0 gives
            // "1,2.000000".
            String value = String.format(Locale.US, "%d,%f", mBeamIndex, gain);
            return setValue("zoom", value);
        }


        //
        // @brief Sets the focus azimuth direction
        //
        // @details Sets the focus azimuth direction in degrees.
        //
        // @return True if successful.
        public boolean setAzimuth(double azimuth)
        {
            if (!DataValidator.validateAzimuth(azimuth))
            {
                return false;
            }

            String value = String.format(Locale.US, "%d,%f", mBeamIndex, azimuth);
            return setValue(FEAT_FOCUSAZIMUTH, value);
        }


        //
        // @brief Sets the focus elevation direction
        //
        // @details Sets the focus elevation direction in degrees.
        //
        // @return True if successful.
        public boolean setElevation(double elevation)
        {
            if (!DataValidator.validateElevation(elevation))
            {
                return false;
            }

            String value = String.format(Locale.US, "%d,%f", mBeamIndex, elevation);
            return setValue(FEAT_FOCUSELEVATION, value);
        }


        //
        // @brief Sets the focus width
        //
        // @details Sets the focus width in degrees.
        //
        // @return True if successful.
        public boolean setWidth(double width)
        {
            if (!DataValidator.validateWidth(width))
            {
                return false;
            }

            String value = String.format(Locale.US, "%d,%f", mBeamIndex, width);
            return setValue(FEAT_FOCUSWIDTH, value);
        }


        //
        // @brief Sets the focus height
        //
        // @details Sets the focus height in degrees.
        //
        // @return True if successful.
        public boolean setHeight(double height)
        {
            if (!DataValidator.validateHeight(height))
            {
                return false;
            }

            String value = String.format(Locale.US, "%d,%f", mBeamIndex, height);
            return setValue(FEAT_FOCUSHEIGHT, value);
        }

        private int mBeamIndex;
    }


    //
    // Nested private class implementation for windscreen controller
    private class AudioWindscreenImpl implements AudioWindscreen
    {
        public boolean enable()
        {
            return setValue("wnr", "on");
        }
        public boolean disable()
        {
            return setValue("wnr", "off");
        }
    }

    private class AudioSourceTrackingImpl implements AudioSourceTracking
    {
        public boolean enable() {
            return setValue("ast-mode", "auto");
        }
        public boolean disable() {
            return setValue("ast-mode", "off");
        }
        public boolean startTracking(int id) {
            return setValue("ast-focus-start", Integer.toString(id));
        }
        public boolean stopTracking() {
            // Commands without an argument send "-" as the value.
            return setValue("ast-focus-stop", "-");
        }

        public boolean setGain(double gain) {
            if (!DataValidator.validateGain(gain)) {
                return false;
            }
            return setValue("ast-focus-autogain",
                            doubleToString(gain));
        }

        public boolean setDeviceOrientation(double x, double y, double z) {
            if (!DataValidator.validateOrientation(x, y, z)) {
                return false;
            }

            String value = String.format(Locale.US, "%f,%f,%f", x, y, z);
            return setValue("ast-device-orientation", value);
        }

        public boolean setWidth(double width) {
            if (!DataValidator.validateWidth(width)) {
                return false;
            }
            return setValue("ast-focus-width", doubleToString(width));
        }
        public boolean setHeight(double height) {
            if (!DataValidator.validateHeight(height)) {
                return false;
            }
            return setValue("ast-focus-height",
                            doubleToString(height));
        }

        public boolean setMaxSources(int sources) {
            if (!DataValidator.validateMaxSources(sources)) {
                return false;
            }
            return setValue("ast-max-sources",
                            Integer.toString(sources));
        }
        public boolean setCreationSensitivity(double sensitivity) {
            if (!DataValidator.validateCreationSensitivity(sensitivity)) {
                return false;
            }
            return setValue("ast-creation-sensitivity",
                            doubleToString(sensitivity));
        }
        public boolean setRemovalDelay(double delay) {
            if (!DataValidator.validateRemovalDelay(delay)) {
                return false;
            }
            return setValue("ast-removal-delay",
                            doubleToString(delay));
        }
        public boolean setDeactivationDelay(double delay) {
            if (!DataValidator.validateDeactivationDelay(delay)) {
                return false;
            }
            return setValue("ast-deactivation-delay",
                            doubleToString(delay));
        }
        public boolean setSourceStability(double stability) {
            if (!DataValidator.validateSourceStability(stability)) {
                return false;
            }
            return setValue("ast-source-stability",
                            doubleToString(stability));
        }
        public boolean setNoiseTolerance(double tolerance) {
            if (!DataValidator.validateNoiseTolerance(tolerance)) {
                return false;
            }
            return setValue("ast-noise-tolerance",
                            doubleToString(tolerance));
        }
        public boolean resetSources() {
            return setValue("ast-reset-sources", "-");
        }
        public boolean createSource(double azi, double ele, double conf) {
            if (!DataValidator.validateSource(azi, ele, conf)) {
                return false;
            }
            String value = String.format(Locale.US, "%f,%f,%f", azi, ele, conf);
            return setValue("ast-create-source", value);
        }
        public boolean removeSource(int id) {
            return setValue("ast-remove-source", Integer.toString(id));
        }

        public boolean visualUpdateReady() {
            return setValue("ast-visual-start", "-");
        }

        public boolean visualUpdate(OzoAudio.VisualData vdata) {
            // Only direction is validated here; the confidence value is sent unchecked.
            if (!DataValidator.validateAzimuth(vdata.azimuth) ||
                !DataValidator.validateElevation(vdata.elevation)) {
                return false;
            }
            // Sent as "id,azimuth,elevation,confidence", for example
            // "3,45.000000,0.000000,80.000000".
            String value = String.format(Locale.US, "%d,%f,%f,%f", vdata.id, vdata.azimuth, vdata.elevation, vdata.confidence);
            return setValue("ast-visual-update", value);
        }
    }


    //
    // Nested private class implementation for noise reduction controller
    private class AudioNoiseReductionImpl implements AudioNoiseReduction
    {
        private String mNoiseReduction = "off";
        private double mGain = 0.0;

        public boolean setDefault(boolean intelligent)
        {
            // Reference comparison works here only because every assigned value is a string
            // literal, which the JVM interns.
            if (mNoiseReduction != "off")
            {
                Log.e (TAG, "Default noise suppression already set to " + mNoiseReduction);
                return false;
            } else {
                // The default mode can be chosen once; after that it stays fixed for this object,
                // because disable() does not reset it.
                mNoiseReduction = intelligent ? "smart" : "on";
            }
            return true;
        }
        public boolean enable()
        {
            // Enabling without a chosen default falls back to plain suppression.
            if (mNoiseReduction == "off")
            {
                mNoiseReduction = "on";
            }
            boolean result = setValue("ns", mNoiseReduction);
            // In smart mode the last stored gain, initially 0.0, is resent after enabling.
            if (result && (mNoiseReduction == "smart")) {
                result =  setGain(mGain);
            }
            return result;
        }
        public boolean disable()
        {
            return setValue("ns", "off");
        }
        public boolean setGain(double gain)
        {
            // Gain applies only in smart mode, which requires setDefault(true) to have been called
            // first.
            if (mNoiseReduction != "smart") {
                Log.e(TAG, "Intelligent noise reduction not enabled. Current mode is " + mNoiseReduction);
                return false;
            }

            if (gain < 0.0 || gain > 100.0)
            {
                Log.e(TAG, "Invalid noise suppression gain (range is 0-100): " + gain);
                return false;
            } else {
                // The gain is stored before sending so a later enable() replays it even if this
                // send fails.
                mGain = gain;
            }

            return setValue("ns-gain", doubleToString(mGain));
        }
    }


    //
    // Nested private class implementation for custom processing controller
    private class AudioCustomProcessingImpl implements AudioCustomProcessing
    {
        public boolean enable()
        {
            return setValue("custom", "on");
        }
        public boolean disable()
        {
            return setValue("custom", "off");
        }
    }


    //
    // @brief Nested private class for callback interface (onTune)
    private class OzoTune extends IOzoTuneCb.Stub {
        OzoTune() throws IOException
        {
            Log.d(TAG, "OzoTune() create.");
        }

        public synchronized String getInterfaceHash() throws RemoteException
        {
            return "tune-hash";
        }

        public int getInterfaceVersion()
        {
            return 1;
        }

        public void onTuneData(byte[] data) {
            // Data is assumed non-null; the length is logged before any listener check.
            Log.d(TAG, "onTuneData() " + data.length + " bytes");
            if (mTuneListener != null)  {
                mTuneListener.onTuneAudioData(data);
            }
        }

        public void onTuneCtrl(byte[] data) {
            Log.d(TAG, "onTuneCtrl() " + data.length + " bytes");
            if (mTuneListener != null) {
                mTuneListener.onTuneCtrlData(data);
            }
        }
    }


    //
    // @brief Private class constructor
    //
    // @details Creates instances for nested control classes.
    private OzoAudioImpl() {
        // Each beam control carries its index so its parameters address that beam.
        for (int i = 0; i < MAX_ZOOM_BEAMS; ++i) {
            mZoom[i] = new AudioZoomImpl(i);
        }
        mWnr = new AudioWindscreenImpl();
        mAgc = new AGCImpl();
        mNs = new AudioNoiseReductionImpl();
        mCustomProc = new AudioCustomProcessingImpl();
    }


    //
    // @brief Sets/updates a parameter value
    //
    // @details Before Ozo is initialized, the parameter is added to the
    // initialization configuration. After initialization, it is passed
    // to the codec at runtime.
    //
    // @return True if success, false if error occurred.
    private boolean setValue(String mkey, String value) {
        // Before prepare() succeeds every control setting is appended to the init configuration
        // instead of reaching the codec, so the same control call behaves differently depending on
        // initialization state.
        if (!mInitialized) {
            return setControlInitParameter(mkey, value);
        }
        try {
            // After initialization failures are logged and reported as false; remote exceptions
            // never propagate to control callers.
            return setRuntimeControlParameter(mkey, value);
        } catch (Exception e){
            Log.e(TAG, String.format("setValue (%s,%s) failed: ", mkey, value), e);
        }
        return false;
    }


    //
    // @brief Sets/updates a parameter value
    //
    // @param dataRequestFlags Bitmask defining requested data.
    //
    // @details Sets data requests before creating the local instance of Ozo. By
    // default all feature result data callbacks are disabled. Use this function to
    // enable all requested features before calling prepare() (creates Ozo instance).
    //
    // @return True if success, false if error occurred.
    public boolean requestProcessingData(long dataRequestFlags)
    {
        if (mInitialized) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }

        // Wind level indicator
        if ((1 & dataRequestFlags) > 0) {
            if (!setNotificationParameter("wnr")) {
                Log.e(TAG, "Unable to enable data request for WIND");
                // Returning early leaves any notifications already appended for lower bits in the
                // init configuration.
                return false;
            }
        }

        // Audio level indicator
        if ((2 & dataRequestFlags) > 0) {
            if (!setNotificationParameter("audiolevels")) {
                Log.e(TAG, "Unable to enable data request for LEVELS");
                return false;
            }
        }

        //
        // Microphone blocking indicator
        if ((4 & dataRequestFlags) > 0) {
            if (!setNotificationParameter("micblocking")) {
                Log.e(TAG, "Unable to enable data request for MICBLOCKING");
                return false;
            }
        }

        //
        // Audio framing indicator
        if ((8 & dataRequestFlags) > 0) {
            if (!setNotificationParameter("audioframing")) {
                Log.e(TAG, "Unable to enable data request for FRAMING");
                return false;
            }
        }

        //
        // Zoom data
        if ((0x10 & dataRequestFlags) > 0) {
            if (!setNotificationParameter("zoom")) {
                Log.e(TAG, "Unable to enable data request for ZOOM");
                return false;
            }
        }

        //
        // Audio source tracking data
        if ((0x20 & dataRequestFlags) > 0) {
            // Source tracking may be requested only once; the control object exists only after
            // this request, so getASTControl() returns null until then.
            if (mAST != null) {
                Log.e(TAG, "Audio source tracking already enabled");
                return false;
            }

            // The control is created before the notification is appended, so it remains set even
            // if appending fails.
            mAST = new AudioSourceTrackingImpl();
            if (!setNotificationParameter("ast")) {
                Log.e(TAG, "Unable to enable data request for SOURCETRACKING");
                return false;
            }
        }

        return true;
    }


    //
    // @brief Returns previously created zoom control.
    //
    // @details Returns the zoom control for the given beam index, or null if the index is out of range.
    //
    // @return Zoom instance
    public AudioZoom getZoomControl(int zoomBeamIndex)
    {
        // Valid beam indexes are 0 and 1; any other index returns null.
        if (zoomBeamIndex < 0 || zoomBeamIndex >= MAX_ZOOM_BEAMS) {
            return null;
        }
        return mZoom[zoomBeamIndex];
    }


    //
    // @brief Returns Windscreen control.
    //
    // @details Returns Windscreen control instance.
    //
    // @return Windscreen instance
    public AudioWindscreen getWindscreenControl()
    {
        return mWnr;
    }


    //
    // @brief Returns AGC control.
    //
    // @details Returns AGC control instance.
    //
    // @return AGC instance
    public AGC getAGCControl()
    {
        return mAgc;
    }


    //
    // @brief Returns Noise Reduction control.
    //
    // @details Returns Noise Reduction control instance.
    //
    // @return NoiseReduction instance
    public AudioNoiseReduction getNoiseReductionControl()
    {
        return mNs;
    }


    //
    // @brief Returns CustomProcessing control.
    //
    // @details Returns CustomProcessing control instance.
    //
    // @return CustomProcessing instance
    public AudioCustomProcessing getCustomProcessingControl()
    {
        return mCustomProc;
    }


    //
    // @brief Returns source tracking control.
    //
    // @details Returns source tracking control instance.
    //
    // @return Source tracking control instance
    public AudioSourceTracking getASTControl()
    {
        return mAST;
    }


    public Permissions getPermissions()
    {
        Permissions perms = new Permissions(
                    /* audio zoom permission */
                    getPermission(OzoAudioQueryParams.AUDIOZOOM_PERM),
                    /* windscreen permission */
                    getPermission(OzoAudioQueryParams.WINDSCREEN_PERM),
                    /* audio framing feature permission */
                    getPermission(OzoAudioQueryParams.AUDIOFRAMING_PERM),
                    /* mic blocking detection perm */
                    getPermission(OzoAudioQueryParams.MICBLOCKING_PERM),
                    /* ambient noise suppression */
                    getPermission(OzoAudioQueryParams.AMBIENTNOISE_PERM),
                    /* intelligent noise suppression */
                    getPermission(OzoAudioQueryParams.INTELLIGENTNOISE_PERM),
                    /* AI-based intelligent noise suppression */
                    getPermission(OzoAudioQueryParams.AI_INTELLIGENTNOISE_PERM),
                    /* custom processing permission */
                    getPermission(OzoAudioQueryParams.CUSTOMPROC_PERM),
                    /* audio source tracking perm */
                    getPermission(OzoAudioQueryParams.AUDIOSOURCETRACKING_PERM),
                    /* level indication permission */
                    getPermission(OzoAudioQueryParams.LEVELINDICATION_PERM),
                    /* tuning permission */
                    getPermission(OzoAudioQueryParams.TUNE_PERM));

        // Use doQuery() to release session specific service
        try {
            // Releases the query session after all permission lookups; any failure is ignored so
            // the collected permissions are still returned.
            mService.doQuery(OzoAudioQueryParams.PERMISSIONS_RELEASE_KEY, "");
        } catch (Exception e) {}

        return perms;
    }

    private boolean getPermission(String perm) {
        boolean ret = false;
        try {
            String permStr = mService.doQuery(OzoAudioQueryParams.PERMISSIONS_QUERY_KEY, perm);
            // Any reply other than the exact string "true", or any failure, counts as not granted.
            ret = permStr.equals("true");
        } catch (Exception e) {
            Log.e(TAG, "getPermission failed: ", e);
        }
        return ret;
    }


    //
    // @brief Tells Ozo that it is used in Audio Effect mode.
    //
    // @details Tells Ozo that it is used in Audio Effect mode.
    //
    // @return Void.
    public void setEffect()
    {
        mOzoEffect = true;
    }


    //
    // @brief Returns unique id for local Ozo instance.
    //
    // @details This unique identifier is created when the listener is set up,
    // or replaced with setSessionId().
    //
    // @return Created unique identifier.
    public int getSessionId()
    {
        return mSessionId;
    }


    public String getSessionIdMediaRecorderParameter()
    {
        return "ozo-session-id=" + getSessionId();
    }

    //
    // @brief Set local unique ID.
    //
    // @param id New session ID.
    //
    // @return True is successfull.
    public boolean setSessionId(int id)
    {
        // The current session is reset before the new id is registered; if the reset fails the old
        // id is kept and no callback is re-registered.
        boolean ret = release();
        if (ret) {
            try {
                // Update session id
                mSessionId = id;
                // Re-registering the callback also replaces the codec proxy with the one for the
                // new session id.
                prepareCallback();
            } catch (Exception e) {
                ret = false;
                Log.e(TAG, "setSessionId() failed: ", e);
            }
        }
        return ret;
    }

    private OzoAudioImpl serviceSetup() throws RemoteException
    {
        // Blocks until the declared service is available.
        mService = (IOzoNotify.Stub.asInterface(
            ServiceManager.waitForDeclaredService("com.android.ozoaudio.notify.IOzoNotify/default")));
        Log.d(TAG, "Setup done");
        return this;
    }

    private void prepareCallback() throws RemoteException
    {
        // Set up callback
        mService.setCallback(mSessionId, /* callback */ this);
        // Runtime control parameters are sent through this proxy, so it must be fetched for the
        // same session id that the configuration is applied to.
        mCodecProxy = mService.getCodecProxy(mSessionId);
        Log.d(TAG, "Ozo session id: " + mSessionId);
    }

    //
    // @brief callback setup
    //
    // @param listener Event listener for data callbacks
    //
    // @return Void.
    private void setListener(OzoAudio.EventListener listener) throws RemoteException
    {
        serviceSetup();
        mEventListener = listener;
        // The service must be resolved before an id can be requested, and the id must exist before
        // the callback is registered under it.
        mSessionId = mService.createId();
        // Finally, set up callback
        prepareCallback();
    }

    private void setListener(OzoAudio.EventListener listener, OzoAudio.TuneListener tlistener) throws RemoteException
    {
        serviceSetup();
        mEventListener = listener;
        mTuneListener = tlistener;
        mSessionId = mService.createId();
        // Finally, set up callback
        prepareCallback();
    }

    // onData - Interface callback method for ozo data 
    //
    // @param event Data event id.
    // @param data Data content string.
    // @return Void.
    public void onData(int event, String data)
    {
        // Events are dropped silently when no listener was supplied to create().
        if (mEventListener == null) {
            return;
        }

        // Event ids are compared against resource ids taken from the app's R class, so they must
        // match the values the service sends for the same build.
        if (event == OzoAudioEventParams.EVENT_ID_WNR) {
            // Wind level indicator
            mEventListener.onWindLevel(Integer.parseInt(data));
        } else if (event == OzoAudioEventParams.EVENT_ID_AUDIOLEVELS) {
            // Audio level indicator
            String[] levels = data.split(" ");
            // A payload with fewer than two space separated values throws
            // ArrayIndexOutOfBoundsException, and a non-numeric token throws
            // NumberFormatException; neither is caught here, so the exception reaches the binder
            // caller.
            mEventListener.onAudioLevel(Integer.parseInt(levels[0]), Integer.parseInt(levels[1]));
        } else if (event == OzoAudioEventParams.EVENT_ID_MICBLOCKING) {
            // Microphone blocking indicator
            String[] micData = data.split(" ");
            mEventListener.onMicBlocking(Integer.parseInt(micData[0]), Integer.parseInt(micData[1]));
        } else if (event == OzoAudioEventParams.EVENT_ID_FRAMING) {
            // Audio framing indicator
            String[] framingData = data.split(" ");
            mEventListener.onAudioFraming(Integer.parseInt(framingData[0]),
                                          Integer.parseInt(framingData[1]),
                                          Integer.parseInt(framingData[2]),
                                          Integer.parseInt(framingData[3]));
        } else if (event == OzoAudioEventParams.EVENT_ID_FRAMING_SECTOR) {
            // Audio framing data
            String[] sectorData = data.split(" ");
            mEventListener.onAudioFramingSectors(Integer.parseInt(sectorData[0]),
                                                 Integer.parseInt(sectorData[1]),
                                                 Integer.parseInt(sectorData[2]),
                                                 Integer.parseInt(sectorData[3]),
                                                 Integer.parseInt(sectorData[4]));
        } else if (event == OzoAudioEventParams.EVENT_ID_ZOOM) {
            // Audio zoom data
            String[] zoomData = data.split(" ");
            mEventListener.onAudioZoom(new OzoAudio.AudioZoomData(Integer.parseInt(zoomData[0]),
                                                                 stringToDouble(zoomData[1]),
                                                                 stringToDouble(zoomData[2]),
                                                                 stringToDouble(zoomData[3])));
        } else if (event == OzoAudioEventParams.EVENT_ID_AST) {
            // Audio source tracking data
            String[] astData = data.split(" ");
            // Layout: field 0 is the source count, then each source takes 7 scalar fields followed
            // by 8 category pairs (16 ints), so 23 fields per source; with 2 sources the payload
            // holds 1 + 2*23 = 47 tokens.
            int nSources = Integer.parseInt(astData[0]);
            OzoAudio.TrackerSource sources[] = new OzoAudio.TrackerSource[nSources];
            int iterStart = 1;
            for (int i = 0; i < nSources; i++) {
                int nCategories = OzoAudioEventParams.AST_NUM_OBJECT_CATEGORIES;
                // Each source gets its own list of lists so sources never share category storage.
                ArrayList<ArrayList<Integer>> objectCategories = new ArrayList<ArrayList<Integer>>(nCategories);
                int j = 0;
                for (j = 0; j < nCategories; j++) {
                    objectCategories.add(new ArrayList<Integer>());
                    // Category pairs start after the 7 scalar fields of the current source; pair j
                    // sits at offsets 7+2j and 8+2j, so for the second source (iterStart 24)
                    // category 0 is read from tokens 31 and 32.
                    objectCategories.get(j).add(Integer.parseInt(astData[iterStart + 7 + j*2]));
                    objectCategories.get(j).add(Integer.parseInt(astData[iterStart + 7 + j*2+1]));
                }
                sources[i] = new OzoAudio.TrackerSource(Integer.parseInt(astData[iterStart]),
                                                        Integer.parseInt(astData[iterStart + 1]),
                                                        stringToDouble(astData[iterStart + 2]),
                                                        stringToDouble(astData[iterStart + 3]),
                                                        Integer.parseInt(astData[iterStart + 4]),
                                                        Integer.parseInt(astData[iterStart + 5]),
                                                        Integer.parseInt(astData[iterStart + 6]),
                                                        objectCategories);
                // After the inner loop j equals the category count, so this advances by 7 + 16 =
                // 23 to the first field of the next source.
                iterStart += 7 + j*2;

            }
            mEventListener.onAudioSourceTracking(sources);
        } else {
            // Unknown event id
            Log.w(TAG, "onData() unknown event: " + event + " " + data);
        }
    }
	
    //
    // @brief Sets initialization parameters.
    //
    // @details Sets Ozo operation mode, device UUID and input channel count.
    // These parameters must be set before Ozo is created.
    //
    // @return void
    public void setInitParameters(String deviceUUID, int numChannels)
    {
        // Each call appends again, so calling this twice duplicates the mode, device and channel
        // entries.
        mUUIDAvailable = true;
        mInitConfiguration += ("mode=ozoaudio;");
        mInitConfiguration += ("device=" + deviceUUID + ";");
        mInitConfiguration += ("input-channels=" + numChannels + ";");
    }


    public boolean setMonoOutput()
    {
        // Mono output is accepted only after setInitParameters() has supplied the device UUID.
        if (! mUUIDAvailable) {
            Log.e(TAG, "setMonoOutput(): Device UUID missing: ");
            return false;
        }
        // Entries are appended in call order, so this adds a second mode entry after the one
        // written by setInitParameters().
        mInitConfiguration += ("mode=ls;");
        return true;
    }


    public void setEffectChannelMask(long channelMask) {
        mInitConfiguration += ("channelmask=" + channelMask + ";");
    }


    //
    // @brief Sets an initialization parameter.
    private boolean setControlInitParameter(String key, String value)
    {
        if (mInitialized) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }
        // Produces entries of the form "control=ns=on;" inside the init configuration.
        String parameter = ("control=" + key + "=" + value + ";");
        mInitConfiguration += parameter;
        return true;
    }


    //
    // @brief Sets a notification parameter.
    private boolean setNotificationParameter(String key)
    {
        if (mInitialized) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }

        // Produces entries of the form "notification=zoom;".
        String notification = ("notification=" + key + ";");
        mInitConfiguration += notification;
        return true;
    }


    //
    // @brief Sets a configuration parameter.
    private boolean setRuntimeControlParameter(String key, String value) throws RemoteException
    {
        if (!mInitialized) {
            Log.e(TAG, "Ozo processing not initialized, invalid call");
            return false;
        }
        // Runtime form omits the "control=" prefix used during initialization, for example
        // "zoom=0,1.500000".
        String control = (key + "=" + value);
        mCodecProxy.setParameter(control);
        return true;
    }


    private String doubleToString(double val)
    {
        // Locale.US keeps a dot as the decimal separator regardless of device locale, so 1.5
        // becomes "1.500000".
        return String.format(Locale.US, "%f", val);
    }


    private double stringToDouble(String val)
    {
        double dval;
        try {   
            // Parsing with Locale.US matches the dot separator the service uses; unparseable input
            // yields 0.0 rather than an exception.
            java.text.NumberFormat nf = NumberFormat.getInstance(Locale.US);
            dval = nf.parse(val).doubleValue();
        } catch(Exception e){
            Log.e(TAG, "String  to double value conversion failed", e);
            dval = 0.0;
        }
        return dval;
    }


    //
    // @brief Enables the Ozo tuning callback
    private boolean enableTune()
    {
        try {
            if (mInitialized) {
                Log.e(TAG, "Ozo processing already initialized, invalid call");
                return false;
            }

            if (mTune != null) {
                Log.e(TAG, "Tune already enabled");
                return false;
            }

            // The tune callback object is created here but is not handed to the service within
            // this class.
            mTune = new OzoTune();
        } catch (Exception e) {
            Log.e(TAG, "enableTune() failed: ", e);
            return false;
        }

        return true;    
    }


    //
    // @brief Creates Ozo audio processing instance.
    //
    // @details Creates Ozo audio processing instance.
    // Tuning is enabled if a tune listener has been set.
    //
    // @return True if successful
    public boolean prepare() throws RemoteException
    {
        if (mInitialized) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }

        // Enable tuning with tuning listener
        if (mTuneListener != null && !enableTune()) {
            return false;
        }

        // Pass the initialization configuration
        mInitialized = mService.setOzoConfiguration(getSessionId(), mInitConfiguration);
        return mInitialized;
    }


    //
    // @brief Terminates Ozo audio processing.
    //
    // @details Resets the service session.
    //
    // @return True if successful.
    public boolean release()
    {
        try {
            mService.reset(getSessionId());
        } catch (Exception e) {
            Log.e(TAG, "release() failed: ", e);
            return false;
        }
        return true;
    }

    public static OzoAudio create(OzoAudio.EventListener listener) throws RemoteException
    {
        Log.d(TAG, "OzoAudio create(eventlistener).");
        OzoAudioImpl ozoNew = new OzoAudioImpl();
        ozoNew.setListener(listener);
        return ozoNew;
    }

    public static OzoAudio create(OzoAudio.EventListener listener,
                                  OzoAudio.TuneListener tlistener) throws RemoteException
    {
        Log.d(TAG, "OzoAudio create(eventlistener, tunelistener).");
        OzoAudioImpl ozoNew = new OzoAudioImpl();
        ozoNew.setListener(listener, tlistener);
        return ozoNew;
    }

    public static Permissions getFeaturePermissions() throws RemoteException {
        // A temporary instance is used only to resolve the service and query permissions; it has
        // no session or listener.
        return (new OzoAudioImpl().serviceSetup().getPermissions());
    }
}
