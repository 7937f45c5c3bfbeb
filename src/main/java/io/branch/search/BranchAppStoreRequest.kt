/*
 * Holds an app-store search query and its normalized form. It records the query for request
 * history and adds it to the request JSON only when data collection is not opted out.
 */
package io.branch.search

import androidx.annotation.Keep
import org.json.JSONObject

class BranchAppStoreRequest private constructor(
    val query: String
) : BranchBaseRequest<BranchAppStoreRequest>() {

    /**
     * Normalized once, at construction, so the history record and the JSON use the same value.
     */
    val normalizedQuery: String = QueryNormalizer.normalize(query, true)

    override fun buildEntry(id: String, source: String?): RequestRecord {
        return RequestRecord(
            id,
            System.currentTimeMillis(),
            source,
            query,
            normalizedQuery
        )
    }

    override fun toJson(): JSONObject {
        val baseJson = super.toJson()
        // Without an initialized BranchSearchInternal instance, the base JSON is returned with no
        // query fields.
        val searchInternal = BranchSearchInternal.getInstance() ?: return baseJson
        // Include the query only when data collection is NOT opted out.
        if (!searchInternal.settings.isOptedOut) {
            // The length is taken before truncation, so a 300-character query reports 300 while
            // user_query holds only its first 256 characters.
            baseJson.putOpt("user_query_len", query.length)
            baseJson.putOpt("user_query", if (query.length > 256) query.substring(0, 256) else query)
            baseJson.putOpt(
                "user_query_norm",
                if (normalizedQuery.length > 256) {
                    normalizedQuery.substring(0, 256)
                } else {
                    normalizedQuery
                }
            )
        }
        return baseJson
    }

    @Keep
    companion object {
        /**
         * With the constructor private, create is the only way to build a request.
         */
        @JvmStatic
        fun create(query: String) = BranchAppStoreRequest(query)
    }
}
