/*
 * Tracks an app's android.hardware.Camera calls in a seven-state machine and, for each call,
 * decides whether the work goes to the native camera proxy or to a virtual camera proxy that
 * streams into the app's surfaces (stream 0 is native, stream 1 is remote). Each overridden
 * on-method checks the state and may change it. For the remote stream, the on-methods rebuild
 * output streams through configureOutputStreams, which turns the last parameters set by the app
 * into preview, preview-callback and still-capture streams backed by ImageReaders. startRepeating
 * and stopRepeating toggle the repeating request, and two ImageReader listeners turn frames and
 * still images into app callbacks on their own handlers. initialize must succeed before the other
 * hooks run, because it copies the parameters and starts the callback threads; release closes the
 * readers and stops the threads. Stream switches turn the native proxy's hooks off around native
 * calls.
 */
package com.xiaomi.camera.companion.impl;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.xiaomi.camera.companion.StreamConfiguration;
import com.xiaomi.camera.companion.util.ImageUtils;
import com.xiaomi.camera.companion.util.SurfaceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class tracks the current camera API state machine.
 */
public final class StrictHookEventHandler extends AbstractHookEventHandler {
    private static final String TAG = "StrictHookEventHandler";

    /**
     * Camera2-like camera state machine, representing the operation status of
     * a {@link android.hardware.Camera} in app.
     */
    private enum State {
        // Camera has disconnected
        DISCONNECTED,
        // No output targets configured for native stream
        STOPPED,
        // App is waiting for preview target (Surface or SurfaceTexture both)
        WAITING_FOR_PREVIEW_WINDOW,
        // Preview output target configured, ready to capture preview frames
        PREVIEW,
        // Recording output targets configured, ready to record video
        RECORD,
        // Capture a still image with preview output target paused
        STILL_CAPTURE,
        // Capture one video frame when recording with both preview and record targets
        VIDEO_SNAPSHOT,
    }

    /**
     * Ordinals matter here. Several checks compare mState.ordinal() against PREVIEW, so PREVIEW
     * and the three states declared after it (RECORD, STILL_CAPTURE, VIDEO_SNAPSHOT) count as
     * preview running, and reordering the enum changes those checks. The state starts as
     * DISCONNECTED and becomes STOPPED only after a successful initialize.
     */
    private State mState = State.DISCONNECTED;

    // Preview callback thread
    private HandlerThread mPreviewCallbackThread;

    // The stream the client wants to be active (0: native stream, 1: remote stream)
    // The client should start remote stream when everything is ready
    private int mWantedStreamId = 0;

    /**
     * The app's current preview target, set only by setPreviewTarget and cleared by resetState;
     * null means no target has been given or the last one was cleared.
     */
    private Surface mPreviewSurface = null;
    /**
     * Id of mPreviewSurface from SurfaceUtils.getSurfaceId, or 0 when there is no surface or the
     * id lookup failed. setPreviewTarget compares against it to ignore repeated calls with the
     * same window.
     */
    private long mPreviewSurfaceId = 0L;

    // A clone of the last params set by client
    private Camera.Parameters mParametersLastSet = null;

    // HAL configured output streams. It should be updated only when #configureOutputStreams succeeds.
    private SparseArray<StreamConfiguration> mActiveStreamConfigurations = null;

    // Preview callback stream configuration info cache
    private int mPreviewFormat = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    // Still-picture callback stream configuration info cache
    private int mPictureFormat = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    // Preview and picture callback flags requested by the app
    private int mPreviewCallbackFlags = 0;
    /**
     * Holds the msgType passed to takePicture; its bits decide which shutter callbacks fire and
     * whether the compressed image is delivered.
     */
    private int mPictureCallbackFlags = 0;
    /**
     * Gates the preview listener: startRepeating sets it and stopRepeating clears it, so frames
     * arriving after a stop are dropped.
     */
    private boolean mPreviewCallbackEnabled = false;
    /**
     * Armed by takePicture and cleared by the picture listener on the first image it accepts, so
     * each capture yields at most one picture callback; stopRepeating also clears it.
     */
    private boolean mPictureCallbackEnabled = false;

    /**
     * Aside from resetState, this is set only when face detection starts in a preview-running
     * state, and cleared only when it stops in PREVIEW, RECORD or VIDEO_SNAPSHOT.
     */
    private boolean mFaceDetectionEnabled = false;

    // The ImageAvailableListener will be invoked when image is available.
    private ImageReader mPreviewImageReader = null;
    /**
     * Surface taken from mPreviewImageReader, nulled together with the reader when it is released;
     * startRepeating adds it to each repeating request whenever it is non-null.
     */
    private Surface mPreviewCallbackSurface = null;

    /**
     * The picture reader, its surface and its callback thread. The reader is recreated when the
     * picture size or format changes.
     */
    private ImageReader mPictureImageReader = null;
    private Surface mPictureCallbackSurface = null;
    private HandlerThread mPictureCallbackThread = null;

    public StrictHookEventHandler(int cameraId) {
        super(cameraId);
    }

    /**
     * Returns the scalar fields to their pre-initialize values and the state to DISCONNECTED. The
     * ImageReaders and callback threads are not touched here; release closes and stops them.
     */
    @Override
    protected void resetState() {
        super.resetState();
        mState = State.DISCONNECTED;
        mParametersLastSet = null;
        mWantedStreamId = 0;
        mActiveStreamConfigurations = null;
        mPreviewSurface = null;
        mPreviewSurfaceId = 0L;
        mPreviewCallbackFlags = 0;
        mPictureCallbackFlags = 0;
        mPreviewCallbackEnabled = false;
        mPictureCallbackEnabled = false;
        mPreviewCallbackSurface = null;
        mPictureCallbackSurface = null;
        mFaceDetectionEnabled = false;
        mPreviewFormat = 0;
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mPictureFormat = 0;
        mPictureWidth = 0;
        mPictureHeight = 0;
    }

    @Override
    public boolean initialize(Camera.Parameters params) {
        Log.d(TAG, "initialize");

        // The handler keeps a private copy of the parameters and starts both callback threads only
        // after the base class accepts them. configureOutputStreams and onSetParameters
        // dereference mParametersLastSet, so neither may run before a successful initialize. On
        // failure the state stays DISCONNECTED and false is returned.
        boolean succeed = super.initialize(params);
        if (succeed) {
            mParametersLastSet = Camera.getEmptyParameters();
            mParametersLastSet.copyFrom(params);
            mPreviewCallbackThread = new HandlerThread("virtual-camera-preview");
            mPreviewCallbackThread.start();
            mPictureCallbackThread = new HandlerThread("virtual-camera-picture");
            mPictureCallbackThread.start();
            mState = State.STOPPED;
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        Log.d(TAG, "release");
        // The base class is released first, then each reader is closed before its thread is quit.
        // Both thread fields end null, which makes any later reader configuration return false.
        super.release();

        // Close the ImageReader before stopping its callback thread
        releasePreviewImageReader();
        if (mPreviewCallbackThread != null) {
            mPreviewCallbackThread.quit();
            mPreviewCallbackThread = null;
        }

        releasePictureImageReader();
        if (mPictureCallbackThread != null) {
            mPictureCallbackThread.quit();
            mPictureCallbackThread = null;
        }
    }

    /**
     * Does nothing when no reader exists; otherwise it closes the reader and drops its surface, so
     * no stream is built on a closed surface.
     */
    private void releasePreviewImageReader() {
        if (null != mPreviewImageReader) {
            mPreviewImageReader.close();
            mPreviewImageReader = null;
            mPreviewCallbackSurface = null;
        }
    }

    private void releasePictureImageReader() {
        if (null != mPictureImageReader) {
            mPictureImageReader.close();
            mPictureImageReader = null;
            mPictureCallbackSurface = null;
        }
    }

    @Override
    protected boolean onSetDisplayOrientation(int displayOrientation) {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "setDisplayOrientation: virtual camera already disconnected");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "setDisplayOrientation: virtual camera already released");
            return false;
        }

        // Forwards the orientation only when the camera is connected and the proxy is present; the
        // result is false on every path.
        mVirtualCameraProxy.setDisplayOrientation(displayOrientation);
        return false;
    }

    @Override
    protected boolean onSetParameters(Camera.Parameters params) {
        if (params == null) {
            Log.w(TAG, "setParameters: null camera parameters");
            return false;
        }

        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "setParameters: virtual camera already disconnected");
            return false;
        }

        /*
           If the remote stream is active and there is any stream configuration change,
           pause preview stream first and then reconfigure streams.
         */
        int format = params.getPreviewFormat();
        Camera.Size size = params.getPreviewSize();
        // A stream counts as changed when its format or size differs from the cache written by the
        // last configureOutputStreams. Example: with a cached 640x480 and a new preview size of
        // 1280x720, previewStreamChanged is true. Zeroed caches make every call count as a change.
        boolean previewStreamChanged = (format != mPreviewFormat)
                || (size.width != mPreviewWidth)
                || (size.height != mPreviewHeight);

        format = params.getPictureFormat();
        size = params.getPictureSize();
        boolean pictureStreamChanged = (format != mPictureFormat)
                || (size.width != mPictureWidth)
                || (size.height != mPictureHeight);

        // Preview geometry is frozen once preview runs. ordinal >= PREVIEW covers PREVIEW, RECORD,
        // STILL_CAPTURE and VIDEO_SNAPSHOT, and the call is rejected before the parameters are
        // copied, so mParametersLastSet keeps the old preview size.
        if (previewStreamChanged && mState.ordinal() >= State.PREVIEW.ordinal()) {
            Log.e(TAG, "preview stream cannot be updated in state " + mState);
            return false;
        }

        // Always clone a copy of the parameters set by app
        mParametersLastSet.copyFrom(params);

        // The virtual camera is driven only while the remote stream is active; otherwise the copy
        // above is kept for later and false is returned.
        if (mActiveStreamId == 1) {
            if (mState.equals(State.STOPPED)) {
                if (previewStreamChanged || pictureStreamChanged) {
                    Log.d(TAG, "preview or picture stream changed in state " + mState);
                    configureOutputStreams();
                }
                // In STOPPED, streams are rebuilt only when a cached size or format differs, and
                // then the flattened parameters are pushed.
                mVirtualCameraProxy.setParameters(params.flatten());
            } else if (mState.equals(State.PREVIEW)) {
                if (pictureStreamChanged) {
                    Log.d(TAG, "picture stream changed in state " + mState);
                    // The picture stream is not swapped under a running repeating request: the
                    // request is stopped, the streams rebuilt and the request restarted.
                    // startRepeating pushes mParametersLastSet itself, so no separate
                    // setParameters call is needed here.
                    stopRepeating();
                    configureOutputStreams();
                    startRepeating();
                } else {
                    mVirtualCameraProxy.setParameters(params.flatten());
                }
            } else if (mState.equals(State.STILL_CAPTURE)) {
                Log.w(TAG, "picture stream size cannot be updated in state " + mState);
            } else if (mState.equals(State.RECORD) || mState.equals(State.VIDEO_SNAPSHOT)) {
                Log.w(TAG, "update parameters in state " + mState + " is not implemented!");
            }

            // Returns true in every state once the remote stream is active, including states where
            // nothing was applied.
            return true;
        }

        return false;
    }

    @Override
    protected boolean onGetParameters(Camera.Parameters params) {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "getParameters: virtual camera already disconnected");
            return false;
        }

        if (mActiveStreamId != 1) {
            Log.w(TAG, "getParameters: remote stream not started");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "getParameters: virtual camera already released");
            return false;
        }

        // Fills the caller's params object in place from the virtual camera, only when the camera
        // is connected, the remote stream is active and the proxy is present; the result is false
        // on every path.
        mVirtualCameraProxy.getParameters(params);
        return false;
    }

    @Override
    protected boolean onSetPreviewSurface(Surface surface) {
        Log.d(TAG, "setPreviewSurface: " + surface);

        Surface target = surface;
        if (target != null) {
            // A surface whose buffer queue is abandoned is treated as null, so setPreviewTarget
            // sees no target rather than a dead one.
            try {
                SurfaceUtils.getSurfaceId(target);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.e(TAG, "setPreviewSurface: invalid surface");
                target = null;
            }
        }

        return setPreviewTarget(target);
    }

    @Override
    protected boolean onSetPreviewTexture(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "setPreviewTexture: " + surfaceTexture);

        Surface target = null;
        if (surfaceTexture != null) {
            try {
                // Wraps the texture in a new Surface; if its buffer queue is abandoned, the target
                // becomes null as in setPreviewSurface.
                target = new Surface(surfaceTexture);
                SurfaceUtils.getSurfaceId(target);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.e(TAG, "setPreviewTexture: invalid surfaceTexture");
                target = null;
            }
        }

        return setPreviewTarget(target);
    }

    private boolean setPreviewTarget(Surface window) {
        // A null or abandoned window yields id 0. Equal ids mean no change, so passing null twice,
        // or passing the same surface again, returns false before any state is touched.
        long windowId = 0L;
        if (window == null) {
            Log.w(TAG, "setPreviewTarget: app passed null surface");
        } else {
            try {
                windowId = SurfaceUtils.getSurfaceId(window);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.e(TAG, "setPreviewTarget: invalid surface");
            }
        }

        if (windowId == mPreviewSurfaceId) {
            Log.d(TAG, "setPreviewTarget: new window is same as old window");
            return false;
        }

        // oldState decides the final state. In STOPPED and WAITING_FOR_PREVIEW_WINDOW it stays as
        // it is. In PREVIEW it is rewritten to WAITING_FOR_PREVIEW_WINDOW, so that after the swap
        // below preview resumes on the new window, or waits if the window is null.
        State oldState = mState;
        switch (mState) {
            case DISCONNECTED:
            case RECORD:
            case STILL_CAPTURE:
            case VIDEO_SNAPSHOT:
                Log.w(TAG, "setPreviewTarget: cannot set preview display while in state " + mState);
                return false;

            case PREVIEW:
                // Pause the on-going repeat streams
                if (mActiveStreamId == 1) {
                    // Only the remote repeating request is paused here; the native stream is left
                    // alone.
                    stopRepeating();
                }
                oldState = State.WAITING_FOR_PREVIEW_WINDOW;
                break;
        }

        // Configure output streams again to set new surface
        mPreviewSurface = window;
        mPreviewSurfaceId = windowId;
        configureOutputStreams();

        // Example: in PREVIEW with the remote stream active, a new surface stops repeating,
        // rebuilds the streams with the new id, sets PREVIEW again, restarts repeating and returns
        // true. From STOPPED the window is only stored and the streams rebuilt, with the state
        // unchanged.
        if (oldState == State.WAITING_FOR_PREVIEW_WINDOW) {
            if (mPreviewSurface != null) {
                mState = State.PREVIEW;

                // A pending wish for the remote stream is honoured here too, so a remote switch
                // requested while waiting for a window starts as soon as a window arrives.
                if (mActiveStreamId == 1 ||
                        mWantedStreamId == 1) {
                    // Resume the remote camera stream
                    mWantedStreamId = 1;
                    mActiveStreamId = 1;
                    startRepeating();
                    return true;
                }
            } else {
                mState = State.WAITING_FOR_PREVIEW_WINDOW;
            }
        }

        // Otherwise the result just reports whether the remote stream is active.
        return mActiveStreamId == 1;
    }

    @Override
    protected boolean onSetPreviewCallbackFlags(int flags) {
        // DISCONNECTED, RECORD and VIDEO_SNAPSHOT reject flags that have bit 0 set; flags without
        // that bit are accepted in every state. The result is false on every path.
        switch (mState) {
            case STOPPED:
            case WAITING_FOR_PREVIEW_WINDOW:
            case PREVIEW:
            case STILL_CAPTURE:
                break;
            default:
                if ((flags & 1) > 0) {
                    Log.w(TAG, "cannot use preview callback in state " + mState);
                    return false;
                }
        }

        if (mActiveStreamId == 0) {
            // Clearing the flags is ignored while the native stream is active
            if (flags != 0) {
                mPreviewCallbackFlags = flags;
            }
        } else {
            mPreviewCallbackFlags = flags;
        }

        return false;
    }

    @Override
    protected boolean onSetShutterSoundEnabled(int value) {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "cancelAutoFocus: virtual camera already disconnected");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "setShutterSoundEnabled: virtual camera already released");
            return false;
        }

        // Forwards the value as virtual-camera command 17 with a second argument of 0; the result
        // is false on every path.
        mVirtualCameraProxy.sendCommand(17, value, 0, null);
        return false;
    }

    @Override
    protected boolean onStartPreview() {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "startPreview: virtual camera already disconnected");
            return false;
        }

        // PREVIEW, RECORD and VIDEO_SNAPSHOT already run preview, so the ordinal check after this
        // switch only catches STILL_CAPTURE.
        switch (mState) {
            case PREVIEW:
            case RECORD:
            case VIDEO_SNAPSHOT:
                Log.w(TAG, "startPreview: preview already active, ignoring restart");
                return false;
        }

        // Start remote camera preview
        if (mState.ordinal() > State.PREVIEW.ordinal()) {
            Log.w(TAG, "startPreview: cannot start preview in state " + mState);
            return false;
        }

        // Without a target the state moves to WAITING_FOR_PREVIEW_WINDOW, and setPreviewTarget
        // finishes the start once a window arrives.
        if (mPreviewSurface == null) {
            Log.w(TAG, "startPreview: app passed NULL surface");
            mState = State.WAITING_FOR_PREVIEW_WINDOW;
            return false;
        }

        // The state is set and the streams rebuilt before the stream branches below.
        // startRemoteStream requires PREVIEW, and startRepeating uses the surfaces that
        // configureOutputStreams prepared.
        mState = State.PREVIEW;
        configureOutputStreams();

        // Stream choice by (active, wanted): (1,0) drops to native and returns false; (0,0), while
        // switching cameras in the same app, may wait for the remote stream; (0,1) stops the
        // native stream and falls through to startRepeating; (1,1) goes straight to
        // startRepeating. With (0,0) and no switch the result is false.
        if (mActiveStreamId == 1 &&
                mWantedStreamId == 0) {
            // If call "stopPreview" on remote stream, switch to native
            mWantedStreamId = 0;
            mActiveStreamId = 0;
            stopRepeating();
            return false;
        }

        if (mActiveStreamId == 0 &&
                mWantedStreamId == 0 &&
                mIsCameraSwitchingInSameApp) {
            // The flag is cleared before waiting, so only the first startPreview after a switch
            // blocks, for at most 3000 ms. A zero count after the wait is taken as ready;
            // startRemoteStream then finds PREVIEW with stream 0 active and performs the switch.
            mIsCameraSwitchingInSameApp = false;

            try {
                mRemoteStreamReadySignal.await(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "command thread interrupted!");
            }

            if (mRemoteStreamReadySignal.getCount() == 0) {
                startRemoteStream();
                return true;
            } else {
                Log.w(TAG, "Timed out waiting for remote stream to be ready!");
            }
        }

        if (mActiveStreamId == 0 &&
                mWantedStreamId == 1) {
            // Stop the native stream before switching to the remote stream
            mWantedStreamId = 1;
            mActiveStreamId = 1;

            try {
                mCameraProxy.setHooksEnabled(false);
                mCameraProxy.stopPreview();
                mCameraProxy.setPreviewSurface(null);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "failed to stop native stream", e);
            } finally {
                mCameraProxy.setHooksEnabled(true);
            }
        }

        if (mActiveStreamId == 1) {
            startRepeating();
            return true;
        }

        return false;
    }

    @Override
    protected boolean onStopPreview() {
        // Every preview-related state collapses to STOPPED. mActiveStreamId and mWantedStreamId
        // are kept, so a later startPreview with both at 1 resumes the remote stream through
        // startRepeating.
        switch (mState) {
            case DISCONNECTED:
            case STOPPED:
                break;

            case WAITING_FOR_PREVIEW_WINDOW:
            case PREVIEW:
            case RECORD:
            case STILL_CAPTURE:
            case VIDEO_SNAPSHOT:
                mState = State.STOPPED;
                break;

            default:
                Log.w(TAG, "cannot stop preview in state " + mState);
                break;
        }

        // Only the remote repeating request is stopped here; the result is false on every path.
        if (mActiveStreamId == 1) {
            stopRepeating();
        }

        return false;
    }

    @Override
    protected boolean onAutoFocus() {
        // ordinal < PREVIEW rejects DISCONNECTED, STOPPED and WAITING_FOR_PREVIEW_WINDOW. Once the
        // remote stream is active, the result is true even when the proxy is gone.
        if (mState.ordinal() < State.PREVIEW.ordinal()) {
            Log.w(TAG, "cannot call autoFocus when preview in state " + mState);
            return false;
        }

        if (mActiveStreamId != 1) {
            Log.w(TAG, "autoFocus: remote stream not started");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "autoFocus: virtual camera already released");
            return true;
        }

        mVirtualCameraProxy.autoFocus();
        return true;
    }

    @Override
    protected boolean onCancelAutoFocus() {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "cancelAutoFocus: virtual camera already disconnected");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "cancelAutoFocus: virtual camera already released");
            return false;
        }

        // Forwarded only when the camera is connected and the proxy is present; the result is
        // false on every path.
        mVirtualCameraProxy.cancelAutoFocus();
        return false;
    }

    @Override
    protected boolean onStartFaceDetection() {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "startFaceDetection: remote stream not started");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "startFaceDetection: virtual camera already released");
            return false;
        }

        // Repeated starts return true without sending the command again.
        if (mFaceDetectionEnabled) {
            Log.d(TAG, "startFaceDetection: face detection already started");
            return true;
        }

        // The flag is set, before command 14 is sent, only in PREVIEW, RECORD or VIDEO_SNAPSHOT;
        // the states listed here log and still return true.
        switch (mState) {
            case DISCONNECTED:
            case STOPPED:
            case WAITING_FOR_PREVIEW_WINDOW:
            case STILL_CAPTURE:
                Log.w(TAG, "cannot start face detection without preview active");
                return true;
        }

        mFaceDetectionEnabled = true;
        mVirtualCameraProxy.sendCommand(14, 0, 0, null);
        return true;
    }

    @Override
    protected boolean onStopFaceDetection() {
        if (!mFaceDetectionEnabled) {
            Log.d(TAG, "stopFaceDetection: face detection already stopped");
            return false;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "stopFaceDetection: virtual camera already released");
            return false;
        }

        // Outside PREVIEW, RECORD and VIDEO_SNAPSHOT the flag stays set, so a later start reports
        // face detection as already started. Command 15 is sent only when the flag is cleared.
        switch (mState) {
            case PREVIEW:
            case RECORD:
            case VIDEO_SNAPSHOT:
                mFaceDetectionEnabled = false;
                mVirtualCameraProxy.sendCommand(15, 0, 0, null);
                return false;
            default:
                Log.w(TAG, "cannot stop face detection in state " + mState);
                return false;
        }
    }

    @Override
    protected boolean onTakePicture(int msgType) {
        State targetState = mState;

        // PREVIEW maps to STILL_CAPTURE and RECORD to VIDEO_SNAPSHOT; every other state returns
        // false without a change.
        switch (mState) {
            case DISCONNECTED:
            case STOPPED:
            case WAITING_FOR_PREVIEW_WINDOW:
                Log.w(TAG, "cannot take picture without preview enable");
                return false;

            case PREVIEW:
                targetState = State.STILL_CAPTURE;
                break;

            case RECORD:
                targetState = State.VIDEO_SNAPSHOT;
                break;

            case STILL_CAPTURE:
            case VIDEO_SNAPSHOT:
                Log.w(TAG, "already taking a picture");
                return false;
        }

        // With the native stream only the state advances and false is returned. Any stream id
        // other than 0 or 1 returns true below without a state change.
        if (mActiveStreamId == 0) {
            mState = targetState;
            return false;
        }

        if (mActiveStreamId != 1) {
            Log.w(TAG, "takePicture: remote stream not started");
            return true;
        }

        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "takePicture: virtual camera already released");
            return true;
        }

        // Only the picture callback surface can be requested, and only when msgType has bit 0x100
        // set. For example, msgType 0x102 adds it, while 0x002 leaves the list empty and returns
        // true with the state unchanged.
        List<Surface> surfaces = new ArrayList<>();
        // Compressed image requested
        if ((msgType & 0x100) > 0) {
            surfaces.add(mPictureCallbackSurface);
        }

        if (surfaces.isEmpty()) {
            Log.w(TAG, "takePicture: empty surface list");
            return true;
        }

        // Save the desired callback status
        mState = targetState;
        mPictureCallbackFlags = msgType;
        mPictureCallbackEnabled = true;
        // The state, flags and enabled flag are stored before startCapture because the picture
        // listener may run on another handler as soon as an image arrives, and it reads all three.
        mVirtualCameraProxy.startCapture(surfaces);
        return true;
    }

    @Override
    protected void onChangeCameraStream(int newStream) {
        // Ids other than 0 and 1 are logged and ignored. Both starters only record the wanted id
        // when preview is not yet running or a capture is in progress.
        if (newStream == 0) {
            startNativeStream();
        } else if (newStream == 1) {
            startRemoteStream();
        } else {
            Log.w(TAG, "Unknown stream id: " + newStream);
        }
    }

    @Override
    protected void onVirtualCameraServerDied(int errorCode) {
        Log.e(TAG, "onVirtualCameraServerDied: reason = " + errorCode);
        // Acts only while the remote stream is active. In STOPPED, wanted becomes 0, so the next
        // startPreview takes its (1,0) branch to native. In PREVIEW it switches to native now. In
        // the capture states errorCode is reported through native callback 1. DISCONNECTED and
        // WAITING_FOR_PREVIEW_WINDOW do nothing.
        switch (mState) {
            case STOPPED:
                if (mActiveStreamId == 1) {
                    // Switch to the native stream once preview starts
                    mWantedStreamId = 0;
                }
                break;

            case PREVIEW:
                if (mActiveStreamId == 1) {
                    // Fall back to the native stream
                    startNativeStream();
                }
                break;

            case RECORD:
            case STILL_CAPTURE:
            case VIDEO_SNAPSHOT:
                if (mActiveStreamId == 1 && mCameraProxy != null) {
                    mCameraProxy.callback(1, errorCode, 0, null);
                }
                break;
        }
    }

    @Override
    protected void onShutterCallback() {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "onShutterCallback: virtual camera already disconnected");
            return;
        }

        // Shutter callbacks go out only in STILL_CAPTURE, not in VIDEO_SNAPSHOT. Bit 2 of the
        // takePicture msgType maps to callback 2 and bit 0x200 to callback 0x80, and both may fire
        // for one shutter.
        if (mState == State.STILL_CAPTURE) {
            if ((mPictureCallbackFlags & 2) > 0) {
                mCameraProxy.callback(2, 0, 0, null);
            }

            if ((mPictureCallbackFlags & 0x200) > 0) {
                mCameraProxy.callback(0x80, 0, 0, null);
            }
        }
    }

    @Override
    protected void onAutoFocusCallback(int state) {
        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "onAutoFocusCallback: virtual camera already disconnected");
            return;
        }

        if (mVirtualCameraProxy == null || mCameraProxy == null) {
            Log.w(TAG, "virtual camera already released");
            return;
        }

        // Passes the focus state through as the first argument of callback 4.
        mCameraProxy.callback(4, state, 0, null);
    }

    private boolean configurePreviewImageReader(int width, int height, int format) {
        // Each failed check closes any existing reader. configureOutputStreams zeroes the preview
        // cache when this returns false, so it never keeps a reader that disagrees with the cache.
        if (mPreviewCallbackThread == null) {
            Log.d(TAG, "preview callback thread already stopped");
            releasePreviewImageReader();
            return false;
        }

        if (format != ImageFormat.NV21) {
            Log.e(TAG, "preview stream format must be NV21!");
            releasePreviewImageReader();
            return false;
        }

        // Width must divide by 4 and height by 2 so that the packing below is exact.
        if (width <= 0 || (width % 4) != 0) {
            Log.e(TAG, "preview stream width should be positive and multiple of 4!");
            releasePreviewImageReader();
            return false;
        }

        if (height <= 0 || (height % 2) != 0) {
            Log.e(TAG, "preview stream height should be positive and multiple of 2!");
            releasePreviewImageReader();
            return false;
        }

        // NV21 is 12 bits/pixels, packed into a RGBA buffer
        int legacyWidth = width / 4;
        // Example: 640x480 NV21 becomes a 160x720 RGBA reader. 160*720*4 = 460800 bytes, which
        // equals 640*480*3/2, the size the preview listener checks for.
        int legacyHeight = height / 2 + height; // 12 bits/pixels

        // An existing reader is reused only when its packed size and the cached format both match;
        // otherwise it is closed and rebuilt below.
        if (mPreviewImageReader != null &&
                (mPreviewImageReader.getWidth() != legacyWidth ||
                mPreviewImageReader.getHeight() != legacyHeight)) {
            Log.d(TAG, "preview stream size changed!");
            releasePreviewImageReader();
        }

        if (mPreviewImageReader != null && mPreviewFormat != format) {
            Log.d(TAG, "preview stream format changed!");
            releasePreviewImageReader();
        }

        if (mPreviewImageReader == null) {
            // At most 8 images may be held, and the listener runs on the preview callback thread's
            // looper.
            mPreviewImageReader = ImageReader.newInstance(legacyWidth, legacyHeight, PixelFormat.RGBA_8888, 8);
            mPreviewImageReader.setOnImageAvailableListener(
                    new PreviewImageAvailableListener(),
                    new Handler(mPreviewCallbackThread.getLooper()));
            mPreviewCallbackSurface = mPreviewImageReader.getSurface();
        }

        return true;
    }

    private boolean configurePictureImageReader(int width, int height, int format) {
        if (mPictureCallbackThread == null) {
            Log.e(TAG, "picture callback thread already stopped");
            releasePictureImageReader();
            return false;
        }

        // Picture readers take JPEG or HEIC and are sized like the picture itself, with no
        // packing; a failed check closes the old reader.
        if ((format != ImageFormat.JPEG) && (format != ImageFormat.HEIC)) {
            Log.e(TAG, "picture stream format must be JPEG or HEIC!");
            releasePictureImageReader();
            return false;
        }

        if (mPictureImageReader != null &&
                (mPictureImageReader.getWidth() != width ||
                mPictureImageReader.getHeight() != height)) {
            Log.d(TAG, "picture stream size changed!");
            releasePictureImageReader();
        }

        if (mPictureImageReader != null && mPictureFormat != format) {
            Log.d(TAG, "picture stream format changed!");
            releasePictureImageReader();
        }

        if (mPictureImageReader == null) {
            // At most 4 images are held. The listener is posted to the inherited
            // mCameraEventHandler, while mPictureCallbackThread is only checked for existence
            // above.
            mPictureImageReader = ImageReader.newInstance(width, height, format, 4);
            mPictureImageReader.setOnImageAvailableListener(new PictureImageAvailableListener(), mCameraEventHandler);
            mPictureCallbackSurface = mPictureImageReader.getSurface();
        }

        return true;
    }

    /**
     * Runs on the preview callback thread. acquireLatestImage skips older queued frames, and
     * try-with-resources closes the image on every return path, so buffers go back to the reader
     * even when a frame is dropped.
     */
    private final class PreviewImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "onPreviewImageAvailable");
            }

            try (Image image = reader.acquireLatestImage()) {
                if (image == null) {
                    Log.w(TAG, "onPreviewImageAvailable: null image");
                    return;
                }

                // Frames are dropped, in this order, when the flag is off, when the native stream
                // is active, when the state is not PREVIEW, RECORD or VIDEO_SNAPSHOT, or when no
                // callback bit is set.
                if (!mPreviewCallbackEnabled) {
                    if (IS_DEBUGGABLE) {
                        Log.w(TAG, "no longer streaming");
                    }
                    return;
                }

                if (mActiveStreamId != 1) {
                    if (IS_DEBUGGABLE) {
                        Log.w(TAG, "remote stream not started");
                    }
                    return;
                }

                if (mState != State.PREVIEW && mState != State.RECORD && mState != State.VIDEO_SNAPSHOT) {
                    if (IS_DEBUGGABLE) {
                        Log.w(TAG, "no longer streaming");
                    }
                    return;
                }

                // Any of bits 0x1, 0x2 or 0x4 in the preview callback flags enables delivery; for
                // example 0x1 and 0x4 pass, while 0x8 alone does not.
                boolean callback = (mPreviewCallbackFlags & 5) > 0 ||
                        (mPreviewCallbackFlags & 7) > 0;
                if (!callback) {
                    if (IS_DEBUGGABLE) {
                        Log.d(TAG, "preview callback is disabled");
                    }
                    return;
                }

                // Delivery depends on the array length matching the cached preview size. For a
                // cached 640x480, only a 460800-byte array is passed on, as data callback 16; any
                // other length drops the frame.
                byte[] data = ImageUtils.rgbaImageToRgbaByteArray(image);
                // Valid length is subject to preview format, see ImageFormat.getBitsPerPixel()
                if (data.length != mPreviewWidth * mPreviewHeight * 3 / 2) {
                    Log.e(TAG, "Illegal preview callback buffer size: " + data.length + " bytes!");
                    return;
                }

                mCameraProxy.dataCallback(16, data);
            } catch (Exception e) {
                Log.e(TAG, "Received exception on preview callback thread", e);
            }
        }
    }

    /**
     * Runs on mCameraEventHandler. The enabled flag is cleared on the first image that gets past
     * the null check, before any state check, so at most one image per takePicture is handled and
     * a second queued image is dropped.
     */
    private final class PictureImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "onPictureImageAvailable");
            }

            try (Image image = reader.acquireLatestImage()) {
                if (image == null) {
                    Log.w(TAG, "onPictureImageAvailable: null image");
                    return;
                }

                if (!mPictureCallbackEnabled) {
                    if (IS_DEBUGGABLE) {
                        Log.w(TAG, "picture callback is disabled");
                    }
                    return;
                }
                mPictureCallbackEnabled = false;

                // The capture state returns to the state it came from: STILL_CAPTURE goes to
                // PREVIEW and VIDEO_SNAPSHOT goes to RECORD. In any other state the image is
                // dropped and the state left alone.
                switch (mState) {
                    case DISCONNECTED:
                        Log.w(TAG, "discard image data during shutdown");
                        return;

                    case STILL_CAPTURE:
                        mState = State.PREVIEW;
                        break;

                    case VIDEO_SNAPSHOT:
                        mState = State.RECORD;
                        break;

                    default:
                        Log.w(TAG, "still image produced unexpectedly in state " + mState);
                        return;
                }

                // The state is restored even when the remote stream is no longer active or no
                // picture callback was requested; only delivery is skipped.
                if (mActiveStreamId != 1) {
                    if (IS_DEBUGGABLE) {
                        Log.w(TAG, "remote stream not started");
                    }
                    return;
                }

                boolean callback = (mPictureCallbackFlags & 0x100) > 0;
                if (!callback) {
                    if (IS_DEBUGGABLE) {
                        Log.d(TAG, "picture callback is disabled");
                    }
                    return;
                }

                // The JPEG bytes go out as callback 0x100, with both integer arguments set to 0.
                byte[] data = ImageUtils.jpegImageToJpegByteArray(image);
                mCameraProxy.callback(0x100, 0, 0, data);
            } catch (Exception e) {
                Log.e(TAG, "Received exception on picture callback thread", e);
            }
        }
    }

    private static boolean isStreamConfigurationChanged(
            StreamConfiguration oldStream,
            StreamConfiguration newStream) {

        // Checks run in order: null, size, format, usage, surface id; the first difference returns
        // true, and two nulls count as equal. Surfaces are compared by id, not by the Surface
        // object.
        if (oldStream == null && newStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: both streams are null");
            }
            return false;
        }

        if (oldStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream added");
            }
            return true;
        }

        if (newStream == null) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream removed");
            }
            return true;
        }

        if (oldStream.width() != newStream.width() || oldStream.height() != newStream.height()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream size changed from " +
                        oldStream.width() + "x" + oldStream.height() + " to " +
                        newStream.width() + "x" + newStream.height());
            }
            return true;
        }

        if (oldStream.format() != newStream.format()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream format changed from " + oldStream.format() + " to " + newStream.format());
            }
            return true;
        }

        if (oldStream.usage() != newStream.usage()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream usage changed from " + oldStream.usage() + " to " + newStream.usage());
            }
            return true;
        }

        if (oldStream.getId() != newStream.getId()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream surface changed from " +
                        String.format("0x%x", oldStream.getId()) +
                        " to " +
                        String.format("0x%x", newStream.getId()));
            }
            return true;
        }

        if (IS_DEBUGGABLE) {
            Log.d(TAG, "diff: streams are the same");
        }
        return false;
    }

    public void configureOutputStreams() {
        // Expects initialize to have run. With no virtual camera it does nothing, leaving the
        // caches and readers untouched.
        if (mVirtualCameraProxy == null) {
            Log.d(TAG, "configureOutputStreams: virtual camera already released");
            return;
        }

        // Sizes and formats come from mParametersLastSet, not from the caches. The caches are
        // rewritten from it here, or zeroed when reader setup rejects the values, and zeroed
        // values keep the matching streams below from being built.
        int oldFormat = mParametersLastSet.getPreviewFormat();
        Camera.Size oldSize = mParametersLastSet.getPreviewSize();
        int width = oldSize.width;
        int height = oldSize.height;
        if (configurePreviewImageReader(width, height, oldFormat)) {
            mPreviewFormat = oldFormat;
            mPreviewWidth = width;
            mPreviewHeight = height;
        } else {
            mPreviewFormat = 0;
            mPreviewWidth = 0;
            mPreviewHeight = 0;
        }

        oldFormat = mParametersLastSet.getPictureFormat();
        oldSize = mParametersLastSet.getPictureSize();
        width = oldSize.width;
        height = oldSize.height;
        if (configurePictureImageReader(width, height, oldFormat)) {
            mPictureFormat = oldFormat;
            mPictureWidth = width;
            mPictureHeight = height;
        } else {
            mPictureFormat = 0;
            mPictureWidth = 0;
            mPictureHeight = 0;
        }

        List<StreamConfiguration> requestedStreams = new ArrayList<>();
        StreamConfiguration stream;

        // Created lazily on the first call and reset to null only by resetState.
        if (mActiveStreamConfigurations == null) {
            mActiveStreamConfigurations = new SparseArray<>();
        }

        // Stream usages: 1 preview, 2 preview callback, 6 still capture
        if (mPreviewSurface != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPreviewSurface);
            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            streamBuilder.usage(1);
            stream = streamBuilder.build();
            if (stream.surface() != null) {
                // The preview stream is added only while its surface id can still be read; an
                // abandoned surface is skipped with a warning.
                try {
                    long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                    stream.setId(surfaceId);
                    requestedStreams.add(stream);
                } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                    Log.w(TAG, "invalid preview surface");
                }
            }
        }

        // The callback stream carries the app's preview size and format, even though its surface
        // belongs to the packed RGBA reader built by configurePreviewImageReader.
        if (mPreviewCallbackSurface != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPreviewCallbackSurface);
            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            streamBuilder.usage(2);
            stream = streamBuilder.build();
            try {
                long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(surfaceId);
                requestedStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid preview callback surface");
            }
        }

        if (mPictureCallbackSurface != null && mPictureWidth > 0 && mPictureHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPictureCallbackSurface);
            streamBuilder.width(mPictureWidth);
            streamBuilder.height(mPictureHeight);
            streamBuilder.format(mPictureFormat);
            streamBuilder.usage(6);
            stream = streamBuilder.build();
            try {
                long surfaceId = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(surfaceId);
                requestedStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid picture callback surface");
            }
        }

        int numberOfAllStreams = requestedStreams.size();
        // With no streams the virtual camera is not called, and the recorded configuration stays
        // as it was.
        if (numberOfAllStreams == 0) {
            Log.d(TAG, "configureOutputStreams: empty output stream list");
            return;
        }

        boolean configurationChanged = false;

        Log.d(TAG, "number of streams: " + numberOfAllStreams);
        // Streams are matched to the recorded ones by usage. Only requested streams are compared,
        // so a usage that leaves the list while the remaining ones match does not count as a
        // change.
        for (int i = 0; i < numberOfAllStreams; ++i) {
            StreamConfiguration newStream = requestedStreams.get(i);
            StreamConfiguration oldStream = mActiveStreamConfigurations.get(newStream.usage());
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "old stream[" + i + "] = {");
                if (oldStream != null) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", oldStream.getId()));
                    Log.d(TAG, "  surface : " + oldStream.surface());
                    Log.d(TAG, "  size    : " + oldStream.width() + "x" + oldStream.height());
                    Log.d(TAG, "  format  : " + oldStream.format());
                    Log.d(TAG, "  usage   : " + oldStream.usage());
                }
                Log.d(TAG, "}");
                Log.d(TAG, "new stream[" + i + "] = {");
                if (newStream != null) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", newStream.getId()));
                    Log.d(TAG, "  surface : " + newStream.surface());
                    Log.d(TAG, "  size    : " + newStream.width() + "x" + newStream.height());
                    Log.d(TAG, "  format  : " + newStream.format());
                    Log.d(TAG, "  usage   : " + newStream.usage());
                }
                Log.d(TAG, "}");
            }

            configurationChanged |= isStreamConfigurationChanged(oldStream, newStream);
        }

        if (!configurationChanged) {
            Log.d(TAG, "configureOutputStreams: nothing changed");
            return;
        }

        // The recorded set is replaced only when the virtual camera returns 0. On any other code
        // the old record stays, so the next call compares against it and sends the configuration
        // again.
        int rc = mVirtualCameraProxy.configureOutputStreams(requestedStreams);
        if (rc == 0) {
            mActiveStreamConfigurations.clear();
            for (StreamConfiguration c : requestedStreams) {
                mActiveStreamConfigurations.put(c.usage(), c);
            }
        }
    }

    private void startRepeating() {
        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "startRepeating: virtual camera already released");
            return;
        }

        List<Surface> surfaces = new ArrayList<>();

        // A missing preview surface is tolerated when the callback surface exists; the request
        // then feeds only the callback reader.
        if (mPreviewSurface != null) {
            surfaces.add(mPreviewSurface);
        } else {
            Log.d(TAG, "startRepeating: neither Surface nor SurfaceTexture was provided");
        }

        // The preview callback surface is always added when available
        if (mPreviewCallbackSurface != null) {
            Log.d(TAG, "startRepeating: preview callback surface added by default");
            surfaces.add(mPreviewCallbackSurface);
        }

        if (surfaces.isEmpty()) {
            Log.w(TAG, "startRepeating: empty surface list");
            return;
        }

        // The flag is enabled before the request starts so the first frames pass the listener's
        // check. The last parameters are sent after starting, so each restart reapplies them.
        mPreviewCallbackEnabled = true;

        mVirtualCameraProxy.startRepeating(surfaces);
        mVirtualCameraProxy.setParameters(mParametersLastSet.flatten());
    }

    private void stopRepeating() {
        if (mVirtualCameraProxy == null) {
            Log.w(TAG, "stopRepeating: virtual camera already released");
            return;
        }

        // Both callback flags are cleared before the request stops, so frames or a still image
        // that still arrive are dropped by the listeners; an image from a pending takePicture is
        // discarded too.
        mPreviewCallbackEnabled = false;
        mPictureCallbackEnabled = false;
        mVirtualCameraProxy.stopRepeating();
    }

    private void startNativeStream() {
        Log.d(TAG, "startNativeStream");

        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "startNativeStream: virtual camera already disconnected");
            return;
        }

        // Until preview is running, only remember the wanted stream
        if (mState.equals(State.STOPPED)) {
            Log.w(TAG, "startNativeStream: waiting for #startPreview");
            mWantedStreamId = 0;
            return;
        }

        if (mState.equals(State.WAITING_FOR_PREVIEW_WINDOW)) {
            Log.w(TAG, "startNativeStream: waiting for #setPreviewTarget");
            mWantedStreamId = 0;
            return;
        }
        
        // Ordinals above PREVIEW are RECORD, STILL_CAPTURE and VIDEO_SNAPSHOT; here only the
        // wanted id is recorded, and the switch is not made.
        if (mState.ordinal() > State.PREVIEW.ordinal()) {
            Log.w(TAG, "startNativeStream: waiting for ongoing capture to be completed");
            mWantedStreamId = 0;
            return;
        }

        if (mActiveStreamId == 0) {
            Log.w(TAG, "startNativeStream: native stream already started");
            return;
        }

        // The ids change only after every native call succeeds. On an exception the state drops to
        // STOPPED and the ids keep their old values, though the remote request has already been
        // stopped.
        try {
            // Disable remote stream at first
            stopRepeating();

            // Bypass the hooks while driving the native camera
            mCameraProxy.setHooksEnabled(false);

            if (mPreviewSurface != null) {
                mCameraProxy.setPreviewSurface(mPreviewSurface);
            } else {
                Log.w(TAG, "startNativeStream: Neither Surface nor SurfaceTexture was provided");
            }

            // The saved parameters are applied after native preview starts, on the Camera returned
            // by getCamera.
            mCameraProxy.startPreview();
            mCameraProxy.getCamera().setParameters(mParametersLastSet);

            mWantedStreamId = 0;
            mActiveStreamId = 0;
        } catch (IOException | RuntimeException e) {
            // Make state machine consistent with native camera status
            mState = State.STOPPED;
            Log.e(TAG, "failed to start native stream", e);
        } finally {
            mCameraProxy.setHooksEnabled(true);
        }
    }

    private void startRemoteStream() {
        Log.d(TAG, "startRemoteStream");

        if (mState.equals(State.DISCONNECTED)) {
            Log.w(TAG, "startRemoteStream: virtual camera already disconnected");
            return;
        }

        if (mState.equals(State.STOPPED)) {
            Log.w(TAG, "startRemoteStream: waiting for #startPreview");
            mWantedStreamId = 1;
            return;
        }

        if (mState.equals(State.WAITING_FOR_PREVIEW_WINDOW)) {
            Log.w(TAG, "startRemoteStream: waiting for #setPreviewTarget");
            mWantedStreamId = 1;
            return;
        }
        
        // As in startNativeStream, a capture in progress only records the wanted id.
        if (mState.ordinal() > State.PREVIEW.ordinal()) {
            Log.w(TAG, "startRemoteStream: waiting for ongoing capture to be completed");
            mWantedStreamId = 1;
            return;
        }

        if (mActiveStreamId == 1) {
            Log.w(TAG, "startRemoteStream: remote stream already started");
            return;
        }

        // startRepeating runs only after the native preview is detached. The ids flip to 1 only if
        // nothing threw; on failure the state drops to STOPPED and the ids are unchanged.
        try {
            // Stop native stream completely
            mCameraProxy.setHooksEnabled(false);
            mCameraProxy.stopPreview();
            mCameraProxy.setPreviewSurface(null);

            startRepeating();

            mWantedStreamId = 1;
            mActiveStreamId = 1;
        } catch (IOException | RuntimeException e) {
            // Make state machine consistent with native camera status
            mState = State.STOPPED;
            Log.e(TAG, "failed to stop native stream", e);
        } finally {
            // The hooks are re-enabled on every path, including failure.
            mCameraProxy.setHooksEnabled(true);
        }
    }
}
