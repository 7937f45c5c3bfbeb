/*
 * Records which children of a view tree their parent currently holds as touch targets, to help
 * diagnose touch dispatch. A static block looks up ViewGroup's hidden getTouchTarget(View) once.
 * printTouchEventCallChain then walks the tree depth-first, calls it for each parent–child pair
 * and records each hit through MiuiHomeLog.
 */
package com.miui.home.launcher.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.MiuiHomeLog;

import java.lang.reflect.Method;

@SuppressLint("SoonBlockedPrivateApi")
public class TouchEventUtil {
    private static Method mGetTouchTargetMethod;

    static {
        try {
            mGetTouchTargetMethod = ViewGroup.class.getDeclaredMethod("getTouchTarget", View.class);
            mGetTouchTargetMethod.setAccessible(true);
        } catch (Exception e) {
            Log.d("Launcher_dispatchTouchEvent", "TouchEventUtil", e);
        }
    }


    public static void printTouchEventCallChain(View view) {

        try {
            if (view != null && view instanceof ViewGroup && mGetTouchTargetMethod != null) {
                ViewGroup parent = (ViewGroup) view;
                for (int j = 0; j < parent.getChildCount(); j++) {
                    View child = parent.getChildAt(j);
                    // A non-null result means the parent holds this child as a touch target;
                    // either way the walk then recurses into the child.
                    if (mGetTouchTargetMethod.invoke(parent, child) != null) {
                        String logDetail = " View=" + child + "\n";
                        MiuiHomeLog.saveRecorded("Launcher_dispatchTouchEvent_View", logDetail);
                    }
                    printTouchEventCallChain(child);
                }
            } else {
                // A non-ViewGroup view with the method present records nothing and ends that
                // branch.
                if (view == null) {
                    String logDetail = "  ViewGroup=null";
                    MiuiHomeLog.saveRecorded("Launcher_dispatchTouchEvent_View", logDetail);
                } else if (mGetTouchTargetMethod == null) {
                    String logDetail = "  GetTouchTargetMethod=null";
                    MiuiHomeLog.saveRecorded("Launcher_dispatchTouchEvent_View", logDetail);
                }
            }
        } catch (Exception e) {
            MiuiHomeLog.saveRecorded("Launcher_dispatchTouchEvent_View", e.toString());
        }

    }
}
