/*
 * An empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.miui.home.recents.messages;

public class ClickMultiMenuItem {

}
