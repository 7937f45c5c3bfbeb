/*
 * Lets another app add or remove activity names in the gesture list kept by
 * AppHandleGestureManager. The caller passes a string list in the extras Bundle of a
 * ContentResolver insert or delete call. The uri, values and selection arguments are ignored.
 * Query, update and the insert and delete overloads without a Bundle do nothing and return null or
 * 0.
 */
package com.miui.home.recents

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.miui.home.launcher.util.AppHandleGestureManager

class AppHandleGestureProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return ""
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * Passes the list under EXTRA_ADD straight to the manager, so a Bundle without that key hands
     * it a null list; returns null because no row is created.
     */
    override fun insert(uri: Uri, values: ContentValues?, extras: Bundle?): Uri? {
        Log.d(TAG, "insert: by $callingPackage")
        if (extras == null) {
            Log.d(TAG, "insert: extras == null")
            return null
        }
        val activityNames = extras.getStringArrayList(EXTRA_ADD)
        Log.d(TAG, "addHandleGestureActivities: " + activityNames?.size)
        AppHandleGestureManager.instance.addAppHandleGestureActivities(activityNames)
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Returns the number of names sent, for example 3 for a three-entry list, whatever the manager
     * did with them; a missing key gives 0.
     */
    override fun delete(uri: Uri, extras: Bundle?): Int {
        Log.d(TAG, "delete: by $callingPackage")
        if (extras == null) {
            Log.d(TAG, "delete: extras == null")
            return 0
        }
        val activityNames = extras.getStringArrayList(EXTRA_DELETE)
        Log.d(TAG, "deleteHandleGestureActivities: " + activityNames?.size)
        AppHandleGestureManager.instance.deleteAppHandleGestureActivities(activityNames)
        return activityNames?.size ?: 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    companion object {
        const val EXTRA_ADD = "key_add_app_handle_gesture_activities"
        const val EXTRA_DELETE = "key_delete_app_handle_gesture_activities"
        private const val TAG = "GestureWhiteListProvider"
    }
}
