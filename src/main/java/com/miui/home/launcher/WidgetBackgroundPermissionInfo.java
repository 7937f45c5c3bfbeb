package com.miui.home.launcher;

import android.text.TextUtils;
import android.util.Log;

import com.miui.maml.widget.edit.MamlResource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Bound app, actions and permissions of a widget, taken from its {@link MamlResource}.
 * Actions and permissions are comma separated lists.
 */
public class WidgetBackgroundPermissionInfo {
    public String bindApp;
    public String bindAction;
    public String bindAppPermission;

    private final String mPackageName;
    private final List<String> mActions;
    private final List<String> mPermissions;

    private WidgetBackgroundPermissionInfo(String bindApp, String bindAction, String bindAppPermission) {
        this.bindApp = bindApp;
        this.bindAction = bindAction;
        this.bindAppPermission = bindAppPermission;

        mPackageName = bindApp;
        // Splits on commas without trimming, so "a, b" gives "a" and " b". Each list is wrapped in
        // a LinkedList so it can be changed later.
        mActions = new LinkedList<>(Arrays.asList(bindAction.split(",")));
        mPermissions = new LinkedList<>(Arrays.asList(bindAppPermission.split(",")));
        Log.i("WidgetBackgroundPermissionInfo", "bindApp=" + bindApp + " bindAction=" + bindAction
                + " bindPermission=" + bindAppPermission);
    }

    public static WidgetBackgroundPermissionInfo create(MamlResource mamlResource) {
        if (mamlResource == null) {
            Log.w("WidgetBackgroundPermissionInfo", "create: resource is null");
            return null;
        }
        return create(mamlResource.getBindApp(), mamlResource.getBindAction(), mamlResource.getBindAppPermission());
    }

    /**
     * Create instance of WidgetBackgroundPermissionInfo
     *
     * @param bindApp           aim package name of widget info
     * @param bindAction        target action of widget
     * @param bindAppPermission permissions of aim app
     * @return WidgetBackgroundPermissionInfo instance or null if input is invalid
     */
    public static WidgetBackgroundPermissionInfo create(String bindApp, String bindAction,
                                                        String bindAppPermission) {
        // All three fields are required; if any is null or empty, null is returned and no instance
        // is built.
        if (TextUtils.isEmpty(bindApp)
                || TextUtils.isEmpty(bindAction)
                || TextUtils.isEmpty(bindAppPermission)) {
            Log.w("WidgetBackgroundPermissionInfo", "create: bindApp=" + bindApp + " bindAction=" + bindAction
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
        // The pkg part is followed by a comma, but there is no separator before "permission:".
        return "pkg:" + mPackageName + "," + "action:" + mActions + "permission:" + mPermissions;
    }

}
