/*
 * Exposes the optional shortcut info held as mBuddyInfo by a folder preview icon view.
 */
package com.miui.home.folder.api

import com.miui.home.data.IShortcutInfo

interface IFolderPreviewIconView {
  val mBuddyInfo: IShortcutInfo?
}
