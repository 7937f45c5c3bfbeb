package com.zalsalin.dax;

import android.media.audiofx.AudioEffect;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Handle on the Dolby audio processing effect of an audio session. Switches the processing on and
 * off and sets the profile, the tuning device of a port and the dialogue enhancer, headphone
 * virtualizer and stereo widening parameters. A refused call throws as
 * {@link AudioEffect#checkStatus(int)} does; where the device has no such effect the constructor
 * fails as AudioEffect's does.
 */
public class DolbyAudioEffect extends AudioEffect {
    /** The effect's implementation id, under the null effect type. */
    private static final UUID EFFECT_UUID_DAP =
            UUID.nameUUIDFromBytes("com.zalsalin.dax.DolbyAudioEffect".getBytes(StandardCharsets.UTF_8));

    // Profile and tuning ids as the spatializer effect takes them (see DolbySpatializerHelper).
    private static final int PARAM_PROFILE = 256;
    private static final int PARAM_SELECTED_TUNING = 258;

    // Processing parameters: the tree names no ids for these four; they are taken from DsCommon's
    // DAP parameter range (DAP_PARAM_ID_START..DAP_PARAM_ID_END).
    private static final int DAP_PARAM_HEADPHONE_VIRTUALIZER = 101;
    private static final int DAP_PARAM_DIALOG_ENHANCER_ENABLE = 105;
    private static final int DAP_PARAM_DIALOG_ENHANCER_AMOUNT = 108;
    private static final int DAP_PARAM_STEREO_WIDENING_AMOUNT = 113;

    public DolbyAudioEffect(int priority, int audioSession) {
        super(EFFECT_TYPE_NULL, EFFECT_UUID_DAP, priority, audioSession);
    }

    /** Dolby processing is on while the effect is enabled. */
    public void setDsOn(boolean on) {
        checkStatus(setEnabled(on));
    }

    public boolean getDsOn() {
        return getEnabled();
    }

    /** Selects a profile, one of the DolbySpatializerHelper.SPATIALIZER_PROFILE_* indices. */
    public void setProfile(int index) {
        checkStatus(setParameter(PARAM_PROFILE, index));
    }

    /** Payload is a 4-byte port followed by the device name, as DolbySpatializerHelper sends it. */
    public void setSelectedTuningDevice(int port, String deviceName) {
        byte[] value = concatArrays(intToByteArray(port), deviceName.getBytes(StandardCharsets.UTF_8));
        checkStatus(setParameter(PARAM_SELECTED_TUNING, value));
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        checkStatus(setParameter(DAP_PARAM_DIALOG_ENHANCER_ENABLE, enable ? 1 : 0));
    }

    public void setDialogEnhancerAmount(int amount) {
        checkStatus(setParameter(DAP_PARAM_DIALOG_ENHANCER_AMOUNT, amount));
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        checkStatus(setParameter(DAP_PARAM_HEADPHONE_VIRTUALIZER, enable ? 1 : 0));
    }

    /** The port goes in the upper 16 bits of the parameter id, as in DolbySpatializerHelper. */
    public void setStereoWideningAmount(int amount, int port) {
        checkStatus(setParameter((port << 16) + DAP_PARAM_STEREO_WIDENING_AMOUNT, amount));
    }
}
