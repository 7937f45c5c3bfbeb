/*
 * Declares an empty interface with no members, so implementing it adds only a type.
 */
package com.miui.home.launcher.interfaces;

public interface AutoAlignable {
}
