/*
 * Handles face enrollment, authentication, removal and related queries. When isSupportTee is set
 * and the base class's FaceManager exists, it forwards to that manager; otherwise it sends
 * hand-built Parcels to the binder service registered as miui.face.FaceService. Each outgoing call
 * first runs initService to look up the service lazily, then goes through a binderCall helper and
 * transactChecked. Service events arrive on the in-process receiver binder, which posts them to
 * mHandler, and ClientHandler passes each to the callback stored by the latest authenticate,
 * enroll or remove. Settings observed in the constructor cache face count, validity and power-save
 * state.
 */
package android.hardware.face;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.RectF;
import android.hardware.biometrics.CryptoObject;
import android.net.Uri;
import android.os.Binder;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MiuiBinderProxy;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own death recipient, so binderDied runs when the linked face service process
 * dies.
 */
@SuppressWarnings("unchecked")
public class MiuiFaceManager extends BaseMiuiFaceManager implements IBinder.DeathRecipient {
    public static final String SERVICE_NAME = "miui.face.FaceService";
    private static final String FACE_UNLOCK_HAS_FEATURE_URI = "content://settings/secure/face_unlock_has_feature";
    private static final String FACE_UNLOCK_VALID_FEATURE_URI = "content://settings/secure/face_unlock_valid_feature";
    private static final String POWERMODE_SUPERSAVE_OPEN_URI = "content://settings/secure/power_supersave_mode_open";
    private static final String TAG = "MiuiFaceManager";
    private static final String FACE_UNLOCK_VALID_FEATURE = "face_unlock_valid_feature";
    private static final String FACE_UNLOCK_HAS_FEATURE = "face_unlock_has_feature";
    private static final String POWERMODE_SUPERSAVE_OPEN = "power_supersave_mode_open";
    private static final String FACEUNLOCK_SUPPORT_SUPERPOWER = "faceunlock_support_superpower";
    /**
     * Rebuilt by initService each time a new service binder is fetched; several methods test it
     * for null to decide whether the service is reachable.
     */
    MiuiBinderProxy mMiuiFaceBinderProxy;
    /**
     * Guards mMiuiFaceService and mMiuiFaceBinderProxy between initService and binderDied, which
     * can run on different threads.
     */
    private Object mBinderLock = new Object();
    /**
     * Created once per instance, so every authenticate, enroll, cancel, remove, preInit and extCmd
     * call from this instance carries the same binder object.
     */
    private IBinder mToken = new Binder();
    private IBinder mMiuiFaceService;
    private FaceManager.AuthenticationCallback mAuthenticationCallback;
    private FaceManager.EnrollmentCallback mEnrollmentCallback;
    private FaceManager.RemovalCallback mRemovalCallback;
    private FaceManager.LockoutResetCallback mLockoutResetCallback;
    /**
     * Face passed to the last non-TEE remove call; sendRemovedResult compares its id with the one
     * the service reports, and sendErrorResult hands it to onRemovalError.
     */
    private Face mRemovalMiuiface;
    private Handler mHandler;
    private boolean mIsValid;
    /**
     * Written only by FaceObserver, which is registered only when isSupportTee is false, so in TEE
     * mode it stays false.
     */
    private boolean mIsSuperPower = false;
    /**
     * Enrolled-face count cached from the face_unlock_has_feature setting; hasEnrolledTemplates
     * reads it and makes no service call.
     */
    private int mFaceCount;
    /**
     * Volatile because the receiver writes it on a binder thread (code 207), while
     * isFaceUnlockInited may read it from another thread.
     */
    private volatile boolean mHasInit = false;
    /**
     * Receives events from the face service. Each case checks the receiver.FaceService interface
     * token, reads the fields in the exact order the service writes them, and posts a Message with
     * the same code to whatever mHandler is current at that moment. Callbacks therefore run on the
     * handler's looper, not on the binder thread.
     */
    private IBinder mMiuiFaceServiceReceiver = new Binder(){

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Log.d(TAG, "mServiceReceiver callback: " + code);
            int res;
            switch(code) {
                case 201:
                    // enforceInterface throws SecurityException when the token differs, so a
                    // parcel with any other interface token never reaches the handler.
                    data.enforceInterface("receiver.FaceService");
                    long devId = data.readLong();
                    res = data.readInt();
                    // Skips a value the sender writes between the face id and the remaining count,
                    // keeping the read position aligned; case 206 does the same.
                    data.readInt();
                    int remaining = data.readInt();
                    // Enrollment progress: arg1 carries the remaining count and obj a nameless
                    // Face built from the face id and device id.
                    MiuiFaceManager.this.mHandler.obtainMessage(201, remaining, 0, new Face((CharSequence)null, res, devId)).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 202:
                    data.enforceInterface("receiver.FaceService");
                    devId = data.readLong();
                    res = data.readInt();
                    int vendorCode = data.readInt();
                    // Acquired/help event: arg1 is the acquired code, arg2 the vendor code, and
                    // obj the device id boxed as Long, which ClientHandler unboxes.
                    MiuiFaceManager.this.mHandler.obtainMessage(202, res, vendorCode, devId).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 203:
                    data.enforceInterface("receiver.FaceService");
                    data.readLong();
                    Face face = null;
                    // A nonzero int flags that a parcelled Face follows; with 0 the success is
                    // posted with a null face.
                    if(0 != data.readInt()) {
                        face = (Face) Face.CREATOR.createFromParcel(data);
                    }

                    // The int after the face is posted as arg1, and ClientHandler passes it to
                    // sendAuthenticatedSucceeded as the user id.
                    res = data.readInt();
                    MiuiFaceManager.this.mHandler.obtainMessage(203, res, 0, face).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 204:
                    data.enforceInterface("receiver.FaceService");
                    data.readLong();
                    MiuiFaceManager.this.mHandler.obtainMessage(204).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 205:
                    data.enforceInterface("receiver.FaceService");
                    devId = data.readLong();
                    res = data.readInt();
                    vendorCode = data.readInt();
                    MiuiFaceManager.this.mHandler.obtainMessage(205, res, vendorCode, devId).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 206:
                    data.enforceInterface("receiver.FaceService");
                    devId = data.readLong();
                    int faceId = data.readInt();
                    data.readInt();
                    // Removal result, with the same layout as case 201: device id, face id, a
                    // skipped int, then the remaining count.
                    int remaning = data.readInt();
                    MiuiFaceManager.this.mHandler.obtainMessage(206, remaning, 0, new Face((CharSequence)null, faceId, devId)).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 207:
                    data.enforceInterface("receiver.FaceService");
                    // The init state is stored directly here and not posted to the handler; only
                    // the value 1 counts as initialized.
                    MiuiFaceManager.this.mHasInit = (data.readInt()== 1)?true:false;
                    reply.writeNoException();
                    return true;
                case 261:
                    data.enforceInterface("receiver.FaceService");
                    res = data.readInt();
                    // Lockout reset. The read value travels as obj, but ClientHandler ignores it
                    // and always reports sensor id 0.
                    MiuiFaceManager.this.mHandler.obtainMessage(261, Integer.valueOf(res)).sendToTarget();
                    reply.writeNoException();
                    return true;
                case 301:
                    data.enforceInterface("receiver.FaceService");
                    res = data.readInt();
                    MiuiFaceManager.this.mHandler.obtainMessage(301, Integer.valueOf(res)).sendToTarget();
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }};

    /**
     * Uses the application context, so the manager does not hold on to a shorter-lived context
     * passed in.
     */
    public MiuiFaceManager(Context con, IFaceService service) {
        super(con.getApplicationContext(),service);
        this.mHandler = new MiuiFaceManager.ClientHandler(this.mContext);
        // Settings observation is set up only in non-TEE mode, because the cached fields are used
        // only on the non-TEE paths.
        if(!isSupportTee){
            Settings.Secure.putIntForUser(this.mContext.getContentResolver(), "faceunlock_support_superpower", 1, -2);
            MiuiFaceManager.FaceObserver faceObserver = new MiuiFaceManager.FaceObserver(this.mHandler);
            this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("face_unlock_has_feature"), false, faceObserver, 0);
            // Calling onChange right after each registration fills the cached field with the
            // current value instead of waiting for the first change notification.
            faceObserver.onChange(false, Uri.parse("content://settings/secure/face_unlock_has_feature"));
            this.mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("face_unlock_valid_feature"), false, faceObserver, 0);
            faceObserver.onChange(false, Uri.parse("content://settings/secure/face_unlock_valid_feature"));
            // The power-save key is watched and read through Settings.System, while the URI passed
            // to the manual onChange is a secure one; this still works because the observer
            // switches only on the last path segment.
            this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor("power_supersave_mode_open"), false, faceObserver, 0);
            faceObserver.onChange(false, Uri.parse("content://settings/secure/power_supersave_mode_open"));
        }
    }

    /**
     * Looks up the service only when no binder is cached, which happens on first use or after
     * binderDied cleared it. If the lookup returns null, the proxy is null too and callers report
     * the service as unavailable.
     */
    private void initService() throws RemoteException {
        synchronized(this.mBinderLock) {
            if(this.mMiuiFaceService == null) {
                this.mMiuiFaceService = ServiceManager.getService("miui.face.FaceService");
                if(this.mMiuiFaceService != null) {
                    this.mMiuiFaceService.linkToDeath(this, 0);
                }

                // The proxy is rebuilt each time the service is fetched, so it wraps the current
                // binder object, and it is null while the lookup fails.
                this.mMiuiFaceBinderProxy = this.mMiuiFaceService != null ? new MiuiBinderProxy(this.mMiuiFaceService, "miui.face.FaceService") : null;
            }

        }
    }

    /**
     * Clearing the binder under the lock makes the next initService fetch and link a fresh
     * service.
     */
    public void binderDied() {
        synchronized(this.mBinderLock) {
            Log.e(TAG, "mMiuiFaceService Service Died.");
            this.mMiuiFaceService = null;
        }
    }

    /**
     * Invoked from the CancellationSignal registered in authenticate; any exception, including
     * RemoteException from the binder call, is only printed.
     */
    private void cancelAuthentication() {
        Slog.d(TAG, "cancelAuthentication ");

        try {
            this.initService();
            // Checks both the proxy and the binder, because the cancel call itself goes through
            // the raw binder.
            if(this.mMiuiFaceBinderProxy != null && this.mMiuiFaceService != null) {
                this.binderCallCancelAuthention(this.mMiuiFaceService, this.mToken, this.mContext.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends transaction 6 with the token through the proxy, so here the proxy alone decides
     * whether the call is attempted.
     */
    private void cancelEnrollment() {
        Slog.d(TAG, "cancelEnrollment ");

        try {
            this.initService();
            if(this.mMiuiFaceBinderProxy != null) {
                this.mMiuiFaceBinderProxy.callOneWayTransact(6, this.mToken == null?null:this.mToken);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the context's user id when the caller gives none.
     */
    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags, FaceManager.AuthenticationCallback callback, Handler handler) {
        this.authenticate(crypto, cancel, flags, callback, handler, this.mContext.getUserId());
    }

    public void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags, FaceManager.AuthenticationCallback callback, Handler handler, int userId) {
        // TEE mode forwards to the framework manager without the flags argument and without
        // touching this class's callbacks or handler.
        if(isSupportTee&& mFaceManager!=null){
            mFaceManager.authenticate(crypto, cancel, callback, handler, userId);
            return;
        }
        Slog.d(TAG, "authenticate mServiceReceiver:" + this.mMiuiFaceServiceReceiver);
        if(callback == null) {
            throw new IllegalArgumentException("Must supply an authentication callback");
        } else {
            // A signal that is already canceled ends the call with no callback at all; otherwise
            // cancelling later sends the cancel transaction.
            if(cancel != null) {
                if(cancel.isCanceled()) {
                    Slog.d(TAG, "authentication already canceled");
                    return;
                }

                cancel.setOnCancelListener(new MiuiFaceManager.OnAuthenticationCancelListener());
            }

            // The handler must be chosen before the service can reply, because the receiver posts
            // to whatever mHandler is at that moment.
            this.useHandler(handler);
            this.mAuthenticationCallback = callback;
            // Clearing the enrollment callback matters because sendErrorResult and
            // sendAcquiredResult check it first; a leftover one would get this authentication's
            // errors and help.
            this.mEnrollmentCallback = null;

            try {
                // No crypto session is supported on this path, so -1 is always sent as the session
                // id.
                long sessionId = -1;

                this.initService();
                if(this.mMiuiFaceBinderProxy != null) {
                    this.binderCallAuthenticate(this.mMiuiFaceService, this.mToken, sessionId, userId, this.mMiuiFaceServiceReceiver, flags, this.mContext.getPackageName());
                } else {
                    Slog.d(TAG, "mMiuiFaceService is null");
                    // With no service the error 2100 is reported synchronously on the caller's
                    // thread, while a failed transaction is posted through mHandler.
                    callback.onAuthenticationError(2100, this.getMessageInfo(2100));
                }
            } catch (Exception e) {
                Log.e(TAG, "Remote exception while authenticating: ", e);
                if(callback != null) {
                    this.mHandler.post(() -> {
                        callback.onAuthenticationError(2100, this.getMessageInfo(2100));
                    });
                }
            }

        }
    }

    public void enroll(int userId, byte[] token, CancellationSignal cancel, FaceManager.EnrollmentCallback enrollCallback, int[] disabledFeatures) {
    }

    /**
     * Forwards to the framework manager in TEE mode, otherwise enrolls through the binder service;
     * reports error 1 or 2100 through the callback when neither path can run. The authentication
     * callback is not cleared here, but the enrollment one takes precedence in every dispatch
     * method.
     */
    public void enroll(byte[] cryptoToken, CancellationSignal cancel, int flags, FaceManager.EnrollmentCallback enrollCallback, Surface surface, RectF detectArea, RectF enrollArea, int enrollStep) {
        // Always 0; sent to the service in the group id slot of the enroll request.
        int userId = 0;
        if(enrollCallback == null) {
            throw new IllegalArgumentException("Must supply an enrollment callback");
        } else if(this.isSupportTee) {
            // In TEE mode a null token or one of length 0 or 1 is rejected with error 1 and never
            // reaches the framework.
            if(mFaceManager != null && cryptoToken != null && cryptoToken.length > 1) {
                mFaceManager.enroll(cryptoToken, cancel, flags, enrollCallback, surface, detectArea, enrollArea, enrollStep);
            } else {
                Slog.d(TAG, "facemgr is empty or cryptoToken is invalid");
                enrollCallback.onEnrollmentError(1, getMessageInfo(1));
            }
        } else {
            if(cancel != null) {
                if(cancel.isCanceled()) {
                    Slog.d(TAG, "enrollment already canceled");
                    return;
                }
                cancel.setOnCancelListener(new OnEnrollCancelListener());
            }
            try {
                this.initService();
                // The callback is stored only once the service is known to exist, so a failed
                // lookup leaves any earlier enrollment callback in place.
                if(this.mMiuiFaceService != null) {
                    this.mEnrollmentCallback = enrollCallback;
                    this.binderCallEnroll(this.mMiuiFaceService, this.mToken, cryptoToken, userId, this.mMiuiFaceServiceReceiver, flags, this.mContext.getPackageName(), surface, detectArea, enrollArea, enrollStep);
                } else {
                    Slog.d(TAG, "mMiuiFaceService is null");
                    enrollCallback.onEnrollmentError(2100, getMessageInfo(2100));
                }
            } catch (RemoteException e) {
                Log.e(TAG, "exception in enroll: ", e);
                if(enrollCallback != null) {
                    enrollCallback.onEnrollmentError(2100, getMessageInfo(2100));
                }
            }
        }
    }

    /**
     * In TEE mode a face with biometric id 0 means remove all faces for the user. On the non-TEE
     * path the face must not be null, since its id is read before any check.
     */
    public void remove(Face face, int userId, FaceManager.RemovalCallback callback) {
        if (isSupportTee && mFaceManager != null) {
            // A null face skips this branch and is passed on to the framework's single-face
            // remove.
            if(face != null && face.getBiometricId() == 0){
                mFaceManager.removeAll(userId, callback);
            } else {
                mFaceManager.remove(face, userId, callback);
            }
            return;
        }
        Slog.d(TAG, "remove  faceId:" + face.getBiometricId() + "  callback:" + callback);
        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                this.mRemovalMiuiface = face;
                this.mRemovalCallback = callback;
                // Clearing the other two callbacks makes sendErrorResult, which checks enrollment,
                // then authentication, then removal, route service errors to this removal
                // callback.
                this.mEnrollmentCallback = null;
                this.mAuthenticationCallback = null;
                this.binderCallRemove(this.mMiuiFaceService, this.mToken, face.getBiometricId(), 0, userId, this.mMiuiFaceServiceReceiver);
            } else {
                Slog.d(TAG, "mMiuiFaceService is null");
                callback.onRemovalError(face, 2100, getMessageInfo(2100));
            }
        } catch (RemoteException e) {
            // On a transact failure the removal callback is told with error 2100.
            Log.e(TAG, "transact fail. " + e);
            if(callback != null) {
                callback.onRemovalError(face, 2100, getMessageInfo(2100));
            }
        }
    }

    /**
     * Returns the service's int result, or -1 when the service can't be found or the transaction
     * fails; in TEE mode the framework manager's value is returned.
     */
    public int extCmd(int cmd, int param) {
        if(isSupportTee&& mFaceManager!=null){
            return mFaceManager.extCmd(cmd, param);
        }
        int res = -1;

        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                res = this.binderCallExtCmd(this.mMiuiFaceService, this.mToken, this.mMiuiFaceServiceReceiver, cmd, param, this.mContext.getPackageName());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "transact fail. " + e);
        }

        Slog.d(TAG, "extCmd  cmd:" + cmd + " param:" + param + " res:" + res);
        return res;
    }

    public void rename(int faceId, String name) {
        if (isSupportTee) {
            return;
        }
        Slog.d(TAG, "rename  faceId:" + faceId + " name:" + name);
        // Always 0 for this rename request; getEnrolledFaces sends the same group.
        int groupId = 0;

        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                this.binderCallRename(this.mMiuiFaceService, faceId, groupId, name);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "transact fail. " + e);
        }

    }

    /**
     * This method has no early return after forwarding, so in TEE mode the callback is also
     * registered with the binder service when that service is reachable.
     */
    public void addLockoutResetCallback(FaceManager.LockoutResetCallback callback) {
        if(isSupportTee&& mFaceManager!=null){
            mFaceManager.addLockoutResetCallback(callback);
        }
        Slog.d(TAG, "addLockoutResetCallback  callback:" + callback);

        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                this.mLockoutResetCallback = callback;
                this.binderCallAddLoackoutResetCallback(this.mMiuiFaceService, this.mMiuiFaceServiceReceiver);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "transact fail. " + e);
        }

    }

    /**
     * Returns an empty list when the service can't be found or the call fails, and whatever the
     * service parcelled otherwise, which may be null.
     */
    public List<Face> getEnrolledFaces() {
        if(isSupportTee&& mFaceManager!=null){
            return mFaceManager.getEnrolledFaces();
        }
        List res = new ArrayList();
        int groupId = 0;

        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                res = this.binderCallGetEnrolledFaces(this.mMiuiFaceService, groupId, this.mContext.getPackageName());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "transact fail. " + e);
        }

        // A null or empty result is both logged as "is null".
        Slog.d(TAG, "getEnrolledFaces   res:" + ((res != null && res.size() != 0?" " + res.size():" is null")));
        return res;
    }

    /**
     * The user id is ignored; the answer is the same for every user.
     */
    public boolean hasEnrolledTemplates(int userId) {
        return this.hasEnrolledTemplates();
    }

    /**
     * Decides from cached settings only. Example: count 2 and valid gives res 2 and true; count 2
     * and invalid gives -1 and false; count 0 gives 0 and false.
     */
    public boolean hasEnrolledTemplates() {
        if(isSupportTee&& mFaceManager!=null){
            return mFaceManager.hasEnrolledTemplates();
        }
        int res = -2;

        try {
            if(this.mFaceCount > 0 && this.mIsValid) {
                res = this.mFaceCount;
            }else if(this.mFaceCount > 0){
                res = -1;
            } else {
                res = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "transact fail. " + e);
        }

        return res > 0;
    }

    /**
     * Asks the service to prepare authentication; the outcome arrives later as receiver code 207,
     * which sets mHasInit.
     */
    public void preInitAuthen() {
        if (isSupportTee) {
            return;
        }
        try {
            this.initService();
            if(this.mMiuiFaceService != null) {
                // Reset before the request, so isFaceUnlockInited reports false until the service
                // answers with 1.
                this.mHasInit = false;
                this.binderCallPpreInitAuthen(this.mMiuiFaceService, this.mToken, this.mContext.getPackageName(), this.mMiuiFaceServiceReceiver);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "transact fail. " + e);
        }

    }

    public boolean isHardwareDetected() {
        return super.isFaceFeatureSupport();
    }

    /**
     * Writes token, package name and receiver in the order transaction 2 expects. The reply
     * carries no payload beyond the exception header.
     */
    private void binderCallPpreInitAuthen(IBinder service, IBinder token, String packName, IBinder receiver) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(token == null?null:token);
        request.writeString(packName);
        request.writeStrongBinder(receiver);
        // readException rethrows any exception the service wrote into the reply; on such a throw
        // the parcels are recycled before it propagates.
        this.transactChecked(service, 2, request, reply);
        request.recycle();
        reply.recycle();
    }

    /**
     * Writes token, session id, user id, receiver, flags, package name, then the scaled auth
     * timeout, and sends transaction 3. The int read from the reply is returned, but authenticate
     * discards it.
     */
    private int binderCallAuthenticate(IBinder service, IBinder token, long sessionId, int userId, IBinder receiver, int flags, String packName) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(token == null?null:token);
        request.writeLong(sessionId);
        request.writeInt(userId);
        request.writeStrongBinder(receiver == null?null:receiver);
        request.writeInt(flags);
        request.writeString(packName);
        request.writeInt(this.getAuthTimeoutLimit());
        this.transactChecked(service, 3, request, reply);
        int res = reply.readInt();
        request.recycle();
        reply.recycle();
        return res;
    }

    /**
     * Only NullPointerException is caught here; RemoteException and other runtime failures from
     * transactChecked go back to cancelAuthentication.
     */
    private void binderCallCancelAuthention(IBinder service, IBinder token, String packName) throws RemoteException {
        try {
            Parcel request = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            request.writeInterfaceToken("miui.face.FaceService");
            request.writeStrongBinder(token == null?null:token);
            request.writeString(packName);
            this.transactChecked(service, 4, request, reply);
            request.recycle();
            reply.recycle();
        } catch (NullPointerException e) {
            Log.e(TAG, "binderCallCancelAuthention exception:" + e);
        }

    }

    /**
     * Writes the request for transaction 5. Each optional parcelable (surface, detect area, enroll
     * area) is preceded by 1 when present or 0 when null, so the reader can tell which follow; the
     * step and scaled timeout come last.
     */
    private void binderCallEnroll(IBinder service, IBinder token, byte[] cryptoToken, int groupId, IBinder receiver, int flags, String packName, Surface surface, RectF detectArea, RectF enrollArea, int enrollStep) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(token == null?null:token);
        request.writeByteArray(cryptoToken);
        request.writeInt(groupId);
        request.writeStrongBinder(receiver == null?null:receiver);
        request.writeInt(flags);
        request.writeString(packName);
        if(surface != null) {
            request.writeInt(1);
            surface.writeToParcel(request, 0);
        } else {
            request.writeInt(0);
        }

        if(detectArea != null) {
            request.writeInt(1);
            detectArea.writeToParcel(request, 0);
        } else {
            request.writeInt(0);
        }

        if(enrollArea != null) {
            request.writeInt(1);
            enrollArea.writeToParcel(request, 0);
        } else {
            request.writeInt(0);
        }

        request.writeInt(enrollStep);
        request.writeInt(this.getEnrollTimeoutLimits());
        this.transactChecked(service, 5, request, reply);
        request.recycle();
        reply.recycle();
    }

    /**
     * The group id argument is always 0 from remove; the user id follows it in the request.
     */
    private void binderCallRemove(IBinder service, IBinder token, int faceId, int groupId, int userId, IBinder receiver) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(token == null?null:token);
        request.writeInt(faceId);
        request.writeInt(groupId);
        request.writeInt(userId);
        request.writeStrongBinder(receiver == null?null:receiver);
        this.transactChecked(service, 7, request, reply);
        request.recycle();
        reply.recycle();
    }

    private void binderCallRename(IBinder service, int faceId, int groupId, String name) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeInt(faceId);
        request.writeInt(groupId);
        request.writeString(name);
        this.transactChecked(service, 8, request, reply);
        request.recycle();
        reply.recycle();
    }

    private List<Face> binderCallGetEnrolledFaces(IBinder service, int groupId, String packName) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeInt(groupId);
        request.writeString(packName);
        this.transactChecked(service, 9, request, reply);
        // createTypedArrayList returns null when the reply holds a negative length, so callers
        // must allow a null list.
        List res = reply.createTypedArrayList(Face.CREATOR);
        request.recycle();
        reply.recycle();
        return res;
    }

    private void binderCallAddLoackoutResetCallback(IBinder service, IBinder callback) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(callback);
        this.transactChecked(service, 16, request, reply);
        request.recycle();
        reply.recycle();
    }

    private int binderCallExtCmd(IBinder service, IBinder token, IBinder receiver, int cmd, int param, String packName) throws RemoteException {
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        request.writeInterfaceToken("miui.face.FaceService");
        request.writeStrongBinder(token == null?null:token);
        request.writeStrongBinder(receiver == null?null:receiver);
        request.writeInt(cmd);
        request.writeInt(param);
        request.writeString(packName);
        this.transactChecked(service, 101, request, reply);
        int res = reply.readInt();
        request.recycle();
        reply.recycle();
        return res;
    }

    /**
     * Sends a synchronous transaction and rethrows any exception the service wrote into the reply.
     * Because the throw skips the callers' own recycle lines, each parcel is still recycled
     * exactly once on the failure path.
     */
    private void transactChecked(IBinder service, int code, Parcel request, Parcel reply) throws RemoteException {
        try {
            service.transact(code, request, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            request.recycle();
            reply.recycle();
            throw e;
        }
    }

    /**
     * A supplied handler's looper is used for callbacks; with none, callbacks go back to the main
     * looper even if an earlier call had moved them elsewhere.
     */
    private void useHandler(Handler handler) {
        if(handler != null) {
            this.mHandler = new MiuiFaceManager.ClientHandler(handler.getLooper());
        } else if(this.mHandler.getLooper() != this.mContext.getMainLooper()) {
            this.mHandler = new MiuiFaceManager.ClientHandler(this.mContext.getMainLooper());
        }

    }

    /**
     * Delivers a removal result only when a removal callback exists and both the reported and
     * requested faces are non-null.
     */
    private void sendRemovedResult(Face face, int remaining) {
        if(this.mRemovalCallback == null) {
            return;
        }

        if(face == null || this.mRemovalMiuiface == null) {
            Slog.d(TAG, "Received MSG_REMOVED, but face or mRemovalMiuiface is null, ");
            return;
        }

        Slog.d(TAG, "sendRemovedResult faceId:" + face.getBiometricId() + "  remaining:" + remaining);
        int faceId = face.getBiometricId();
        int reqFaceId = this.mRemovalMiuiface.getBiometricId();
        // Id 0 on either side matches anything. Example: a request with id 0 and a report with id
        // 5 is delivered, while a request with id 3 and a report with id 5 is dropped.
        if(reqFaceId != 0 && faceId != 0 && faceId != reqFaceId) {
            Slog.d(TAG, "Face id didn\'t match: " + faceId + " != " + reqFaceId);
            return;
        }
        this.mRemovalCallback.onRemovalSucceeded(face, remaining);
    }

    /**
     * Only the first non-null callback, in the order enrollment, authentication, removal, hears
     * the error. Example: code 8 with vendor code 2003 passes 2003 on, with "ERROR_TIME_OUT" as
     * the text unless the vendor string array has more than 2003 entries.
     */
    private void sendErrorResult(long deviceId, int errMsgId, int vendorCode) {
        String errorMsg = getErrorString(this.mContext, errMsgId, vendorCode);
        // Vendor errors (8) are reported with their vendor code
        if(this.mEnrollmentCallback != null){
            this.mEnrollmentCallback.onEnrollmentError(errMsgId == 8 ? vendorCode : errMsgId, errorMsg);
        }else if(this.mAuthenticationCallback != null){
            this.mAuthenticationCallback.onAuthenticationError(errMsgId == 8 ? vendorCode : errMsgId, errorMsg);
        }else if(this.mRemovalCallback != null){
            this.mRemovalCallback.onRemovalError(this.mRemovalMiuiface, errMsgId == 8 ? vendorCode : errMsgId, errorMsg);
        }

    }

    /**
     * Only the remaining count reaches the callback; the face argument is not used.
     */
    private void sendEnrollResult(Face face, int remaining) {
        if (this.mEnrollmentCallback != null){
            this.mEnrollmentCallback.onEnrollmentProgress(remaining);
        }
    }

    private void sendAuthenticatedSucceeded(Face face, int userId) {
        if (this.mAuthenticationCallback != null){
            // Built with a null crypto object and the user id taken from the receiver parcel.
            FaceManager.AuthenticationResult result = new FaceManager.AuthenticationResult(null, face, userId, false);
            this.mAuthenticationCallback.onAuthenticationSucceeded(result);
        }
    }

    private void sendAuthenticatedFailed() {
        if (this.mAuthenticationCallback != null){
            this.mAuthenticationCallback.onAuthenticationFailed();
        }
    }

    private void sendLockoutReset(int sensorId) {
        if (this.mLockoutResetCallback != null) {
            this.mLockoutResetCallback.onLockoutReset(sensorId);
        }
    }

    /**
     * The help text comes from getMessageInfo for the acquired code; the device id and vendor code
     * are not passed on.
     */
    private void sendAcquiredResult(long deviceId, int clientInfo, int vendorCode) {
        String msg = this.getMessageInfo(clientInfo);
        if (this.mEnrollmentCallback != null) {
            this.mEnrollmentCallback.onEnrollmentHelp(clientInfo, msg);
        } else if (this.mAuthenticationCallback != null) {
            this.mAuthenticationCallback.onAuthenticationHelp(clientInfo, msg);
        }
    }
    /**
     * In TEE mode the flag is forced to true and stays true for this instance.
     */
    public boolean isFaceUnlockInited() {
        if (isSupportTee) {
            mHasInit = true;
        }
        return this.mHasInit;
    }

    /**
     * Enabled only when the feature is supported and power-save mode was not seen as open.
     */
    public boolean isFaceFeatureEnabled() {
        if (this.isFaceFeatureSupport()) {
            return !this.mIsSuperPower;
        } else {
            return false;
        }
    }

    public boolean isFaceFeatureSupport() {
        return super.isFaceFeatureSupport();
    }

    public boolean isSupportMultiFaceInput() {
        return super.isSupportMultiFaceInput();
    }

    public boolean isSupportScreenOnDelayed() {
        return super.isSupportScreenOnDelayed();
    }

    public int getFailedAttempts() {
        return super.getFailedAttempts();
    }

    public int getLiveAttackAttempts() {
        return super.getLiveAttackAttempts();
    }

    @Override
    public int getEnrollTimeoutLimits() {
        // The base value is multiplied by 1000 before binderCallEnroll writes it, so a base of 30
        // is sent as 30000.
        return super.getEnrollTimeoutLimits()*1000;
    }

    @Override
    public int getAuthTimeoutLimit() {
        // Scaled the same way before binderCallAuthenticate writes it: a base of 5 becomes 5000.
        return super.getAuthTimeoutLimit()*1000;
    }

    public String getMessageInfo(int msgId) {
        return super.getMessageInfo(msgId);
    }

    private class OnAuthenticationCancelListener implements CancellationSignal.OnCancelListener {
        private OnAuthenticationCancelListener() {
        }

        public void onCancel() {
            MiuiFaceManager.this.cancelAuthentication();
        }
    }

    private class OnEnrollCancelListener implements CancellationSignal.OnCancelListener {
        private OnEnrollCancelListener() {
        }

        public void onCancel() {
            MiuiFaceManager.this.cancelEnrollment();
        }
    }

    /**
     * Updates one cached field per setting, chosen by the URI's last path segment; the defaults
     * make an unset count 0, unset validity true and an unset power-save flag false.
     */
    private class FaceObserver extends ContentObserver {
        public FaceObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            switch(uri.getLastPathSegment()) {
                case "face_unlock_has_feature":
                    MiuiFaceManager.this.mFaceCount = Settings.Secure.getIntForUser(MiuiFaceManager.this.mContext.getContentResolver(), "face_unlock_has_feature", 0, 0);
                    break;
                case "face_unlock_valid_feature":
                    // Default 1 here, so a device without this setting treats the faces as valid.
                    MiuiFaceManager.this.mIsValid = 0 != Settings.Secure.getIntForUser(MiuiFaceManager.this.mContext.getContentResolver(), "face_unlock_valid_feature", 1, 0);
                    break;
                case "power_supersave_mode_open":
                    MiuiFaceManager.this.mIsSuperPower = 0 != Settings.System.getIntForUser(MiuiFaceManager.this.mContext.getContentResolver(), "power_supersave_mode_open", 0, 0);
            }
        }
    }

    /**
     * Runs on the main looper or on the looper chosen by useHandler; every service event reaches
     * the app callbacks through handleMessage on that looper.
     */
    private class ClientHandler extends Handler {
        private ClientHandler(Context context) {
            super(context.getMainLooper());
        }

        private ClientHandler(Looper looper) {
            super(looper);
        }

        /**
         * Codes without a case are not handled and are simply dropped here, after the log line.
         */
        public void handleMessage(Message msg) {
            Log.d(MiuiFaceManager.TAG, " handleMessage  callback what:" + msg.what);
            switch(msg.what) {
                case 201:
                    MiuiFaceManager.this.sendEnrollResult((Face)msg.obj, msg.arg1);
                    break;
                case 202:
                    MiuiFaceManager.this.sendAcquiredResult((Long)msg.obj, msg.arg1, msg.arg2);
                    break;
                case 203:
                    MiuiFaceManager.this.sendAuthenticatedSucceeded((Face)msg.obj, msg.arg1);
                    break;
                case 204:
                    MiuiFaceManager.this.sendAuthenticatedFailed();
                    break;
                case 205:
                    MiuiFaceManager.this.sendErrorResult((Long)msg.obj, msg.arg1, msg.arg2);
                    break;
                case 206:
                    MiuiFaceManager.this.sendRemovedResult((Face)msg.obj, msg.arg1);
                    break;
                case 261:
                    // The lockout-reset value carried in msg.obj is not used; callers always see
                    // sensor id 0.
                    int sensorId = 0;
                    MiuiFaceManager.this.sendLockoutReset(sensorId);
            }

        }
    }

    /**
     * Each known error code maps to a framework string resource. For code 8, a vendor code within
     * the vendor string array picks its entry, and some larger vendor codes get fixed names.
     * Anything else is logged and returns an empty string.
     */
    public static String getErrorString(Context context, int errMsg, int vendorCode){
        switch (errMsg){
            case 1:
                return context.getString(17040453);
            case 2:
                return context.getString(17040462);
            case 3:
                return context.getString(17040461);
            case 4:
                return context.getString(17040458);
            case 5:
                return context.getString(17040452);
            case 7:
                return context.getString(17040455);
            case 8:
                String[] msgArray = context.getResources().getStringArray(17236224);
                // Vendor codes inside the array take precedence, so the fixed names below apply
                // only when the code is at or beyond the array length.
                if (vendorCode < msgArray.length) {
                    return msgArray[vendorCode];
                } else if(vendorCode == 2003){
                    return "ERROR_TIME_OUT";
                } else if(vendorCode == 2100) {
                    return "ERROR_BINDER_CALL";
                } else if(vendorCode == 2001){
                    return "ERROR_SERVICE_IS_BUSY";
                } else if(vendorCode == 2002){
                    return "ERROR_SERVICE_IS_IDLE";
                } else if(vendorCode == 2000){
                    return "ERROR_CANCELED";
                }
                break;
            case 9:
                return context.getString(17040456);
            case 10:
                return context.getString(17040463);
            case 11:
                return context.getString(17040459);
            case 12:
                return context.getString(17040454);
            case 15:
                return context.getString(17040460);
        }
        Slog.w(TAG, "Invalid error message: " + errMsg + ", " + vendorCode);
        return "";
    }

    @Override
    public void generateChallenge(int userId, FaceManager.GenerateChallengeCallback callback) {
        // Without the framework manager nothing happens and the callback is never invoked; the
        // revokeChallenge, getFeature, setFeature and detectFace methods below behave the same
        // way.
        if(isSupportTee && mFaceManager!=null){
            mFaceManager.generateChallenge(userId, callback);
        }
    }

    @Override
    public void revokeChallenge(int sensorId, int userId, long challenge) {
        if(isSupportTee && mFaceManager!=null){
            mFaceManager.revokeChallenge(sensorId, userId, challenge);
        }
    }

    @Override
    public void getFeature(int userId, int feature, final FaceManager.GetFeatureCallback callback) {
        if(isSupportTee && mFaceManager!=null){
            mFaceManager.getFeature(userId, feature, callback);
        }
    }

    @Override
    public void setFeature(int userId, int feature, boolean enabled, byte[] hardwareAuthToken, final FaceManager.SetFeatureCallback callback) {
        if(isSupportTee && mFaceManager!=null){
            mFaceManager.setFeature(userId, feature, enabled, hardwareAuthToken, callback);
        }
    }

    @Override
    public void detectFace(CancellationSignal cancel, FaceManager.FaceDetectionCallback callback, int userId) {
        // The user id is wrapped into authenticate options, because the framework call takes those
        // instead of a bare id.
        if(isSupportTee && mFaceManager!=null){
            mFaceManager.detectFace(cancel, callback, new FaceAuthenticateOptions.Builder().setUserId(userId).build());
        }
    }

    /**
     * Non-TEE mode has no sensor descriptions, so a new empty list is returned.
     */
    public List<FaceSensorProperties> getSensorProperties() {
        if(isSupportTee && mFaceManager!=null){
            return mFaceManager.getSensorProperties();
        }
        return new ArrayList<>();
    }

    public List<FaceSensorPropertiesInternal> getSensorPropertiesInternal() {
        if(isSupportTee && mFaceManager!=null){
            return mFaceManager.getSensorPropertiesInternal();
        }
        return new ArrayList<>();
    }
    /**
     * Without the framework manager, 0 is returned for every sensor and user.
     */
    public int getLockoutModeForUser(int sensorId, int userId) {
        if(isSupportTee && mFaceManager!=null){
            return mFaceManager.getLockoutModeForUser(sensorId, userId);
        }
        return 0;
    }
}
