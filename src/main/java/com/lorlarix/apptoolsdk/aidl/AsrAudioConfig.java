/*
 * Holds an immutable audio format (sample rate, channel count, bit depth and encoding name) and
 * carries it across processes as a Parcelable. writeToParcel and the Parcel constructor handle the
 * four fields in the same order, and CREATOR rebuilds instances from that stream.
 */
package com.lorlarix.apptoolsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrAudioConfig implements Parcelable {

    public final int sampleRate;
    public final int channels;
    public final int bitDepth;
    public final String encoding;

    /**
     * Default format: 16000 Hz, mono, 16-bit, "pcm", that is 16000 × 1 × 16 / 8 = 32000 bytes per
     * second.
     */
    public static final AsrAudioConfig DEFAULT = new AsrAudioConfig(16000, 1, 16, "pcm");

    public AsrAudioConfig(int sampleRate, int channels, int bitDepth, String encoding) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitDepth = bitDepth;
        this.encoding = encoding;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; reordering or adding a
     * field on one side only shifts every later read.
     */
    protected AsrAudioConfig(Parcel in) {
        sampleRate = in.readInt();
        channels = in.readInt();
        bitDepth = in.readInt();
        encoding = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(bitDepth);
        dest.writeString(encoding);
    }

    public static final Creator<AsrAudioConfig> CREATOR = new Creator<AsrAudioConfig>() {
        @Override
        public AsrAudioConfig createFromParcel(Parcel in) {
            return new AsrAudioConfig(in);
        }

        @Override
        public AsrAudioConfig[] newArray(int size) {
            return new AsrAudioConfig[size];
        }
    };
}
