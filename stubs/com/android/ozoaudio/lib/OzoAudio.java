package com.android.ozoaudio.lib;

import android.os.RemoteException;

import java.util.ArrayList;

/** Stand-in for the OS spatial-audio capture library's API: the control and event types its implementation serves. */
public interface OzoAudio {

    int getSessionId();

    String getSessionIdMediaRecorderParameter();

    boolean setSessionId(int id);

    void setInitParameters(String deviceUUID, int numChannels);

    boolean setMonoOutput();

    void setEffectChannelMask(long channelMask);

    boolean requestProcessingData(long dataRequestFlags);

    boolean prepare() throws RemoteException;

    boolean release();

    void setEffect();

    AudioZoom getZoomControl(int zoomBeamIndex);

    AudioWindscreen getWindscreenControl();

    AGC getAGCControl();

    AudioNoiseReduction getNoiseReductionControl();

    AudioCustomProcessing getCustomProcessingControl();

    AudioSourceTracking getASTControl();

    Permissions getPermissions();

    /** Automatic gain control. */
    interface AGC {
        boolean setAutoMode();

        boolean setUserMode();

        boolean setUserGain(double gain);
    }

    /** One audio zoom beam. */
    interface AudioZoom {
        boolean enable();

        boolean disable();

        boolean setZoom(double gain);

        boolean setAzimuth(double azimuth);

        boolean setElevation(double elevation);

        boolean setWidth(double width);

        boolean setHeight(double height);
    }

    /** Wind noise reduction. */
    interface AudioWindscreen {
        boolean enable();

        boolean disable();
    }

    /** Default noise suppression. */
    interface AudioNoiseReduction {
        boolean setDefault(boolean intelligent);

        boolean enable();

        boolean disable();

        boolean setGain(double gain);
    }

    /** Custom processing. */
    interface AudioCustomProcessing {
        boolean enable();

        boolean disable();
    }

    /** Audio source tracking. */
    interface AudioSourceTracking {
        boolean enable();

        boolean disable();

        boolean startTracking(int id);

        boolean stopTracking();

        boolean setGain(double gain);

        boolean setDeviceOrientation(double x, double y, double z);

        boolean setWidth(double width);

        boolean setHeight(double height);

        boolean setMaxSources(int sources);

        boolean setCreationSensitivity(double sensitivity);

        boolean setRemovalDelay(double delay);

        boolean setDeactivationDelay(double delay);

        boolean setSourceStability(double stability);

        boolean setNoiseTolerance(double tolerance);

        boolean resetSources();

        boolean createSource(double azi, double ele, double conf);

        boolean removeSource(int id);

        boolean visualUpdateReady();

        boolean visualUpdate(VisualData vdata);
    }

    /** Gets the processing data that was requested. */
    interface EventListener {
        void onWindLevel(int level);

        void onAudioLevel(int left, int right);

        void onMicBlocking(int mic, int level);

        void onAudioFraming(int a, int b, int c, int d);

        void onAudioFramingSectors(int a, int b, int c, int d, int e);

        void onAudioZoom(AudioZoomData data);

        void onAudioSourceTracking(TrackerSource[] sources);
    }

    /** Gets tuning data. */
    interface TuneListener {
        void onTuneAudioData(byte[] data);

        void onTuneCtrlData(byte[] data);
    }

    /** One zoom beam's state. */
    class AudioZoomData {
        public final int beam;
        public final double azimuth;
        public final double elevation;
        public final double gain;

        public AudioZoomData(int beam, double azimuth, double elevation, double gain) {
            this.beam = beam;
            this.azimuth = azimuth;
            this.elevation = elevation;
            this.gain = gain;
        }
    }

    /** One tracked sound source. */
    class TrackerSource {
        public final int id;
        public final int state;
        public final double azimuth;
        public final double elevation;
        public final int confidence;
        public final int level;
        public final int flags;
        public final ArrayList<ArrayList<Integer>> objectCategories;

        public TrackerSource(int id, int state, double azimuth, double elevation, int confidence, int level,
                int flags, ArrayList<ArrayList<Integer>> objectCategories) {
            this.id = id;
            this.state = state;
            this.azimuth = azimuth;
            this.elevation = elevation;
            this.confidence = confidence;
            this.level = level;
            this.flags = flags;
            this.objectCategories = objectCategories;
        }
    }

    /** A source position seen by the camera. */
    class VisualData {
        public int id;
        public double azimuth;
        public double elevation;
        public double confidence;
    }
}
