/*
 * Turns a maml element of the default layout into a launcher row. It may first redirect a file URI
 * under the default theme maml directory to a hardware-version subfolder, but only when that file
 * exists. It then builds an IMaMlWidgetInfo from the element's attributes. Product and picker ids
 * come from description.xml inside the mtz archive at that path, with the attributes as a
 * fallback. Finally it installs the widget through MiuiWidgetUtils and appends the filled
 * ContentValues, with a new _id, to the context list before parseNext hands control to the
 * following element.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.Log
import com.miui.home.common.ContextProvider
import com.miui.home.common.R
import com.miui.home.common.utils.MiuiWidgetUtils
import com.miui.home.data.IMaMlWidgetInfo
import com.miui.home.model.api.IModel
import com.miui.home.model.core.infofactory.ItemInfoFactory
import com.miui.maml.util.SystemProperties
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class MamlNode : ItemNode() {
    private val TAG = "MamlNode"
    /**
     * Cached per instance, and NodeFactory keeps one MamlNode per tag, so the value lasts until
     * NodeFactory.destroy drops the node; an empty property result is not cached and is read again
     * on the next call.
     */
    private var sHwVersion = ""
    private val MAML = "maml/maml_"
    private val SEPARATESTRING = "maml/"
    private val DOESFILEURL = "file:///system/media/theme/default/maml"

    /**
     *   增加对 maml/ 下的目录过滤
      */
    override fun parse(context: DefaultContext) {
        super.parse(context)
        // Relies on mValues and mTypedArray being non-null after super.parse; unlike its sibling
        // nodes this class does not fetch the current typed array itself, and the !! throws if
        // either is null.
        addMamlWidget(context.mContentValuesList, mValues!!, mTypedArray!!)
        parseNext(context)
    }

    fun addMamlWidget(
        valuesList: ArrayList<ContentValues>,
        values: ContentValues,
        typedArray: TypedArray
    ) {
        var imamlIfo: IMaMlWidgetInfo
        var uri = typedArray.getString(R.styleable.Favorite_uri)
        if (uri != null && uri.contains(DOESFILEURL)) {
            val uriInfo = uri.split(SEPARATESTRING)
            if (uriInfo.size >= 2) {
                //  拼接目录
                val newUri = uriInfo[0] + MAML + getHwVersion() + "/" + uriInfo[1]
                Log.i(TAG, "uri_hwid  " + newUri)
                //  判断新的拼接路径是否存在
                  if (newUri.contains("file://")) {
                          val newUriInfo = newUri.split("file://")
                          if (newUriInfo.size >= 2) {
                                  val isExist = doesFileExist(newUriInfo[1])
                                  if (isExist) {
                                          uri = newUri
                                      }
                                  Log.i(TAG, "uri==  " + uri + "  +      "+isExist)
                              }
                      }
            }
        }
        imamlIfo = ItemInfoFactory.instance.createMaMlWidgetInfo()
        // Spans and versionCode default to 0 when absent, each call allocates a new widget id, and
        // the info object's current productId is passed through unchanged.
        imamlIfo.setResources(
            typedArray.getInt(R.styleable.Favorite_spanX, 0), typedArray.getInt(R.styleable.Favorite_spanY, 0),
            imamlIfo.productId, null, 1011, typedArray.getInt(R.styleable.Favorite_versionCode, 0), uri,
            typedArray.getString(R.styleable.Favorite_title), MiuiWidgetUtils.allocMaMlWidgetId(),
            typedArray.getString(R.styleable.Favorite_packageName).toString()
        )
        values.put("itemFlags", obtainValidItemFlags(typedArray))
        values.put("spanX", imamlIfo.configSpanX)
        values.put("spanY", imamlIfo.configSpanY)

        values.put("itemType", 19)
        // Ids are read only when a URI exists, and this must run before product_id is written
        // below so the stored value reflects the archive or the attribute fallback.
        uri?.let {
            initMamlId(imamlIfo, it, typedArray)
        }
        values.put("product_id", imamlIfo.productId)
        values.put("appWidgetId", imamlIfo.gadgetId)
        values.put("title", imamlIfo.title.toString())
        // When installation from the URI succeeds, the uri column holds the installed resource
        // path; otherwise no uri column is written here.
        if (uri != null && MiuiWidgetUtils.installMaMlFromExternal(
                ContextProvider.appContext,
                Uri.parse(uri),
                imamlIfo.productId,
                imamlIfo.versionCode
            )
        ) {
            values.put("uri", MiuiWidgetUtils.getMaMlResPath(imamlIfo))
        }
        imamlIfo.extraIntentParams?.let {
            values.put("intent", it.toUri(Intent.URI_INTENT_SCHEME))
        }

        // Every added row gets a new id from the launcher provider, which must be available at
        // this point or the !! throws.
        val id = IModel.instance.launcherProvider!!.generateNewId()
        values.put("_id", java.lang.Long.valueOf(id))
        valuesList.add(values)
    }

    /**
     * A value of -1, which is also the default when the attribute is missing, is replaced by 32;
     * for example itemFlags="4" yields 4, while no attribute yields 32.
     */
    private fun obtainValidItemFlags(typedArray: TypedArray): Int {
        val itemFlags = typedArray.getInt(R.styleable.Favorite_itemFlags, -1)
        return if (itemFlags == -1) 32 else itemFlags
    }

    private fun initMamlId(
        imamlIfo: IMaMlWidgetInfo,
        uri: String,
        typedArray: TypedArray
    ) {
        val path = Uri.parse(uri).path//获取路径
        if (!File(path).exists()) {
            Log.d(TAG, "File does not exist.  uri: $uri")
            return
        }
        val mtzZipFile = ZipFile(File(path))
        // Slot 0 collects the product id and slot 1 the picker id; archive values take precedence,
        // and the attributes only fill slots that are still null.
        val ids = arrayOfNulls<String>(2)
        mtzZipFile.use { getMtzInnerIdInfo(it, ids) }
        if (ids[0] == null) {
            ids[0] = typedArray.getString(R.styleable.Favorite_productId)
        }
        if (ids[1] == null) {
            ids[1] = typedArray.getString(R.styleable.Favorite_pickerId)
        }
        Log.i(TAG, "ProductId: " + ids[0] + ", PickerId: " + ids[1])
        imamlIfo.productId = ids[0].toString()
        imamlIfo.setPickerID(ids[1].toString())
    }

    private fun getMtzInnerIdInfo(mtzZipFile: ZipFile, ids: Array<String?>) {
        // Returns without touching ids when the archive has no readable description.xml.
        val inputStream = getMtzInnerInputStream(mtzZipFile) ?: return
        val pullParser = XmlPullParserFactory.newInstance().newPullParser()
        pullParser.setInput(inputStream, "UTF-8")
        // Tag names are compared at every parser event, nextText reads the element's text, and the
        // loop stops as soon as both slots are filled.
        while (pullParser.eventType != XmlPullParser.END_DOCUMENT) {
            var isEnd = true
            // 如果需要的信息已经全部获取到, 即跳出
            for (id in ids) {
                if (null == id) {
                    isEnd = false
                    break
                }
            }
            if (isEnd) break
            if ("productid" == pullParser.name) {
                ids[0] = pullParser.nextText()
            }
            if ("pickerid" == pullParser.name) {
                ids[1] = pullParser.nextText()
            }
            pullParser.next()
        }
        inputStream.close()
        mtzZipFile.close()
    }

    /**
     * Returns null when the archive has no description.xml entry or opening it throws; the
     * exception is only printed.
     */
    private fun getMtzInnerInputStream(mtzZipFile: ZipFile): InputStream? {
        try {
            val entry = mtzZipFile.getEntry("description.xml")
            if (entry != null) {
                return mtzZipFile.getInputStream(entry)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Reads the ro.boot.hwversion system property and reuses it; a failure is printed and leaves
     * the empty default, which yields a maml_ folder with no suffix in the built path.
     */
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
     *   true  文件存在
     *   false  文件不存在
     */
    private fun doesFileExist(filePath: String): Boolean {
        // Any exception raised while checking is printed and reported as false.
        try {
            val file = File(filePath)
            if (file.exists()) {
                return true
            } else {
                Log.i(TAG, "doesFileExist 文件不存在  ")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
