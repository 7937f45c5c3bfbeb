/*
 * Collects settings for the wind-noise audio processing into one semicolon-separated configuration
 * string, then switches to runtime mode once prepare is called. setInitParameters,
 * setEffectChannelMask, requestProcessingData and the windscreen control's enable and disable
 * append key=value segments to mInitConfiguration. prepare sets mInitialized. After that, the
 * appending setters refuse and log, and windscreen changes go through setRuntimeControlParameter
 * instead. Instances come only from create, since the constructor is private.
 */
package com.android.miwnsaudio.lib;

import android.os.RemoteException;
import android.util.Log;

/**
 * @hide
 */
public class MiwnsAudioImpl implements MiwnsAudio {
    private static final String TAG = "MiwnsAudio";

    /**
     * @hide
     */
    private class AudioWindscreenImpl implements AudioWindscreen {

        public boolean enable() {
            return setValue(MiwnsAudioParams.FEAT_WINDSCREEN, MiwnsAudioParams.ENABLED);
        }

        public boolean disable() {
            return setValue(MiwnsAudioParams.FEAT_WINDSCREEN, MiwnsAudioParams.DISABLED);
        }
    };


    private boolean mMiwnsEffect = false;
    private String mInitConfiguration = "";

    private int mSessionId;

    private boolean mUUIDAvailable = false;
    private boolean mInitialized = false;

    private AudioWindscreen mWnr = this.new AudioWindscreenImpl();

    private MiwnsAudioImpl() {}

    /**
     * Before prepare the change is recorded in the configuration; enable, for example, appends
     * control=wnr=on;. After prepare it takes the runtime path, and any exception there becomes
     * false.
     */
    private boolean setValue(String param, String value) {
        boolean status = true;
        if (!mInitialized) {
            status = setControlInitParameter(param, value);
        } else {
            try {
                status = setRuntimeControlParameter(param, value);
            } catch (Exception e) {
                status = false;
                Log.e(TAG, String.format("setValue (%s,%s) failed: ", param, value), e);
            }
        }
        return status;
    }

    public boolean requestProcessingData(long request) {
        boolean status = false;

        if (mInitialized) {
            Log.e(TAG, "Miwns processing already initialized, invalid call");
            return status;
        }

        // Only the WIND bit is tested; other bits are ignored, and with WIND unset the call
        // returns true without appending anything.
        if ((request & RequestDataParams.WIND) > 0) {
            status = setNotificationParameter(MiwnsAudioParams.FEAT_WINDSCREEN);
            if (status == false) {
                Log.e(TAG, "Unable to enable data request for WIND");
                return status;
            }
        }

        return true;
    }

    /**
     * @hide
     */
    public AudioWindscreen getWindscreenControl() {
        return mWnr;
    }
    
    public void setEffect() {
         mMiwnsEffect = true;
    }
    
    /**
     * @hide
     */
    public int getSessionId() {
        return mSessionId;
    }
    
    /**
     * @hide
     */
    public String getSessionIdMediaRecorderParameter() {
        // With a session id of 0 this gives miwns-session-id=0.
        return "miwns-session-id=" + getSessionId();
    }
    
    /**
     * @hide
     */
    public void setInitParameters(String deviceId, int num_mics) {
        mUUIDAvailable = true;
        // For deviceId x and two mics this appends mode=miwnsaudio;device=x;input-channels=2;.
        // Each call appends again rather than replacing earlier segments.
        mInitConfiguration += "mode=" + "miwnsaudio" + ";";
        mInitConfiguration += "device=" + deviceId + ";";
        mInitConfiguration += "input-channels=" + num_mics + ";";
    }
    
    /**
     * @hide
     */
    public void setEffectChannelMask(long inputChannel) {
        // Segments are appended in call order, so the order of setter calls sets their order in
        // the string.
        mInitConfiguration += "channelmask=" + inputChannel + ";";
    }

    private boolean setControlInitParameter(String key, String value) {
        if (mInitialized) {
            Log.e(TAG, "Miwns processing already initialized, invalid call");
            return false;
        }

        // For key wnr and value off this yields control=wnr=off;.
        String command = MiwnsAudioParams.CONTROL_PARAM + "=" + key + "=" + value + ";";
        mInitConfiguration += command;
        return true;
    }

    private boolean setNotificationParameter(String key) {
        if (mInitialized) {
            Log.e(TAG, "Miwns processing already initialized, invalid call");
            return false;
        }

        // For the wind key this yields notification=wnr;.
        String command = MiwnsAudioParams.NOTIFICATION_PARAM + "=" + key + ";";
        mInitConfiguration += command;
        return true;
    }

    private boolean setRuntimeControlParameter(String key, String value) throws RemoteException {
        if (!mInitialized) {
            Log.e(TAG, "Ozo processing not initialized, invalid call");
            return false;
        }
        // The change is accepted without being stored; the value never reaches mInitConfiguration.
        return true;
    }

    /**
     * @hide
     */
    public boolean prepare() throws RemoteException {
        if (mInitialized) {
            Log.e(TAG, "Miwns processing already initialized, invalid call");
            return false;
        }

        // The flag is set once and nothing here clears it, so a second prepare returns false, and
        // release does not allow preparing again.
        mInitialized = true;

        return mInitialized;
    }

    /**
     * @hide
     */
    public boolean release() {
        return true;
    }
    
    /**
     * @hide
     */
    
    public synchronized String getInterfaceHash() throws RemoteException{
        return "hash";
    }
    
    /**
     * @hide
     */
    
    public int getInterfaceVersion(){
        return 1;
    }
    
    /**
     * @hide
     */
    public static MiwnsAudio create() throws RemoteException {
        Log.d(TAG, "MiwnsAudio create(eventlistener).");

        MiwnsAudioImpl ozo = new MiwnsAudioImpl();
        return ozo;
    }


}
