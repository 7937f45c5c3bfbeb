/*
 * Builds a "camera_record" JSON event from three integer codes plus the karaoke and camera-gain
 * state read from audio parameters and a system property, then passes it to MiuiXlog for sending.
 * The constructor caches an AudioManager, and the private helpers run only while the report string
 * is being formatted. Any code outside the known values stops the report with a log line, and
 * nothing is sent.
 */
package android.media;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

public class MQSUtils {
    private final static String TAG = "AudioParaManger.MQSUtils";
    private final static String AUDIO_KARAOK_ENABLE
        = "vendor.audio.karaoke.enable";
    private final static String AUDIO_CAMERA_LOOPBACK_SUPPORT
        = "audio_camera_loopback_support";
    private final static String AUDIO_CAMERA_GAIN_SUPPORT
        = "audio_camera_gain_support";
    private final static String AUDIO_CAMERA_GAIN
        = "audio_camera_gain";
    /**
     * Created once per instance in the constructor and reused for every report.
     */
    private MiuiXlog mMiuiXlog;
    private AudioManager mAudioManager ;

    public MQSUtils(Context mContext){
        mMiuiXlog = new MiuiXlog();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Support means the loopback-support parameter reply is exactly
     * "audio_camera_loopback_support=true". Any other reply, including extra spaces or a different
     * value, counts as unsupported.
     */
    private boolean isAudioKaraokeSupport() {
        String para = mAudioManager.getParameters(AUDIO_CAMERA_LOOPBACK_SUPPORT);
        if ((AUDIO_CAMERA_LOOPBACK_SUPPORT + "=true").equals(para)) {
            Log.d(TAG,"isCameraLoopbackSupport:" + para);
            return true;
        }
        Log.d(TAG,"isAudioKaraokeSupport is not support");
        return false;
    }

    /**
     * Always returns the string "true" or "false". The property is read only when the support
     * check passes, and any value other than exactly "true" (an empty or unset property, for
     * example) is turned into "false".
     */
    private String isAudioKaraokeOpen() {
        String ret = "false";
        if (isAudioKaraokeSupport()) {
            ret = SystemProperties.get(AUDIO_KARAOK_ENABLE);
            Log.d(TAG, "isAudioKaraokeOpen :" + ret);
            if ("true".equals(ret)) {
                Log.d(TAG, "isAudioKaraokeOpen is open");
            } else {
                ret = "false";
            }
            Log.d(TAG, "isAudioKaraokeOpen is false");
        }
        return ret;
    }

    /**
     * The reply must be exactly "audio_camera_gain_support=true" to count as supported.
     */
    private boolean isCameraGainSupport() {
        String para = mAudioManager.getParameters(AUDIO_CAMERA_GAIN_SUPPORT);
        if ((AUDIO_CAMERA_GAIN_SUPPORT + "=true").equals(para)) {
            Log.d(TAG, "isCameraGainSupport is support");
            return true;
        }
        Log.d(TAG, "isCameraGainSupport is not support");
        return false;
    }

    /**
     * If the reply contains the key, the text after its first '=' is returned. For example,
     * "audio_camera_gain=12" gives "12". Otherwise the raw reply is returned unchanged.
     */
    private String getCameraGain() {
        String para = mAudioManager.getParameters(AUDIO_CAMERA_GAIN);
        if (para.contains(AUDIO_CAMERA_GAIN)) {
            para = para.substring(para.indexOf("=") + 1);
            Log.d(TAG, "getCameraGain = " + para);
        }
        return para;
    }

    /**
     * Maps each code to a label: vendor 1 is forte and 2 is nokia; wnd_ns 0 is close and 1 is
     * open; recType 0 to 3 are the four recording types. For example, (2, 1, 3) reports nokia,
     * open and 3d_stereo. Any other value logs it and returns before anything is sent.
     */
    public void reportCameraRecordDailyUse(int vendor, int wnd_ns, int recType) {
        Log.d(TAG, "reportCameraRecordDailyUse start");
        String vendor_str;
        String wnd_ns_str;
        String recType_str;
        switch (vendor) {
            case 1:
                vendor_str = "forte";
                break;
            case 2:
                vendor_str = "nokia";
                break;
            default:
                Log.d(TAG, "the vendor is " + vendor);
                return;
        }
        switch (wnd_ns) {
            case 0:
                wnd_ns_str = "close";
                break;
            case 1:
                wnd_ns_str = "open";
                break;
            default:
                Log.d(TAG, "the wnd_ns is " + wnd_ns);
                return;
        }
        switch (recType) {
            case 0:
                recType_str = "front_fixed_focus";
                break;
            case 1:
                recType_str = "standard";
                break;
            case 2:
                recType_str = "audio_zoom";
                break;
            case 3:
                recType_str = "3d_stereo";
                break;
            default:
                Log.d(TAG, "the recType is " + recType);
                return;
        }

        // Karaoke state and camera gain are queried here, at format time, so each report reflects
        // the current audio state rather than a cached value.
        String s = String.format("{\"name\":\"camera_record\","
                        + "\"audio_event\":{\"camera_record_vendor\":\"%s\","
                        + "\"cam_intelligent_noise_reduction\":\"%s\","
                        + "\"cam_record_3d_stereo\":\"%s\","
                        + "\"cam_audio_karaoke\":\"%s\","
                        + "\"camera_record_gain\":\"%s\"},"
                        + "\"dgt\":\"null\","
                        + "\"audio_ext\":\"null\" }",
                      vendor_str,
                      wnd_ns_str,
                      recType_str,
                      isAudioKaraokeOpen(),
                      getCameraGain());

        Log.d(TAG, "reportCameraRecordDailyUse:" + s);
        // Catching Throwable also covers a failure to link the native sender, so reporting never
        // throws into the caller.
        try{
            mMiuiXlog.miuiXlogSend(s);
        } catch(Throwable e) {
            Log.e(TAG,"can not use miuiXlogSend!!!");
        }
    }

}
