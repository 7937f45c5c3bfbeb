package io.branch.search.internal.ui

import kotlinx.serialization.Serializable

/**
 * Resolves [String]s based on context.
 *
 * - For [Template], the resolution goes on inside the [field], so the field value
 * is extracted from some other source, and then formatted on the template.
 *
 * - For all other resolvers, simply get the value from the appropriate source.
 */
@Serializable
internal sealed class StringResolver {

    /**
     * The constant value.
     */
    @Serializable
    data class Constant(
            val value: String
    ) : StringResolver()

    /**
     * A template with a single input field.
     *
     * The [field] value is extracted, and then is inserted into the [template].
     */
    @Serializable
    data class Template(
            val template: String,
            val field: StringResolver
    ) : StringResolver()

    /**
     * The value is the application name.
     */
    @Serializable
    object AppName : StringResolver()

    /**
     * The value is the link title.
     */
    @Serializable
    object LinkTitle : StringResolver()

    /**
     * The value is the link description.
     */
    @Serializable
    object LinkDescription : StringResolver()

}
