/*
 * Declares whether a folder needs a game-folder check, and running that check.
 */
package com.miui.home.folder.api

import android.content.Context

interface IUserFolderCheckUtils {
  fun checkForGameFolder(context: Context, folder: IFolder)

  fun needToCheckIsGameFolder(context: Context, folder: IFolder): Boolean
}
