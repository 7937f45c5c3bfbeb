/*
 * Turns a maml layout token into a launcher row. It picks a hardware-specific file variant when
 * one exists, fills a MaMlWidgetInfo from the typed array, reads product and picker ids from the
 * archive's description.xml, and adds the finished ContentValues to the context list. parse calls
 * addMamlWidget before parseNext, because parseNext recycles the typed array.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.launcher.maml.MaMlWidgetInfo
import com.miui.home.launcher.widget.MIUIWidgetCompat
import com.miui.maml.util.SystemProperties
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class MamlNode : ItemNode() {
    private val TAG = "MamlNode"
    /**
     * Filled lazily by getHwVersion and cached only once non-empty. NodeFactory reuses this
     * instance, so the value lasts until the factory is destroyed.
     */
    private var sHwVersion: String = ""
    private val MAML = "maml/maml_"
    private val SEPARATESTRING = "maml/"
    private val DOESFILEURL = "file:///system/media/theme/default/maml"
    override fun parse(context: DefaultContext) {
        super.parse(context)
        // Uses mValues and mTypedArray as they stand after super.parse; this class never assigns
        // mTypedArray itself.
        addMamlWidget(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    /**
     * The uri is resolved first because both the id lookup and installation use the final value.
     * initMamlId must run before product_id is stored and before installMaMlFromExternal, which
     * receives productId.
     */
    fun addMamlWidget(valuesList: ArrayList<ContentValues>, values: ContentValues, typedArray: TypedArray) {
        var uri = typedArray.getString(22)
        // Prefer the hardware-version specific maml file when it exists
        if (uri != null && uri.contains(DOESFILEURL)) {
            val uri_array= uri.split(SEPARATESTRING)
            if(uri_array.size>=2){
                val uri_hwid = uri_array[0] + MAML + getHwVersion() + "/" + uri_array[1]
                Log.i(TAG, "uri_hwid  " + uri_hwid)
                if (uri_hwid.contains("file://")) {
                    // Splitting on the scheme leaves an empty first piece and the absolute path in
                    // the second. That path is checked on disk, and if it is missing the original
                    // uri is kept.
                    val split = uri_hwid.split("file://")
                    if (split.size >= 2) {

                        val isDoesFileExist = doesFileExist(split[1])
                        if (isDoesFileExist) {
                            uri = uri_hwid
                        }
                        Log.i(TAG, "uri==  $uri  +      $isDoesFileExist")
                    }
                }
            }

        }

        val maMlWidgetInfo = MaMlWidgetInfo()
        maMlWidgetInfo.configSpanX = typedArray.getInt(18, 0)
        maMlWidgetInfo.configSpanY = typedArray.getInt(19, 0)
        maMlWidgetInfo.addSource = 1011
        maMlWidgetInfo.versionCode = typedArray.getInt(23, 0)
        maMlWidgetInfo.setTitle(typedArray.getString(20))
        maMlWidgetInfo.maMlDownloadUrl = uri
        maMlWidgetInfo.gadgetId =  MIUIWidgetCompat.allocMaMlWidgetId()
        maMlWidgetInfo.appPackage = typedArray.getString(12)
        values.put("itemFlags", obtainValidItemFlags(typedArray))
        values.put("spanX", maMlWidgetInfo.configSpanX)
        values.put("spanY", maMlWidgetInfo.configSpanY)
        values.put("itemType", 19)
        if (uri != null) {
            initMamlId(maMlWidgetInfo, uri, typedArray)
        }
        values.put("product_id", maMlWidgetInfo.productId)
        values.put("appWidgetId", maMlWidgetInfo.gadgetId)
        values.put("title", maMlWidgetInfo.getTitle().toString())
        if (uri != null && MIUIWidgetCompat.installMaMlFromExternal(Application.getInstance(), Uri.parse(uri), maMlWidgetInfo.productId, maMlWidgetInfo.versionCode)) {
            // The resource path is stored under uri only when installation succeeds; otherwise the
            // row has no uri value.
            values.put("uri", MIUIWidgetCompat.getMaMlResPath(maMlWidgetInfo))
        }
        val mIntent = maMlWidgetInfo.extraIntentParams
        values.put("_id", Application.getLauncherApplication().launcherProvider.generateNewId())
        values.put("intent", mIntent.toUri(Intent.URI_INTENT_SCHEME))
        valuesList.add(values)
    }

    private fun obtainValidItemFlags(array: TypedArray): Int {
        // -1 is the default for an absent attribute. A layout without flags therefore gets
        // 0x00000020, while any explicit value, including 0, is kept.
        val itemFlags = array.getInt(8, -1)
        return if (itemFlags == -1) 0x00000020 else itemFlags
    }
    /**
     * If the file behind the uri's path is absent, the ids stay unset. Otherwise each id missing
     * from description.xml falls back to a typed-array string: index 15 for the product id, 13 for
     * the picker id.
     */
    private fun initMamlId(mamlWidgetInfo: MaMlWidgetInfo, uri: String, array: TypedArray) {
        val path: String = Uri.parse(uri).path
        if (!File(path).exists()) {
            Log.d(TAG, "File does not exist.  uri: $uri")
            return
        }
        val zipFile = ZipFile(File(path))
        val idArray = arrayOfNulls<String>(2)
        zipFile.use { getMtzInnerIdInfo(it, idArray) }
        if (null == idArray[0]) {
            idArray[0] = array.getString(15)
        }
        if (null == idArray[1]) {
            idArray[1] = array.getString(13)
        }
        Log.i(TAG, "ProductId: " + idArray[0] + ", PickerId: " + idArray[1])
        mamlWidgetInfo.productId = idArray[0]
        mamlWidgetInfo.pickerID = idArray[1]
    }

    /**
     * Stores the text of the first productid and pickerid elements into slots 0 and 1. It stops
     * once neither slot is null or at the document end. Text events have a null name, so they
     * never match. Without a readable description.xml it returns with the slots untouched.
     */
    private fun getMtzInnerIdInfo(zipFile: ZipFile, idArray: Array<String?>) {
        val innerInputStream = getMtzInnerInputStream(zipFile) ?: return
        val xmlFactoryObject = XmlPullParserFactory.newInstance()
        val xmlPullParser = xmlFactoryObject.newPullParser()
        xmlPullParser.setInput(innerInputStream, "UTF-8")
        while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
            // Stop reading once both ids have been found
            var flag = false
            for (s in idArray) {
                if (null == s) {
                    flag = true
                    break
                }
            }
            if (!flag) {
                break
            }
            if ("productid" == xmlPullParser.name) {
                idArray[0] = xmlPullParser.nextText()
            }
            if ("pickerid" == xmlPullParser.name) {
                idArray[1] = xmlPullParser.nextText()
            }
            xmlPullParser.next()
        }
        innerInputStream.close()
        zipFile.close()
    }

    /**
     * Returns null both when the entry is missing and when opening it throws, which leads the
     * caller to the typed-array fallbacks.
     */
    private fun getMtzInnerInputStream(zipFile: ZipFile): InputStream? {
        try {
            val ze = zipFile.getEntry("description.xml")
            return if (ze != null) {
                zipFile.getInputStream(ze)
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getHwVersion(): String {
        if (sHwVersion.isEmpty()) {
            try {
                sHwVersion = SystemProperties.get("ro.boot.hwversion", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return sHwVersion
    }

    /**
     * Returns false on any exception as well as when the path is absent.
     */
    private fun doesFileExist(sPath: String): Boolean {
        try {
            val file = File(sPath)
            if (file.exists()) {
                return true
            }
            Log.i(TAG, "doesFileExist 文件不存在  ")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
