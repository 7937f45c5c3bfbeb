package android.media.audiofx;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the OS sound effect engine: an audio effect of the vendor's sound engine,
 * attached to an audio session; the constructor fails where the device has no such engine.
 */
public class MiSound extends AudioEffect {
    /** The engine's implementation id, under the null effect type. */
    private static final UUID EFFECT_UUID =
            UUID.nameUUIDFromBytes("android.media.audiofx.MiSound".getBytes(StandardCharsets.UTF_8));
    private static final int PARAM_3D_SURROUND = 1;

    public MiSound(int priority, int audioSession) {
        super(EFFECT_TYPE_NULL, EFFECT_UUID, priority, audioSession);
    }

    /** Turns the 3D surround on (1) or off (0). */
    public void set3dSurround(int mode) {
        checkStatus(setParameter(PARAM_3D_SURROUND, mode));
    }
}
