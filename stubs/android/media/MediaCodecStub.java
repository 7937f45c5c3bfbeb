package android.media;

import android.util.Pair;

/** Stand-in for the host framework's MediaCodecStub. */
public interface MediaCodecStub {
    void init(String name, boolean nameIsType);

    Pair<String[], Object[]> configure(MediaFormat format, int keynum);

    void checkActivity(MediaCodec mediacodec);

    void configureCompleted(int appScene);

    void handleMiEventFromNative(int event, int arg1, int arg2, Object obj);
}
