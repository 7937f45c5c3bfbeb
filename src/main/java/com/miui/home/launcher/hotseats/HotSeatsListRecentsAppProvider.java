/*
 * Keeps a short, position-stable list of recently used apps and app pairs for the hotseat
 * recommendation area, built from the recents task list. Task-stack callbacks, and
 * RecentTasksChangedEvent on Android T and later, post one debounced message to a main-thread
 * handler. On fold large-screen mode or pads, that handler re-evaluates the recents and notifies
 * the bound RecommendContainer. Each evaluation loads tasks on a background executor, drops apps
 * already in the hotseat, keeps the five newest, maps them to PairShortcutInfo and merges them
 * into mRecentsRecommendApps. getRecommendApps hands out entries through a per-user cache, and
 * onAttachedToWindow/onDetachedFromWindow must pair up to register and unregister the listeners.
 */
package com.miui.home.launcher.hotseats;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.TaskStackChangeListener;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.RecentsModel;
import com.miui.home.recents.messages.RecentTasksChangedEvent;
import com.miui.home.recents.util.PairUtils;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotSeatsListRecentsAppProvider {
    /**
     * Message code used for every debounced refresh; postUpdateRecommendTasks keeps at most one
     * pending at a time.
     */
    public static final int MSG_UPDATE_RECOMMEND = 0;
    private static final String TAG = "HotSeatsListRecentsAppProvider";
    /**
     * Ordered recommendation list, mutated in place by rearrangeRecentsRecommendTasks and read by
     * getRecommendApps.
     */
    private final List<PairShortcutInfo> mRecentsRecommendApps = new ArrayList();
    /**
     * Per-user map from [package1, package2 or null] to one shared PairShortcutInfo instance.
     */
    private final PairShortcutCache mRecommendShortcutCache = new PairShortcutCache();

    /**
     * Queried on every evaluation so apps already placed in the hotseat are never recommended.
     */
    private final Supplier<List<ItemInfo>> mHotSeatItemFetcher;
    private RecommendContainer mRecommendContainer;
    private Handler mHandler;

    /**
     * Background task-stack callback that only schedules a debounced refresh.
     */
    private final TaskStackChangeListener mTaskStackChangeListener = new TaskStackChangeListener() {
        @Override
        public void onTaskStackChangedBackground() {
            HotSeatsListRecentsAppProvider.this.onTaskStackChangedBackground();
        }
    };
    private final Context mContext;

    public HotSeatsListRecentsAppProvider(Supplier<List<ItemInfo>> hotSeatItemFetcher) {
        mContext = Application.getLauncherApplication();
        mHotSeatItemFetcher = hotSeatItemFetcher;
        mHandler =
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // On devices that are neither in fold large-screen mode nor pads, the
                        // message is dropped, so nothing is re-evaluated or notified.
                        if (!isNeedUpdateRecommend()) {
                            return;
                        }
                        if (msg.what == MSG_UPDATE_RECOMMEND) {
                            Log.d(TAG, "MSG_UPDATE_RECOMMEND");
                            BaseLauncher launcher = Application.getLauncher();
                            // Wait for the app open animation to finish before updating
                            if (launcher != null
                                    && launcher.getAppTransitionManager() != null
                                    && launcher.getAppTransitionManager().isOpenAnimRunning()) {
                                // Retries every 100 ms while the open animation runs, replacing
                                // any pending message, until the animation ends.
                                postUpdateRecommendTasks(100L);
                            } else {
                                // True makes the container get notified once the merged list is
                                // ready.
                                handleUpdateRecommendTasks(true);
                            }
                        }
                    }
                };
        // Initial fill with no callback, so the container is not notified for this first pass.
        mHandler.post(
                () -> evaluateRecentsRecommendTasksAsync(null));
    }

    public void bindRecommendContainer(RecommendContainer recommendContainer) {
        mRecommendContainer = recommendContainer;
    }

    /**
     * Builds a fresh list on each call, swapping every entry for the cached instance with the same
     * user and packages. Unchanged entries therefore come back as the same objects, and callers
     * may edit the returned list without touching the internal one.
     */
    public List<PairShortcutInfo> getRecommendApps() {
        List<PairShortcutInfo> newRecommendList = new ArrayList<>();
        for (PairShortcutInfo pairShortcutInfo : mRecentsRecommendApps) {
            newRecommendList.add(mRecommendShortcutCache.getGroupShortcutInfo(pairShortcutInfo));
        }

        Log.d(TAG, "newRecommendList size: " + newRecommendList.size());
        return newRecommendList;
    }

    /**
     * The 300 ms delay plus the removal in postUpdateRecommendTasks collapses a burst of stack
     * changes into one refresh.
     */
    private void onTaskStackChangedBackground() {
        postUpdateRecommendTasks(
                300L);
    }

    private void postUpdateRecommendTasks(long delay) {
        // Removing first means only the latest request's delay counts.
        mHandler.removeMessages(MSG_UPDATE_RECOMMEND);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECOMMEND, delay);
    }

    /**
     * Refreshes the list without notifying the container.
     */
    public void requestUpdateRecommendTasks() {
        handleUpdateRecommendTasks(false);
    }

    /**
     * With forceUpdate false the list is still re-evaluated and merged; only the container
     * notification is skipped.
     */
    public void handleUpdateRecommendTasks(boolean forceUpdate) {
        evaluateRecentsRecommendTasksAsync(
                () -> {
                    if (forceUpdate) {
                        notifyRecommendUpdated();
                    }
                });
    }

    private boolean isNeedUpdateRecommend() {
        Application application = Application.getInstance();
        if (application.isInFoldLargeScreenMode()) {
            return true;
        }

        if (DeviceTypeUtils.isPadDevice()) {
            return true;
        }

        return false;
    }

    private void evaluateRecentsRecommendTasksAsync(final Runnable callback) {
        AsyncTaskExecutorHelper.execParallel(
                v -> {
                    RecentsModel recentsModel = RecentsModel.getInstance(mContext);
                    return recentsModel.getTaskList(false);
                },
                (recentTasks) -> {
                    // Set of (user ids, package names) for every hotseat item with a target
                    // component. It also serves as the seen-set for the task filter below.
                    Set<Pair<List<Integer>, List<String>>> existedSetInHotSeat = mHotSeatItemFetcher.get()
                            .stream()
                            .filter(itemInfo -> itemInfo.getTargetComponent() != null)
                            .map(itemInfo -> new Pair<>(getItemUserIds(itemInfo), getItemPackageNames(itemInfo)))
                            .collect(Collectors.toSet());

                    List<AppInfo> allAppList = IModel.Companion.getInstance().getLauncherModel().getAllAppList().getDataList();

                    // Pair tasks are dropped unless pair launch is supported, and the rest are
                    // sorted newest first. The limit of five is applied before mapping, so tasks
                    // without a matching shortcut leave fewer than five results.
                    List<PairShortcutInfo> recentRecommendTasks = recentTasks.stream()
                            .filter(this::filterSupportLaunchPairApp)
                            .sorted((task1, task2) -> Long.compare(task2.getLastActiveTime(), task1.getLastActiveTime()))
                            .filter(task -> {
                                // Set.add returns false for keys already present, so a task is
                                // kept only when its app or pair is neither in the hotseat nor
                                // already taken from a newer task. List equality is ordered, so
                                // pair A+B and pair B+A count as different keys.
                                return existedSetInHotSeat.add(new Pair<>(getTaskUserIds(task), getTaskPackageNames(task)));
                            })
                            .limit(getLimitCount())
                            .collect(Collectors.toList())
                            .stream()
                            .map(task -> PairUtils.findPairShortcutInfo(task, allAppList))
                            .filter(Objects::nonNull)
                            .filter(pairShortcutInfo -> pairShortcutInfo.getShortcutInfo1() != null)
                            .collect(Collectors.toList());
                    // List rearrange
                    rearrangeRecentsRecommendTasks(mRecentsRecommendApps, recentRecommendTasks);

                    if (callback != null) {
                        callback.run();
                    }
                }, null
        );
    }

    /**
     * Returns two ids for pair icons, matching the shape of getTaskUserIds, so hotseat pairs and
     * recents pairs compare equal.
     */
    private List<Integer> getItemUserIds(ItemInfo itemInfo) {
        List<Integer> ids = new ArrayList<>();

        ids.add(LauncherUtils.getUserId(itemInfo.user));
        if (itemInfo instanceof ShortcutInfo && ((ShortcutInfo) itemInfo).isPairIcon()) {
            ids.add(((ShortcutInfo) itemInfo).getExtraPairUserId());
        }

        return ids;
    }

    private List<String> getItemPackageNames(ItemInfo itemInfo) {
        List<String> packages = new ArrayList<>();

        packages.add(itemInfo.getTargetComponent().getPackageName());
        // The second package is added whenever it is non-null, even if isPairIcon is false.
        if (itemInfo instanceof ShortcutInfo && ((ShortcutInfo) itemInfo).getExtraPairPackageName() != null) {
            packages.add(((ShortcutInfo) itemInfo).getExtraPairPackageName());
        }

        return packages;
    }

    private List<Integer> getTaskUserIds(Task recentTask) {
        List<Integer> userIds = new ArrayList<>();
        // Split tasks contribute both halves' user ids in cti1, cti2 order; plain tasks contribute
        // one.
        if (recentTask.hasMultipleTasks()) {
            userIds.add(recentTask.cti1Key.userId);
            userIds.add(recentTask.cti2Key.userId);
        } else {
            userIds.add(recentTask.key.userId);
        }

        return userIds;
    }

    /**
     * Null components are skipped, so this list can be shorter than the matching user-id list and
     * then will not equal a hotseat key.
     */
    private List<String> getTaskPackageNames(Task recentTask) {
        List<String> packages = new ArrayList<>();
        if (recentTask.hasMultipleTasks()) {
            addPackageNameIfNotNull(packages, recentTask.cti1Key.getComponent());
            addPackageNameIfNotNull(packages, recentTask.cti2Key.getComponent());
        } else {
            addPackageNameIfNotNull(packages, recentTask.key.getComponent());
        }

        return packages;

    }

    private void addPackageNameIfNotNull(List<String> packages, ComponentName component) {
        if (component != null) {
            packages.add(component.getPackageName());
        }
    }

    /**
     * Rearrange the recent tasks.
     * <p>
     * Tasks of the previous list that are missing from the new list are replaced in place
     * by tasks that only the new list contains; any remaining new tasks are appended.
     */
    private void rearrangeRecentsRecommendTasks(
            List<PairShortcutInfo> previousRecentTasks, List<PairShortcutInfo> newRecentTasks) {
        // Example: previous [A,B,C], new [B,D,E,F] gives tasksInHotSeat [A,C] and leftTasks
        // [D,E,F]. A at 0 becomes D, giving [D,B,C]; C at 2 becomes E, giving [D,B,E]; F is
        // appended for [D,B,E,F]. Surviving entries keep their slots, and membership matches the
        // new list.
        List<PairShortcutInfo> tasksInHotSeat = new ArrayList<>(previousRecentTasks);
        tasksInHotSeat.removeAll(newRecentTasks);
        List<PairShortcutInfo> leftTasks = new ArrayList<>(newRecentTasks);
        leftTasks.removeAll(previousRecentTasks);
        for (PairShortcutInfo taskInHotSeat : tasksInHotSeat) {
            // The index is looked up again each time because a removal with no replacement shifts
            // later entries. For example, previous [A,B,C] and new [B] give [B,C] after A, and
            // then C is found at 1.
            int index = previousRecentTasks.indexOf(taskInHotSeat);
            if (index >= 0) {
                previousRecentTasks.remove(index);
                if (!leftTasks.isEmpty()) {
                    previousRecentTasks.add(index, leftTasks.remove(0));
                }
            }
        }

        //append
        previousRecentTasks.addAll(leftTasks);
    }

    /**
     * Does nothing until bindRecommendContainer has been called.
     */
    private void notifyRecommendUpdated() {
        if (mRecommendContainer != null) {
            mRecommendContainer.onRecommendUpdate();
        }
    }

    /**
     * Without pair-launch support, split-screen tasks are excluded from recommendations.
     */
    private boolean filterSupportLaunchPairApp(Task task) {
        if (DeviceConfigs.sIsSupportLaunchPairApp) {
            return true;
        }

        return !task.hasMultipleTasks();
    }

    /**
     * Registration runs on the background thread; the isRegistered check avoids registering the
     * event bus twice on repeated attach.
     */
    public void onAttachedToWindow() {
        BackgroundThread.post(
                () -> {
                    ActivityManagerWrapper.getInstance()
                            .registerTaskStackListener(mTaskStackChangeListener);

                    if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                        AsyncTaskExecutorHelper.getEventBus().register(this);
                    }
                });
    }

    public void onDetachedFromWindow() {
        BackgroundThread.post(
                () -> {
                    ActivityManagerWrapper.getInstance()
                            .unregisterTaskStackListener(mTaskStackChangeListener);

                    // Guarded so a detach without an earlier attach does not unregister an unknown
                    // subscriber.
                    if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                        AsyncTaskExecutorHelper.getEventBus().unregister(this);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecentTasksChangedEvent event) {
        // Below Android T this event is ignored; only the task-stack listener drives refreshes
        // there.
        if (AndroidVersionUtils.ATLEAST_T) {
            onTaskStackChangedBackground();
        }
    }

    /**
     * Drops every cached entry for that user whose key contains the package, so either half of a
     * pair. The next getRecommendApps builds new instances, while mRecentsRecommendApps itself is
     * left unchanged.
     */
    public void removeCache(ShortcutInfo appInfo) {
        HashMap<List<String>, PairShortcutInfo> cache = mRecommendShortcutCache.get(appInfo.user);
        if (cache != null) {
            cache.keySet().removeIf(packageNames -> packageNames.contains(appInfo.getPackageName()));
        }
    }

    interface RecommendContainer {
        void onRecommendUpdate();
    }

    /**
     * Caps the task count before shortcut lookup, not the final list size.
     */
    private int getLimitCount() {
        return 5;
    }

    private static class PairShortcutCache extends HashMap<UserHandle, HashMap<List<String>, PairShortcutInfo>> {
        public PairShortcutInfo getGroupShortcutInfo(PairShortcutInfo other) {
            ShortcutInfo shortcutInfo1 = other.getShortcutInfo1();
            ShortcutInfo shortcutInfo2 = other.getShortcutInfo2();

            // Single apps use null as the second key element, so a single app never shares a key
            // with a pair that starts with the same package.
            boolean hasPairApp = other.hasPairApp();
            UserHandle user = shortcutInfo1.user;
            HashMap<List<String>, PairShortcutInfo> existGroup = get(user);
            if (existGroup == null) {
                existGroup = new HashMap<>();
                put(user, existGroup);
            }

            List<String> key = new ArrayList<>();
            key.add(shortcutInfo1.getPackageName());
            key.add(hasPairApp ? shortcutInfo2.getPackageName() : null);

            PairShortcutInfo pairShortcutInfo = existGroup.get(key);
            if (pairShortcutInfo == null) {
                // The first PairShortcutInfo seen for a key is copied into a new instance, and
                // later requests with that key reuse it even if their ShortcutInfo objects differ.
                pairShortcutInfo = new PairShortcutInfo(shortcutInfo1, shortcutInfo2);
                existGroup.put(key, pairShortcutInfo);
            }

            return pairShortcutInfo;
        }
    }
}
