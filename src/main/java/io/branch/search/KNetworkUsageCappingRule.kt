/*
 * Describes a usage cap, a byte limit over a number of days, that can be narrowed to some request
 * channels and connection types. The create factory expands group names in the pipe-separated
 * lists through expandGroups and wraps every entry in "|" delimiters. matches then tests
 * membership with a "|name|" substring search. Lists built without create lack the outer
 * delimiters, so their first and last entries never match.
 */
package io.branch.search

import android.text.TextUtils
import kotlinx.serialization.Serializable

@Serializable
data class KNetworkUsageCappingRule (
        val days: Int,
        val byte_limit: Long,
        val channels: String?,
        val connection_types: String?
) {
    companion object {
        /**
         * Group names that expandGroups replaces inside a channel list with the pipe-joined
         * channels they stand for.
         */
        val localGroups = mapOf(
                "LOCAL_IMAGES" to join(RequestChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD, RequestChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD, RequestChannel.LOCAL_SEARCH_LINK_IMAGE_PRELOAD, RequestChannel.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD),
                "ADS_IMAGES" to join(RequestChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD, RequestChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD),
                "ALL_LOCAL" to KNetworkUsageCappingRule.join(RequestChannel.LOCAL_SEARCH_AD_IMAGE_PRELOAD, RequestChannel.LOCAL_ZERO_STATE_AD_IMAGE_PRELOAD, RequestChannel.LOCAL_SEARCH_LINK_IMAGE_PRELOAD, RequestChannel.LOCAL_ZERO_STATE_LINK_IMAGE_PRELOAD, RequestChannel.LOCAL_CONTENT)
        )

        /**
         * Connection strings have the form "wifi" or "cellular", optionally with ":metered"
         * appended.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val connectionGroups = mapOf(
                "ALL_WIFI" to join("wifi", "wifi:metered"),
                "ALL_CELLULAR" to KNetworkUsageCappingRule.join("cellular", "cellular:metered"),
                "ALL_METERED" to join("wifi:metered", "cellular:metered"),
                "ALL_NONMETERED" to join("wifi", "cellular")
        )

        @Suppress("MemberVisibilityCanBePrivate")
        fun join(vararg strings: Any?): String {
            // Each value is turned into text with toString, so a null becomes "null". For example,
            // join("wifi", "wifi:metered") gives "wifi|wifi:metered".
            return strings.joinToString("|")
        }

        // Replaces group names with their members and wraps every entry in "|" delimiters.
        fun expandGroups(groups: Map<String, String>, names: String?): String? {
            // A null or empty list gives null, which matches treats as applying to everything.
            if (TextUtils.isEmpty(names)) return null
            val joined = StringBuilder()
            names!!.split("|").forEach { name ->
                if (!TextUtils.isEmpty(name)) {
                    // Empty segments, as in "a||b", are skipped, and unknown names are kept as
                    // they are. For example, "ALL_WIFI|x" becomes "|wifi|wifi:metered|x".
                    joined.append("|").append(groups[name] ?: name)
                }
            }
            // The closing pipe encloses the last entry, so "|wifi|wifi:metered|x" ends as
            // "|wifi|wifi:metered|x|". A list of only separators ends as "|".
            joined.append("|")
            return joined.toString()
        }

        fun create(days: Int, byteLimit: Long, channels: String?, connectionTypes: String?): KNetworkUsageCappingRule {
            return KNetworkUsageCappingRule(
                    days, byteLimit,
                    expandGroups(localGroups, channels),
                    expandGroups(connectionGroups, connectionTypes)
            )
        }

        // A missing or empty list in the rule matches everything.
        fun matches(requestChannel: String, connection: String?, rule: KNetworkUsageCappingRule): Boolean {
            // A null channel list, or "|" from a list that held only separators, applies the rule
            // to every channel.
            val channelMatches = rule.channels == null
                    || rule.channels == "|"
                    || rule.channels.contains("|${requestChannel}|")
            // When the caller passes no connection, the rule's connection types are not checked.
            val connectMatches = connection == null
                    || rule.connection_types == null
                    || rule.connection_types == "|"
                    || rule.connection_types.contains("|${connection}|")
            return channelMatches && connectMatches
        }
    }
}
