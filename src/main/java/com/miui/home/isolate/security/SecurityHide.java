/*
 * Caches which packages, per user profile, the system security service reports as privacy-hidden
 * or game-storage apps, and answers membership checks against that cache. One reflective query
 * over all profiles fills two per-kind lists, read only by dump, and returns their union. The sync
 * or async loader copies that union into the shared hide list that isSecurityHided reads. Until a
 * load finishes, the hide list is empty.
 */
package com.miui.home.isolate.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.UserHandle;
import android.util.Log;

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
     * Union of both kinds across all profiles; a package of both kinds appears twice.
     */
    private static List<PackageAndUser> mHideItemList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Cleared at the start of each query, so dump shows the latest run; a failure mid-loop leaves
     * only the entries added before it.
     */
    private static final List<PackageAndUser> mHidePackages = Collections.synchronizedList(new ArrayList<>());

    private static final List<PackageAndUser> mGameStoragePackages = Collections.synchronizedList(new ArrayList<>());

    @SuppressLint({"WrongConstant"})
    private static Function<Context, ArrayList<PackageAndUser>> sQueryFunc = context -> {
        try {
            ArrayList<PackageAndUser> items = new ArrayList<>();
            // A null service makes getClass() throw, and the catch returns null, which sConsumer
            // treats as nothing to add.
            Object securityManager =  context.getSystemService("security");
            List<UserHandle> userProfiles = UserManagerCompat.getInstance(context).getUserProfiles();
            mHidePackages.clear();
            mGameStoragePackages.clear();
            for (UserHandle userHandle : userProfiles) {
                int userId = LauncherUtils.getUserId(userHandle);
                List<String> packages = (List<String>) ReflectUtils.invokeObject(securityManager.getClass(),
                        securityManager, "getAllPrivacyApps", List.class,
                        new Class[]{int.class}, userId);
                if (packages != null) {
                    Log.i("SecurityHide", "隐藏的应用" + packages);
                    for (String packageName : packages) {
                        PackageAndUser packageAndUser = new PackageAndUser(packageName, userHandle);
                        items.add(packageAndUser);
                        mHidePackages.add(packageAndUser);
                    }
                }
                List<String> gameStoragePackages = (List<String>) ReflectUtils.invokeObject(securityManager.getClass(),
                                            securityManager, "getAllGameStorageApps", List.class,
                                            new Class[]{int.class}, userId);
                if (gameStoragePackages != null && gameStoragePackages.size() > 0) {
                    for (String packageName : gameStoragePackages) {
                        PackageAndUser packageAndUser = new PackageAndUser(packageName, userHandle);
                        items.add(packageAndUser);
                        mGameStoragePackages.add(packageAndUser);
                    }
                }
            }
            return items;
        } catch (Exception e) {
            Log.d("Launcher.SecurityHide", "getSecurityHideItems", e);
            return null;
        }
    };

    /**
     * Only appends and never clears, so each caller empties mHideItemList first; null and empty
     * results leave it unchanged.
     */
    private static Consumer<ArrayList<PackageAndUser>> sConsumer = hideItems -> {
        if (hideItems == null || hideItems.isEmpty()) {
            return;
        }
        mHideItemList.addAll(hideItems);
    };

    public static void getSecurityHideItemsAsync(Context context) {
        // Cleared up front so lookups made while the background query runs find no hidden items
        // rather than stale ones.
        mHideItemList.clear();

        AsyncTaskExecutorHelper.execParallel(sQueryFunc, hideItems -> {
            // Clear and refill hold the list's own mutex, the one the synchronized list uses, so
            // contains() sees the list before or after the refill, never part-way.
            synchronized (mHideItemList) {
                mHideItemList.clear();
                sConsumer.accept(hideItems);
            }
            // Posted even when the query returned null and the list stayed empty.
            AsyncTaskExecutorHelper.getEventBus().post(new SecurityHideMessage());
        }, context);
    }

    public static void getSecurityHideItems(Context context) {
        // The reflective query runs on the calling thread; clear and add are separate steps, so a
        // concurrent reader may briefly see an empty list.
        Preconditions.assertNonUiThread();
        mHideItemList.clear();
        sConsumer.accept(sQueryFunc.apply(context));
    }

    public static List<PackageAndUser> getHideItemList() {
        // Returns the live synchronized list, not a copy; iterating it requires holding its lock.
        return mHideItemList;
    }

    public static void dump(PrintWriter writer) throws Exception {
        dump(writer, mHidePackages, 1);
        dump(writer, mGameStoragePackages, 2);
    }

    /**
     * Flag 1 prints Hide, any other value GameStorage; each entry ends with a comma, e.g.
     * Items:[packageName = a, user = ...],.
     */
    private static void dump(PrintWriter writer, List<PackageAndUser> packageList , int flag) {
        if (packageList == null || packageList.isEmpty()){
            return;
        }

        StringBuilder sb = new StringBuilder();
        packageList.forEach(packageAndUser -> sb.append(packageAndUser.toString()).append(","));
        writer.println(" SecurityHideClass " + (flag == 1 ? "Hide" : "GameStorage") + " list Items:" + sb);
    }

    public static boolean isSecurityHided(PackageAndUser packageAndUser){
        List<PackageAndUser> hideItemList = getHideItemList();
        if (hideItemList != null) {
            return hideItemList.contains(packageAndUser);
        }
        return false;
    }
}
