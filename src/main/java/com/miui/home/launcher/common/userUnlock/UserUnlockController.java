/*
 * Defers work until a user profile is unlocked. Submitted tasks run at once when the calling
 * process's user is already unlocked, and otherwise they are queued per user.
 * registerBroadcastReceiver adds an ACTION_USER_UNLOCKED receiver for each profile still locked at
 * that moment. When one of those receivers fires, onUserUnlock takes that user's queue out of the
 * map and runs every task in it. Tasks queued for a user run only if such a receiver was
 * registered for that user.
 */
package com.miui.home.launcher.common.userUnlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.UserHandle;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.isolate.UserUtils;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class UserUnlockController {
    /**
     * Waiting tasks per locked user, in submission order; a user's list is created when its first
     * task is queued.
     */
    private HashMap<UserHandle, List<UserUnlockBgTask>> mUserHandleUserUnlockTaskHashMap = new HashMap<>();
    /**
     * Kept so that unregisterBroadcastReceiver can unregister each receiver this class added.
     */
    private List<BroadcastReceiver> mUserUnlockBroadcastReceiverList = new ArrayList<>();
    private UserManagerCompat mUserManager;

    public UserUnlockController(Context context) {
        mUserManager = UserManagerCompat.getInstance(context);
    }

    private BroadcastReceiver getUserUnlockBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra falls back to -1, and only an id that resolves to a non-null
                // handle triggers the unlock handling.
                int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
                UserHandle userHandle = mUserManager.getUserForUserId(userId);
                if (userHandle != null) {
                    onUserUnlock(userHandle);
                }
            }
        };
    }

    public void registerBroadcastReceiver(Context context) {
        IntentFilter userUnlockedFilter = new IntentFilter();
        userUnlockedFilter.addAction(Intent.ACTION_USER_UNLOCKED);
        // A profile that is already unlocked here gets no receiver; tasks submitted for it run
        // immediately instead.
        for (UserHandle user : mUserManager.getUserProfiles()) {
            if (!UserUtils.isUserUnlocked(user, ContextProvider.INSTANCE.getAppContext())) {
                BroadcastReceiver userUnlockBroadcastReceiver = getUserUnlockBroadcastReceiver();
                LauncherUtils.registerReceiverAsUser(context, userUnlockBroadcastReceiver, user, userUnlockedFilter, null, null);
                mUserUnlockBroadcastReceiverList.add(userUnlockBroadcastReceiver);
                MiuiHomeLog.log("UserUnlockController", "register USER_UNLOCK broadcastReceiver for user(" + user + ")");
            }
        }
    }

    public void unregisterBroadcastReceiver(Context context) {
        for (BroadcastReceiver userUnlockBroadcastReceiver : mUserUnlockBroadcastReceiverList) {
            context.unregisterReceiver(userUnlockBroadcastReceiver);
        }
        MiuiHomeLog.log("UserUnlockController", "unregister USER_UNLOCK broadcastReceiver, size=" + mUserUnlockBroadcastReceiverList.size());
    }

    private void onUserUnlock(UserHandle userHandle) {
        // The list is removed rather than read, so a repeated broadcast for the same user finds
        // nothing and each queued task runs only once.
        List<UserUnlockBgTask> tasks = mUserHandleUserUnlockTaskHashMap.remove(userHandle);
        MiuiHomeLog.log("UserUnlockController", "user(" + userHandle + ") unlock, run its waiting task(size=" + (tasks == null ? 0 : tasks.size()) + ")");
        if (tasks != null) {
            for (UserUnlockBgTask bgTask : tasks) {
                bgTask.run();
            }
        }
    }

    /**
     * Runs for the calling process's user with a null consumer, so only the background supplier
     * does any work.
     */
    public void waitForUserUnlockAndRunOnNonUiThread(Supplier<Void> bgTask) {
        waitForUserUnlockAndRunAsync(bgTask, null, Process.myUserHandle());
    }

    public <R> void waitForUserUnlockAndRunAsync(Supplier<R> bgTask, Consumer<R> fgTaskConsumer) {
        waitForUserUnlockAndRunAsync(bgTask, fgTaskConsumer, Process.myUserHandle());
    }

    /**
     * Unlock state is checked at submission time, not when the task later runs.
     */
    private <R> void waitForUserUnlockAndRunAsync(Supplier<R> bgTask, Consumer<R> fgTaskConsumer, UserHandle userHandle) {
        UserUnlockBgTask ubgTask = new UserUnlockBgTask(bgTask, fgTaskConsumer);
        if (UserUtils.isUserUnlocked(userHandle, ContextProvider.INSTANCE.getAppContext())) {
            ubgTask.run();
        } else {
            List<UserUnlockBgTask> tasks = mUserHandleUserUnlockTaskHashMap.get(userHandle);
            if (tasks == null) {
                tasks = new ArrayList<>();
                mUserHandleUserUnlockTaskHashMap.put(userHandle, tasks);
            }
            tasks.add(ubgTask);
        }
    }
}
