/*
 * Decides how a search result's image gets into an ImageView, and lets that choice be written to
 * and read back from a Parcel. The fromApp and fromLink factories pick a variant up front: a
 * shortcut icon for local links, then an image file already in the cache, then a URL to fetch
 * later. Links use the parent app's strategy as their fallback. Url.load turns its nested fallback
 * into the drawable, URL or file path it hands to ImageLoader. Each Creator must read fields in
 * the same order its writeToParcel writes them.
 */
package io.branch.search.ui

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.widget.ImageView
import com.bumptech.glide.load.engine.GlideException
import io.branch.search.AppIconProvider
import io.branch.search.BranchBaseAppResult
import io.branch.search.BranchBaseLinkResult
import io.branch.search.BranchLocalLinkResult
import io.branch.search.ContextDelegate
import io.branch.search.ErrorLogger
import io.branch.search.ImageLoader
import io.branch.search.ImageRequest
import io.branch.search.R
import io.branch.search.SearchType
import java.io.File
import java.util.concurrent.ExecutionException

/**
 * Strategies that can be used to load images.
 */
sealed class ImageLoadingStrategy : Parcelable, Image {

    /**
     * Data class bundling the load strategy for images that need to be loaded as app icons.
     * Used for local app links too.
     *
     * @property packageId the package to load the app icon from
     * @property user the user that requested it
     */
    data class AppIcon(
        val packageId: String,
        val user: UserHandle
    ) : ImageLoadingStrategy() {

        /**
         * Clears the view's branch_url_id tag before setting the icon directly, the same step
         * Shortcut and FromCache take.
         */
        override fun load(v: ImageView) {
            v.setTag(R.id.branch_url_id, null)
            v.setImageDrawable(AppIconProvider.loadAppIcon(packageId, user, v.context))
        }

        /**
         * The UserHandle is written right after packageId with flags 0, so Creator reads the
         * string first and then the handle.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(packageId)
            user.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<AppIcon> = Creator()
        }

        class Creator : Parcelable.Creator<AppIcon> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // The double-bang is expected to hold, because writeToParcel always writes the
                // non-null packageId.
                AppIcon(readString()!!, UserHandle.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AppIcon?> = arrayOfNulls(size)
        }
    }

    /**
     * Used when an image needs to be loaded from a url, with an optional fallback strategy.
     *
     * @property url the url to load
     * @property resultType the type of result that we're dealing with
     * @property fallback the fallback strategy if the url can't be loaded.
     */
    data class Url(
        private val url: String,
        private val resultType: SearchType,
        private val fallback: ImageLoadingStrategy?
    ) : ImageLoadingStrategy() {

        override fun load(v: ImageView) {
            // At most one of these three values is set, chosen by the fallback's variant. A
            // Shortcut or null fallback lands in the else branch, so ImageLoader gets no fallback
            // at all.
            val fallbackDrawable: Drawable?
            val fallbackUrl: String?
            val fallbackPath: String?

            when (fallback) {
                is AppIcon -> {
                    // The app icon is loaded here, before the URL request starts, so it can go to
                    // ImageLoader as a finished drawable.
                    fallbackDrawable = AppIconProvider.loadAppIcon(fallback.packageId, fallback.user, v.context)
                    fallbackUrl = null
                    fallbackPath = null
                }
                is Url -> {
                    fallbackDrawable = null
                    fallbackUrl = fallback.url
                    fallbackPath = null
                }
                is FromCache -> {
                    fallbackDrawable = null
                    fallbackUrl = null
                    fallbackPath = fallback.uri
                }
                else -> {
                    fallbackDrawable = null
                    fallbackUrl = null
                    fallbackPath = null
                }
            }

            // load the url, passing on the fallback that applies.
            ImageLoader.get().load(ImageRequest(url, resultType), v, fallbackDrawable, fallbackUrl, fallbackPath)
        }

        /**
         * resultType is stored by enum name and restored with valueOf, so renaming a SearchType
         * constant makes earlier parcels unreadable. The fallback is nested as a Parcelable and
         * may be any variant or null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(url)
            writeString(resultType.name)
            writeParcelable(fallback, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<Url> = Creator()
        }

        class Creator : Parcelable.Creator<Url> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // readParcelable restores whichever fallback variant was written, or null, using
                // the Url class loader to find the sealed subclasses.
                Url(readString()!!,
                    SearchType.valueOf(readString()!!),
                    readParcelable(Url::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<Url?> = arrayOfNulls(size)
        }
    }

    /**
     * Used for shortcuts links.
     *
     * @property packageId the shortcut package id
     * @property user the user that requested the shortcut
     * @property shortcutId the shortcut id
     */
    data class Shortcut(
        private val packageId: String,
        private val user: UserHandle,
        private val shortcutId: String
    ) : ImageLoadingStrategy() {

        /**
         * Same pattern as AppIcon, but the drawable comes from the shortcut identified by
         * packageId, user and shortcutId.
         */
        override fun load(v: ImageView) {
            v.setTag(R.id.branch_url_id, null)
            v.setImageDrawable(AppIconProvider.loadShortcutIcon(packageId, user, shortcutId, v.context))
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeString(packageId)
            user.writeToParcel(parcel, 0)
            writeString(shortcutId)
        }

        override fun describeContents(): Int = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<Shortcut> = Creator()
        }

        class Creator : Parcelable.Creator<Shortcut> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                Shortcut(readString()!!, UserHandle.CREATOR.createFromParcel(parcel), readString()!!)
            }

            override fun newArray(size: Int): Array<Shortcut?> = arrayOfNulls(size)
        }
    }

    /**
     * Used when an image has been loaded and can be fetched from the cache using
     * load from cache.
     *
     * @property uri the file path to load
     */
    data class FromCache(
        val uri: String
    ) : ImageLoadingStrategy() {

        override fun load(v: ImageView) {
            v.setTag(R.id.branch_url_id, null)
            ImageLoader.get().load(uri, v)
        }

        /**
         * Only the path is parceled, so Creator reads back a single string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(uri)

        override fun describeContents(): Int = 0

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<FromCache> = Creator()
        }

        class Creator : Parcelable.Creator<FromCache> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                FromCache(readString()!!)
            }

            override fun newArray(size: Int): Array<FromCache?> = arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Tries three sources in order. First, the app icon if the context delegate allows it for
         * this package. Next, a cache file, after waiting on the image request's result. Otherwise
         * a Url with no fallback.
         */
        fun fromApp(contextDelegate: ContextDelegate, app: BranchBaseAppResult<*>): ImageLoadingStrategy {
            if (contextDelegate.canShowAppIcon(app.packageName)) {
                return AppIcon(app.packageName, app.userHandle)
            }

            @Suppress("TooGenericExceptionCaught")
            try {
                val image = ImageLoader.get().load(ImageRequest(app.appIconUrl, app.resultType)).get() as File?
                if (image != null && image.exists()) {
                    return FromCache(image.path)
                }
            } catch (e: Exception) {
                // An ExecutionException caused by a GlideException with exactly the message
                // "Failed to load resource" is treated as a normal miss and not logged. Any other
                // exception is logged. In both cases the code falls through to the Url return.
                val cause = e.cause
                if (e !is ExecutionException || cause !is GlideException || cause.message != "Failed to load resource") {
                    @Suppress("MaxLineLength")
                    ErrorLogger.log("ImageLoadingStrategy.fromApp", "package = ${app.packageName}, appIconUrl = ${app.appIconUrl}", e)
                }
            }
            // Reached when the icon can't be shown and no cached file exists, or when loading
            // threw.
            return Url(app.appIconUrl, app.resultType, null)
        }

        /**
         * A local link with a matching shortcut wins. Next comes the link's own image, cached or
         * by URL. The last choice is the parent app's strategy.
         */
        fun fromLink(contextDelegate: ContextDelegate, link: BranchBaseLinkResult): ImageLoadingStrategy {
            if (link is BranchLocalLinkResult) {
                val shortcut = link.findShortcut()
                if (shortcut != null) {
                    return Shortcut(link.destinationPackageName, shortcut.user, shortcut.id)
                }
            }
            // A null or empty imageUrl skips both the cache lookup and the Url, going straight to
            // the parent app's strategy.
            if (!link.imageUrl.isNullOrEmpty()) {
                @Suppress("TooGenericExceptionCaught")
                try {
                    val image = ImageLoader.get().load(ImageRequest(link.imageUrl, link.resultType)).get() as File?
                    if (image != null && image.exists()) {
                        return FromCache(image.path)
                    }
                } catch (e: Exception) {
                    val cause = e.cause
                    if (e !is ExecutionException || cause !is GlideException || cause.message != "Failed to load resource") {
                        @Suppress("MaxLineLength")
                        ErrorLogger.log("ImageLoadingStrategy.fromLink", "package = ${link.destinationPackageName}, imageUrl = ${link.imageUrl}", e)
                    }
                }

                // The fallback comes from fromApp, which may issue and wait on a second image
                // request for the parent app's icon.
                return Url(link.imageUrl, link.resultType, fromApp(contextDelegate, link.parent))
            }

            // Links without a usable image, or non-local links, show whatever fromApp picks for
            // the parent app.
            return fromApp(contextDelegate, link.parent)
        }
    }
}
