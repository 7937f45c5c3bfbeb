/*
 * Collects the apps that the system security service reports as privacy apps or game storage apps
 * for every user profile, and keeps them as package-and-user pairs. sQueryFunc does the lookup and
 * refreshes the per-kind lists used by dump, while sConsumer copies the combined result into
 * mHideItemList, which getHideItemList exposes directly. getSecurityHideItemsAsync runs the lookup
 * on a background executor and posts a SecurityHideMessage on the event bus when done;
 * getSecurityHideItems runs it on the current non-UI thread. All state is static and shared by
 * every caller.
 */
package com.miui.home.launcher.common;

import android.content.Context;
import android.os.UserHandle;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherModel.PackageAndUser;
import com.miui.home.launcher.common.messages.SecurityHideMessage;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.Preconditions;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.ReflectUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class SecurityHide {
    /**
     * Combined result of the last query, handed out as-is by getHideItemList; because it is a
     * synchronized list, callers that iterate it must hold its lock, since a refresh clears and
     * refills it concurrently.
     */
    private static List<PackageAndUser> mHideItemList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Per-kind lists filled during the query and read only by dump.
     */
    private static final List<PackageAndUser> mHidePackages = Collections.synchronizedList(new ArrayList<>());
    private static final List<PackageAndUser> mGameStoragePackages = Collections.synchronizedList(new ArrayList<>());

    /**
     * Asks the "security" system service, through reflection, for the privacy apps and game
     * storage apps of each user profile, and tags each package with its user, so the same package
     * in two profiles gives two items.
     */
    private static Function<Void, ArrayList<PackageAndUser>> sQueryFunc = (Void aVoid) -> {
        try {
            List privacyApps;
            List gameStorageApps;
            List<String> tPackages;
            ArrayList<PackageAndUser> securityHideItems = new ArrayList<>();
            Context context = Application.getInstance();
            Object securityManager = context.getSystemService("security");
            List<UserHandle> allUsers = UserManagerCompat.getInstance(context).getUserProfiles();
            // Cleared when the query starts and filled as results arrive, so after an exception
            // midway they hold only the profiles handled so far.
            mHidePackages.clear();
            mGameStoragePackages.clear();
            for (UserHandle user : allUsers) {
                int userId = LauncherUtils.getUserId(user);
                privacyApps = (List) ReflectUtils.invokeObject(securityManager.getClass(), securityManager, "getAllPrivacyApps", List.class, new Class[]{int.class}, userId);
                if (privacyApps != null) {
                    Log.i("SecurityHide", "隐藏的应用" + privacyApps);
                    tPackages = (List<String>) privacyApps;
                    for (String packageName : tPackages) {
                        PackageAndUser item = new PackageAndUser(packageName, user);
                        securityHideItems.add(item);
                        mHidePackages.add(item);
                    }
                }
                gameStorageApps = (List) ReflectUtils.invokeObject(securityManager.getClass(), securityManager, "getAllGameStorageApps", List.class, new Class[]{int.class}, userId);
                if (gameStorageApps != null && gameStorageApps.size() > 0) {
                    tPackages = (List<String>) gameStorageApps;
                    for (String packageName : tPackages) {
                        PackageAndUser item = new PackageAndUser(packageName, user);
                        securityHideItems.add(item);
                        mGameStoragePackages.add(item);
                    }
                }
            }

            return securityHideItems;
        } catch (Exception e) {
            Log.d("Launcher.SecurityHide", "getSecurityHideItems", e);
        }
        // Any failure, such as the service lacking a reflected method, ends here with null, which
        // sConsumer ignores, leaving mHideItemList empty.
        return null;
    };

    /**
     * Only appends, and only a non-empty result; it never clears, so callers clear first to avoid
     * duplicates.
     */
    private static Consumer<ArrayList<PackageAndUser>> sConsumer = (ArrayList<PackageAndUser> securityHideItems) -> {
        if (securityHideItems != null && !securityHideItems.isEmpty()) {
            mHideItemList.addAll(securityHideItems);

        }
    };

    public static void getSecurityHideItemsAsync() {
        // Cleared before the query runs, so readers see an empty list until the callback fills it.
        mHideItemList.clear();
        AsyncTaskExecutorHelper.execParallel(sQueryFunc, (securityHideItems) -> {
                    // Holding the list's lock makes the clear and the refill a single step for any
                    // reader that also locks the list while iterating.
                    synchronized (mHideItemList) {
                        mHideItemList.clear();
                        sConsumer.accept(securityHideItems);
                    }
                    // Posted even when the query failed, so listeners hear about every finished
                    // refresh.
                    AsyncTaskExecutorHelper.getEventBus().post(new SecurityHideMessage());
                }, null);
    }

    public static void getSecurityHideItems() {
        // The query runs on the calling thread and makes system service calls through reflection,
        // so it must stay off the UI thread.
        Preconditions.assertNonUiThread();
        mHideItemList.clear();
        sConsumer.accept(sQueryFunc.apply(null));
    }

    public static List<PackageAndUser> getHideItemList(){
        return mHideItemList;
    }

    public static void dump(PrintWriter pw) throws Exception {
        dump(pw, mHidePackages, 1);
        dump(pw, mGameStoragePackages, 2);
    }
    /**
     * Type 1 is labelled Hide and any other value GameStorage; an empty list prints nothing, and
     * every item is followed by a comma, so items A and B give " SecurityHideClass Hide list
     * Items:A,B,".
     */
    private static void dump(PrintWriter pw, List<PackageAndUser> list, int type){
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            list.forEach(info -> {
                sb.append(info.toString());
                sb.append(",");
            });
            String typeS = "GameStorage";
            if (type == 1) {
                typeS = "Hide";
            }
            pw.println(" SecurityHideClass "+ typeS + " list Items:" + sb);
        }
    }
}
