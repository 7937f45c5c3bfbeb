/*
 * Times one session from a start call to an end call and reports its length in whole minutes as a
 * MiPlay event through MiuiXlog, with the start time kept in shared static state.
 */
package miui.media;

import android.media.MiuiXlog;
import android.util.Slog;

public class MQSUtils {
    private static final String TAG = "MQSUtils:MiPlay";
    /**
     * Zero means no session is open, so a start call with recorderTime 0 is treated as no session.
     */
    private static long saveStartRecorderTime = 0;

    private static MiuiXlog mMiuiXlog = new MiuiXlog();

    // {"name":"miplay","audio_event":{"connection_time_min":"22"},"dgt":"null","audio_ext":"null"}
    private static final String MIPLAY = "{\"name\":\"miplay\",\"audio_event\":{\"connection_time_min\":\"%s\"},\"dgt\":\"null\",\"audio_ext\":\"null\"}";

    private MQSUtils() {
    }

    public static void onetrack(long recorderTime, boolean miplayStatus) {
        Slog.d(TAG, " recorderTime: " + recorderTime + " miplayStatus: " + miplayStatus);
        if (miplayStatus) {
            saveStartRecorderTime = recorderTime;
        } else {
            if (saveStartRecorderTime != 0) {
                long saveEndRecorderTime = recorderTime;
                long diff = saveEndRecorderTime - saveStartRecorderTime;
                // Truncates, then adds one, so 90000 ms gives 2 and exactly 60000 ms also gives 2.
                long min = (diff/60000)+1;
                Slog.d(TAG, "diff: " + diff + " min: " + min);

                String finalStr = String.format(MIPLAY, String.valueOf(min));

                try {
                    mMiuiXlog.miuiXlogSend(finalStr);
                } catch (Throwable e) {
                    Slog.e(TAG, "can not use miuiXlogSend!!!");
                }
                // Cleared even when sending fails, so a repeated end call only logs.
                saveStartRecorderTime = 0;
            } else {
                Slog.d(TAG,"recorderTime is invalid");
            }
        }
    }
}
