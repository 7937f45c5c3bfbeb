package com.miui.mihome.common.util;

/**
 * Where a JSON writer stands in the document it writes.
 */
enum JsonScope {
    EMPTY_DOCUMENT,
    NONEMPTY_DOCUMENT,
    EMPTY_ARRAY,
    NONEMPTY_ARRAY,
    DANGLING_NAME
}
