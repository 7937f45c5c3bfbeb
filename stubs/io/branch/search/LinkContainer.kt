package io.branch.search

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import io.branch.search.internal.ui.AppEntityResolver
import io.branch.search.internal.ui.ImageResolver
import io.branch.search.internal.ui.LinkEntityResolver
import io.branch.search.internal.ui.StringResolver
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.ImageLoadingStrategy

/**
 * Stand-in for the search SDK's link container (not served): turns an app result into entities,
 * the app first when asked, then one per link. Kotlin, as its implementers override its
 * properties.
 */
internal interface LinkContainer {
    val entities: LinkEntityResolver
    val includeAppAtTop: AppEntityResolver?

    fun resolveEntities(info: ResolutionInfo, app: BranchBaseAppResult<out BranchBaseLinkResult>): List<BranchEntity> {
        val out = ArrayList<BranchEntity>()
        val delegate = info.contextDelegate
        includeAppAtTop?.let { r ->
            val primary = ImageLoadingStrategy.fromApp(delegate, app)
            out.add(ResolvedEntity(
                resolve(r.name, app, null), r.description?.let { resolve(it, app, null) } ?: "",
                primary, r.secondaryImage?.let { image(it, delegate, app, null) } ?: primary,
                app.packageName, app.userHandle))
        }
        for (link in app.links) {
            val primary = image(entities.primaryImage, delegate, app, link)
            out.add(ResolvedEntity(
                resolve(entities.name, app, link), entities.description?.let { resolve(it, app, link) } ?: "",
                primary, entities.secondaryImage?.let { image(it, delegate, app, link) } ?: primary,
                link.destinationPackageName, link.userHandle))
        }
        return out
    }

    private fun resolve(r: StringResolver, app: BranchBaseAppResult<*>, link: BranchBaseLinkResult?): String = when (r) {
        is StringResolver.Constant -> r.value
        is StringResolver.Template -> r.template.replace("%s", resolve(r.field, app, link))
        is StringResolver.AppName -> app.appName
        is StringResolver.LinkTitle -> link?.name ?: app.appName
        is StringResolver.LinkDescription -> link?.description ?: ""
    }

    private fun image(r: ImageResolver, delegate: ContextDelegate, app: BranchBaseAppResult<*>,
                      link: BranchBaseLinkResult?): ImageLoadingStrategy =
        if (r is ImageResolver.FromLink && link != null) ImageLoadingStrategy.fromLink(delegate, link)
        else ImageLoadingStrategy.fromApp(delegate, app)
}

/** An entity that opens its app for its user. */
internal class ResolvedEntity(
    override val title: String,
    override val description: String,
    override val primaryImage: ImageLoadingStrategy,
    override val secondaryImage: ImageLoadingStrategy,
    private val packageName: String,
    private val user: UserHandle
) : BranchEntity {

    override fun open(context: Context, handler: IBranchIntentHandler?): BranchError? =
        if (Util.openApp(context, packageName, user)) null else BranchError.UnableToOpenApp

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title)
        writeString(description)
        writeParcelable(primaryImage, flags)
        writeParcelable(secondaryImage, flags)
        writeString(packageName)
        user.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResolvedEntity> = object : Parcelable.Creator<ResolvedEntity> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                val loader = ImageLoadingStrategy::class.java.classLoader
                ResolvedEntity(readString()!!, readString()!!,
                    readParcelable<ImageLoadingStrategy>(loader)!!, readParcelable<ImageLoadingStrategy>(loader)!!,
                    readString()!!, UserHandle.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ResolvedEntity?> = arrayOfNulls(size)
        }
    }
}
