package io.branch.search.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * Base class for extra data from an entity.
 */
sealed class BranchExtra : Parcelable {
    /**
     * Extra information from an app in the app store.
     *
     * @property averageRating the average rating of this app
     * @property ratingsCount the total amount of ratings
     * @property downloadsCount the amount of downloads, formatted
     * @property appSizeInMB the application size in MB, as a formatted string
     */
    data class AppStoreExtra(
        val averageRating: Float,
        val ratingsCount: Long,
        val downloadsCount: String,
        val appSizeInMB: String
    ) : BranchExtra() {

        /**
         * Field order here must match the read order in Creator.createFromParcel; reordering
         * either side corrupts every field after the change.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeFloat(averageRating)
            writeLong(ratingsCount)
            writeString(downloadsCount)
            writeString(appSizeInMB)
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * CREATOR is looked up by reflection during unparceling, which is why it looks unused
             * and must stay a JvmField.
             */
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<AppStoreExtra> = Creator()
        }

        class Creator : Parcelable.Creator<AppStoreExtra> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // Both strings are written from non-null properties, so a null read here means the
                // parcel was not written by writeToParcel.
                AppStoreExtra(readFloat(), readLong(), readString()!!, readString()!!)
            }

            override fun newArray(size: Int): Array<AppStoreExtra?> = arrayOfNulls(size)
        }
    }
}
