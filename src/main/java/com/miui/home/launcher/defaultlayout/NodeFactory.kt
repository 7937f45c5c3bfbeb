/*
 * Maps layout tokens to node objects and caches one node per token string, so repeated tokens
 * reuse the same instance and its fields. It also lazily caches installed package names for
 * conditional tokens. destroy clears both caches so the next use rebuilds them.
 */
package com.miui.home.launcher.defaultlayout

import com.miui.home.launcher.Application

object NodeFactory{
    private var mSet: HashSet<String?>? = null
    private var mNodeList:  HashMap<String,Node> = HashMap<String,Node>()
    fun getNode(key:String?): Node? {
        // A null or empty key returns null, which ends the parseNext chain.
        if (key == null || key.isEmpty()) return null
        var node:Node? = mNodeList[key]
        if (node == null) {
            node = createNode(key)
            mNodeList[key] = node
        }
        return node
    }

    /**
     * Unknown tokens fall back to OtherNode, which only continues parsing. Several tokens share a
     * class, but each key still gets its own cached instance.
     */
    fun createNode(key:String?):Node{
        return when (key) {
            "no_installed", "no_cmcc", "installed", "meitu", "no_meitu", "cmcc" -> OtherNode()
            "favorites" -> FavoritesNode()
            "appwidget" -> AppWidgetNode()
            "folder" -> FolderNode()
            "gadget" -> OldMamlNode()
            "folder_2x2_4" -> Folder_2x2_4_Node()
            "folder_2x2_9" -> Folder_2x2_9_Node()
            "search", "google_search", "clock1x4", "clock2x2", "clock2x4", "clock3x4" -> GadgetNode()
            "toggle" -> ToggleNode()
            "shortcut" -> UriShortcutNode()
            "maml" -> MamlNode()
            "google_original_search" -> GoogleOriginalSearchNode()
            "command" -> CommandNode()
            "favorite" -> ShortcutNode()
            "default" -> ScreenNode()
            "include" -> IncludeNode()
            else -> OtherNode()
        }
    }

    fun obtainGadgetID(token: String?): Int {
        // Any token without a mapping gives -1; for example "clock2x2" gives 5 and "toggle" gives
        // -1.
        val id: Int = when (token) {
            "search" -> 3
            "google_search" -> 13
            "clock1x4" -> 7
            "clock2x2" -> 5
            "clock2x4" -> 6
            "clock3x4" -> 8
            else -> -1
        }
        return id
    }

    fun isInstalled(pkg: String?): Boolean {
        // Built once on the first call and reused until destroy, so packages installed later are
        // not in the set.
        if (mSet == null) {
            mSet = getInstalledPackages()
        }
        return mSet!!.contains(pkg)
    }

    private fun getInstalledPackages(): HashSet<String?> {
        val set = HashSet<String?>()
        val pkgs = Application.getInstance().packageManager.getInstalledPackages(0)
        for (pkgInfo in pkgs) {
            set.add(pkgInfo.packageName)
        }
        return set
    }

    fun destroy() {
        if (mSet != null) mSet!!.clear()
        mSet = null
        mNodeList.clear()
    }
}
