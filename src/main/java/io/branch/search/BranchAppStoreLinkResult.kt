/*
 * Represents one app-store search result and lets it cross process boundaries as a Parcelable. On
 * construction, the link-related fields are packed into a JSONObject by Creator.toJson and passed
 * to BranchBaseLinkResult. That base call also fixes the type tag "app_store_app",
 * SearchType.APP_STORE_SEARCH and the calling process's user handle. Parcelling is symmetric:
 * writeToParcel writes all 18 constructor values in parameter order, and the private Parcel
 * constructor reads them back in that same order.
 */
package io.branch.search

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import org.json.JSONArray
import org.json.JSONObject

/**
 * The linking argument must be text of a JSON array, because toJson parses it while the superclass
 * is built; malformed text makes construction throw.
 */
class BranchAppStoreLinkResult(
    entityId: String,
    requestId: String,
    resultId: Int,
    appStoreId: String,
    linkName: String,
    appName: String,
    rankingHint: String,
    iconUrl: String,
    description: String,
    impressionUrl: String,
    clickTrackingUrl: String,
    containerType: String,
    contentType: String,
    val averageRating: Float,
    val ratingsCount: Long,
    val downloadsCount: String,
    val appSizeInMB: String,
    private val linking: String
) : BranchBaseLinkResult(
    CREATOR.toJson(
        entityId,
        linkName,
        description,
        iconUrl,
        rankingHint,
        linking,
        clickTrackingUrl,
        containerType,
        contentType
    ),
    "app_store_app",
    requestId,
    resultId,
    appName,
    appStoreId,
    SearchType.APP_STORE_SEARCH,
    Process.myUserHandle(),
    impressionUrl
) {

    // This constructor is meant to be used during parcelling/unparcelling
    private constructor(parcel: Parcel) : this(
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        parcel.readInt(),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        parcel.readFloat(),
        parcel.readLong(),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel),
        ParcelUtils.readString(parcel)
    )

    /**
     * The write order and types must match the reads in the private Parcel constructor exactly.
     * For example, resultId is the third value and is written as an int, then read by readInt;
     * swapping any two writes shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entity_id)
        parcel.writeString(requestId)
        parcel.writeInt(resultId)
        parcel.writeString(destination_store_id)
        parcel.writeString(name)
        parcel.writeString(appName)
        parcel.writeString(ranking_hint)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(impressionUrl)
        parcel.writeString(clickTrackingUrl)
        parcel.writeString(containerType)
        parcel.writeString(contentType)
        parcel.writeFloat(averageRating)
        parcel.writeLong(ratingsCount)
        parcel.writeString(downloadsCount)
        parcel.writeString(appSizeInMB)
        parcel.writeString(linking)
    }

    companion object {

        @JvmField
        val CREATOR: Creator = Creator()
    }

    class Creator : Parcelable.Creator<BranchAppStoreLinkResult> {
        /**
         * The return type is nullable, but this always returns a new instance.
         */
        override fun createFromParcel(parcel: Parcel): BranchAppStoreLinkResult? {
            return BranchAppStoreLinkResult(parcel)
        }

        /**
         * The returned array holds only nulls; the caller fills it.
         */
        override fun newArray(size: Int): Array<BranchAppStoreLinkResult?> {
            return arrayOfNulls(size)
        }

        /**
         * Several JSON keys differ from the parameter names: imageUrl becomes image_url,
         * clickTrackingUrl becomes click_tracking_link, and contentType becomes entity_type.
         */
        fun toJson(
            entity_id: String,
            name: String,
            description: String,
            imageUrl: String,
            ranking_hint: String,
            linking: String,
            clickTrackingUrl: String,
            containerType: String,
            contentType: String
        ): JSONObject {
            return JSONObject().apply {
                put("entity_id", entity_id)
                put("name", name)
                put("ranking_hint", ranking_hint)
                put("description", description)
                put("image_url", imageUrl)
                put("click_tracking_link", clickTrackingUrl)
                put("container_type", containerType)
                put("entity_type", contentType)
                // linking is stored as a parsed array rather than a string; "[]" gives an empty
                // array, and non-array text throws JSONException.
                put("linking", JSONArray(linking))
            }
        }
    }
}
