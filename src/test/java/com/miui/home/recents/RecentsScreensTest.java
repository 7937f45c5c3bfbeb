package com.miui.home.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.app.IActivityManager;
import android.app.Instrumentation;
import android.app.IActivityTaskManager;
import android.app.ITaskStackListener;
import android.app.IApplicationThread;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserManager;
import android.os.SystemClock;
import android.view.IWindowManager;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;
import android.view.WindowManagerGlobal;
import android.view.IBarFollowAnimationRunner;
import android.view.SurfaceControl;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.window.TaskSnapshot;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.BackgroundThread;
import com.android.internal.os.IResultReceiver;
import com.android.systemui.shared.recents.IOverviewProxy;
import com.android.systemui.shared.recents.IRecentsAnimationRunnerAtLeastS;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.recents.IRecentsAnimationController;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.GroupedRecentTaskInfoT;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.settings.GestureTutorialProvisionActivity;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUserManager;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, RecentsScreensTest.SystemTasksShadow.class})
public class RecentsScreensTest {
    private final List<ActivityController<RecentsActivity>> mRecents = new ArrayList<>();

    @After
    public void destroyLauncher() {
        // The recents screens leave the shared event bus with the launcher.
        mRecents.forEach(ActivityController::destroy);
        SystemTasksShadow.SNAPSHOTS.clear();
        LauncherStartTest.destroyLaunchers();
    }

    private RecentsActivity startRecents() {
        ActivityController<RecentsActivity> recents = Robolectric.buildActivity(RecentsActivity.class).setup();
        mRecents.add(recents);
        return recents.get();
    }


    /** The system UI's recent-tasks shell: it reports the tasks it is given, a split pair as one entry. */
    public static class Shell extends IRecentTasks.Stub {
        final List<ActivityManager.RecentTaskInfo> mTasks = new ArrayList<>();
        final Map<ActivityManager.RecentTaskInfo, ActivityManager.RecentTaskInfo> mSplitWith = new HashMap<>();
        /** The shell's side-by-side split screen, handed over with the recent tasks when set. */
        public IBinder mSplitScreen;
        static final List<IInterface> TRANSITIONS = new CopyOnWriteArrayList<>();
        static volatile IRecentTasksListener sListener;

        /** The second task shares the entry of the first, as the two halves of a split screen. */
        public void addPair(int id1, String pkg1, int id2, String pkg2) {
            addTask(id1, pkg1);
            addTask(id2, pkg2);
            mSplitWith.put(mTasks.get(mTasks.size() - 2), mTasks.remove(mTasks.size() - 1));
        }

        public void addTask(int id, String pkg) {
            ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
            task.taskId = id;
            task.persistentId = id;
            task.isRunning = true;
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
            task.topActivity = task.baseIntent.getComponent();
            task.baseActivity = task.baseIntent.getComponent();
            task.lastActiveTime = 1000 + id;
            mTasks.add(task);
        }

        @Override
        public void registerRecentTasksListener(IRecentTasksListener listener) {
            sListener = listener;
        }

        @Override
        public GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) {
            GroupedRecentTaskInfo[] groups = new GroupedRecentTaskInfo[mTasks.size()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = new TaskGroup(mTasks.get(i), mSplitWith.get(mTasks.get(i)));
            }
            return groups;
        }

        @Override
        public void addToFinishTransaction(IBinder token, SurfaceControl.Transaction t) {
        }

        @Override
        public void startRecentsTransition(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener) {
            TRANSITIONS.add(listener);
        }

        @Override
        public void startRecentsTransitionW(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener) {
            TRANSITIONS.add(listener);
        }

        @Override
        public void startRecentsTransitionX(PendingIntent intent, Intent fillIn, Bundle options, Bundle transitionOptions, IApplicationThread appThread, IInterface listener) {
            TRANSITIONS.add(listener);
        }

        @Override
        public void startRecentsTransitionHyper(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner runner) {
            TRANSITIONS.add(listener);
        }

        @Override
        public void startRecentsTransitionHyperW(PendingIntent intent, Intent fillIn, Bundle options, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner runner) {
            TRANSITIONS.add(listener);
        }

        @Override
        public void startRecentsTransitionHyperX(PendingIntent intent, Intent fillIn, Bundle options, Bundle transitionOptions, IApplicationThread appThread, IInterface listener, IBarFollowAnimationRunner runner) {
            TRANSITIONS.add(listener);
        }

        @Override
        public IRecentsAnimationController getRecentsAnimationController(IBinder token) {
            return null;
        }
    }

    /**
     * The system's task service: it records the tasks that recents starts and removes and gives
     * the tasks' snapshots set here.
     */
    @Implements(value = ActivityTaskManager.class, isInAndroidSdk = false)
    public static class SystemTasksShadow {
        static final List<String> CALLS = new CopyOnWriteArrayList<>();
        static final Map<Integer, TaskSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();

        @Implementation
        protected static IActivityTaskManager getService() {
            IActivityTaskManager service = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("removeTask") || method.getName().equals("startActivityFromRecents")) {
                            CALLS.add(method.getName() + " " + args[0]);
                        }
                        if (method.getName().equals("getTaskSnapshot")) {
                            return SNAPSHOTS.get(args[0]);
                        }
                        return method.invoke(service, args);
                    });
        }
    }

    /** The phone has a navigation bar, as the window manager reports it. */
    @Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
    public static class NavigationBarShadow extends ShadowWindowManagerGlobal {
        private static IWindowManager sService;

        @Implementation
        public static Object getWindowManagerService() throws RemoteException {
            if (sService == null) {
                IWindowManager service = (IWindowManager) ShadowWindowManagerGlobal.getWindowManagerService();
                sService = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                        new Class<?>[] {IWindowManager.class}, (proxy, method, args) ->
                                method.getName().equals("hasNavigationBar") ? Boolean.TRUE : method.invoke(service, args));
            }
            return sService;
        }
    }

    /** The system's activity service: the task of the app set here (the mail app's at first) is in front. */
    @Implements(value = ActivityManager.class)
    public static class AppInFrontShadow extends ShadowActivityManager {
        static ActivityManager.RunningTaskInfo sFront = task(10, "com.example.mail");

        static ActivityManager.RunningTaskInfo task(int id, String pkg) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.taskId = id;
            task.isVisible = true;
            task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
            task.baseActivity = task.baseIntent.getComponent();
            task.topActivity = task.baseIntent.getComponent();
            return task;
        }

        @Implementation
        protected static IActivityManager getService() {
            IActivityManager service = ReflectionHelpers.createNullProxy(IActivityManager.class);
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("getTasks")) {
                            return new ArrayList<>(List.of(sFront));
                        }
                        return method.invoke(service, args);
                    });
        }
    }

    /** The shell's controller of a recents transition: it records how the launcher finishes it. */
    public static class Controller extends IRecentsAnimationController.Stub {
        final List<Boolean> mFinishedToHome = new CopyOnWriteArrayList<>();

        public void finish(boolean toHome, boolean sendUserLeaveHint, IResultReceiver finishCallback) {
            mFinishedToHome.add(toHome);
        }
    }

    /** A touch on the activity's window at (x, y), as the screen sends it. */
    static void touch(Activity activity, long downTime, int action, float x, float y) {
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger put on the middle of the card and moved by dy in steps, then lifted. */
    static void drag(Activity activity, View card, float dy) {
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() * card.getScaleX() / 2f;
        float y = at[1] + card.getHeight() * card.getScaleY() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(activity, down, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        touch(activity, down, MotionEvent.ACTION_UP, x, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** An entry of the shell's list: one task, or both halves of a split screen. */
    static class TaskGroup extends GroupedRecentTaskInfoT {
        TaskGroup(ActivityManager.RecentTaskInfo task, ActivityManager.RecentTaskInfo second) {
            super(Parcel.obtain());
            mTaskInfo1 = task;
            mTaskInfo2 = second;
        }
    }

    /**
     * Binds the touch service as the system UI does and hands it the shell with three apps' tasks;
     * answers the service's binder.
     */
    public static IOverviewProxy connectSystemUi() throws Exception {
        Shell shell = new Shell();
        String[] apps = {"com.example.mail", "com.example.maps", "com.example.notes"};
        for (int i = 0; i < apps.length; i++) {
            LauncherStartTest.installLauncherApp(apps[i], "App" + i);
            shell.addTask(10 + i, apps[i]);
        }
        return connectSystemUi(shell);
    }

    /** Binds the touch service as the system UI does and hands it the shell; answers the service's binder. */
    public static IOverviewProxy connectSystemUi(Shell shell) throws Exception {
        // The user has unlocked the phone.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UserManager.class))
                .setUserState(Process.myUserHandle(), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        TouchInteractionService service = Robolectric.buildService(TouchInteractionService.class).create().get();
        Bundle params = new Bundle();
        params.putBinder(SystemUiProxyWrapper.KEY_EXTRA_SHELL_RECENT_TASKS, shell);
        params.putBinder("extra_shell_sosc_split_screen", shell.mSplitScreen);
        IOverviewProxy proxy = IOverviewProxy.Stub.asInterface(service.onBind(new Intent()));
        proxy.onInitialize(params);
        // The recents model loads the shell's tasks on its worker thread.
        LauncherStartTest.waitFor(() -> RecentsModel.getInstance(RuntimeEnvironment.getApplication())
                .getTaskList().size() == shell.mTasks.size());
        return proxy;
    }

    /** The cards that the recents screen shows, once it has laid out the system's tasks. */
    static List<TaskView> cards(Activity activity) throws InterruptedException {
        RecentsView recents = activity.findViewById(R.id.recents_view);
        LauncherStartTest.waitFor(() -> !recents.getTaskStackView().getTaskViews().isEmpty());
        return recents.getTaskStackView().getTaskViews();
    }

    static String title(TaskView card) {
        return card.getHeaderView().getTitleView().getText().toString();
    }

    @Test
    public void recentsActivityListsTheSystemsTasksInTheVerticalLayout() throws Exception {
        LauncherStartTest.startLauncher();
        connectSystemUi();
        RecentsActivity activity = startRecents();
        List<TaskView> cards = cards(activity);
        assertEquals(3, ((RecentsView) activity.findViewById(R.id.recents_view)).getTaskStackView()
                .getStack().getStackTaskCount());
        assertTrue(cards.size() > 1);
        assertEquals("App2", title(cards.get(cards.size() - 1)));
    }

    /** The home screen, switched to its recents by the system's show-recents command. */
    static Launcher recentsOfTheLauncher() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        connectSystemUi().onOverviewShown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return launcher;
    }

    @Test
    public void theShowRecentsCommandBringsTheLaunchersRecents() throws Exception {
        Launcher launcher = recentsOfTheLauncher();
        assertTrue(launcher.isInState(LauncherState.OVERVIEW));
        assertEquals("App0", title(cards(launcher).get(0)));
        // Back leaves the recents for the home screen, which shows again.
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0f);
        assertEquals(1f, launcher.getHotSeats().getAlpha(), 0f);
    }

    @Test
    public void theShowRecentsCommandOverAnAppBringsTheLaunchersRecents() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        IOverviewProxy proxy = connectSystemUi();
        // An app comes in front: the launcher pauses and stops behind it.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(launcher);
        system.callActivityOnStop(launcher);
        proxy.onOverviewShown(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Android hands the started home intent to the running launcher and brings it back.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        system.callActivityOnNewIntent(launcher, started);
        system.callActivityOnRestart(launcher);
        system.callActivityOnStart(launcher);
        system.callActivityOnResume(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.OVERVIEW));
        assertEquals("App0", title(cards(launcher).get(0)));
    }

    @Test
    public void theShowRecentsCommandWithNoLauncherYetStartsItInItsRecents() throws Exception {
        connectSystemUi().onOverviewShown(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Android starts the launcher from the home intent that the command started.
        Launcher launcher = LauncherStartTest.startLauncher(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.OVERVIEW));
        assertEquals("App0", title(cards(launcher).get(0)));
    }

    static TaskSnapshot snapshot(int orientation) {
        return new TaskSnapshot.Builder().setOrientation(orientation).setColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
                .setTaskSize(new Point()).setContentInsets(new Rect()).setLetterboxInsets(new Rect()).build();
    }

    @Test
    public void theRecentsShowTheSnapshotThatReplacedATasksOld() throws Exception {
        SystemTasksShadow.SNAPSHOTS.put(10, snapshot(1));
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        IOverviewProxy proxy = connectSystemUi();
        proxy.onOverviewShown(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Task shown = cards(launcher).get(0).getTask();
        LauncherStartTest.waitFor(() -> shown.thumbnail != null);
        assertEquals(1, shown.thumbnail.thumbnailInfo.screenOrientation);
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The mail app turns: the system tells of its task's new snapshot, the shell of its changed tasks.
        SystemTasksShadow.SNAPSHOTS.put(10, snapshot(2));
        // The listener that the launcher registered with the system's task service.
        ITaskStackListener registered = ReflectionHelpers.getField(ActivityManagerWrapper.getInstance(), "mTaskStackChangeListeners");
        registered.onTaskSnapshotChanged(10, snapshot(2));
        Shell.sListener.onRecentTasksChanged();
        proxy.onOverviewShown(false);
        LauncherStartTest.waitFor(() -> shown.thumbnail != null && shown.thumbnail.thumbnailInfo.screenOrientation == 2);
        assertEquals(2, shown.thumbnail.thumbnailInfo.screenOrientation);
    }

    @Test
    public void aTapOnACardOpensItsTask() throws Exception {
        LauncherStartTest.startLauncher();
        connectSystemUi();
        RecentsActivity activity = startRecents();
        TaskView card = cards(activity).get(1);
        SystemTasksShadow.CALLS.clear();
        drag(activity, card, 0);
        LauncherStartTest.waitFor(() -> !SystemTasksShadow.CALLS.isEmpty());
        assertEquals(List.of("startActivityFromRecents " + card.getTask().key.id), SystemTasksShadow.CALLS);
    }

    /** Cards are swiped up and pulled down in the horizontal layout. */
    private static Launcher horizontalRecentsOfTheLauncher() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "task_stack_view_layout_style", 1);
        return recentsOfTheLauncher();
    }

    @Test
    public void aCardSwipedUpIsRemoved() throws Exception {
        Launcher activity = horizontalRecentsOfTheLauncher();
        TaskView card = cards(activity).get(0);
        int id = card.getTask().key.id;
        SystemTasksShadow.CALLS.clear();
        drag(activity, card, -1200);
        LauncherStartTest.waitFor(() -> !SystemTasksShadow.CALLS.isEmpty());
        assertEquals(List.of("removeTask " + id), SystemTasksShadow.CALLS);
        assertEquals(2, ((RecentsView) activity.findViewById(R.id.recents_view)).getTaskStackView()
                .getStack().getStackTaskCount());
    }

    @Test
    public void aCardPulledDownIsLocked() throws Exception {
        Launcher activity = horizontalRecentsOfTheLauncher();
        TaskView card = cards(activity).get(0);
        Task task = card.getTask();
        drag(activity, card, 800);
        // The lock is stored on a worker thread.
        LauncherStartTest.waitFor(() -> task.isLocked);
        assertTrue(task.isLocked);
        assertSame(task, card.getTask());
        assertTrue(card.isShown());
        assertTrue(ProcessManagerWrapper.isLockedApplication(task.key.getPackageName(), task.key.userId));
    }

    @Test
    public void theSystemsClearAllLeavesTheLockedAppsTask() throws Exception {
        Launcher launcher = horizontalRecentsOfTheLauncher();
        // The system's activity service lists the same tasks as the shell.
        Shell system = new Shell();
        for (Task task : ((RecentsView) launcher.findViewById(R.id.recents_view)).getTaskStackView().getStack().getStackTasks()) {
            system.addTask(task.key.id, task.key.getPackageName());
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setRecentTasks(system.mTasks);
        TaskView card = cards(launcher).get(0);
        Task locked = card.getTask();
        // The user pulls the card down to lock its app, then goes home.
        drag(launcher, card, 800);
        LauncherStartTest.waitFor(() -> locked.isLocked);
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        SystemTasksShadow.CALLS.clear();
        // The system UI's clear all reaches the launcher's receiver. Robolectric's Intent lacks the
        // MIUI framework's getSender, so the receiver goes on as for an allowed sender's broadcast.
        RecentsReceiver receiver = (RecentsReceiver) shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
                .stream().map(w -> w.getBroadcastReceiver()).filter(r -> r instanceof RecentsReceiver).findFirst().get();
        receiver.removeAllTask(false, new ArrayList<>(), -1);
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        // The mail app's task is locked and stays; the maps' and the notes' go.
        assertEquals(10, locked.key.id);
        assertEquals(List.of("removeTask 11", "removeTask 12"), SystemTasksShadow.CALLS);
    }

    /**
     * A finger swiped up the gesture strip over the app in front and lifted; the shell hands over
     * the app's window before the given move (1: as soon as the launcher asks, on the finger's
     * landing). Answers the shell's controller once the window animation ends.
     */
    private static Controller swipeUpOverTheAppInFront(View strip, int handOverAt) throws Exception {
        Shell.TRANSITIONS.clear();
        Controller controller = new Controller();
        Looper gesture = TouchInteractionService.GESTURE_EXECUTOR.getHandler().getLooper();
        long down = SystemClock.uptimeMillis();
        // The finger lands on the strip at the bottom of the screen (the gesture reads screen positions).
        float x = strip.getResources().getDisplayMetrics().widthPixels / 2f;
        float y = strip.getResources().getDisplayMetrics().heightPixels - strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++) {
            if (i == handOverAt) {
                // The launcher has asked the shell for the transition; the shell hands over the app's window.
                LauncherStartTest.waitFor(() -> !Shell.TRANSITIONS.isEmpty());
                assertEquals(1, Shell.TRANSITIONS.size());
                RemoteAnimationTarget app = new RemoteAnimationTarget(AppInFrontShadow.sFront.taskId,
                        RemoteAnimationTarget.MODE_CLOSING, new SurfaceControl.Builder().setName("app").build(),
                        false, new Rect(), new Rect(), 0, new Point(), new Rect(0, 0, 1179, 2553),
                        new Rect(0, 0, 1179, 2553), new WindowConfiguration(), false, null,
                        new Rect(0, 0, 1179, 2553), AppInFrontShadow.sFront, false);
                ((IRecentsAnimationRunnerAtLeastS) Shell.TRANSITIONS.get(0)).onAnimationStart(controller,
                        new RemoteAnimationTarget[] {app}, new RemoteAnimationTarget[0], new Rect(), new Rect(), new Bundle());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
            // The gesture thread keeps up with the finger, as on the phone.
            shadowOf(gesture).idle();
        }
        // The app's window now follows the finger in the launcher's window animation.
        assertTrue(StateManager.Companion.getInstance().hasWindowElement());
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 60 * 15, 0));
        shadowOf(gesture).idle();
        // Frames run until the window animation and the launcher's own return home have ended.
        for (int i = 0; i < 600 && (StateManager.Companion.getInstance().hasWindowElement()
                || !Application.getLauncher().isInState(LauncherState.NORMAL)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The gesture thread's work is done before the checks.
        shadowOf(gesture).idle();
        return controller;
    }

    /**
     * Starts the launcher with full-screen gestures over the app in front (maps with an icon on the
     * current screen, mail without) and answers its attached gesture strip.
     */
    private static View gestureStripOver(ActivityManager.RunningTaskInfo app) throws Exception {
        AppInFrontShadow.sFront = app;
        LauncherStartTest.installLauncherApp("com.example.maps", "App1");
        LauncherStartTest.startLoadedLauncher();
        connectSystemUi();
        // Full-screen gestures are on.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "force_fsg_nav_bar", 1);
        BaseRecentsImpl recents = Application.getLauncherApplication().getRecentsImpl();
        LauncherStartTest.waitFor(() -> recents.getNavStubView() != null && recents.getNavStubView().isAttachedToWindow());
        // The gesture threads finish laying out their windows (the strip, the back stubs) first: paused
        // frames reach only the main thread's windows, so a later layout there would hold up those threads.
        shadowOf(TouchInteractionService.GESTURE_EXECUTOR.getLooper()).idle();
        shadowOf(TouchInteractionService.BACKGROUND_EXECUTOR.getLooper()).idle();
        // One frame per 16 ms (unpaused, Robolectric runs the window's springs back to back within one idle).
        ShadowChoreographer.setPaused(true);
        return recents.getNavStubView();
    }

    /** The gesture thread lives on, the shell's controller finished to home and the launcher is home. */
    private static void assertWentHome(Controller controller) {
        assertTrue(TouchInteractionService.GESTURE_EXECUTOR.getHandler().getLooper().getThread().isAlive());
        assertEquals(List.of(true), controller.mFinishedToHome);
        assertFalse(StateManager.Companion.getInstance().hasWindowElement());
        assertTrue(Application.getLauncher().isInState(LauncherState.NORMAL));
    }

    @Test
    @Config(shadows = {NavigationBarShadow.class, AppInFrontShadow.class})
    public void aSwipeUpOnTheGestureStripOverAnAppTakesItsWindowHome() throws Exception {
        assertWentHome(swipeUpOverTheAppInFront(gestureStripOver(AppInFrontShadow.task(10, "com.example.mail")), 1));
    }

    @Test
    @Config(shadows = {NavigationBarShadow.class, AppInFrontShadow.class})
    public void aSwipeUpOverAnAppWithAnIconOnTheScreenTakesItsWindowHome() throws Exception {
        View strip = gestureStripOver(AppInFrontShadow.task(11, "com.example.maps"));
        assertNotNull(LauncherStartTest.shown((Launcher) Application.getLauncher(), "com.example.maps"));
        // A slower shell hands over the window once the gesture is under way.
        assertWentHome(swipeUpOverTheAppInFront(strip, 4));
    }

    @Test
    public void recentsActivityShowsItsContainerAndRegistersItself() {
        // Recents is started from the running home screen, which sets up the device grid.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        LauncherStartTest.startLauncher();
        RecentsActivity activity = startRecents();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recents_container).getVisibility());
        assertSame(activity, RecentsActivityTracker.getCurrentActivity());
    }

    @Test
    public void gestureTutorialProvisionStepEndsOkOnConfirm() throws Exception {
        GestureTutorialProvisionActivity activity =
                Robolectric.buildActivity(GestureTutorialProvisionActivity.class).setup().get();
        // Once the first page settles its title shows: the switch's fade-in ends after the fade-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        com.miui.home.recents.views.FadingTextView title = shownTitle(activity.getWindow().getDecorView());
        assertEquals(1f, title.getChildAt(1).getAlpha(), 0.001f);
        Field confirm = miuix.provision.ProvisionBaseActivity.class.getDeclaredField("mConfirmButton");
        confirm.setAccessible(true);
        ((Button) confirm.get(activity)).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    /** The tutorial's laid-out title (its pages hold hidden copies of the id). */
    private static com.miui.home.recents.views.FadingTextView shownTitle(View view) {
        if (view instanceof com.miui.home.recents.views.FadingTextView && view.getId() == R.id.gesture_tutorial_title && view.isShown()) {
            return (com.miui.home.recents.views.FadingTextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.miui.home.recents.views.FadingTextView found = shownTitle(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
