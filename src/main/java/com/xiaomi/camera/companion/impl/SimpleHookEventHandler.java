/*
 * Routes the legacy Camera calls for one camera either to the native camera or to a virtual camera
 * reached through mVirtualCameraProxy, tracking which side is live in mActiveStreamId:
 * startNativeStream sets it to 0 and startRemoteStream sets it to 1. Parameters set by the app are
 * kept in mParametersLastSet. On startPreview, configureOutputStreams turns them into up to three
 * streams: the app's preview surface, an NV21 preview-callback ImageReader and a JPEG or HEIC
 * picture ImageReader. It reconfigures the virtual camera only when these differ from the stored
 * ones. Frames from the readers arrive on two HandlerThreads started in initialize and are
 * forwarded to mCameraProxy, gated by flags that startRepeating, stopRepeating and onTakePicture
 * set. initialize must succeed before the readers can be built, and release closes the readers and
 * quits the threads.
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
 * Overrides the on* handlers of AbstractHookEventHandler and reads and writes the state it
 * inherits from it: mActiveStreamId, mVirtualCameraProxy, mCameraProxy,
 * mIsCameraSwitchingInSameApp, mRemoteStreamReadySignal and IS_DEBUGGABLE.
 */
public final class SimpleHookEventHandler extends AbstractHookEventHandler {
    private static final String TAG = "SimpleHookEventHandler";

    // Surfaces
    private Surface mPreviewSurface = null;
    /**
     * At most one of mPreviewSurface and mPreviewTexture is non-null, because onSetPreviewSurface
     * and onSetPreviewTexture each null the other.
     */
    private SurfaceTexture mPreviewTexture = null;
    /**
     * Wrapper Surface over mPreviewTexture, created lazily and released whenever the texture is
     * replaced or the state is reset.
     */
    private Surface mPreviewTextureSurface = null;

    // Camera parameters
    private Camera.Parameters mParametersLastSet = null;
    /**
     * Streams last accepted by the virtual camera, keyed by usage: 1 for the app's preview
     * surface, 2 for the preview callback reader and 6 for the picture reader. Each newly built
     * stream is compared with the stored one of the same usage.
     */
    private SparseArray<StreamConfiguration> mActiveStreamConfigurations = null;
    /**
     * Preview format and size accepted by the last configureOutputStreams call. They are all zero
     * when configurePreviewImageReader rejected the parameters, which makes both preview streams
     * be skipped.
     */
    private int mPreviewFormat = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Picture format and size accepted by the last configureOutputStreams call, or zero after a
     * rejection, which makes the picture stream be skipped.
     */
    private int mPictureFormat = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    // Preview callbacks
    private int mPreviewCallbackFlags = 0;
    private int mPictureCallbackFlags = 0;
    /**
     * Set by startRepeating and cleared by stopRepeating and resetState. It is read on the preview
     * callback thread to drop frames that arrive while not streaming.
     */
    private boolean mPreviewCallbackEnabled = false;
    /**
     * Written on the calling thread by onTakePicture and cleared on the picture thread by its
     * listener. It stays true while one capture is outstanding, and onChangeCameraStream refuses
     * to switch streams during that time.
     */
    private volatile boolean mPictureCallbackEnabled = false;
    /**
     * Started in initialize and quit in release. Its looper runs the preview listener, and a null
     * value makes configurePreviewImageReader refuse to build a reader.
     */
    private HandlerThread mPreviewCallbackThread;
    private boolean mFaceDetectionEnabled = false;

    // Applies to preview callbacks
    private ImageReader mPreviewImageReader = null;
    /**
     * Surface of mPreviewImageReader that is handed to the virtual camera; it is nulled whenever
     * that reader is closed.
     */
    private Surface mPreviewCallbackSurface = null;

    // Applies to picture callbacks
    private ImageReader mPictureImageReader = null;
    /**
     * Surface of mPictureImageReader, and the only target onTakePicture can capture into.
     */
    private Surface mPictureCallbackSurface = null;
    /**
     * Runs the picture listener; a null value makes configurePictureImageReader refuse to build a
     * reader.
     */
    private HandlerThread mPictureCallbackThread = null;

    public SimpleHookEventHandler(int cameraId) {
        super(cameraId);
    }

    /**
     * Returns the per-session fields to their defaults. The texture wrapper is released before the
     * texture reference is dropped. The image readers and callback threads are not closed here;
     * release() does that.
     */
    @Override
    protected void resetState() {
        super.resetState();

        mParametersLastSet = null;
        mActiveStreamConfigurations = null;

        releasePreviewTextureSurface();
        mPreviewSurface = null;
        mPreviewTexture = null;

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

    /**
     * Acts only when the parent accepts the parameters. It then copies them into a fresh empty
     * Parameters object, so later edits to the caller's object don't change the stored set, and
     * starts both callback threads. It returns the parent's result.
     */
    @Override
    public boolean initialize(Camera.Parameters parameters) {
        Log.d(TAG, "initialize");

        if (super.initialize(parameters)) {
            // Persist the parameters
            mParametersLastSet = Camera.getEmptyParameters();
            mParametersLastSet.copyFrom(parameters);

            // Start a handler thread to process preview callbacks.
            mPreviewCallbackThread = new HandlerThread("virtual-camera-preview");
            mPreviewCallbackThread.start();

            // Start a handler thread to process picture callbacks.
            mPictureCallbackThread = new HandlerThread("virtual-camera-picture");
            mPictureCallbackThread.start();

            return true;
        }

        return false;
    }

    /**
     * Each reader is closed before the thread its listener runs on is quit. Afterwards the null
     * threads make both configure*ImageReader methods return false.
     */
    @Override
    public void release() {
        Log.d(TAG, "release");

        // Call the parent implementation at first.
        super.release();

        // Release the image reader and close the HandlerThread for preview.
        releasePreviewImageReader();
        // quit() stops the looper, so any messages still queued on it are not run.
        if (mPreviewCallbackThread != null) {
            mPreviewCallbackThread.quit();
            mPreviewCallbackThread = null;
        }

        // Release the image reader and close the HandlerThread for picture.
        releasePictureImageReader();
        if (mPictureCallbackThread != null) {
            mPictureCallbackThread.quit();
            mPictureCallbackThread = null;
        }
    }

    /**
     * Closing the reader makes its surface unusable, so the cached surface is cleared together
     * with it; calling this with no reader does nothing.
     */
    private void releasePreviewImageReader() {
        if (mPreviewImageReader != null) {
            mPreviewImageReader.close();
            mPreviewImageReader = null;
            mPreviewCallbackSurface = null;
        }
    }

    private void releasePictureImageReader() {
        if (mPictureImageReader != null) {
            mPictureImageReader.close();
            mPictureImageReader = null;
            mPictureCallbackSurface = null;
        }
    }

    /**
     * Precondition: mPreviewTexture is non-null, which both callers check first. Repeated calls
     * return the same Surface object until releasePreviewTextureSurface runs, so
     * configureOutputStreams and startRepeating use one wrapper rather than a fresh one each time.
     */
    private Surface getPreviewTextureSurface() {
        if (mPreviewTextureSurface == null) {
            mPreviewTextureSurface = new Surface(mPreviewTexture);
        }
        return mPreviewTextureSurface;
    }

    private void releasePreviewTextureSurface() {
        if (mPreviewTextureSurface != null) {
            mPreviewTextureSurface.release();
            mPreviewTextureSurface = null;
        }
    }

    // ----- Implement event handlers -----

    @Override
    protected boolean onSetDisplayOrientation(int displayOrientation) {
        // Forwards the orientation in either stream and always returns false, the same value it
        // returns when the proxy is gone.
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "setDisplayOrientation: virtual camera already released");
            return false;
        }

        mVirtualCameraProxy.setDisplayOrientation(displayOrientation);
        return false;
    }

    /**
     * Stores the parameters in mParametersLastSet, which configureOutputStreams, startRepeating
     * and startNativeStream later read. It then sends them to the virtual camera as a flattened
     * string.
     */
    @Override
    protected boolean onSetParameters(Camera.Parameters parameters) {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "setParameters: virtual camera already released");
            return false;
        }

        // Persist the camera parameters
        mParametersLastSet.copyFrom(parameters);

        // Apply the parameters on virtual camera
        mVirtualCameraProxy.setParameters(parameters.flatten());

        // Don't trigger reconfiguration on camera proxy
        return false;
    }

    /**
     * Only while the remote stream (id 1) is active does it overwrite the caller's parameters with
     * the virtual camera's values; it returns false on every path.
     */
    @Override
    protected boolean onGetParameters(Camera.Parameters parameters) {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "getParameters: remote stream not started");
            return false;
        }

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "getParameters: virtual camera already released");
            return false;
        }

        // Copy parameters from virtual camera
        mVirtualCameraProxy.getParameters(parameters);
        return false;
    }

    /**
     * Dropping the old texture wrapper here stops getPreviewTextureSurface from returning a
     * surface built over a previous texture.
     */
    @Override
    protected boolean onSetPreviewSurface(Surface previewSurface) {
        Log.d(TAG, "setPreviewSurface: " + previewSurface);

        releasePreviewTextureSurface();
        mPreviewSurface = previewSurface;
        mPreviewTexture = null;

        // Handled here only while the remote stream is active.
        return mActiveStreamId == 1;
    }

    /**
     * Same switch as onSetPreviewSurface, but in the other direction: the texture is kept and the
     * plain surface is dropped.
     */
    @Override
    protected boolean onSetPreviewTexture(SurfaceTexture previewTexture) {
        Log.d(TAG, "setPreviewTexture: " + previewTexture);

        releasePreviewTextureSurface();
        mPreviewTexture = previewTexture;
        mPreviewSurface = null;

        // Handled here only while the remote stream is active.
        return mActiveStreamId == 1;
    }

    /**
     * Rebuilds the output streams first and then branches on the active stream. With the remote
     * stream active it pushes the stored parameters and restarts repeating. With the native stream
     * active (id 0) it succeeds only on a same-app camera switch that has a ready signal and an
     * accepted usage-1 stream.
     */
    @Override
    protected boolean onStartPreview() {
        Log.d(TAG, "startPreview");

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "startPreview: virtual camera already released");
            return false;
        }

        // Configure the output streams from the last set parameters.
        configureOutputStreams();

        if (mActiveStreamId == 0) {
            if (mIsCameraSwitchingInSameApp && mRemoteStreamReadySignal != null) {
                Log.d(TAG,"startPreview: camera switching in same app detected!");
                // The flag is cleared before the wait, so only one startPreview per switch takes
                // this path.
                mIsCameraSwitchingInSameApp = false;
                // mActiveStreamConfigurations is non-null here, because configureOutputStreams
                // creates it once its proxy check has passed.
                if (mActiveStreamConfigurations.get(1, null) != null) {
                    try {
                        // Blocks the calling thread for up to 3000 ms. An interrupt ends the wait
                        // early, and the count check below then decides the outcome.
                        mRemoteStreamReadySignal.await(3000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.w(TAG,"command thread interrupted!");
                    }
                    // A count above zero means the signal was not reached within the wait. A count
                    // of zero moves the preview onto the remote stream.
                    if (mRemoteStreamReadySignal.getCount() != 0) {
                        Log.w(TAG, "Timed out waiting for remote stream to be ready!");
                        return false;
                    } else {
                        startRemoteStream();
                        return true;
                    }
                } else {
                    Log.w(TAG, "startPreview: invalid preview surface");
                    return false;
                }
            } else {
                Log.w(TAG, "startPreview: remote stream not started");
                return false;
            }
        } else {
            // Apply the last set parameters and resume repeating requests on the remote stream.
            startRepeating();
        }

        return true;
    }

    /**
     * Acts only on the remote stream; the native preview is not touched here, and false is
     * returned on every path.
     */
    @Override
    protected boolean onStopPreview() {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "stopPreview: remote stream not started");
            return false;
        }

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "stopPreview: virtual camera already released");
            return false;
        }

        // Stop repeating requests and disable preview and picture callbacks.
        stopRepeating();

        // No need to reconfigure the capture session.
        return false;
    }

    /**
     * Forwards auto-focus only while the remote stream is active and returns true only when the
     * request was forwarded.
     */
    @Override
    protected boolean onAutoFocus() {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "autoFocus: remote stream not started");
            return false;
        }

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "autoFocus: virtual camera already released");
            return false;
        }

        // Ask the virtual camera to trigger auto-focus.
        mVirtualCameraProxy.autoFocus();
        return true;
    }

    /**
     * Forwards the cancel whichever stream is active, as long as the proxy is alive, and always
     * returns false.
     */
    @Override
    protected boolean onCancelAutoFocus() {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "cancelAutoFocus: virtual camera already released");
            return false;
        }

        mVirtualCameraProxy.cancelAutoFocus();
        return false;
    }

    /**
     * Requires the remote stream. While detection is already enabled, further calls return true
     * without sending command 14 again.
     */
    @Override
    protected boolean onStartFaceDetection() {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "startFaceDetection: remote stream not started");
            return false;
        }

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "startFaceDetection: virtual camera already released");
            return false;
        }

        if (mFaceDetectionEnabled) {
            Log.d(TAG, "startFaceDetection: face detection already started");
            return true;
        }

        mFaceDetectionEnabled = true;
        mVirtualCameraProxy.sendCommand(14, 0, 0, null);

        return true;
    }

    /**
     * Works in either stream, but sends command 15 only when detection was enabled, so a repeated
     * stop sends nothing. It returns false on every path.
     */
    @Override
    protected boolean onStopFaceDetection() {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "stopFaceDetection: virtual camera already released");
            return false;
        }

        if (!mFaceDetectionEnabled) {
            Log.d(TAG, "stopFaceDetection: face detection already stopped");
            return false;
        }

        mFaceDetectionEnabled = false;
        mVirtualCameraProxy.sendCommand(15, 0, 0, null);

        return false;
    }

    /**
     * When the proxy is gone the flags are zeroed, which turns off the preview listener's flag
     * check.
     */
    @Override
    protected boolean onSetPreviewCallbackFlags(int flags) {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "setPreviewCallbackFlags: virtual camera already released");
            mPreviewCallbackFlags = 0;
            return false;
        }

        // While the native stream is active, zero flags don't clear the last ones.
        if (mActiveStreamId == 0) {
            // Example: flags 1 followed by 0 while on the native stream keeps 1; on the remote
            // stream the same calls leave 0.
            if (flags != 0) {
                mPreviewCallbackFlags = flags;
            }
        } else {
            mPreviewCallbackFlags = flags;
        }

        // Do not trigger reconfiguration on camera proxy.
        return false;
    }

    /**
     * Passes the value through unchanged as the first argument of command 17.
     */
    @Override
    protected boolean onSetShutterSoundEnabled(int value) {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "setShutterSoundEnabled: virtual camera already released");
            return false;
        }

        mVirtualCameraProxy.sendCommand(17, value, 0, null);

        // Do not trigger reconfiguration on camera proxy.
        return false;
    }

    /**
     * Only bit 0x100 of msgType adds the picture reader surface; without it nothing is captured.
     * After the stream check, every path returns true, including a capture already pending, a
     * released proxy and an empty surface list.
     */
    @Override
    protected boolean onTakePicture(int msgType) {
        if (mActiveStreamId != 1) {
            Log.w(TAG, "takePicture: remote stream not started");
            return false;
        }

        if (mPictureCallbackEnabled) {
            Log.w(TAG, "takePicture: already taking a picture");
            return true;
        }

        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "takePicture: virtual camera already released");
            return true;
        }

        List<Surface> surfaceList = new ArrayList<>();
        if ((msgType & 0x100) > 0) {
            surfaceList.add(mPictureCallbackSurface);
        }

        if (surfaceList.isEmpty()) {
            Log.w(TAG, "takePicture: empty surface list");
            return true;
        }

        // The flag is set before startCapture so the picture listener accepts the first image that
        // arrives.
        mPictureCallbackEnabled = true;
        mVirtualCameraProxy.startCapture(surfaceList);
        return true;
    }

    /**
     * Refused while a picture is pending. Id 0 selects the native stream and id 1 the remote
     * stream; any other id is only logged. Each start method also returns early when its stream is
     * already active.
     */
    @Override
    protected void onChangeCameraStream(int streamId) {
        if (mPictureCallbackEnabled) {
            Log.w(TAG, "cannot switch stream while taking a picture");
            return;
        }

        if (streamId == 0) {
            startNativeStream();
        } else if (streamId == 1) {
            startRemoteStream();
        } else {
            Log.w(TAG, "Unknown stream id: " + streamId);
        }
    }

    /**
     * Has an effect only on the remote stream. A pending picture is reported to the camera proxy
     * with the reason as the first argument; otherwise the preview falls back to the native
     * stream.
     */
    @Override
    protected void onVirtualCameraServerDied(int reason) {
        Log.e(TAG, "onVirtualCameraServerDied: reason = " + reason);
        if (mActiveStreamId == 1) {
            if (mPictureCallbackEnabled) {
                if (mCameraProxy != null) {
                    mCameraProxy.callback(1, reason, 0, null);
                }
            } else {
                startNativeStream();
            }
        }
    }

    /**
     * Forwards the shutter event as callback code 2 with no arguments or data.
     */
    @Override
    protected void onShutterCallback() {
        if (null == mVirtualCameraProxy || null == mCameraProxy) {
            Log.w(TAG, "virtual camera already released");
            return;
        }

        mCameraProxy.callback(2, 0, 0, null);
    }

    /**
     * Passes the focus state through as the first argument of callback code 4.
     */
    @Override
    protected void onAutoFocusCallback(int state) {
        if (null == mVirtualCameraProxy || null == mCameraProxy) {
            Log.w(TAG, "virtual camera already released");
            return;
        }

        mCameraProxy.callback(4, state, 0, null);
    }

    /**
     * Runs on the preview callback thread. The try-with-resources block closes each acquired image
     * on every return, which frees a slot of the reader's eight. acquireLatestImage also discards
     * older queued frames, so only the newest frame is delivered.
     */
    private final ImageReader.OnImageAvailableListener mPreviewImageAvailableListener = reader -> {
        // Callback preview frames on camera proxy.
        if (IS_DEBUGGABLE) {
            Log.d(TAG, "onPreviewImageAvailable");
        }

        try (Image image = reader.acquireLatestImage()) {
            if (null == image) {
                Log.w(TAG, "onPreviewImageAvailable: null image");
                return;
            }

            if (!mPreviewCallbackEnabled) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "no longer streaming");
                }
                return;
            }

            // Any of the low three flag bits enables delivery. For example, flags 2 fails the
            // first test (2 & 5 = 0) but passes the second (2 & 7 = 2).
            boolean enabled = (mPreviewCallbackFlags & 5) > 0 ||
                    (mPreviewCallbackFlags & 7) > 0;
            if (!enabled) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "preview callback is disabled");
                }
                return;
            }

            if (mActiveStreamId != 1) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "remote stream not started");
                }
                return;
            }

            if (null == mVirtualCameraProxy || null == mCameraProxy) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "virtual camera already released");
                }
                return;
            }

            // Repack the image to match the format of preview callback buffer.
            byte[] data = ImageUtils.rgbaImageToRgbaByteArray(image);
            // The NV21 size expected for the stored preview size. For 640x480 that is 460800
            // bytes, which equals the 160x720 RGBA reader buffer at 4 bytes per pixel. Any other
            // length drops the frame, including when the stored size is zero after a rejected
            // setup.
            if (data.length != mPreviewWidth * mPreviewHeight * 3 / 2) {
                Log.e(TAG, "Illegal preview callback buffer: " + data.length + " bytes!");
                return;
            }

            // The repacked bytes are delivered with message code 16.
            mCameraProxy.dataCallback(16, data);
        } catch (Exception e) {
            Log.e(TAG, "Received exception on preview callback thread", e);
        }
    };

    /**
     * Runs on the picture callback thread and closes every acquired image through
     * try-with-resources. It delivers at most one image per onTakePicture call.
     */
    private final ImageReader.OnImageAvailableListener mPictureImageAvailableListener = reader -> {
        if (IS_DEBUGGABLE) {
            Log.d(TAG, "onPictureImageAvailable");
        }

        try (Image image = reader.acquireLatestImage()) {
            if (null == image) {
                Log.w(TAG, "onPictureImageAvailable: null image");
                return;
            }

            if (!mPictureCallbackEnabled) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "picture callback is disabled");
                }
                return;
            }

            // Make sure only receive one picture at a time
            mPictureCallbackEnabled = false;

            // The pending flag is already cleared at this point, so a picture dropped by these
            // checks still lets the next takePicture start.
            if (mActiveStreamId != 1) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "remote stream not started");
                }
                return;
            }

            if (null == mVirtualCameraProxy || null == mCameraProxy) {
                if (IS_DEBUGGABLE) {
                    Log.w(TAG, "virtual camera already released");
                }
                return;
            }

            // Deliver the compressed picture data.
            byte[] data = ImageUtils.jpegImageToJpegByteArray(image);
            // The picture bytes go out as callback code 256 with zero arguments.
            mCameraProxy.callback(256, 0, 0, data);
        } catch (Exception e) {
            Log.e(TAG, "Received exception on picture callback thread", e);
        }
    };

    // ----- INTERNAL BEHAVIOURS -----

    private boolean configurePreviewImageReader(int width, int height, int format) {
        // Validates the requested preview size and format and makes mPreviewImageReader match
        // them, reusing the existing reader when nothing changed. Every rejection closes any
        // existing reader, so mPreviewCallbackSurface becomes null and no preview callback stream
        // is built.
        if (null == mPreviewCallbackThread) {
            Log.d(TAG, "preview callback thread already stopped");
            releasePreviewImageReader();
            return false;
        }

        if (format != ImageFormat.NV21) {
            Log.e(TAG, "preview stream format must be NV21!");
            releasePreviewImageReader();
            return false;
        }

        // NV21 frames are carried in an RGBA_8888 buffer: four bytes per pixel,
        // and 3/2 rows per frame row (Y plane followed by interleaved VU plane).
        if (width < 1 || width % 4 != 0) {
            Log.e(TAG, "preview stream width should be positive and multiple of 4!");
            releasePreviewImageReader();
            return false;
        }
        if (height < 1 || height % 2 != 0) {
            Log.e(TAG, "preview stream height should be positive and multiple of 2!");
            releasePreviewImageReader();
            return false;
        }
        // Example: 640x480 gives a 160x720 RGBA reader, whose 160*4-byte rows over 720 rows hold
        // 640*480 luma bytes plus 640*240 chroma bytes. The width and height checks above make
        // both divisions exact.
        int imageBufferWidth = width / 4;
        int imageBufferHeight = height / 2 + height;

        if (mPreviewImageReader != null && (mPreviewImageReader.getWidth() != imageBufferWidth ||
                mPreviewImageReader.getHeight() != imageBufferHeight)) {
            Log.d(TAG, "preview stream size changed!");
            releasePreviewImageReader();
        }

        // mPreviewFormat holds the format accepted last time, because configureOutputStreams
        // stores it only after this method returns true.
        if (mPreviewImageReader != null && mPreviewFormat != format) {
            Log.d(TAG, "preview stream format changed!");
            releasePreviewImageReader();
        }

        if (null == mPreviewImageReader) {
            // Created with eight buffers. The listener is posted to the preview thread's looper,
            // and the surface is cached for configureOutputStreams and startRepeating.
            mPreviewImageReader = ImageReader.newInstance(
                    imageBufferWidth, imageBufferHeight, PixelFormat.RGBA_8888, 8);
            mPreviewImageReader.setOnImageAvailableListener(mPreviewImageAvailableListener,
                    new Handler(mPreviewCallbackThread.getLooper()));
            mPreviewCallbackSurface = mPreviewImageReader.getSurface();
        }

        return true;
    }

    /**
     * Accepts JPEG or the constant marked as HEIC, reuses the reader when its size and the last
     * accepted format are unchanged, and otherwise builds a four-buffer reader. Each rejection
     * closes any existing reader and clears mPictureCallbackSurface.
     */
    private boolean configurePictureImageReader(int width, int height, int format) {
        if (null == mPictureCallbackThread) {
            Log.d(TAG, "picture callback thread already stopped");
            releasePictureImageReader();
            return false;
        }

        if (format != ImageFormat.JPEG && format != 0x48454946 /* ImageFormat.HEIC */) {
            Log.e(TAG, "picture stream format must be JPEG or HEIC!");
            releasePictureImageReader();
            return false;
        }

        if (mPictureImageReader != null && (mPictureImageReader.getWidth() != width ||
                mPictureImageReader.getHeight() != height)) {
            Log.d(TAG, "picture stream size changed!");
            releasePictureImageReader();
        }

        if (mPictureImageReader != null && mPictureFormat != format) {
            Log.d(TAG, "picture stream format changed!");
            releasePictureImageReader();
        }

        if (null == mPictureImageReader) {
            mPictureImageReader = ImageReader.newInstance(width, height, format, 4);

            mPictureImageReader.setOnImageAvailableListener(mPictureImageAvailableListener,
                    new Handler(mPictureCallbackThread.getLooper()));
            mPictureCallbackSurface = mPictureImageReader.getSurface();
        }

        return true;
    }

    /**
     * Compares in a fixed order: presence, size, format, usage, then surface id; the first
     * difference returns true. Two nulls count as unchanged. Surfaces are compared only through
     * the id from SurfaceUtils, not as objects.
     */
    private static boolean isStreamConfigurationChanged(
            StreamConfiguration oldStream, StreamConfiguration newStream) {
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
                Log.d(TAG, "diff: stream format changed from " +
                        oldStream.format() + " to " + newStream.format());
            }
            return true;
        }

        if (oldStream.usage() != newStream.usage()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream usage changed from " +
                        oldStream.usage() + " to " + newStream.usage());
            }
            return true;
        }

        if (oldStream.getId() != newStream.getId()) {
            if (IS_DEBUGGABLE) {
                Log.d(TAG, "diff: stream surface changed from " +
                        String.format("0x%x", oldStream.getId()) + " to " +
                        String.format("0x%x", newStream.getId()));
            }
            return true;
        }

        if (IS_DEBUGGABLE) {
            Log.d(TAG, "diff: streams are identical");
        }
        return false;
    }

    // Builds the output streams from the last set parameters and reconfigures the
    // virtual camera when they differ from the active ones.
    private void configureOutputStreams() {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "configureOutputStreams: virtual camera already released");
            return;
        }

        // 1. Create or re-configure preview image reader ...
        int previewFormat = mParametersLastSet.getPreviewFormat();
        Camera.Size previewSize = mParametersLastSet.getPreviewSize();
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;
        if (configurePreviewImageReader(previewWidth, previewHeight, previewFormat)) {
            mPreviewFormat = previewFormat;
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        } else {
            mPreviewFormat = 0;
            mPreviewWidth = 0;
            mPreviewHeight = 0;
        }

        // 2. Create or re-configure picture image reader ...
        int pictureFormat = mParametersLastSet.getPictureFormat();
        Camera.Size pictureSize = mParametersLastSet.getPictureSize();
        int pictureWidth = pictureSize.width;
        int pictureHeight = pictureSize.height;
        if (configurePictureImageReader(pictureWidth, pictureHeight, pictureFormat)) {
            mPictureFormat = pictureFormat;
            mPictureWidth = pictureWidth;
            mPictureHeight = pictureHeight;
        } else {
            mPictureFormat = 0;
            mPictureWidth = 0;
            mPictureHeight = 0;
        }

        // 3. Create output streams ...
        List<StreamConfiguration> outputStreams = new ArrayList<>();

        // 3.1 For preview and its associated preview callbacks
        if (null == mActiveStreamConfigurations) {
            mActiveStreamConfigurations = new SparseArray<>();
        }

        // A missing surface, or one whose id cannot be read because its buffer queue was
        // abandoned, leaves this usage-1 stream out of the list.
        if (mPreviewWidth > 0 && mPreviewHeight > 0) {
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();

            // Prefer Surface for preview buffer to texture.
            if (mPreviewSurface != null) {
                streamBuilder.surface(mPreviewSurface);
            } else if (mPreviewTexture != null) {
                streamBuilder.surface(getPreviewTextureSurface());
            } else {
                Log.w(TAG, "configureOutputStreams: neither surface nor texture provided");
                streamBuilder.surface(null);
            }

            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            streamBuilder.usage(1);

            StreamConfiguration stream = streamBuilder.build();
            // A stream built with a null surface ends here without being added.
            if (stream.surface() != null) {
                try {
                    long id = SurfaceUtils.getSurfaceId(stream.surface());
                    stream.setId(id);
                    outputStreams.add(stream);
                } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                    Log.w(TAG, "invalid preview surface");
                }
            }
        }

        // Attach preview callback surface to preview callback video stream.
        if (mPreviewCallbackSurface != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
            // Uses the app's preview size and format with usage 2, even though the reader behind
            // the surface is sized differently, for example 160x720 RGBA for a 640x480 preview.
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPreviewCallbackSurface);
            streamBuilder.width(mPreviewWidth);
            streamBuilder.height(mPreviewHeight);
            streamBuilder.format(mPreviewFormat);
            streamBuilder.usage(2);

            StreamConfiguration stream = streamBuilder.build();
            try {
                long id = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(id);
                outputStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid preview callback surface");
            }
        }

        // 3.2 For picture and its associated picture callbacks
        if (mPictureCallbackSurface != null && mPictureWidth > 0 && mPictureHeight > 0) {
            // Picture reader stream with usage 6; the same id lookup failure leaves it out.
            StreamConfiguration.Builder streamBuilder = new StreamConfiguration.Builder();
            streamBuilder.surface(mPictureCallbackSurface);
            streamBuilder.width(mPictureWidth);
            streamBuilder.height(mPictureHeight);
            streamBuilder.format(mPictureFormat);
            streamBuilder.usage(6);

            StreamConfiguration stream = streamBuilder.build();
            try {
                long id = SurfaceUtils.getSurfaceId(stream.surface());
                stream.setId(id);
                outputStreams.add(stream);
            } catch (SurfaceUtils.BufferQueueAbandonedException e) {
                Log.w(TAG, "invalid picture callback surface");
            }
        }

        // With no streams at all, nothing is sent to the virtual camera and the stored
        // configurations stay as they were.
        int streamCount = outputStreams.size();
        if (0 == streamCount) {
            Log.d(TAG, "configureOutputStreams: empty stream list");
            return;
        }

        // Find out changes between old streams and new streams.
        boolean isReconfigurationNeeded = false;
        Log.d(TAG, "number of streams: " + streamCount);
        // Each new stream is paired with the stored one of the same usage. One difference is
        // enough to reconfigure; the loop keeps going only to log the rest.
        for (int i = 0; i < streamCount; i++) {
            StreamConfiguration newStream = outputStreams.get(i);
            StreamConfiguration oldStream = mActiveStreamConfigurations.get(newStream.usage());

            if (IS_DEBUGGABLE) {
                Log.d(TAG, "old stream[" + i + "] = {");
                if (null != oldStream) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", oldStream.getId()));
                    Log.d(TAG, "  surface : " + oldStream.surface());
                    Log.d(TAG, "  size    : " + oldStream.width() + "x" + oldStream.height());
                    Log.d(TAG, "  format  : " + oldStream.format());
                    Log.d(TAG, "  usage   : " + oldStream.usage());
                }
                Log.d(TAG, "}");

                Log.d(TAG, "new stream[" + i + "] = {");
                if (null != newStream) {
                    Log.d(TAG, "  id      : " + String.format("0x%x", newStream.getId()));
                    Log.d(TAG, "  surface : " + newStream.surface());
                    Log.d(TAG, "  size    : " + newStream.width() + "x" + newStream.height());
                    Log.d(TAG, "  format  : " + newStream.format());
                    Log.d(TAG, "  usage   : " + newStream.usage());
                }
                Log.d(TAG, "}");
            }

            boolean isStreamChanged = isStreamConfigurationChanged(oldStream, newStream);
            if (isStreamChanged) {
                isReconfigurationNeeded = true;
            }
        }

        if (!isReconfigurationNeeded) {
            Log.d(TAG, "configureOutputStreams: nothing changed");
            return;
        }

        // Update new output streams (ImageReaders or SurfaceViews).
        int status = mVirtualCameraProxy.configureOutputStreams(outputStreams);
        // The stored configurations are replaced only on status 0. On any other status the old set
        // stays, so the next call compares against it again and sends the streams again.
        if (status == 0) {
            mActiveStreamConfigurations.clear();
            for (StreamConfiguration stream : outputStreams) {
                mActiveStreamConfigurations.put(stream.usage(), stream);
            }
        }
    }

    /**
     * Builds the repeating target list: the app's preview surface or the texture wrapper, plus the
     * preview callback surface when it exists. The callback flag is set and the stored parameters
     * are pushed before repeating starts, so the listener accepts the first frames.
     */
    private void startRepeating() {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "startRepeating: virtual camera already released");
            return;
        }

        List<Surface> surfaceList = new ArrayList<>();
        if (mPreviewSurface != null) {
            surfaceList.add(mPreviewSurface);
        } else if (mPreviewTexture != null) {
            // The Surface wrapping the texture is reused, the same way
            // configureOutputStreams does for the preview stream.
            surfaceList.add(getPreviewTextureSurface());
        } else {
            Log.w(TAG, "Neither surface nor texture provided");
        }

        if (mPreviewCallbackSurface != null) {
            Log.d(TAG, "startRepeating: preview callback surface added by default");
            surfaceList.add(mPreviewCallbackSurface);
        }

        if (surfaceList.isEmpty()) {
            Log.w(TAG, "startRepeating: empty surface list");
            return;
        }

        mPreviewCallbackEnabled = true;
        mVirtualCameraProxy.setParameters(mParametersLastSet.flatten());
        mVirtualCameraProxy.startRepeating(surfaceList);
    }

    /**
     * Clears both callback flags before stopping, so frames still queued in the readers are
     * dropped by the listeners.
     */
    private void stopRepeating() {
        if (null == mVirtualCameraProxy) {
            Log.w(TAG, "stopRepeating: virtual camera already released");
            return;
        }

        mPreviewCallbackEnabled = false;
        mPictureCallbackEnabled = false;
        mVirtualCameraProxy.stopRepeating();
    }

    /**
     * Moves the preview back to the native camera. It stops the remote repeating request,
     * reattaches the app's surface or texture, applies the stored parameters and starts the native
     * preview. mActiveStreamId becomes 0 even when one of these calls throws, because the
     * exception is caught and logged.
     */
    private void startNativeStream() {
        Log.d(TAG, "startNativeStream");

        if (null == mVirtualCameraProxy || null == mCameraProxy) {
            Log.w(TAG, "startNativeStream: camera already closed");
            return;
        }

        if (mActiveStreamId == 0) {
            Log.w(TAG, "startNativeStream: stream already started");
            return;
        }

        try {
            // Stop the remote repeating request and disable callbacks.
            stopRepeating();

            // Set preview surface or texture based on what we had previously.
            if (mPreviewSurface != null) {
                // The surface is preferred over the texture, the same order configureOutputStreams
                // uses.
                mCameraProxy.setPreviewSurface(mPreviewSurface);
            } else if (mPreviewTexture != null) {
                mCameraProxy.setPreviewTexture(mPreviewTexture);
            } else {
                Log.w(TAG, "Neither Surface nor SurfaceTexture was provided");
            }
            mCameraProxy.getCamera().setParameters(mParametersLastSet);

            mCameraProxy.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to start native camera stream", e);
        }

        mActiveStreamId = 0;
    }

    /**
     * Stops the native preview and detaches it from the app's surface by setting it to null, then
     * starts remote repeating into the same targets. As with the native path, mActiveStreamId
     * becomes 1 even when a step throws.
     */
    private void startRemoteStream() {
        Log.d(TAG, "startRemoteStream");

        if (null == mVirtualCameraProxy || null == mCameraProxy) {
            Log.w(TAG, "startRemoteStream: camera already closed");
            return;
        }

        if (mActiveStreamId == 1) {
            Log.w(TAG, "startRemoteStream: stream already started");
            return;
        }

        try {
            mCameraProxy.stopPreview();
            mCameraProxy.setPreviewSurface(null);

            startRepeating();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "failed to start remote camera stream", e);
        }

        mActiveStreamId = 1;
    }
}
