/*
 * Offers big-icon operations to other apps through ContentProvider.call, while the query, insert,
 * update, delete and getType methods do nothing. Each call is logged and then answered with an
 * empty Bundle unless the calling app's first package has the launcher's signature and big icons
 * are supported. The method name then picks one of four actions: converting shortcut icons to a
 * new size or back to default, returning shortcut locations, reporting support along with the
 * current launcher mode, or returning the resource in use. Conversion parses the requested size,
 * fetches a drawable for each component, updates the icon cache and hands the affected shortcuts
 * to BigIconConvertSizeController.
 */
package com.miui.home.launcher.bigicon

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.miui.home.common.ContextProvider
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.utils.BigIconUtils
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.common.Utilities
import com.miui.home.model.api.IModel
import com.miui.home.safemode.SafeModeManager

class IconSizeProvider : ContentProvider() {
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * Identifies the caller by the Binder calling UID, which only names the other app while an
     * incoming IPC such as call is being handled. Only the first package listed for that UID is
     * checked. Returns false in the safe-mode process, when there is no app context, when the UID
     * has no packages, or on any exception.
     */
    private fun checkWhitelist(): Boolean {
        if (SafeModeManager.isSafeProcess) {
            return false
        }
        val context = ContextProvider.appContext ?: return false
        return try {
            val callingUid = Binder.getCallingUid()
            val packageManager: PackageManager = context.packageManager
            val packages = packageManager.getPackagesForUid(callingUid)
            if (packages == null || packages.size <= 0) {
                false
            } else {
                MiuiHomeLog.log("TAG", packages[0] + " call IconSizeProvider")
                Utilities.isSameSignatureWithHome(context, packages[0])
            }
        } catch (e: Exception) {
            MiuiHomeLog.logE("IconSizeProvider", "occur a exception \n", e)
            false
        }
    }

    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        Log.d("IconSizeProvider", "method=$method")
        val bundle = Bundle()
        // A rejected or unsupported caller gets an empty Bundle rather than null, so a read such
        // as getBoolean("conversionSucceeded") returns its default of false.
        if (!checkWhitelist()) {
            return bundle
        }
        if (!BigIconUtils.isSupportBigIcon()) {
            return bundle
        }
        if (TextUtils.equals("convertIconSize", method)) {
            bundle.putBoolean("conversionSucceeded", convertIconSize(extras))
            return bundle
        } else if (TextUtils.equals("getIconLocation", method)) {
            bundle.putSerializable("allIconLocation", getIconLocation(extras))
            return bundle
        } else if (TextUtils.equals("supportLargeIcon", method)) {
            bundle.putBoolean("supportLargeIcon", true)
            bundle.putString("launcherMode", LauncherModeController.getCurrentMode().getModeName())
            return bundle
        } else if (TextUtils.equals("getResourceInUse", method)) {
            bundle.putString("result", BigIconUtil.getResourceInUse())
            return bundle
        }
        // Unknown method names fall through to the base ContentProvider.call, which returns null
        // by default.
        return super.call(authority, method, arg, extras)
    }

    /**
     * Returns false for missing parameters, a badly formed size, no shortcuts from BigIconUtil, or
     * components that needed converting but all failed to yield a drawable. Returns true when
     * nothing needed converting, or after the shortcuts are handed to the controller.
     */
    private fun convertIconSize(extras: Bundle?): Boolean {
        if (!isParameterQualified(extras)) {
            return false
        }
        checkNotNull(extras)
        val isDefault = extras.getBoolean("isDefault")
        // A default request always means 1x1 and ignores any iconSize extra.
        val iconSize = if (isDefault) "1x1" else extras.getString("iconSize")
        val productId = extras.getString("productId")
        val mode = LauncherModeController.getCurrentMode().getModeName()
        if (!isIconSizeQualified(iconSize)) {
            Log.d("IconSizeProvider", "iconSize = $iconSize")
            return false
        }
        val relativePackageList = extras.getStringArrayList("relativePackageList")
        checkNotNull(relativePackageList)
        val shortcutToConvert = BigIconUtil.getShortcutToConvert(relativePackageList)
            ?: return false
        val convertShortcutList: ArrayList<ShortcutInfo> = ArrayList()
        var convertFlag = false
        val convertEntryList: ArrayList<Map.Entry<ComponentName, List<ShortcutInfo>>> = ArrayList()
        // Entries are filtered before any cache change, so the loop below touches only components
        // that need converting.
        for (entry in shortcutToConvert.entries) {
            if (needToConvert(isDefault, entry.value)) {
                convertEntryList.add(entry)
            }
        }

        convertEntryList.forEach {
            convertFlag = true
            var drawableAndType: Pair<android.graphics.drawable.Drawable?, Int>? = null
            if (!isDefault) {
                val packageName: String = it.key.packageName
                val className: String = it.key.className
                val handle: UserHandle = Process.myUserHandle()
                // For "2x1", indexOf gives 1, so the width is 2 and the height text from index 2
                // is "1". The three-character check limits each side to one character.
                val width = iconSize!!.substring(0, iconSize.indexOf("x")).toInt()
                val heightText = iconSize.substring(2)
                drawableAndType = BigIconUtils.getDisplayBigIconDrawable(packageName, className, handle, width, heightText.toInt(), productId, context!!)
            }
            Log.e("IconSizeProvider", "packageName = ${it.key.packageName} activityName = ${it.key.className}" + " iconSize = $iconSize productId = $productId" + " mode = $mode isDefault = $isDefault " + "drawableAndType = $drawableAndType")
            // A component with no drawable for the requested size is skipped, and its cache entry
            // and shortcuts stay as they were.
            if (!isDefault && drawableAndType == null) {
                return@forEach
            }
            convertShortcutList.addAll(it.value)
            // In default mode, updateBigIcons receives null for the component instead of a
            // drawable and type.
            IModel.instance.iconCache.updateBigIcons(it.key, if (isDefault) null else drawableAndType)
        }
        // If entries were chosen but every one was skipped, nothing was converted and the call
        // reports failure.
        if (convertFlag && convertShortcutList.isEmpty()) {
            return false
        }
        if (!convertFlag) {
            return true
        }
        BigIconConvertSizeController().convertAppIconSize(convertShortcutList as List<ShortcutInfo>, iconSize, productId, isDefault)
        return true
    }

    private fun isIconSizeQualified(iconSize: String?): Boolean {
        return iconSize != null && iconSize.length == 3 && iconSize.contains("x")
    }

    /**
     * Non-default requests convert every component. Default requests convert a component only when
     * at least one of its shortcuts has mIconType 8.
     */
    private fun needToConvert(isDefault: Boolean, value: List<ShortcutInfo>): Boolean {
        if (!isDefault) {
            return true
        }
        for (shortcutInfo in value) {
            if (shortcutInfo.mIconType == 8) {
                return true
            }
        }
        Log.d("IconSizeProvider", " componentName = ${value[0].componentName} no need convert")
        return false
    }

    /**
     * Returns null when the parameter check fails, and call still stores that null under
     * allIconLocation.
     */
    private fun getIconLocation(extras: Bundle?): HashMap<String, Int>? {
        if (!isParameterQualified(extras)) {
            return null
        }
        val relativePackageList = extras!!.getStringArrayList("relativePackageList")
        val allShortcutLocation = BigIconUtil.getAllShortcutLocation(relativePackageList!!)
        Log.d("IconSizeProvider", " getIconLocation = $allShortcutLocation")
        return allShortcutLocation
    }

    /**
     * Only the presence of extras and relativePackageList is checked here. The size and other
     * values are checked by the methods that use them.
     */
    private fun isParameterQualified(extras: Bundle?): Boolean {
        if (extras == null) {
            Log.d("IconSizeProvider", "extras = null")
            return false
        } else if (extras.getStringArrayList("relativePackageList") == null) {
            Log.d("IconSizeProvider", "relatePackageList = null")
            return false
        } else {
            Log.d("IconSizeProvider", "relatePackageList=" + extras.getStringArrayList("relativePackageList"))
            return true
        }
    }

    companion object {
    }
}
