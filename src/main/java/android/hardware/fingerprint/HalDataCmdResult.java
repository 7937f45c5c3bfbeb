/*
 * Pairs a result code with result bytes, and starts at code -1 with no data when built with no
 * arguments.
 */
package android.hardware.fingerprint;

public class HalDataCmdResult {
    public int mResultCode;
    public byte[] mResultData;

    public HalDataCmdResult() {
        this.mResultCode = -1;
        this.mResultData = null;
    }

    public HalDataCmdResult(int result, byte[] resultData) {
        this.mResultCode = result;
        // Bytes are copied only for code 0, and any other code leaves mResultData null; a null
        // array with code 0 throws when its length is read.
        if (result == 0) {
            int length = resultData.length;
            this.mResultData = new byte[length];
            System.arraycopy(resultData, 0, this.mResultData, 0, length);
        }
    }
}
