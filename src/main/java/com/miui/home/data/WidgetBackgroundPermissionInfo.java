/*
 * Parses a widget's bind app, actions and permissions into lists. Both static create methods
 * return null if any input is missing or empty, and otherwise call the private constructor. The
 * raw strings stay in the public bind fields, and the parsed lists are exposed through the
 * getters.
 */
package com.miui.home.data;

import android.text.TextUtils;
import android.util.Log;

import com.miui.maml.widget.edit.MamlResource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class WidgetBackgroundPermissionInfo {

    private final String mPackageName;
    private final List<String> mActions;
    private final List<String> mPermissions;

    /**
     * Raw input strings, public and mutable. Changing them later does not update mActions or
     * mPermissions, which are parsed once in the constructor.
     */
    public String bindApp;
    public String bindAction;
    public String bindAppPermission;

    /**
     * Private, because both create methods check for empty input first. Calling it with a null
     * bindAction would fail at split.
     */
    private WidgetBackgroundPermissionInfo(String bindApp, String bindAction, String bindAppPermission) {
        this.bindApp = bindApp;
        this.bindAction = bindAction;
        this.bindAppPermission = bindAppPermission;

        this.mPackageName = bindApp;
        // Splits on commas without trimming: "a,b" gives [a, b], "a, b" gives [a, " b"], and
        // trailing empty pieces are dropped. The list is copied into a LinkedList because
        // Arrays.asList has a fixed size, so the result can be added to or removed from.
        this.mActions = new LinkedList<>(Arrays.asList(bindAction.split(",")));
        this.mPermissions = new LinkedList<>(Arrays.asList(bindAppPermission.split(",")));

        Log.i("WidgetBackgroundPermissionInfo", "bindApp=" + bindApp
                + " bindAction=" + bindAction
                + " bindPermission=" + bindAppPermission);
    }

    /**
     * A null resource gives null after a warning, so callers must check the result.
     */
    public static WidgetBackgroundPermissionInfo create(MamlResource mamlResource) {
        if (mamlResource == null) {
            Log.w("WidgetBackgroundPermissionInfo", "create: resource is null");
            return null;
        }
        return create(mamlResource.getBindApp(), mamlResource.getBindAction(), mamlResource.getBindAppPermission());
    }

    public static WidgetBackgroundPermissionInfo create(String bindApp, String bindAction, String bindAppPermission) {
        // A null or empty value in any of the three fields makes create return null instead of
        // throwing.
        if (TextUtils.isEmpty(bindApp) || TextUtils.isEmpty(bindAction) || TextUtils.isEmpty(bindAppPermission)) {
            Log.w("WidgetBackgroundPermissionInfo", "create: bindApp=" + bindApp
                    + " bindAction=" + bindAction
                    + " bindAppPermission=" + bindAppPermission);
            return null;
        }
        return new WidgetBackgroundPermissionInfo(bindApp, bindAction, bindAppPermission);
    }

    public List<String> getActions() {
        return mActions;
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String toString() {
        // No separator comes before "permission:", so the output reads like
        // "...,action:[a]permission:[p]".
        return "pkg:" + mPackageName + ",action:" + mActions + "permission:" + mPermissions;
    }
}
