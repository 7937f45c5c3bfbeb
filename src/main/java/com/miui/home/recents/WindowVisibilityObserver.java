/*
 * Tracks which window types are showing and calls the listeners registered for a type when that
 * type's visibility flips. One shared instance holds three things: a map from type to listener
 * set, a list of the types now showing, and a fixed list of types that take over gesture handling.
 * Each change is first checked against the showing list, and repeats are dropped. It is then
 * applied to that list, reported to the single gesture listener as whether any gesture-handling
 * type is still showing, and finally sent to that type's listeners.
 */
package com.miui.home.recents;

import android.util.Log;

import com.miui.home.launcher.ApplicationConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class WindowVisibilityObserver {
    private static final String TAG = WindowVisibilityObserver.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile WindowVisibilityObserver sInstance;

    private Map<String, Set<WindowVisibilityListener>> mListenerMap = new ConcurrentHashMap<>();
    private List<String> mShowingWindowTypeList = new CopyOnWriteArrayList<>();
    /**
     * Types whose showing state turns gesture handling on; holds one entry here.
     */
    private final List<String> mWindowHandleGestureTypeList = new CopyOnWriteArrayList<>(Arrays.asList("typefrom_ai_voice_assist"));
    /**
     * Single receiver, replaced by each set call; while null, gesture state changes are not
     * reported.
     */
    private WindowHandleGestureListener mWindowHandleGestureListener;

    private WindowVisibilityObserver() {
    }

    public static WindowVisibilityObserver getInstance() {
        if (sInstance == null) {
            synchronized (WindowVisibilityObserver.class) {
                if (sInstance == null) {
                    sInstance = new WindowVisibilityObserver();
                }
            }
        }
        return sInstance;
    }

    public void setWindowHandleGestureListener(WindowHandleGestureListener windowHandleGestureListener) {
        mWindowHandleGestureListener = windowHandleGestureListener;
    }

    /**
     * Listeners are kept in a set per type, so adding the same listener twice for one type
     * registers it once.
     */
    public void addListener(String windowType, WindowVisibilityListener windowVisibilityListener) {
        Set<WindowVisibilityListener> listenerSet = mListenerMap.get(windowType);
        if (listenerSet == null) {
            listenerSet = new CopyOnWriteArraySet<>();
            mListenerMap.put(windowType, listenerSet);
        }

        listenerSet.add(windowVisibilityListener);
    }

    /**
     * Only reached from the synchronized onWindowVisibilityChanged after its repeat check, so each
     * type appears in the list at most once. The gesture listener gets the recomputed total:
     * hiding "x" while "typefrom_ai_voice_assist" stays showing still reports true.
     */
    private void updateShowingWindowTypeList(String windowType, boolean isShowing) {
        if (isShowing) {
            mShowingWindowTypeList.add(windowType);
        } else {
            mShowingWindowTypeList.remove(windowType);
        }

        if (mWindowHandleGestureListener != null) {
            mWindowHandleGestureListener.updateWindowHandleGestureState(isExistWindowHandleGesture());
        }
    }

    /**
     * synchronized makes the check and update one step, so two concurrent showing calls for the
     * same type cannot both pass the filter.
     */
    public synchronized void onWindowVisibilityChanged(String windowType, boolean isShowing) {
        // 对当前指定 window 的重复显示通知进行过滤
        if (isShowing == mShowingWindowTypeList.contains(windowType)) {
            Log.d(TAG, "window display state is duplicated. windowType: " + windowType + ", isShowing: " + isShowing);
            return;
        }

        // 更新 window 状态列表
        updateShowingWindowTypeList(windowType, isShowing);

        // 回调对应 windowType 的 visibility 监听器
        Log.d(TAG, "start updating window visibility, windowType: " + windowType + ", isShowing: " + isShowing);
        // Dispatch comes after the list update, so callbacks reading getShowingWindowTypeList
        // already see the new state.
        dispatchWindowVisibilityListener(windowType, isShowing);
    }

    private void dispatchWindowVisibilityListener(String windowType, boolean isShowing) {
        // A type with no registered listeners still changes the showing list but calls nothing
        // here.
        Set<WindowVisibilityListener> windowVisibilityCallbackSet = mListenerMap.get(windowType);
        if (windowVisibilityCallbackSet == null) {
            return;
        }

        for (WindowVisibilityListener windowVisibilityListener : windowVisibilityCallbackSet) {
            if (isShowing) {
                windowVisibilityListener.onWindowShowing();
            } else {
                windowVisibilityListener.onWindowHide();
            }
        }
    }

    /**
     * Maps only one type to a package name; returns null whenever that type is not showing.
     */
    public String getWindowHandleGesturePackageName() {
        if (mShowingWindowTypeList.contains("typefrom_ai_voice_assist")) {
            return "com.miui.voiceassist";
        }

        return null;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public List<String> getShowingWindowTypeList() {
        return mShowingWindowTypeList;
    }

    /**
     * True as soon as any showing type is in the gesture-handling list; an empty showing list
     * gives false.
     */
    private boolean isExistWindowHandleGesture() {
        for (String windowType : mShowingWindowTypeList) {
            if (mWindowHandleGestureTypeList.contains(windowType)) {
                return true;
            }
        }
        return false;
    }

    public void onSendBroadcastToAppForHandleGesture() {
        // 在配置允许时重置小爱 window 的显示状态
        if (mShowingWindowTypeList.contains("typefrom_ai_voice_assist") && ApplicationConfig.isAllowResetXiaoaiWindowVisibilityState()) {
            // Goes through the normal change path so the list, gesture state and hide listeners
            // all update as for a reported hide.
            onWindowVisibilityChanged("typefrom_ai_voice_assist", false);
            Log.d(TAG, "onSendBroadcastToAppForHandleGesture, xiaoai window visibility is reset.");
        }
    }

    /**
     * Called once per actual transition; repeated reports of the same state never reach these
     * methods.
     */
    interface WindowVisibilityListener {
        void onWindowHide();
        void onWindowShowing();
    }

    interface WindowHandleGestureListener {
        void updateWindowHandleGestureState(boolean isOpenWindowHandleGesture);
    }
}
