package com.xiaomi.camera.companion.impl;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Surface;

import com.xiaomi.camera.companion.AppEntityInfo;
import com.xiaomi.camera.companion.CameraHook;
import com.xiaomi.camera.companion.CameraProxy;
import com.xiaomi.camera.companion.VirtualCameraProxy;
import com.xiaomi.camera.companion.util.UsageStats;

import java.util.concurrent.CountDownLatch;

/**
 * This class provides the skeletal implementation of the {@code HookEventHandler} interface to minimize
 * the effort required to implement this interface for specified camera stack or framework.
 *
 * To implement a {@code HookEventHandler}, the programmer needs only to extend this class and provide implementations
 * for the following methods:
 * <ul>
 * <li>{@link #onSetDisplayOrientation(int)}</li>
 * <li>{@link #onStartPreview()}</li>
 * <li>{@link #onStopPreview()}</li>
 * <li>{@link #onSetPreviewSurface(Surface)}</li>
 * <li>{@link #onSetPreviewTexture(SurfaceTexture)}</li>
 * <li>{@link #onTakePicture(int)}</li>
 * <li>{@link #onAutoFocus()}</li>
 * <li>{@link #onCancelAutoFocus()}</li>
 * <li>{@link #onSetPreviewCallbackFlags(int)}</li>
 * <li>{@link #onSetShutterSoundEnabled(int)}</li>
 * <li>{@link #onStartFaceDetection()}</li>
 * <li>{@link #onStopFaceDetection()}</li>
 * <li>{@link #onSetParameters(Camera.Parameters)}</li>
 * <li>{@link #onGetParameters(Camera.Parameters)}</li>
 * <li>{@link #onShutterCallback()}</li>
 * <li>{@link #onAutoFocusCallback(int)}</li>
 * <li>{@link #onChangeCameraStream(int)}</li>
 * <li>{@link #onVirtualCameraServerDied(int)}</li>
 * </ul>
 *
 * These methods are executed in looper thread: {@code virtual-camera-command}.
 *
 * The looper thread will be created when an instance of a class that implement this interface
 * is instantiated, and stopped when {@link #release()} is called to release resources.
 */

public abstract class AbstractHookEventHandler implements CameraHook.HookEventHandler, VirtualCameraProxy.Listener {
  /**
   * Follows CameraHook's flag so debug logging is switched on or off in one place for every
   * handler.
   */
  protected static final boolean IS_DEBUGGABLE = CameraHook.IS_DEBUGGABLE;

  private static final String TAG = "AbstractHookEventHandler";
  /**
   * Maximum time in milliseconds a subclass may wait on mRemoteStreamReadySignal before giving up
   * on the remote stream.
   */
  protected static final int REMOTE_STREAM_READY_TIMED_OUT_MS = 3000;

  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_ERROR = 65262;
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_SHUTTER = 65263;
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_FOCUS = 65265;
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_PREVIEW_FRAME = 65277;
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_COMPRESSED_IMAGE = 65517;
  /**
   * Values above the 16-bit range, so they cannot collide with the 0xFFxx-style message ids above
   * or with the small hook event numbers.
   */
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_CHANGE_STREAM = 81646;
  protected static final int CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_POST_SETUP = 81647;

  protected final int mCameraId;
  protected final boolean mAsyncModeEnabled;

  protected int mActiveStreamId = 0;

  protected CameraProxy mCameraProxy = null;
  protected VirtualCameraProxy mVirtualCameraProxy = null;
  protected HandlerThread mCameraHandlerThread = null;
  protected CameraEventHandler mCameraEventHandler = null;
  protected CountDownLatch mRemoteStreamReadySignal = null;

  protected boolean mIsCameraSwitchingInSameApp = false;

  /**
   * Constructor
   *
   * @param cameraId the id of the camera.
   */
  public AbstractHookEventHandler(int cameraId) {
    this.mCameraId = cameraId;
    // Read once at construction; when true, camera setup is queued and most events arriving before
    // setup finishes are queued rather than waited on.
    this.mAsyncModeEnabled = SystemProperties.getBoolean("persist.camera.companion.async_mode", true);

    // create camera command handler thread
    this.mCameraHandlerThread = new HandlerThread("virtual-camera-command");
    this.mCameraHandlerThread.start();

    // The handler is created after the thread starts because getLooper() blocks until the looper
    // exists; subclasses can supply their own handler through newCameraEventHandler.
    this.mCameraEventHandler = newCameraEventHandler(this.mCameraHandlerThread.getLooper());
  }

  /**
   * Init the virtual camera
   *
   * @param params initial camera parameters
   * @return true if successful
   */
  public boolean initialize(Camera.Parameters params) {
    // Clears per-session state first so a failed init never leaves a stale stream id or switching
    // flag.
    resetState();

    this.mVirtualCameraProxy = new VirtualCameraProxy(mCameraId);
    // A zero return means success; on any other value no listener or latch is set and the caller
    // disables hooks.
    if (this.mVirtualCameraProxy.init() == 0) {
      // specify the listener to receive the callback from the virtual camera
      this.mVirtualCameraProxy.setListener(this);
      // create the remote stream ready signal to synchronize the remote stream config changed events
      this.mRemoteStreamReadySignal = new CountDownLatch(1);
      // Computed while the app info of the new proxy is known, before any usage record for this
      // session is written.
      this.mIsCameraSwitchingInSameApp =
          UsageStats.getInstance().isCameraSwitchingInSameApp(mCameraId, mVirtualCameraProxy.getAppInfo());
      return true;
    }
    return false;
  }

  protected void setCameraProxy(CameraProxy cameraProxy) {
    this.mCameraProxy = cameraProxy;
  }

  protected void resetState() {
    mActiveStreamId = 0;
    mIsCameraSwitchingInSameApp = false;
  }

  public void release() {
    // The handler thread is quit last, so when this runs on that thread (events 51950 and 57005)
    // the current message still finishes.
    resetState();

    // proxy release actually
    if (this.mVirtualCameraProxy != null) {
      // Repeating output is stopped before release so no frames are delivered to a proxy that is
      // being torn down.
      this.mVirtualCameraProxy.stopRepeating();
      this.mVirtualCameraProxy.release();
      this.mVirtualCameraProxy = null;
    }

    // recycle the handler thread used for executing camera commands
    if (this.mCameraHandlerThread != null) {
      // quitSafely lets messages already due be dispatched, so a sender blocked in
      // sendMessageAndWait is still woken; later posts fail and return false.
      this.mCameraHandlerThread.quitSafely();
      this.mCameraHandlerThread = null;
      // Clearing the handler makes handleEvent return false for every event after release.
      this.mCameraEventHandler = null;
    }
  }

  @Override // VirtualCameraProxy.Listener
  public void callback(int type, int ext1, int ext2, Bundle extras) {
    // Maps virtual camera callback types onto the extended event ids so they run on the command
    // thread like hook events.
    switch (type) {
      case 1:
        handleEvent(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_ERROR, ext1, ext2, extras);
        break;
      case 2:
        handleEvent(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_SHUTTER, ext1, ext2, extras);
        break;
      case 4:
        handleEvent(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_FOCUS, ext1, ext2, extras);
        break;
      case 16385:
        // the remote stream is ready
        if (ext1 == 1 && mRemoteStreamReadySignal != null) {
          mRemoteStreamReadySignal.countDown();
        }
        handleEvent(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_CHANGE_STREAM, ext1, ext2, extras);
        break;
      default:
        Log.w(TAG, "Unknown msgType: " + type);
        break;
    }
  }

  public boolean handleEvent(int event, int arg1, int arg2, Object value) {
    if (IS_DEBUGGABLE) Log.d(TAG, nameOfEvent(event) + " E");

    // Copied to a local because release() on the command thread can null the field while this
    // method runs.
    final CameraEventHandler handler = mCameraEventHandler;
    if (handler == null) {
      if (IS_DEBUGGABLE) {
        Log.d(TAG, nameOfEvent(event)
            + " X: event is ignored as the looper already stopped");
      }
      return false;
    }

    // 57005: release requested
    if (handler.hasMessages(57005)) {
      if (IS_DEBUGGABLE) {
        Log.d(TAG, nameOfEvent(event)
            + " X: event is ignored as release already requested");
      }
      return false;
    }

    // A synchronous wait on the looper's own thread would deadlock, so such events are either
    // dropped or posted without waiting.
    if (Looper.myLooper() == handler.getLooper()) {
      switch (event) {
        case 1:  // set preview surface
        case 2:  // set preview texture
        case 3:  // start preview
        case 4:  // stop preview
        case 19: // set parameters
        case 20: // get parameters
          Log.d(TAG, nameOfEvent(event)
              + " X: event is ignored as it's sent by the handler itself");
          return false;
        default:
          Log.w(TAG, nameOfEvent(event)
              + " X: event is enqueued as it's sent by the handler itself");
          handler.sendMessage(event, arg1, arg2, value);
          return false;
      }
    }

    switch (event) {
      // These events only post and never block the caller; their false return says nothing about
      // the outcome.
      case 6:
      case 10:
      case 51950:
        if (IS_DEBUGGABLE) Log.d(TAG, nameOfEvent(event)
            + " X: event is enqueued as it's not synchronizable");

        handler.sendMessage(event, arg1, arg2, value);
        return false;
      default:
        break;
    }

    if (mAsyncModeEnabled) {
      // 47806: camera setup
      if (event == 47806) {
        Log.d(TAG, nameOfEvent(event)
            + " X: event is enqueued as async mode is enabled");

        // The proxy and hooks are set on the caller's thread so hooks are live before the queued
        // setup runs on the command thread.
        setCameraProxy((CameraProxy) value);
        mCameraProxy.setHooksEnabled(true);
        handler.sendMessage(event, arg1, arg2, value);
        // The current elapsed time travels with the message so its handler can log how long setup
        // took.
        handler.sendMessage(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_POST_SETUP,
            0, 0, SystemClock.elapsedRealtime());
        return false;
      } else if (handler.hasMessages(CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_POST_SETUP)) {
        AppEntityInfo currentCaller = new AppEntityInfo();
        // A start preview while no stream is active, coming from the same app that just used this
        // camera, is allowed through to run synchronously instead of being queued.
        if (event == 3 &&
            mActiveStreamId == 0 && VirtualCameraProxy.getCallingAppInfo(currentCaller) == 0 &&
            UsageStats.getInstance().isCameraSwitchingInSameApp(mCameraId, currentCaller)) {
          Log.d(TAG, "camera switching in same app detected!");
        } else {
          if (IS_DEBUGGABLE) Log.d(TAG, nameOfEvent(event)
              + " X: event is enqueued as setup not completed");

          handler.sendMessage(event, arg1, arg2, value);
          return false;
        }
      }
    }

    // Blocks until the command thread has handled the event; a rejected post or an interrupt
    // yields FALSE instead.
    HookEventArgs msg = handler.sendMessageAndWait(event, arg1, arg2, value);

    Object obj = msg.obj;
    // The result is read before recycle(), since recycling clears obj.
    msg.recycle();

    // Every synchronous event must store a Boolean in args.obj; anything else is a handler bug and
    // is thrown here.
    if (!(obj instanceof Boolean)) {
      throw new IllegalArgumentException("Illegal type of value returned for "
          + nameOfEvent(event) + ": " + obj);
    }

    final boolean result = Boolean.TRUE.equals(obj);
    if (IS_DEBUGGABLE) {
      Log.d(TAG, nameOfEvent(event)
          + " X: " + result);
    }
    return result;
  }

  /**
   * Create the instance of {@code CameraEventHandler} to handle the virtual camera events
   *
   * @return the instance of {@code CameraEventHandler}
   */
  protected CameraEventHandler newCameraEventHandler(Looper looper) {
    return new CameraEventHandler(looper);
  }

  private static String nameOfEvent(int event) {
    switch (event) {
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_CHANGE_STREAM:
        return "CAMERA_MSG_CHANGE_STREAM";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_POST_SETUP:
        return "CAMERA_MSG_POST_SETUP";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_ERROR:
        return "CAMERA_MSG_ERROR";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_SHUTTER:
        return "CAMERA_MSG_SHUTTER";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_FOCUS:
        return "CAMERA_MSG_FOCUS";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_COMPRESSED_IMAGE:
        return "CAMERA_MSG_COMPRESSED_IMAGE";
      case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_PREVIEW_FRAME:
        return "CAMERA_MSG_PREVIEW_FRAME";
      default:
        return CameraHook.getEventName(event);
    }
  }

  /**
   * Runs every event on the virtual-camera-command thread; each message carries a pooled
   * HookEventArgs that holds the input and, on return, the result.
   */
  protected class CameraEventHandler extends Handler {
    private static final String TAG = "CameraEventHandler";

    protected CameraEventHandler(Looper looper) {
      super(looper);
    }

    /**
     * Send a message to the handler, and wait synchronously until message dispatched.
     * <p>
     * The result of the message dispatched can be retrieved by the obj field.
     *
     * @param event the event message to be dispatched
     * @param ext1  the first extra argument
     * @param ext2  the second extra argument
     * @param obj   the object to be passed along with the message
     * @return the dispatched HookEventArgs result
     */
    protected HookEventArgs sendMessageAndWait(int event, int ext1, int ext2, Object obj) {
      // The looper could never dispatch the message while its own thread is blocked waiting for
      // it.
      if (Looper.myLooper() == getLooper()) {
        throw new IllegalStateException("Can't wait on same thread as looper");
      }

      HookEventArgs msg = HookEventArgs.obtain();
      msg.obj = obj;

      // Post the message.
      msg.mWaitState = HookEventArgs.WAIT_WAITING;

      Message message = obtainMessage(event, ext1, ext2, msg);
      if (sendMessage(message)) {
        // Wait for completion.
        synchronized (msg) {
          boolean interrupted = false;
          // Loop guards against spurious wakeups; an interrupt sets FALSE but keeps waiting, since
          // the looper still owns msg.
          while (msg.mWaitState == HookEventArgs.WAIT_WAITING) {
            try {
              msg.wait();
            } catch (InterruptedException ex) {
              interrupted = true;
              Log.e(TAG, "waiting interrupted: " + nameOfEvent(event));
            }
          }
          if (interrupted) {
            msg.obj = Boolean.FALSE;
            Thread.currentThread().interrupt();
          }
        }
      } else {
        msg.obj = Boolean.FALSE;
      }
      // Reset so the caller's recycle() returns the object to the pool.
      msg.mWaitState = HookEventArgs.WAIT_NONE;
      return msg;
    }

    /**
     * Send a message to the handler without waiting for it to be dispatched.
     *
     * @param event the event message to be dispatched
     * @param ext1  the first extra argument
     * @param ext2  the second extra argument
     * @param obj   the object to be passed along with the message
     * @return the HookEventArgs sent along with the message
     */
    protected HookEventArgs sendMessage(int event, int ext1, int ext2, Object obj) {
      HookEventArgs msg = HookEventArgs.obtain();
      msg.obj = obj;

      Message message = obtainMessage(event, ext1, ext2, msg);
      // If posting fails, msg is never recycled and simply becomes garbage rather than returning
      // to the pool.
      sendMessage(message);
      return msg;
    }

    @Override
    public void handleMessage(Message msg) {
      // Every message here carries a HookEventArgs; a plain Message posted to this handler would
      // fail this cast.
      HookEventArgs args = (HookEventArgs) msg.obj;
      try {
        handleEvent(msg.what, msg.arg1, msg.arg2, args);
      } catch (Exception e) {
        // An exception still produces a FALSE result, so a waiting sender is never left without a
        // reply.
        args.obj = Boolean.FALSE;
        Log.e(TAG, "Received exception on command thread", e);
      } finally {
        // Fire-and-forget args go back to the pool; waited ones are handed back to the sender, who
        // recycles them.
        if (args.mWaitState != HookEventArgs.WAIT_WAITING) {
          args.recycle();
        } else {
          args.complete();
        }
      }
    }

    /**
     * Handle camera hook event on looper thread.
     *
     * @param event the event message to be dispatched
     * @param ext1  the first extra argument
     * @param ext2  the second extra argument
     * @param args  the hook event args
     */
    protected void handleEvent(int event, int ext1, int ext2, HookEventArgs args) {
      if (IS_DEBUGGABLE) {
        Log.d(TAG, nameOfEvent(event)
            + " E: [" + ext1 + ", " + ext2 + ", " + args.obj + "]");
      }

      switch (event) {
        case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_ERROR:
          Log.e(TAG, "virtual camera error occurred: " + ext1);
          // 100: virtual camera server died
          if (ext1 == 100) {
            onVirtualCameraServerDied(ext1);
          }
          args.obj = Boolean.FALSE;
          break;
        case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_SHUTTER:
          onShutterCallback();
          args.obj = Boolean.FALSE;
          break;
        case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_FOCUS:
          onAutoFocusCallback(ext1);
          args.obj = Boolean.FALSE;
          break;
        case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_CHANGE_STREAM:
          onChangeCameraStream(ext1);
          args.obj = Boolean.FALSE;
          break;
        case CAMERA_HOOK_EVENT_EXT_CAMERA_MSG_POST_SETUP:
          Log.d(TAG, "Remote camera setup completed, and it cost about "
              + (SystemClock.elapsedRealtime() - (long) args.obj) + "ms");
          args.obj = Boolean.FALSE;
          break;
        case 51950:
          Log.e(TAG, "Release virtual camera due to error: " + ext1);
          release();
          args.obj = Boolean.FALSE;
          break;
        case 57005:
          // A usage record is added only when stream 1 is active, which later feeds camera-switch
          // detection.
          if (mVirtualCameraProxy != null && mActiveStreamId == 1) {
            UsageStats.getInstance().addUsageRecord(mVirtualCameraProxy.getCameraId(), mVirtualCameraProxy.getAppInfo());
          }

          release();
          args.obj = Boolean.FALSE;
          break;
        case 47806:
          setCameraProxy((CameraProxy) args.obj);
          Camera.Parameters param = mCameraProxy.getCamera().getParameters();
          // With no parameters or a failed initialize, hooks are turned off and the app falls back
          // to the real camera.
          if (param == null || !initialize(param)) {
            mCameraProxy.setHooksEnabled(false);
          } else {
            mCameraProxy.setHooksEnabled(true);
          }
          args.obj = Boolean.FALSE;
          break;
        case 1:
          args.obj = onSetPreviewSurface((Surface) args.obj);
          break;
        case 2:
          args.obj = onSetPreviewTexture((SurfaceTexture) args.obj);
          break;
        case 3:
          args.obj = onStartPreview();
          break;
        case 4:
          args.obj = onStopPreview();
          break;
        case 5:
          args.obj = onSetDisplayOrientation(ext1);
          break;
        case 6:
          args.obj = onSetPreviewCallbackFlags(ext1);
          break;
        case 18:
          args.obj = onTakePicture(ext1);
          break;
        case 11:
          args.obj = onAutoFocus();
          break;
        case 12:
          args.obj = onCancelAutoFocus();
          break;
        case 19:
          args.obj = onSetParameters((Camera.Parameters) args.obj);
          break;
        case 20:
          args.obj = onGetParameters((Camera.Parameters) args.obj);
          break;
        case 17:
          args.obj = onSetShutterSoundEnabled(ext1);
          break;
        case 14:
          args.obj = onStartFaceDetection();
          break;
        case 15:
          args.obj = onStopFaceDetection();
          break;
        default:
          if (IS_DEBUGGABLE) {
            Log.d(TAG, "Bypass hook event: "
                + nameOfEvent(event));
          }
          args.obj = Boolean.FALSE;
          break;
      }

      if (IS_DEBUGGABLE) {
        Log.d(TAG, nameOfEvent(event)
            + " X: [" + ext1 + ", " + ext2 + ", " + args.obj + "]");
      }
    }
  }

  /**
   * This method will be invoked when the remote virtual camera server died.
   *
   * @param event the error code.
   */
  protected abstract void onVirtualCameraServerDied(int event);

  /**
   * This method will be invoked when the virtual camera reports a stream change.
   *
   * @param event the first extra argument of the stream change message.
   */
  protected abstract void onChangeCameraStream(int event);

  protected abstract boolean onSetDisplayOrientation(int degrees);

  protected abstract boolean onStartPreview();

  protected abstract boolean onStopPreview();

  protected abstract boolean onSetPreviewSurface(Surface holder);

  protected abstract boolean onSetPreviewTexture(SurfaceTexture texture);

  /**
   * This method will be invoked when a picture is requested.
   *
   * @return true if the hook operation succeed, false otherwise.
   */
  protected abstract boolean onTakePicture(int orientation);

  protected abstract boolean onAutoFocus();

  protected abstract boolean onCancelAutoFocus();

  protected abstract boolean onGetParameters(Camera.Parameters parameters);

  protected abstract boolean onSetParameters(Camera.Parameters parameters);

  protected abstract void onShutterCallback();

  protected abstract void onAutoFocusCallback(int event);

  protected abstract boolean onSetPreviewCallbackFlags(int flags);

  protected abstract boolean onSetShutterSoundEnabled(int value);

  protected abstract boolean onStartFaceDetection();

  protected abstract boolean onStopFaceDetection();
}
