package com.android.ozoaudio.lib;

/** Stand-in for the OS spatial-audio library's feature permissions: which features the device has granted. */
public class Permissions {
    public final boolean audioZoom;
    public final boolean windscreen;
    public final boolean audioFraming;
    public final boolean micBlocking;
    public final boolean ambientNoise;
    public final boolean intelligentNoise;
    public final boolean aiIntelligentNoise;
    public final boolean customProcessing;
    public final boolean audioSourceTracking;
    public final boolean levelIndication;
    public final boolean tune;

    public Permissions(boolean audioZoom, boolean windscreen, boolean audioFraming, boolean micBlocking,
            boolean ambientNoise, boolean intelligentNoise, boolean aiIntelligentNoise, boolean customProcessing,
            boolean audioSourceTracking, boolean levelIndication, boolean tune) {
        this.audioZoom = audioZoom;
        this.windscreen = windscreen;
        this.audioFraming = audioFraming;
        this.micBlocking = micBlocking;
        this.ambientNoise = ambientNoise;
        this.intelligentNoise = intelligentNoise;
        this.aiIntelligentNoise = aiIntelligentNoise;
        this.customProcessing = customProcessing;
        this.audioSourceTracking = audioSourceTracking;
        this.levelIndication = levelIndication;
        this.tune = tune;
    }
}
