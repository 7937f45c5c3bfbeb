/*
 * Handles a navigation bar long press by asking OmniHelper to start circle-to-search, but only
 * after checking device features, region and a stored setting. onLongPress calls
 * startCircleToSearch. That method requires isLongPressCircleToSearchEnabled (isSupport plus the
 * stored setting value) and then invokeOmni, which rechecks the feature and isSceneForbid before
 * notifying. The setting is read from Settings.Secure when the settings app metadata and framework
 * version allow, and otherwise from Settings.System. setC2sSettingsValue writes only the Secure
 * key.
 */
package com.miui.home.recents.cts

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.android.systemui.shared.recents.system.cts.OmniHelper
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat
import com.miui.home.recents.gesture.KeyShortcutConfigManager

class CircleToSearchStarter(private var mContext: Context) : NavBarEventListener() {

  override fun onLongPress(ctx: Context) {
    Log.d("CirCle2SearchStarter", "onLongPress")
    startCircleToSearch(ctx)
  }

  /**
   * Double taps do nothing here; only a long press can start the search.
   */
  override fun onDoubleTap(ctx: Context) {}

  fun startCircleToSearch(context: Context) {
    val ctsEnabled = isLongPressCircleToSearchEnabled(context)
    if (!ctsEnabled) {
      Log.d("CirCle2SearchStarter", "circle to search is not available, switch off")
      return
    }
    // Type 1 is passed straight to OmniHelper.notifyToStartCtS, and haptic feedback plays only
    // when that call returns true.
    if (invokeOmni(context, 1)) {
      Log.d("CirCle2SearchStarter", "invokeOmni true")
      HapticFeedbackCompat.getInstance().performClickNavBarTypePreference(null)
    }
  }

  companion object {
    /**
     * True only when isSupport passes and the stored value equals launch_google_search. Any other
     * value, including the none fallback, disables the long press.
     */
    private fun isLongPressCircleToSearchEnabled(context: Context): Boolean {
      if (!isSupport(context)) {
        return false
      }
      val value = getC2sSettingsValue(context)
      Log.d("CirCle2SearchStarter", "value:$value")
      return "launch_google_search" == value
    }

    @JvmStatic
    fun hasCircleToSearchFeature(context: Context?): Boolean {
      if (context == null) {
        return false
      }
      context.packageManager?.let {
        val hasSystemFeature = it.hasSystemFeature("android.software.contextualsearch")
        val hasGoogleContextualSearch = it.hasSystemFeature("com.google.android.feature.CONTEXTUAL_SEARCH")
        Log.d(
          "CirCle2SearchStarter",
          "has android.software.contextualsearch :$hasSystemFeature,has com.google.android.feature.CONTEXTUAL_SEARCH :$hasGoogleContextualSearch"
        )
        return hasSystemFeature or hasGoogleContextualSearch
      }
      return false
    }

    @JvmStatic
    fun getC2sSettingsValue(context: Context): String {
      if (isSettingSupportV1(context) && KeyShortcutConfigManager.isFwkVersionMatched()) {
        val c2sValue =
          Settings.Secure.getString(context.contentResolver, "long_press_nav_bar")
        Log.i("CirCle2SearchStarter", "getC2sSettingsValue 3rd c2sValue = $c2sValue")
        if (!TextUtils.isEmpty(c2sValue)) {
          return c2sValue!!
        }
      }
      return Settings.System.getString(context.contentResolver, "long_press_home_key_no_ui")
        ?: "none"
    }

    @JvmStatic
    fun setC2sSettingsValue(context: Context, value: String) {
      Log.i("CirCle2SearchStarter", "setC2sSettingsValue 3rd c2sValue = $value")
      Settings.Secure.putString(context.contentResolver, "long_press_nav_bar", value)
    }

    @JvmStatic
    fun isSupport(ctx: Context): Boolean {
      return !isCN() && hasCircleToSearchFeature(ctx)
    }

    @JvmStatic
    fun isSettingSupportV1(ctx: Context): Boolean {
      return isMatchAppMetaData(
        ctx,
        "com.android.settings",
        CIRCLE_TO_SEARCH_SETTING_META_DATA_KEY,
        -1,
        CIRCLE_TO_SEARCH_SETTING_META_DATA_VALUE_V1
      )
    }

    @JvmStatic
    fun invokeOmni(context: Context, type: Int): Boolean {
      if (!hasCircleToSearchFeature(context)) {
        Log.d("CirCle2SearchStarter", "circle to search is not available, no feature")
        return false
      }
      if (isSceneForbid(context)) {
        return false
      }
      return OmniHelper.notifyToStartCtS(type)
    }
  }
}
