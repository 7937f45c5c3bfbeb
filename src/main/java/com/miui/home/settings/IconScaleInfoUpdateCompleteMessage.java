/*
 * An empty class with no members, so only its type can carry meaning.
 */
package com.miui.home.settings;

public class IconScaleInfoUpdateCompleteMessage {
}
