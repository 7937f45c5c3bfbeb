/*
 * Wraps a Spatializer to read and write the Dolby effect parameters: profile, 20-band graphic EQ
 * gains, the tuning device names for a port and the selected tuning device. Each public method
 * first validates its argument, then requires the spatializer to be both available and enabled.
 * Only after those checks does it call setEffectParameter or getEffectParameter with a byte array.
 * Integers cross that interface as little-endian 4-byte values, packed and unpacked by the static
 * helpers. Port-specific reads put the port in the upper 16 bits of the parameter id. Name reads
 * first query a length, then size a zero-filled buffer and decode it as trimmed UTF-8.
 */
package com.zalsalin.dax;

import android.media.Spatializer;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class DolbySpatializerHelper {
    private final static String TAG = "DolbySpatializerHelper";
    /**
     * Set once by the constructor; every effect call in this class goes through it.
     */
    private final Spatializer   mSpatializer;

    /**
     * setProfile accepts only the closed range DYNAMIC (0) to VOICE (3) and rejects anything else
     * before touching the spatializer.
     */
    public final static int SPATIALIZER_PROFILE_DYNAMIC = 0;
    public final static int SPATIALIZER_PROFILE_MOVIE = 1;
    public final static int SPATIALIZER_PROFILE_MUSIC = 2;
    public final static int SPATIALIZER_PROFILE_VOICE = 3;

    /**
     * Size of one encoded integer; every buffer below is sized in multiples of it.
     */
    private final static int BYTES_PER_INT = 4;

    /**
     * For TUNING_LEN, TUNING and the SELECTED_TUNING read, these values form the lower 16 bits of
     * a combined id whose upper bits hold the port.
     */
    private final static int DOLBY_SPATIALIZER_PARAM_PROFILE = 256;
    private final static int DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS = 257;
    private final static int DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING = 258;
    private final static int DOLBY_SPATIALIZER_PARAM_TUNING = 259;
    private final static int DOLBY_SPATIALIZER_PARAM_TUNING_LEN = 260;

    /**
     * Reads only the first four bytes, least significant first, so bytes 04 03 02 01 give
     * 0x01020304. The array must hold at least four bytes. Masking with 0xFF stops negative bytes
     * from sign-extending into the higher bits.
     */
    private static int byteArrayToInt32(byte[] ba) {
        // little-endian
        return ((ba[3] & 0xFF) << 24) | ((ba[2] & 0xFF) << 16) |
                ((ba[1] & 0xFF) << 8) | (ba[0] & 0xFF);
    }

    /**
     * Writes src low byte first at offset and returns the count written. Callers can then advance
     * their offset, as setSelectedTuningDevice does before copying the name.
     */
    private static int int32ToByteArray(int src, byte[] dst, int offset) {
        dst[offset++] = (byte)(src & 0xff);
        dst[offset++] = (byte)((src >>> 8) & 0xff);
        dst[offset++] = (byte)((src >>> 16) & 0xff);
        dst[offset++] = (byte)((src >>> 24) & 0xff);

        return BYTES_PER_INT;
    }

    /**
     * Decodes as many whole ints as fit after offset, capped at maxLen. An 80-byte array with
     * offset 0 and maxLen 20 yields 20 ints; trailing bytes short of a full int are ignored.
     */
    private static int[] byteArrayToInt32Array(byte[] ba, int offset, int maxLen) {
        int     len = Math.min((ba.length - offset) >> 2, maxLen); // / BYTES_PER_INT
        int[]   dst  = new int[len];

        // little-endian
        for (int i = 0; i < len; i++) {
            dst[i] = ((ba[i * BYTES_PER_INT + 3 + offset] & 0xFF) << 24) |
                    ((ba[i * BYTES_PER_INT + 2 + offset] & 0xFF) << 16) |
                    ((ba[i * BYTES_PER_INT + 1 + offset] & 0xFF) << 8) |
                    (ba[i * BYTES_PER_INT + offset] & 0xFF);
        }

        return dst;
    }

    /**
     * Writes every element in little-endian order from offset and returns the bytes written, four
     * per element. dst needs room for src.length * 4 bytes past offset.
     */
    private static int int32ArrayToByteArray(int[] src, byte[] dst, int offset) {
        int     len, i;
        int     bufferLen = offset;

        len = src.length;

        // little-endian
        for (i = 0; i < len; i++) {
            int     x    = src[i];
            dst[offset++] = (byte)((x >>> 0) & 0xff);
            dst[offset++] = (byte)((x >>> 8) & 0xff);
            dst[offset++] = (byte)((x >>> 16) & 0xff);
            dst[offset++] = (byte)((x >>> 24) & 0xff);
        }

        return (offset - bufferLen);
    }

    /**
     * Both conditions must hold; every public method checks this before any effect call and throws
     * IllegalStateException otherwise.
     */
    private boolean isSpatializerEnabled() {
        return  mSpatializer.isAvailable() &&
                mSpatializer.isEnabled();
    }

    /**
     * A port is valid only if it equals the int form of one of these four DsTuning values.
     */
    private boolean isValidPort(int port) {
        return (port ==  DsTuning.internal_speaker.toInt()
               || port == DsTuning.headphone.toInt()
               || port == DsTuning.bluetooth.toInt()
               || port == DsTuning.usb.toInt());
    }

    public DolbySpatializerHelper(Spatializer s) {
        mSpatializer = s;
    }

    /**
     * The range check comes before the state check, so a bad index throws IllegalArgumentException
     * even while the spatializer is off.
     */
    public void setProfile(int index) throws IllegalArgumentException, IllegalStateException {
        if ((index < SPATIALIZER_PROFILE_DYNAMIC || index > SPATIALIZER_PROFILE_VOICE)) {
            Log.e(TAG, "ERROR in setProfile(): Invalid profile index " + index);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when setting profile index");
            throw new IllegalStateException();
        }

        byte[] baValue = new byte[BYTES_PER_INT];
        int32ToByteArray(index, baValue, 0);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_PROFILE, baValue);
    }

    /**
     * The decoded value is returned as read, with no check against the profile constants.
     */
    public int getProfile() throws IllegalStateException {
        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when getting profile index");
            throw new IllegalStateException();
        }

        byte[] ba = new byte[BYTES_PER_INT];
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_PROFILE, ba);
        int index =  byteArrayToInt32(ba);
        return index;
    }

    /**
     * Exactly 20 gains are required, sent as one 80-byte little-endian block; a null or
     * differently sized array is rejected first.
     */
    public void setGeqBandGains(int[] baGeq) throws IllegalArgumentException, IllegalStateException {
        if (baGeq == null || baGeq.length != 20) {
            Log.e(TAG, "ERROR in setGeqBandGains(): Invalid GEq gains for 20 frequency bands!");
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when setting GEQ gains");
            throw new IllegalStateException();
        }

        byte[] baValue = new byte[baGeq.length * BYTES_PER_INT];
        int32ArrayToByteArray(baGeq, baValue, 0);
        mSpatializer.setEffectParameter(DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS, baValue);
    }

    public int[] getGeqBandGains() throws IllegalStateException {
        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when getting GEQ gains");
            throw new IllegalStateException();
        }

        // Bytes the effect leaves unwritten stay zero and decode as a gain of 0.
        byte[] baBandGains  = new byte[BYTES_PER_INT * 20];
        mSpatializer.getEffectParameter(DOLBY_SPATIALIZER_PARAM_GEQ_BAND_GAINS, baBandGains);
        int [] gains = byteArrayToInt32Array(baBandGains, 0, 20);
        return gains;
    }

    private int getPortDeviceNameLength(int port) throws IllegalArgumentException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getPortDeviceNameLength(): Invalid port " + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when getting the device name length");
            throw new IllegalStateException();
        }

        byte[] baDeviceNameLength = new byte[BYTES_PER_INT];
        // The port fills the upper 16 bits and the parameter id the lower ones; for example a port
        // value of 2 gives (2 << 16) + 260 = 131332.
        int paramId = (port << 16) + DOLBY_SPATIALIZER_PARAM_TUNING_LEN;
        mSpatializer.getEffectParameter(paramId, baDeviceNameLength);
        int length =  byteArrayToInt32(baDeviceNameLength);
        return length;
    }

    public String[] getTuningDevicesList(int port)
            throws IllegalArgumentException, UnsupportedEncodingException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getTuningDevicesList(): Invalid port" + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when getting the device name list");
            throw new IllegalStateException();
        }

        int nameLen = getPortDeviceNameLength(port);
        // For example, nameLen 10 gives (14 >> 2) * 4 = 12 bytes and nameLen 8 also gives 12, so
        // at least one zero byte always follows the name.
        int len = (((nameLen + BYTES_PER_INT) >> 2) * BYTES_PER_INT); // rounded up to whole ints, always larger than nameLen
        byte[] baValue = new byte[len];
        int paramId = (port << 16) + DOLBY_SPATIALIZER_PARAM_TUNING;

        mSpatializer.getEffectParameter(paramId, baValue);
        // trim() removes every leading and trailing char up to U+0020, including the zero padding.
        // Splitting on whitespace runs then yields one entry per name, or a single empty string if
        // the effect returned nothing.
        try {
            String[] tuningList = new String(baValue, "UTF-8").
                    trim().
                    split("\\s+");
            return tuningList;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }

    public void setSelectedTuningDevice(int port, String deviceName) throws IllegalArgumentException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in setSelectedTuningDevice(): Invalid port " + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when setting the selected tuning name");
            throw new IllegalStateException();
        }

        // The buffer is sized by the byte count of the name's UTF-8 encoding.
        byte[] devBytes = deviceName.getBytes(StandardCharsets.UTF_8);
        // The payload is the port as four little-endian bytes followed by the raw name bytes, with
        // no terminator or length field; a 5-byte name gives a 9-byte array.
        int devlen = devBytes.length;
        byte[]  baValue = new byte[BYTES_PER_INT + devlen];
        int offset = 0;

        offset += int32ToByteArray(port, baValue, offset);
        System.arraycopy(devBytes, 0, baValue, offset, devlen);

        // Unlike the read path, the id here carries no port bits; the port travels in the payload
        // instead.
        int paramId = DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING;
        mSpatializer.setEffectParameter(paramId, baValue);
    }

    public String getSelectedTuningDevice(int port)
            throws IllegalArgumentException, UnsupportedEncodingException {
        if (!isValidPort(port)) {
            Log.e(TAG, "ERROR in getSelectedTuningDevice(): Invalid port " + port);
            throw new IllegalArgumentException();
        }

        if (!isSpatializerEnabled()) {
            Log.e(TAG, "spatializer is not available or enabled when getting the selected device name");
            throw new IllegalStateException();
        }

        // The buffer is sized from the TUNING_LEN query for this port, rounded the same way as in
        // getTuningDevicesList.
        int len = getPortDeviceNameLength(port);
        int len1 = (((len + BYTES_PER_INT) >> 2) * BYTES_PER_INT); // rounded up to whole ints, always larger than len
        byte[] baValue = new byte[len1];
        int paramId = (port << 16) + DOLBY_SPATIALIZER_PARAM_SELECTED_TUNING;

        mSpatializer.getEffectParameter(paramId, baValue);
        try {
            // trim() drops the zero bytes left after the name in the zero-filled buffer.
            String devName = new String(baValue, "UTF-8").trim();
            return devName;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
    }
}
