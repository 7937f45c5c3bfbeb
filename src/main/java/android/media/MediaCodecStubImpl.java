/*
 * Per-codec hook that decides whether a codec handles video and, if so, records the resumed
 * activity name and the floating-window or picture-in-picture state, reading the ActivityThread
 * internals through reflection. The expected order is init, then configure, which appends one
 * extra key, then configureCompleted. When the app scene is 128, checkActivity re-checks
 * periodically and sends the activity name once the video leaves floating or PiP mode. Native
 * render events 101 and 102 are turned into permission-guarded broadcasts.
 */
package android.media;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.Map;

public class MediaCodecStubImpl implements MediaCodecStub {
    private static final String TAG = "MediaCodecStubImpl";

    private static final String PERMISSION_ACCESS_VIDEO_INFO = "com.miui.permission.ACCESS_VIDEO_INFO";
    private static final String MIUI_ACTION_VIDEO_INFO = "miui.intent.action.VIDEO_INFO";

    private static final String KEY_PID = "pid";
    private static final String KEY_UID = "uid";
    private static final String KEY_CODECID = "codec-id";
    private static final String KEY_RENDER_QUALITY = "render-quality";
    private static final String KEY_RENDER_START = "render-start";

    /**
     * mReleaseNum counts checkActivity calls since the last re-check, and mCheckActivityTimes is
     * the interval it is compared against.
     */
    private boolean mIsVideo = false;
    private int mReleaseNum = 0;
    private int mCheckActivityTimes;
    private String mCfgActivityName;
    private static Field sActivitiesField;
    private static Field sPausedField;
    private static Field sActivityField;

    private static final int CB_RENDER_QUALITY_CHANGED = 101;
    private static final int CB_RENDER_START_CHANGED = 102;

    private static boolean sReflectUseful = false;

    private boolean mIsInFloatingWindow = false;
    private boolean mIsInPip = false;
    private boolean mNeedCheckFloatingWindow = false; // set by configureCompleted()

    static {
        // sReflectUseful becomes true only if all three fields resolve. If any lookup fails,
        // getActivityNameAosp returns "null" from then on.
        try {
            sActivitiesField = ActivityThread.class.getDeclaredField("mActivities");
            sActivitiesField.setAccessible(true);

            sPausedField = ActivityThread.ActivityClientRecord.class.getDeclaredField("paused");
            sPausedField.setAccessible(true);

            sActivityField = ActivityThread.ActivityClientRecord.class.getDeclaredField("activity");
            sActivityField.setAccessible(true);

            sReflectUseful = true;
        } catch(NoSuchFieldException ex) {
            Log.e(TAG, ex.toString());
        } catch(Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    public MediaCodecStubImpl() {
    }

    @Override
    public void init(String name, boolean nameIsType) {
        // With nameIsType the name is a MIME type such as "video/avc". Otherwise it is a codec
        // name matched case-insensitively, so "C2.X.HEVC.Decoder" becomes "c2.x.hevc.decoder" and
        // is treated as video.
        if (nameIsType) {
            mIsVideo = name.contains("video");
        } else {
            String mName = name.toLowerCase();
            mIsVideo = mName.contains("avc") || mName.contains("hevc") || mName.contains("vp9") || mName.contains("av1");
        }
        if (mIsVideo) {
            // get the activity name and whether we are in a floating window first
            mCfgActivityName = getActivityNameAosp();
            // mIsInPip was already updated by getActivityNameAosp just above, so both flags are
            // current when configure runs.
            mIsInFloatingWindow = isInFloatingWindow();
        }
    }

    @Override
    public Pair<String[], Object[]> configure(MediaFormat format, int keynum) {
        String[] keys = null;
        Object[] values = null;

        // floating window or picture-in-picture: pass the app scene
        if (mIsVideo && (mIsInFloatingWindow || mIsInPip)) {
            // The re-check interval is two seconds' worth of frames, so 30 fps gives 60
            // checkActivity calls between checks.
            mCheckActivityTimes = getFrameRate(format) * 2;
            keys = new String[keynum + 1];
            values = new Object[keynum + 1];
            keys[keynum] = "app-scene";
            // The value 128 is the same scene that configureCompleted tests to turn on the
            // periodic re-checks.
            values[keynum] = 128;
        } else if (mIsVideo && !mCfgActivityName.equals("null")) {
            // pass the activity name only when it is known
            keys = new String[keynum + 1];
            // Only index keynum is filled here; the first keynum slots of both arrays are left
            // null.
            values = new Object[keynum + 1];

            keys[keynum] = "activity";
            values[keynum] = mCfgActivityName;
        } else {
            // in other scene
            keys = new String[keynum];
            values = new Object[keynum];
        }

        return Pair.create(keys, values);
    }

    // re-checks the activity only every mCheckActivityTimes calls;
    // once the window is no longer floating, the activity name is sent to the codec
    @Override
    public void checkActivity(MediaCodec mediacodec) {
        if (!mIsVideo) {
            return;
        }
        if (!mNeedCheckFloatingWindow) {
            return;
        }

        // If configure never set the interval, it is 0, so every call re-checks. Example with an
        // interval of 60: calls 1 to 59 only count, and call 60 resets the counter and
        // re-evaluates the state.
        mReleaseNum++;
        if (mReleaseNum >= mCheckActivityTimes) {
            mReleaseNum = 0;

            mCfgActivityName = getActivityNameAosp();
            mIsInFloatingWindow = isInFloatingWindow();
            if (!mIsInFloatingWindow && !mIsInPip) {
                Bundle params = new Bundle();
                params.putString("activity", mCfgActivityName);
                mediacodec.setParameters(params);

                // Cleared only after the name has been sent, so the re-checks stop after one
                // successful update.
                mNeedCheckFloatingWindow = false;
            }
        }
    }

    // tells whether we need to check floating window
    @Override
    public void configureCompleted(int appScene) {
        // Any scene other than 128 turns the re-checks off, including after they were turned on
        // earlier.
        mNeedCheckFloatingWindow = appScene == 128;
    }

    /**
     * obj must be a Map whose values are Integer, since each value is unboxed with an (int) cast.
     * A missing base key or a missing render key returns without broadcasting. Other event codes
     * are ignored.
     */
    @Override
    public void handleMiEventFromNative(int event, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(null, event, arg1, arg2, obj);

        switch (msg.what) {
            case CB_RENDER_QUALITY_CHANGED:{
                Map<String, Object> codecFormat = (Map<String, Object>) msg.obj;
                Intent mediainfo = getBaseIntent(codecFormat);
                if (mediainfo == null) {
                    return;
                }

                Object qualityObject = codecFormat.get(KEY_RENDER_QUALITY);
                if (qualityObject == null) {
                    return;
                }
                int quality = (int)qualityObject;
                mediainfo.putExtra(KEY_RENDER_QUALITY, quality);

                Application app = ActivityThread.currentApplication();
                if (app != null) {
                    Log.v(TAG, "event 101: " + quality);
                    app.sendBroadcast(mediainfo, PERMISSION_ACCESS_VIDEO_INFO);
                }
                break;
            }
            case CB_RENDER_START_CHANGED:{
                Map<String, Object> codecFormat = (Map<String, Object>) msg.obj;
                Intent mediainfo = getBaseIntent(codecFormat);
                if (mediainfo == null) {
                    return;
                }

                Object startObject = codecFormat.get(KEY_RENDER_START);
                if (startObject == null) {
                    return;
                }
                int start = (int)startObject;
                mediainfo.putExtra(KEY_RENDER_START, start);

                Application app = ActivityThread.currentApplication();
                if (app != null) {
                    Log.v(TAG, "event 102: " + start);
                    app.sendBroadcast(mediainfo, PERMISSION_ACCESS_VIDEO_INFO);
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Returns null unless codec-id, uid and pid are all present. The intent carries only those
     * three extras, and the caller adds the event-specific value.
     */
    private Intent getBaseIntent(Map<String, Object> codecFormat) {
        Object codecObject = codecFormat.get(KEY_CODECID);
        if (codecObject == null) {
            return null;
        }
        Object puidObject = codecFormat.get(KEY_UID);
        if (puidObject == null) {
            return null;
        }
        Object ppidObject = codecFormat.get(KEY_PID);
        if (ppidObject == null) {
            return null;
        }

        final Intent mediainfo = new Intent();
        mediainfo.setAction(MIUI_ACTION_VIDEO_INFO);

        int codec = (int)codecObject;
        mediainfo.putExtra(KEY_CODECID, codec);

        int ppid = (int)ppidObject;
        mediainfo.putExtra(KEY_PID, ppid);

        int puid = (int)puidObject;
        mediainfo.putExtra(KEY_UID, puid);

        return mediainfo;
    }

    /**
     * Defaults to 30 when the key is missing or has any other type. Float and long values are
     * truncated, so 29.97 becomes 29.
     */
    private int getFrameRate(MediaFormat format) {
        int frameRate = 30; // default value

        int type = format.getValueTypeForKey(MediaFormat.KEY_FRAME_RATE);
        if (type == MediaFormat.TYPE_INTEGER) {
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } else if (type == MediaFormat.TYPE_FLOAT) {
            frameRate = (int)format.getFloat(MediaFormat.KEY_FRAME_RATE);
        } else if (type == MediaFormat.TYPE_LONG) {
            frameRate = (int)format.getLong(MediaFormat.KEY_FRAME_RATE);
        }

        return frameRate;
    }

    // returns the class name of a non-paused activity and updates mIsInPip
    private String getActivityNameAosp() {
        // When more than one activity is not paused, the last one in the map's iteration order
        // wins. inPip becomes true if any activity is in PiP, even a paused one. mIsInPip is left
        // unchanged on every early return.
        if (sReflectUseful == false) {
            return "null";
        }

        ActivityThread activityThread = ActivityThread.currentActivityThread();
        if (activityThread == null) {
            return "null";
        }

        String activityName = "null";
        boolean inPip = false;

        try {
            Map activities = (Map) sActivitiesField.get(activityThread);
            if (activities == null) {
                return activityName;
            }

            for (Object activityRecord : activities.values()) {
                Activity activity = activityRecord == null ? null : (Activity)sActivityField.get(activityRecord);
                if (activity != null) {
                    if(activity.getComponentName() != null) {
                        if (activity.isInPictureInPictureMode()) {
                            inPip = true;
                        }

                        if (!sPausedField.getBoolean(activityRecord)) {
                            activityName = activity.getComponentName().getClassName();
                        }
                    }
                }
            }

            mIsInPip = inPip;
        } catch (IllegalAccessException ex) {
            Log.e(TAG, ex.toString());
            return "null";
        }

        return activityName;
    }

    /**
     * The answer comes from FloatingVideoDetectorStub and is about the process as a whole, not
     * this codec.
     */
    private boolean isInFloatingWindow() {
        boolean ret = FloatingVideoDetectorStub.getInstance().isFloatingVideoExist();
        return ret;
    }

}
