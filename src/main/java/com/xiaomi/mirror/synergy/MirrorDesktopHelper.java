/*
 * Bridges content-URI changes about the mirrored desktop to a single registered
 * MirrorDesktopCallback. Registration installs six content observers on the caller's Handler, and
 * each one calls sendMessageToCallback with one message code. That method delivers the code at
 * once when a callback is registered; otherwise it stores the code in a time-stamped queue, which
 * is replayed before the next delivery. Each delivery re-reads the current state through the SDK
 * singleton or the settings and then calls the matching callback method. A death link on the
 * remote process's binder turns that process's death into a device-list clear.
 */
package com.xiaomi.mirror.synergy;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.mirror.MirrorDesktopInfo;
import com.xiaomi.mirror.SystemSettingsUtils;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MirrorDesktopHelper implements IBinder.DeathRecipient {
    private static final String TAG              = "MirrorDesktopHelper";
    /**
     * Delay before the initial state push that registration posts.
     */
    public static final  long   HANDLER_TIMEOUT_MILLIS              = 1000;
    /**
     * Age after which a queued message is dropped instead of being replayed.
     */
    public static final  long   TIMEOUT_MILLIS              = 5000L;
    /**
     * Message codes passed through sendMessageToCallback; handleMessage dispatches each one to one
     * of the mirror* methods.
     */
    public static final  int  MSG_MIRROR_DEVICE_LIST_UPDATE = 901;
    public static final  int  MSG_MIRROR_DEVICE_LIST_CLEAR = 902;
    public static final  int  MSG_MIRROR_DESKTOP_SHOW_OR_HIDE = 903;
    public static final  int  MSG_MIRROR_SEAT_CHANGED = 904;
    public static final  int  MSG_MIRROR_DESKTOP_CONFIG_CHANGED = 905;
    public static final  int  MSG_MIRROR_DESKTOP_OPEN_OR_CLOSE = 906;
    public static final  int  MSG_MIRROR_DESKTOP_ICON_DISABLE = 907;

    /**
     * These URIs are observed with notifyForDescendants set to false, so only changes notified on
     * these exact URIs reach the observers.
     */
    private static final Uri URI_MIRROR_DESKTOP_VISIBILITY =
            MiuiSynergySdk.getUriFor("mirror_desktop_device_visibility");
    private static final Uri URI_MIRROR_OPEN_OR_CLOSE =
            MiuiSynergySdk.getUriFor("mirror_open_or_close");
    private static final Uri URI_MIRROR_DEVICE_UPDATE =
            MiuiSynergySdk.getUriFor("mirror_device_update");
    private static final Uri URI_MIRROR_CONFIGURATION =
            MiuiSynergySdk.getUriFor("mirror_configuration");
    /**
     * The seat key is watched in secure settings, while the other keys come from the SDK's URI
     * builder.
     */
    private static final Uri URI_MIRROR_SETTINGS_SEAT =
            Settings.Secure.getUriFor("pref_key_mirror_seat");
    private static final Uri URI_MIRROR_DESKTOP_ICON =
            MiuiSynergySdk.getUriFor("mirror_desktop_icon");
    private MirrorDesktopCallback        mMirrorDesktopCallback;
    private Handler                      mHandler;
    /**
     * Held softly so the helper does not keep the caller's Context alive; once it is cleared,
     * handleMessage ignores every message.
     */
    private SoftReference<Context>       mContextRef;
    private ContentObserver              mDesktopVisibilityObserver;
    private ContentObserver              mDesktopOpenObserver;
    private ContentObserver              mDeviceUpdateObserver;
    private ContentObserver              mConfigurationObserver;
    private ContentObserver              mSeatObserver;
    private ContentObserver              mDesktopIconObserver;
    /**
     * Pending pairs of (message code, enqueue time in ms), kept while no callback is registered;
     * the list is also the lock for registration state and dispatch.
     */
    private final LinkedList<Pair<Integer,Long>> mMessageQueue = new LinkedList<>();
    /**
     * Set true only by registration and false by unregistration; together with a non-null callback
     * it decides whether a message is delivered or queued.
     */
    private volatile boolean  mIsRegister                 = false;
    /**
     * Binder of the remote process, linked to this object's death notification; null means it has
     * not been obtained yet or has already been released.
     */
    private IBinder   mAliveBinder;

    /**
     * Posted once per registration; after the delay it pushes the current device list, visibility,
     * seat and configuration so that a new callback starts with full state. Open/close and icon
     * state are not part of this push.
     */
    private Runnable  mRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessageToCallback(MSG_MIRROR_DEVICE_LIST_UPDATE);
            sendMessageToCallback(MSG_MIRROR_DESKTOP_SHOW_OR_HIDE);
            sendMessageToCallback(MSG_MIRROR_SEAT_CHANGED);
            sendMessageToCallback(MSG_MIRROR_DESKTOP_CONFIG_CHANGED);
        }
    };
    /**
     * False after unregistration, when the reference is nulled, or when the Context has been
     * garbage collected.
     */
    private boolean  isContextValid() {
        return mContextRef != null && mContextRef.get() != null;
    }

    /**
     * Obtains and links the remote binder, doing nothing while one is already held. It is called
     * at registration and on every device-list change, so a restarted remote process gets linked
     * again.
     */
    private void  checkRemoteProcess() {
        if ( (mAliveBinder == null) && isContextValid()) {
            MiuiSynergySdk  instance =  MiuiSynergySdk.getInstance();
            mAliveBinder =  instance.getAliveBinder(mContextRef.get());
            if (mAliveBinder != null) {
                try {
                    mAliveBinder.linkToDeath(this, 0);
                } catch (RemoteException re) {
                    re.printStackTrace();
                    // linkToDeath throws if the binder is already dead; clearing the field lets a
                    // later call try again.
                    mAliveBinder = null;
                }
            }

        }
    }

    /**
     * 执行点击退出镜像
     */
    public void performExitMirrorClick(Context context) {
        Bundle  bundle = new Bundle();
        try {
            // Sends the request through the content resolver with an empty extras bundle; failures
            // are only printed.
            CallMethod.doCall(context.getContentResolver(),"performExitMirrorClick", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
        执行点击镜像设备图标
     */
    public void performMirrorDeviceIconClick(Context context, String extra) {
        Bundle  bundle = new Bundle();
        // The caller's string is forwarded under the key "extra".
        bundle.putString("extra", extra);
        try {
            CallMethod.doCall(context.getContentResolver(), "performMirrorDeviceIconClick", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册镜像桌面事件回调
     */
    public void  registerMirrorDesktopCallback(Context context,  MirrorDesktopCallback callback, Handler handler) {
        Log.i(TAG, "registerMirrorDesktopCallback() ");
        // Removes the observers and death link of any earlier registration so that none of them is
        // registered twice.
        if (callback != null) {
            unRegisterMirrorDesktopCallback(context);
        }
        // Cancels the initial-state push of an earlier registration before posting a new one; that
        // push may be sitting on a different Handler.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mHandler = handler;
        mHandler.postDelayed(mRunnable, HANDLER_TIMEOUT_MILLIS);

        // With a null callback the runnable is still posted, but its messages are only queued
        // because no callback is valid.
        if (callback ==  null) {
            mMirrorDesktopCallback = null;
            mContextRef = null;
            return;
        }
        // State and observers are replaced under the queue lock, so sendMessageToCallback, which
        // takes the same lock, cannot dispatch halfway through the swap.
        synchronized (mMessageQueue) {
            mContextRef = new SoftReference<>(context);
            mMirrorDesktopCallback = callback;
            mIsRegister = true;
            // Each observer runs onChange on the given Handler's thread and forwards one message
            // code.
            mDeviceUpdateObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    sendMessageToCallback(MSG_MIRROR_DEVICE_LIST_UPDATE);
                    // A device-list change is also the point where the remote binder gets linked
                    // again if none is held.
                    checkRemoteProcess();
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_DEVICE_UPDATE, false,mDeviceUpdateObserver);

            mDesktopVisibilityObserver =  new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.i(TAG, "registerMirrorDesktopCallback() mDesktopVisibilityObserver onChange ");
                    sendMessageToCallback(MSG_MIRROR_DESKTOP_SHOW_OR_HIDE);
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_DESKTOP_VISIBILITY, false,mDesktopVisibilityObserver);

            mDesktopOpenObserver =  new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    sendMessageToCallback(MSG_MIRROR_DESKTOP_OPEN_OR_CLOSE);
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_OPEN_OR_CLOSE, false,mDesktopOpenObserver);

            mConfigurationObserver =  new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    sendMessageToCallback(MSG_MIRROR_DESKTOP_CONFIG_CHANGED);
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_CONFIGURATION, false,mConfigurationObserver);

            mSeatObserver =  new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    sendMessageToCallback(MSG_MIRROR_SEAT_CHANGED);
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_SETTINGS_SEAT, false,mSeatObserver);

            mDesktopIconObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    sendMessageToCallback(MSG_MIRROR_DESKTOP_ICON_DISABLE);
                }
            };
            context.getContentResolver().registerContentObserver(URI_MIRROR_DESKTOP_ICON, false,mDesktopIconObserver);
        }

        // Runs after the observers exist; if linking fails here, the next device-list change
        // retries it.
        checkRemoteProcess();
    }
    /**
     * The caller holds the queue lock. One pass drops expired entries and earlier copies of the
     * same code, and it treats list update and list clear as a single slot. Example: UPDATE at t=0
     * then CLEAR at t=1000 leaves only CLEAR@1000; a SEAT at t=7000 then also drops CLEAR, because
     * 1000+5000 < 7000.
     */
    private void enqueueMessage(int message) {
        final Iterator<Pair<Integer,Long>> iterator = mMessageQueue.iterator();
        final long time = System.currentTimeMillis();
        while (iterator.hasNext()) {
            final Pair<Integer,Long>  pair =  iterator.next();
            if ( pair.second + TIMEOUT_MILLIS < time  ) {
                iterator.remove();
            } else if (message == pair.first) {
                iterator.remove();
            } else if ( (message == MSG_MIRROR_DEVICE_LIST_UPDATE  || message == MSG_MIRROR_DEVICE_LIST_CLEAR)
              && (pair.first == MSG_MIRROR_DEVICE_LIST_UPDATE || pair.first == MSG_MIRROR_DEVICE_LIST_CLEAR))  {
                // 设备列表的更新与清除只保留最新一条
                iterator.remove();
            }
        }
        // The new code always goes last, so replay follows the arrival order of the surviving
        // messages.
        mMessageQueue.addLast(new Pair<>(message, time));
    }

    /**
     * Each handler re-reads the current state itself, so a replayed code reports the state at
     * delivery time rather than at enqueue time. Codes with no case are ignored.
     */
    private void  handleMessage(int message)  {
        if (!isContextValid()) {
            return;
        }
        switch (message) {
            case MSG_MIRROR_DEVICE_LIST_UPDATE:
                mirrorDeviceListUpdate();
                break;

            case MSG_MIRROR_DEVICE_LIST_CLEAR:
                mirrorDeviceListClear();
                break;

            case MSG_MIRROR_DESKTOP_SHOW_OR_HIDE:
                mirrorDesktopShowOrHide();
                break;

            case MSG_MIRROR_DESKTOP_OPEN_OR_CLOSE:
                mirrorDesktopOpenOrClose();
                break;

            case MSG_MIRROR_SEAT_CHANGED:
                mirrorSeatChanged();
                break;

            case MSG_MIRROR_DESKTOP_CONFIG_CHANGED:
                mirrorDesktopConfigChanged();
                break;

            case MSG_MIRROR_DESKTOP_ICON_DISABLE:
                mirrorDesktopIconDisable();
                break;
        }
    }

    /**
     * Empties the queue in insertion order, skipping entries older than TIMEOUT_MILLIS, all
     * measured against one timestamp taken before the loop.
     */
    private void  handleQueue() {
        final long time = System.currentTimeMillis();
        while (!mMessageQueue.isEmpty()) {
            final Pair<Integer,Long> pair = mMessageQueue.poll();
            if (pair.second + TIMEOUT_MILLIS < time) {
                continue;
            }
            handleMessage(pair.first);
        }
    }

    /**
     *  发送消息
     */
    private void sendMessageToCallback(int message)  {
        synchronized (mMessageQueue) {
            if (isDesktopCallbackValid()) {
                handleQueue();
                handleMessage(message);
            } else {
                enqueueMessage(message);
            }
        }
    }

    private boolean isDesktopCallbackValid() {
        final boolean  result =  mIsRegister && (mMirrorDesktopCallback != null);
        Log.i(TAG, "isDesktopCallbackValid result = " + result);
        return result;
    }

    private void  mirrorDeviceListUpdate() {
        Log.i(TAG, "mirrorDeviceListUpdate");
        MiuiSynergySdk  synergySdk = MiuiSynergySdk.getInstance();
        // The list is passed to the callback as returned, including when it is null.
        List deviceInfoList =  synergySdk.queryMirrorDesktopDevices(mContextRef.get());
        Log.i(TAG, "mirrorDeviceListUpdate deviceInfoList: " + (deviceInfoList == null ? "null" : "size= "  + deviceInfoList.size() ));
        if (mMirrorDesktopCallback != null) {
            mMirrorDesktopCallback.onDeviceListUpdate(deviceInfoList);
        } else {
            Log.i(TAG, "mirrorDeviceListUpdate mMirrorDesktopCallback is null");
        }
    }

    private void  mirrorDeviceListClear() {
        Log.i(TAG, "mirrorDeviceListClear");
        if (mMirrorDesktopCallback != null) {
            // A null list stands for a cleared device list; this is what binderDied produces.
            mMirrorDesktopCallback.onDeviceListUpdate(null);
        } else {
            Log.i(TAG, "mirrorDeviceListClear mMirrorDesktopCallback is null");
        }
    }

    private void mirrorDesktopIconDisable() {
        Log.i(TAG, "mirrorDesktopIconDisable");
        if (mMirrorDesktopCallback != null) {
            // The value defaults to 0 when absent; only the value 1 is reported as true.
            int  state = MiuiSynergySdk.getInstance().getInt(mContextRef.get(),
                    URI_MIRROR_DESKTOP_ICON, 0);
            mMirrorDesktopCallback.onMirrorDesktopIconChanged(state == 1);
        } else {
            Log.i(TAG, "mirrorDesktopIconDisable mMirrorDesktopCallback is null");
        }
    }

    /**
     * 处理镜像桌面打开或者关闭
     */
    private void  mirrorDesktopOpenOrClose() {
        Log.i(TAG, "mirrorDesktopOpenOrClose");
        if (mMirrorDesktopCallback != null) {
            // Only 1 means open; 0 is also the result when the value is unset.
            int  state = MiuiSynergySdk.getInstance().getInt(mContextRef.get(),
                            URI_MIRROR_OPEN_OR_CLOSE, 0);
            mMirrorDesktopCallback.onMirrorDeskOpenOrClose( state == 1);
        } else {
            Log.i(TAG, "mirrorDesktopOpenOrClose mMirrorDesktopCallback is null");
        }
    }

    /**
     * 处理镜像桌面显示或者隐藏
     */
    private void  mirrorDesktopShowOrHide() {
        Log.i(TAG, "mirrorDesktopShowOrHide()  ");
        if (mMirrorDesktopCallback ==  null) {
            Log.i(TAG, "mirrorDesktopShowOrHide()  mMirrorDesktopCallback is null");
            return;
        }
        int  isVisible =  MiuiSynergySdk.getInstance().getInt(mContextRef.get(), URI_MIRROR_DESKTOP_VISIBILITY, 0);
        // Any non-zero value counts as visible, and then the current desktop info is queried and
        // sent along; otherwise only the hide callback fires.
        if (isVisible != 0) {
            MiuiSynergySdk  sync  = MiuiSynergySdk.getInstance();
            final MirrorDesktopInfo mirrorInfo =  sync.queryMirrorDesktopInfo(mContextRef.get());
            mMirrorDesktopCallback.onMirrorDesktopShow(mirrorInfo);
        } else {
            mMirrorDesktopCallback.onMirrorDesktopHide();
        }
    }
    private void  mirrorDesktopConfigChanged()  {
        Log.i(TAG, "mirrorDesktopConfigChanged()  ");
        if (mMirrorDesktopCallback ==  null) {
            Log.i(TAG, "mirrorDesktopConfigChanged()  mMirrorDesktopCallback is null");
            return;
        }
        MiuiSynergySdk  sync  = MiuiSynergySdk.getInstance();
        // The info is forwarded exactly as returned.
        MirrorDesktopInfo info = sync.queryMirrorDesktopInfo(mContextRef.get());
        mMirrorDesktopCallback.onMirrorDesktopConfigChanged(info);
    }

    private void  mirrorSeatChanged()  {
        Log.i(TAG, "mirrorSeatChanged()  ");
        if (mMirrorDesktopCallback ==  null) {
            Log.i(TAG, "mirrorSeatChanged()  mMirrorDesktopCallback is null");
            return;
        }
        // Reads the key that the seat observer watches, defaulting to 0 when it is unset.
        int currentSeat = SystemSettingsUtils.getInt(mContextRef.get(),
                "pref_key_mirror_seat", 0);
        mMirrorDesktopCallback.onMirrorSeatChanged(currentSeat);
    }
    /**
     * 注销镜像桌面事件回调
     */
    public void  unRegisterMirrorDesktopCallback(Context context) {
        // Clearing the registration under the lock makes later messages go to the queue instead of
        // being delivered, until the next registration; the queue itself is kept.
        synchronized (mMessageQueue) {
            mIsRegister = false;
            mMirrorDesktopCallback = null;
            mContextRef = null;

            if (mDeviceUpdateObserver !=  null) {
                // Each observer is nulled after unregistering, so a repeated call skips it.
                context.getContentResolver().unregisterContentObserver(mDeviceUpdateObserver);
                mDeviceUpdateObserver = null;
            }
            if (mDesktopVisibilityObserver !=  null) {
                context.getContentResolver().unregisterContentObserver(mDesktopVisibilityObserver);
                mDesktopVisibilityObserver = null;
            }
            if (mConfigurationObserver !=  null) {
                context.getContentResolver().unregisterContentObserver(mConfigurationObserver);
                mConfigurationObserver = null;
            }
            if (mDesktopOpenObserver !=  null) {
                context.getContentResolver().unregisterContentObserver(mDesktopOpenObserver);
                mDesktopOpenObserver = null;
            }
            if (mSeatObserver != null) {
                context.getContentResolver().unregisterContentObserver(mSeatObserver);
                mSeatObserver = null;
            }
            if (mDesktopIconObserver != null) {
                context.getContentResolver().unregisterContentObserver(mDesktopIconObserver);
                mDesktopIconObserver = null;
            }

        }
        // Stops a pending initial-state push.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        unlinkToDeath();
    }


    /**
     * Releases the death link and clears the field so that checkRemoteProcess can link a fresh
     * binder later.
     */
    private void unlinkToDeath() {
        if (mAliveBinder != null) {
            mAliveBinder.unlinkToDeath(this, 0);
            mAliveBinder = null;
        }
    }

    /**
     * Called by Binder when the remote process dies. Listeners get a cleared device list, which is
     * queued if none is registered. Then the dead binder is dropped so the next device-list change
     * links a new one.
     */
    @Override
    public void binderDied() {
        sendMessageToCallback(MSG_MIRROR_DEVICE_LIST_CLEAR);
        unlinkToDeath();
    }
}
