/*
 * Gathers MIUI constants and nested interfaces into one holder with no instance state. The
 * constants give service names, a metadata key, a profile flag and a block of operation codes that
 * starts at 10001 and ends at an exclusive marker. Each nested interface only declares methods,
 * and none is implemented here. The interfaces are linked only by the types they share:
 * IAbsListView creates and accepts IAbsListViewOverFlingRunnable, and that runnable exposes an
 * OverScroller. The one method with a body is the generic cast helper.
 */
package com.miui.internal.os;

import android.accounts.Account;
import android.app.Activity;
import android.app.MiuiNotification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.MiuiConfiguration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import com.android.internal.app.ResolverActivity;
import com.android.internal.app.ResolverListAdapter;
import com.android.internal.app.chooser.TargetInfo;

import java.util.List;

/**
 * Every member is static or a nested type, so callers use the class name and never need an
 * instance.
 */
public class MiuiHooks {
    /**
     * Has the value 5, the same as MODE_ASK below, so comparing a mode against either constant
     * gives the same result.
     */
    public static final int OP_MODE_ASK = 5;

    public static final String SECURITY_SERVICE = "security";
    public static final String LOCATION_POLICY_SERVICE = "locationpolicy";
    /**
     * Base of the operation-code block. No operation uses 10000 itself, because the first code is
     * MIUI_OP_START + 1 = 10001. Each code below is an explicit offset from this base, so
     * OP_EXACT_ALARM is 10000 + 14 = 10014. Reusing an offset would make two operations compare
     * equal.
     */
    public static final int MIUI_OP_START = 10000;
    public static final int OP_WIFI_CHANGE = MIUI_OP_START + 1;
    public static final int OP_BLUETOOTH_CHANGE = MIUI_OP_START + 2;
    public static final int OP_DATA_CONNECT_CHANGE = MIUI_OP_START + 3;
    public static final int OP_SEND_MMS = MIUI_OP_START + 4;
    public static final int OP_READ_MMS = MIUI_OP_START + 5;
    public static final int OP_WRITE_MMS = MIUI_OP_START + 6;
    public static final int OP_BOOT_COMPLETED = MIUI_OP_START + 7;
    public static final int OP_AUTO_START = MIUI_OP_START + 8;
    public static final int OP_NFC_CHANGE = MIUI_OP_START + 9;
    public static final int OP_DELETE_SMS = MIUI_OP_START + 10;
    public static final int OP_DELETE_MMS = MIUI_OP_START + 11;
    public static final int OP_DELETE_CONTACTS = MIUI_OP_START + 12;
    public static final int OP_DELETE_CALL_LOG = MIUI_OP_START + 13;
    public static final int OP_EXACT_ALARM = MIUI_OP_START + 14;
    public static final int OP_ACCESS_XIAOMI_ACCOUNT = MIUI_OP_START + 15;
    public static final int OP_NFC = MIUI_OP_START + 16;
    public static final int OP_INSTALL_SHORTCUT = MIUI_OP_START + 17;
    public static final int OP_READ_NOTIFICATION_SMS = MIUI_OP_START + 18;
    public static final int OP_GET_TASKS = MIUI_OP_START + 19;
    public static final int OP_SHOW_WHEN_LOCKED = MIUI_OP_START + 20;
    public static final int OP_BACKGROUND_START_ACTIVITY = MIUI_OP_START + 21;
    public static final int OP_GET_INSTALLED_APPS = MIUI_OP_START + 22;
    public static final int OP_SERVICE_FOREGROUND = MIUI_OP_START + 23;
    public static final int OP_GET_ANONYMOUS_ID = MIUI_OP_START + 24;
    public static final int OP_GET_UDEVICE_ID = MIUI_OP_START + 25;
    public static final int OP_SHOW_DEAMON_NOTIFICATION = MIUI_OP_START + 26;
    public static final int OP_BACKGROUND_LOCATION = MIUI_OP_START + 27;
    public static final int OP_READ_SMS_REAL = MIUI_OP_START + 28;
    public static final int OP_READ_CONTACTS_REAL = MIUI_OP_START + 29;
    public static final int OP_READ_CALENDAR_REAL = MIUI_OP_START + 30;
    public static final int OP_READ_CALL_LOG_REAL = MIUI_OP_START + 31;
    public static final int OP_READ_PHONE_STATE_REAL = MIUI_OP_START + 32;
    public static final int OP_POST_LOCAL_NOTIFICATION = MIUI_OP_START + 33;
    public static final int OP_ACCESS_GALLERY = MIUI_OP_START + 34;
    public static final int OP_ACCESS_SOCIALITY = MIUI_OP_START + 35;
    /**
     * Exclusive upper bound of the block. OP_ACCESS_SOCIALITY is 10035, so this is 10036, and a
     * code c belongs to the block when MIUI_OP_START < c < MIUI_OP_END, which holds for 35 codes.
     * An operation added after OP_ACCESS_SOCIALITY needs this line to follow it, or the new code
     * sits at or past the bound.
     */
    public static final int MIUI_OP_END = OP_ACCESS_SOCIALITY + 1;
    /**
     * Equal to OP_MODE_ASK, so the two names can be used interchangeably.
     */
    public static final int MODE_ASK = 5;

    public static final String METADATA_KEY_LYRIC = "android.media.metadata.LYRIC";

    public static final String HYPER_PACKAGE_SERVICE = "HyperPackageManager";

    // for xspace
    public static final int FLAG_XSPACE_PROFILE = 0x00800000;

    // Unchecked cast helper
    public static <T> T cast(Object object) {
        // Because of type erasure this cast is unchecked and does nothing at run time. A wrong
        // type throws ClassCastException only later, where the caller assigns or uses the result
        // as a concrete type. A null argument comes back as null for any T.
        return (T) object;
    }

    /**
     * Both methods take a single int, so a caller passes the same value to clearExtraFlags that it
     * earlier gave to addExtraFlags.
     */
    public interface IWindow {
        public void addExtraFlags(int flags);
        public void clearExtraFlags(int flags);
    }

    public interface IContext {
        public ContentResolver getContentResolverForUser(UserHandle userHandle);
    }

    public interface IViewGroup {
        /**
         * Takes a child, index and LayoutParams like ViewGroup's addView, plus a boolean named
         * callback.
         */
        public void addViewWithoutAttached(View child, int index, ViewGroup.LayoutParams params, boolean callback);
    }

    public interface ITargetInfo {
        public Drawable getBadgeIcon();
        public CharSequence getBadgeContentDescription();
    }

    public interface INotification {
        public MiuiNotification getExtraNotification();
    }

    /**
     * Declares three reads from a resolver adapter: the unfiltered ResolvedComponentInfo list, a
     * placeholder count and one TargetInfo.
     */
    public interface IResolverListAdapter {
        public List<ResolverActivity.ResolvedComponentInfo> getUnfilteredResolveList();
        public int getPlaceholderCount();
        public TargetInfo getRecommendItem();
    }
    public interface IDisplayResolveInfo {
        public boolean getIsShowMore();
        public ResolveInfo getResolveInfo();
    }
    /**
     * Mixes an adapter-view preparation call taking the AbsListView and its ResolverListAdapter
     * with a registered-flag setter and a referrer-package getter.
     */
    public interface IResolverActivity {
        void onPrepareAdapterView(AbsListView adapterView, ResolverListAdapter resolverListAdapter);
        void setRegistered(boolean value);
        public String getReferrerPackage();
    }
    public interface IResolverActivityResolvedComponentInfo {
        public int getResolveInfoSize();
    }

    /**
     * This interface is used to access ContentService.
     */
    public interface IContentService {
        /**
         * Gets the MI-Sync strategy.
         *
         * @param account
         *        The account whose MI-Sync strategy is intended to get.
         * @param userId
         *        The MIUI user id.
         *
         * @return Returns the MI-Sync strategy of this account.
         */
        public int getMiSyncStrategy(Account account, int userId) throws RemoteException;

        /**
         * Sets the MI-Sync strategy.
         *
         * @param account
         *        The account whose MI-Sync strategy is to be set.
         * @param strategy
         *        The MI-Sync strategy to be set.
         * @param userId
         *        The MIUI user id.
         */
        public void setMiSyncStrategy(Account account, int strategy, int userId) throws RemoteException;

        /**
         * Gets the MI-Sync pause to time.
         *
         * @param account
         *        The account whose MI-Sync pause to time is intended to get.
         * @param userId
         *        The MIUI user id.
         * @return Returns the MI-Sync pause to time of this account.
         */
        public long getMiSyncPauseToTime(Account account, int userId) throws RemoteException;

        /**
         * Sets the MI-Sync pause to time.
         *
         * @param account
         *        The account whose MI-Sync pause to time is to be set.
         * @param time
         *        The MI-Sync pause to time to be set.
         * @param userId
         *        The MIUI user id.
         */
        public void setMiSyncPauseToTime(Account account, long time, int userId) throws RemoteException;

    }

    public interface IApplicationPackageManager {
        public Context getContext();
    }

    public interface IActivityTaskManager {
        public boolean isInSplitScreenWindowingMode();
    }

    public interface IDecorView {
        public Activity getAttachedActivity();
    }

    /**
     * The black list has both a setter and a getter, but the video white list has only a setter,
     * so it cannot be read back through this interface.
     */
    public interface IActivityManager {
        public void setFreeformBlackList(List<String> blacklist);
        public void setFreeformVideoWhiteList(List<String> whitelist);
        public List<String> getFreeformBlackList();
    }

    public interface IActivity {
        public int getWindowingMode();
    }

    public interface IWindowManagerLayoutParams {
        public void setBlurRation(float ration);
    }

    public interface IClientTransaction {
        public String toShortString();
    }

    /**
     * Returns a MiuiConfiguration, a type separate from the platform Configuration.
     */
    public interface IConfiguration {
        public MiuiConfiguration getExtraConfig();
    }

    /**
     * android.widget.Toast is not imported, so inside this file the name Toast always means this
     * nested interface.
     */
    public interface Toast {
        public void setType(int type);
    }

    public interface IResourcesImpl {
        public boolean isPreloading();
    }
    /**
     * isPreloading has the same name and return type as the method in IResourcesImpl, so one class
     * can satisfy both interfaces with a single method.
     */
    public interface IResources {
        public boolean isPreloadOverlayed(int nameSpaceHash);
        public boolean isPreloading();
        public Drawable loadOverlayDrawable(TypedValue value, int id);
        public TypedArray loadOverlayTypedArray(TypedArray compTypedArray);
        public void staticHooksClearPreloadedCache();
        public void init();
    }

    /**
     * The list view gets both overscroll and overfling defaults as int distances, and separate
     * EdgeEffect instances for its top and bottom edges.
     */
    public interface IAbsListView {
        public boolean isUsingMiuiTheme();
        public void setUsingMiuiTheme(boolean value);
        public void setDefaultOverscrollDistance(int distance);
        public void setDefaultOverflingDistance(int distance);
        public void setEdgeGlowTop(EdgeEffect glow);
        public void setEdgeGlowBottom(EdgeEffect glow);
        /**
         * The factory returns the same type that setOverFlingRunnable accepts, so a runnable made
         * here can be installed on the list with the next call.
         */
        public IAbsListViewOverFlingRunnable newAbsListViewOverFlingRunnable();
        public void setOverFlingRunnable(IAbsListViewOverFlingRunnable absListViewOverFlingRunnable);
        /**
         * Takes the same nine arguments as superOverScrollBy below, so either method can be called
         * with one set of values.
         */
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
        public boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    /**
     * Extends Runnable, so an instance can be passed anywhere a plain Runnable is expected. Its
     * extra methods expose the OverScroller, start a fling from an int velocity and end it.
     */
    public interface IAbsListViewOverFlingRunnable extends Runnable {
        public OverScroller getScroller();
        public void start(int initialVelocity);
        public void endFling();
        public void superDoAnimationFrame();
    }

    /**
     * The getters and setters pair one to one over eight values: state, duration, start, final,
     * finished, current position, current velocity and start time. Anything read through a getter
     * can be written back through its matching setter.
     */
    public interface ISplineOverScroller {
        public int getState();
        public int getDuration();
        public int getStart();
        public int getFinal();
        public boolean isFinished();
        public int getCurrentPosition();
        public float getCurrVelocity();
        /**
         * Start time is a long while the other positions and durations are ints, so callers must
         * not narrow it when storing it.
         */
        public long getStartTime();

        public void setState(int state);
        public void setDuration(int duration);
        public void setStart(int start);
        public void setFinal(int finalValue);
        public void setFinished(boolean finished);
        public void setCurrentPosition(int currentPosition);
        public void setCurrVelocity(float currVelocity);
        public void setStartTime(long startTime);
    }

}
