package com.android.miwnsaudio.lib;

import android.os.RemoteException;

public interface MiwnsAudio {
    /**
     * @hide
     */
    public static final String TAG = "MiwnsAudio";

    /**
     * @hide
     */
    public static final class MiwnsAudioParams {
        /**
         * These values build the ";"-terminated entries of the init configuration, for example
         * "control=wnr=on;" or "notification=wnr;".
         */
        public static final String CONTROL_PARAM = "control";
        public static final String NOTIFICATION_PARAM = "notification";
        public static final String WINDSCREEN_NOTIFICATION = "wnr";
        public static final String ENABLED = "on";
        public static final String DISABLED = "off";
        public static final String DUMMY = "-";


        /**
         * Shares the value "wnr" with WINDSCREEN_NOTIFICATION, so both entry kinds name the same
         * feature.
         */
        public static final String FEAT_WINDSCREEN = "wnr";

        private MiwnsAudioParams() {
        }
    }

   
    
    public final static class RequestDataParams {
        /**
         * Bit flag. A request matches when request & WIND is nonzero.
         */
        public static final long WIND = 0x1L;

        private RequestDataParams() {
        }
    }

    /**
     * @return Miwns audio process data interface object
     * @throws RemoteException
     * @hide
     */
    static MiwnsAudio create() throws RemoteException {
        // Each call returns a new instance that is not yet initialized and has an empty
        // configuration.
        return MiwnsAudioImpl.create();
    }

    /**
     * Before prepare(), these calls queue a control entry in the init configuration. After
     * prepare(), they take the runtime path.
     */
    interface AudioWindscreen {
        /**
         * @return true on success, else false for the case of uninitialized device
         */
        boolean enable();

        /**
         * @return true on success, else false for the case of uninitialized device
         */
        boolean disable();
    }

    /**
     * @return AudioWindscreen class, having method to disable or enable the filtering audio
     * @hide
     */
    AudioWindscreen getWindscreenControl();

    /**
     * @hide
     */
    void setEffect();

    /**
     * @return session Id
     * @hide
     */
    int getSessionId();

    /**
     * @return media recorder session Id parameter
     * @hide
     */
    String getSessionIdMediaRecorderParameter();

    /**
     * @hide
     */
    void setInitParameters(String deviceId, int num_mics_mono);

    /**
     * @hide
     */
    void setEffectChannelMask(long inputChannel);

    /**
     * @return true on success, else false for the case of uninitialized device
     * @hide
     */
    boolean prepare() throws RemoteException;

    /**
     * @return true on success, else false
     * @hide
     */
    boolean release();
}
