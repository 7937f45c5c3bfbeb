/*
 * Forwards recorder and headset state to AudioServiceInjector and keeps per-recording parameters
 * so that one "recording_parameters" event can be reported per session. Events 0 and 2 store the
 * client format, package, source and device name in a static map keyed by the riid as a string.
 * Event 1 takes that entry out, computes the duration in seconds and sends the filled RECORD_EVENT
 * through MiuiXlog. The map is static, so all instances share it.
 */
package android.media;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MediaFunctionStubImpl implements MediaFunctionStub {

    private static final String TAG = "MediaFunctionStubImpl";
    /**
     * Takes three strings followed by four integers, the last being the long duration in seconds.
     */
    private static final String RECORD_EVENT =
            "{\"name\":\"recording_parameters\"," +
             "\"audio_event\":{\"device_name\":\"%s\", \"packg_name\":\"%s\", \"record_source\":\"%s\", \"record_encoding\":\"%d\", \"record_channel_num\":\"%d\", \"record_sample_rate\":\"%d\", \"record_time_during\":\"%d\"}," +
             "\"dgt\":\"null\"," +
             "\"audio_ext\":\"null\"}";

    private static HashMap<String, recordEventReport> recordEventMap =
                                                     new HashMap<String, recordEventReport> ();

    private class recordEventReport {
        private String mRecordDeviceName;
        private String mRunningActivity;
        private String mRecordPackageName;
        private String mSource;
        private int mRecordEncoding = 0;
        private int mRecordChannelNum = 0;
        private int mRecordSampleRate = 0;
        private long mStartRecordTime = 0;
        private long mStopRecordTime = 0;
    }

    /**
     * Event 1 is reported even when config is null, because the report uses only the stored entry.
     * Events 0 and 2 need a non-null config to store anything.
     */
    public void broadcastRecorderState(int event, AudioRecordingConfiguration config, int riid, Context context) {
        if (config != null) {
            AudioServiceInjector.broadcastRecorderState (event, config);
            if (event == 2 || event == 0) {
                setStartRecordEventParam(riid, config, context);
            }
        } else  {
            Log.d(TAG,"audioConfig: null");
        }

        Log.d(TAG,"event: " +event);
        if (event == 1) {
            reportRecordEvent(riid, context);
        }
    }

    public void broadcastHeadSetPlugInState(int device, int state, String address, String deviceName) {
        AudioServiceInjector.broadcastHeadSetPlugInState (device, state, address, deviceName);
    }

    /**
     * Nothing is stored when the device is null or matches the excluded type or source. If reading
     * the device type throws, the exception is printed, internalType stays 0 and the entry is
     * still stored.
     */
    public void setStartRecordEventParam(int riid, AudioRecordingConfiguration config, Context context) {
        if (config == null) {
            return;
        }
        AudioDeviceInfo device = config.getAudioDevice();
        int internalType = 0;
        if (device != null) {
            try {
                // skip remote submix devices and audio source 1999
                if (device.getType() == AudioDeviceInfo.TYPE_REMOTE_SUBMIX || config.getClientAudioSource() == 1999) {
                    return;
                }
                internalType = device.getInternalType();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordEventReport startEvent = new recordEventReport();
            AudioFormat mFormat = config.getClientFormat();
            startEvent.mRecordChannelNum = mFormat.getChannelCount();
            startEvent.mRecordEncoding = mFormat.getEncoding();
            startEvent.mRecordSampleRate = mFormat.getSampleRate();
            startEvent.mRecordPackageName = config.getClientPackageName();
            startEvent.mSource = MediaRecorder.toLogFriendlyAudioSource(config.getClientAudioSource());
            startEvent.mRecordDeviceName = AudioSystem.getInputDeviceName(internalType);
            // Reusing the stored start time keeps a later update from resetting the duration.
            // Started at 1000 s, updated at 1005 s and stopped at 1030 s, the report says 30.
            if (recordEventMap.containsKey(String.valueOf(riid))) {
                startEvent.mStartRecordTime = recordEventMap.get(String.valueOf(riid)).mStartRecordTime;
            } else {
                startEvent.mStartRecordTime = System.currentTimeMillis() / 1000;
            }
            recordEventMap.put(String.valueOf(riid), startEvent);
        }
    }

    /**
     * Does nothing without a stored start entry, so a stop event for an unknown riid, or a second
     * stop for the same riid, sends nothing.
     */
    public void reportRecordEvent(int riid, Context context) {
        if (!recordEventMap.containsKey(String.valueOf(riid))) {
            Log.d(TAG,"no start record event");
            return ;
        }

        recordEventReport stopEvent = recordEventMap.get(String.valueOf(riid));
        stopEvent.mStopRecordTime = System.currentTimeMillis() / 1000;
        // Both times are whole seconds, so the duration is truncated. A recording shorter than one
        // second can report 0.
        String record_event = String.format(RECORD_EVENT,
                                stopEvent.mRecordDeviceName,
                                stopEvent.mRecordPackageName,
                                stopEvent.mSource,
                                stopEvent.mRecordEncoding,
                                stopEvent.mRecordChannelNum,
                                stopEvent.mRecordSampleRate,
                                (stopEvent.mStopRecordTime - stopEvent.mStartRecordTime));

        // The entry is removed before sending, so a failed send does not leave it behind for the
        // next stop event.
        recordEventMap.remove(String.valueOf(riid));

        MiuiXlog mMiuiXlog = new MiuiXlog();

        int result = 0;
        Log.d(TAG,"report record event." + record_event);
        // Any Throwable from the native send is logged and swallowed, so the caller never sees it.
        try{
            result = mMiuiXlog.miuiXlogSend(record_event);
            Log.d(TAG,"result: " + result);
        } catch(Throwable e) {
            Log.e(TAG, "can not use miuiXlogSend!!!");
        }
    }

}
