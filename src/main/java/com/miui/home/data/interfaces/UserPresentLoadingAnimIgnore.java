/*
 * One boolean query that an implementer answers through needIgnore.
 */
package com.miui.home.data.interfaces;

public interface UserPresentLoadingAnimIgnore {
    boolean needIgnore();
}
