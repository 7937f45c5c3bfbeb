/*
 * Maps default layout tag names to Node handlers, keeping one shared instance per tag, and caches
 * the set of installed package names for installed checks. Node.parseNext calls getNode for each
 * token. destroy clears both caches, so the next parse starts with fresh nodes and a freshly
 * loaded package list.
 */
package com.miui.home.model.core.defaultlayout

import com.miui.home.common.ContextProvider
import java.util.HashMap
import java.util.HashSet

object NodeFactory {
    /** 已安装的app列表 */
    private var mSet: HashSet<String?>? = null
    /** 已创建的节点 */
    private val mNodeList = HashMap<String, Node>()

    fun getNode(xmlTag: String?): Node? {
        // A null or empty tag returns null, which ends the parseNext chain.
        if (xmlTag == null || xmlTag.isEmpty()) return null
        // Because instances are reused, a handler's fields such as mTypedArray are overwritten
        // each time its tag appears again.
        var node = mNodeList[xmlTag]
        if (node == null) {
            // 构建新节点
            node = createNode(xmlTag)
            mNodeList[xmlTag] = node
        }
        return node
    }

    /** 创建新节点 */
    fun createNode(xmlTag: String?): Node {
        // Unknown tags fall back to OtherNode; several tags share a class but still get separate
        // instances, so search and clock2x2 each get their own GadgetNode.
        var node: Node = OtherNode()
        when (xmlTag) {
            "default" -> node = ScreenNode()
            "toggle" -> node = ToggleNode()
            "favorite" -> node = ShortcutNode()
            "favorites" -> node = FavoritesNode()
            "folder" -> node = FolderNode()
            "shortcut" -> node = UriShortcutNode()
            "command" -> node = CommandNode()
            "appwidget" -> node = AppWidgetNode()
            "search" -> node = GadgetNode()
            "google_original_search" -> node = GoogleOriginalSearchNode()
            "google_search" -> node = GadgetNode()
            "include" -> node = IncludeNode()
            "gadget" -> node = OldMamlNode()
            "clock1x4" -> node = GadgetNode()
            "clock2x2" -> node = GadgetNode()
            "clock2x4" -> node = GadgetNode()
            "clock3x4" -> node = GadgetNode()
            "installed", "no_installed", "cmcc", "no_cmcc", "meitu", "no_meitu" -> node = OtherNode()
            "folder_2x2_4" -> node = Folder_2x2_4_Node()
            "folder_2x2_9" -> node = Folder_2x2_9_Node()
            "maml" -> node = MamlNode()
        }
        return node
    }

    /**
     * Returns the fixed number listed for each known gadget tag, for example 5 for clock2x2, and
     * -1 for null or any other name.
     */
    fun obtainGadgetID(gadgetName: String?): Int {
        if (gadgetName != null) {
            when (gadgetName) {
                "search" -> return 3
                "google_search" -> return 13
                "clock1x4" -> return 7
                "clock2x2" -> return 5
                "clock2x4" -> return 6
                "clock3x4" -> return 8
            }
        }
        return -1
    }

    fun isInstalled(packageName: String?): Boolean {
        // The package list is loaded once and reused until destroy resets it to null.
        if (mSet == null) mSet = installedPackages
        return mSet!!.contains(packageName)
    }

    private val installedPackages: HashSet<String?>
        /** 获取已安装的app列表 */
        get() {
            val installedPackages = HashSet<String?>()
            val packages = ContextProvider.appContext.packageManager.getInstalledPackages(0)
            for (pkgInfo in packages) {
                installedPackages.add(pkgInfo.packageName)
            }
            return installedPackages
        }

    fun destroy() {
        if (mSet != null) {
            mSet!!.clear()
        }
        mSet = null
        mNodeList.clear()
    }
}
