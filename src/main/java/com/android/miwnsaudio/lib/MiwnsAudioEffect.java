/*
 * Wraps a native audio effect, looked up by a fixed type and implementation UUID, that is attached
 * to one audio session and carries a session id parameter. create builds the effect and returns
 * null instead of throwing when it can't be made, so callers must check for null. The session id
 * is written as the UTF-8 text of its decimal digits but read back as four raw bytes converted to
 * an int.
 */
package com.android.miwnsaudio.lib;

import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * @hide
 */
public class MiwnsAudioEffect extends AudioEffect {

    private static final String TAG = "MiwnsAudioEffect";
    private static final UUID MIWNS_EFFECT_TYPE = UUID.fromString("56d6b082-1a83-455a-84a8-9db3a35cf533");
    private static final UUID MIWNS_EFFECT_UUID = UUID.fromString("7e384a3b-7850-4a64-a097-884250d8a837");

    private final int MIWNS_PARAM_SESSION_ID = 111112;

    public static MiwnsAudioEffect create(int audioSession) {
        MiwnsAudioEffect miwns = null;
        try {
            miwns = new MiwnsAudioEffect(audioSession);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not implemented on this device" + miwns);
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "not enough resources");
        } catch (RuntimeException e) {
            Log.w(TAG, "not enough memory");
        }

        return miwns;
    }
    
    private MiwnsAudioEffect(int audioSession)
    throws IllegalArgumentException, UnsupportedOperationException, RuntimeException {
      super(MIWNS_EFFECT_TYPE, MIWNS_EFFECT_UUID, 0, audioSession);    
    }

 
    /**
     * @hide
     */
    public int setMiwnsSessionId(int id) {
        int status = AudioEffect.ERROR_BAD_VALUE;
        try {
            // For id 42 the value sent is the two characters '4' and '2', not a four-byte binary
            // int.
            byte[] value = Integer.toString(id).getBytes("UTF-8");
            status = setParameter(MIWNS_PARAM_SESSION_ID, value);
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "Unable to set Miwns session ID: " + e);
            status = AudioEffect.ERROR_BAD_VALUE;
        }
        return status;
    }

    /**
     * @hide
     */
    public int getMiwnsSessionId() {
        byte[] value = new byte[4];
        // The status returned by getParameter is not checked, so the four bytes are decoded
        // whether or not the read succeeded.
        getParameter(MIWNS_PARAM_SESSION_ID, value);
        return byteArrayToInt(value, 0);
    }

}
