@file:JvmName("AppPredictHelperKt")

package com.miui.home.folder.apppredict

import com.miui.home.data.IShortcutInfo

/**
 * Check whether the list is changed or not.
 * @param predicatedList The predicated list.
 * @param folderList The current folder list.
 * @param predicatedNum According to the max num of the predicated shortcutInfo list.
 */
fun isListChanged(predicatedList: List<IShortcutInfo>?, folderList: List<IShortcutInfo>?, predicatedNum: Int): Boolean {
  predicatedList?.let {
    // The loop stops when the index reaches this bound, so up to min leading items are compared.
    // Example: predicatedNum 2, size 5 compares indices 0..1.
    val MAX_FOLDER_COMPARE_NUM = minOf(predicatedNum, it.size)
    var tmpIndex = 0
    for (predicated in it) {
      if (tmpIndex >= MAX_FOLDER_COMPARE_NUM) {
        return false
      }
      // the folder is too short, or the predicted sort result is different from the current folder.
      if (folderList == null || folderList.size < tmpIndex + 1 || predicated != folderList[tmpIndex]) {
        return true
      }
      tmpIndex++
    }
  }
  // A null predicated list always counts as unchanged.
  return false
}
