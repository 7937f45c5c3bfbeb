package io.branch.search.ui

import android.content.Context
import android.os.Parcelable
import io.branch.search.BranchError
import io.branch.search.BranchSearch2
import io.branch.search.IBranchIntentHandler

/**
 * Interface defining a result entity.
 */
interface BranchEntity : Parcelable {

    /**
     * Clickable link title.
     */
    val title: String

    /**
     * Optional link description. May be an empty string.
     */
    val description: String

    /**
     * Opens this entity.
     * Calls [open] with the handler currently configured in [BranchSearch2]'s config.
     */
    fun open(context: Context): BranchError? {
        // Either safe call can yield null, so the handler passed on may be null when no instance
        // or configuration exists.
        return open(context, BranchSearch2.getInstance()?.getBranchConfiguration()?.getIntentHandler())
    }

    /**
     * Opens this entity with the specified [handler].
     * Returns an optional [BranchError] if something went wrong.
     */
    fun open(context: Context, handler: IBranchIntentHandler?): BranchError?

    /**
     * A strategy to load the entity primary image.
     */
    val primaryImage: ImageLoadingStrategy

    /**
     * A strategy to load the entity secondary image tied to the [primaryImage].
     */
    val secondaryImage: ImageLoadingStrategy
}
