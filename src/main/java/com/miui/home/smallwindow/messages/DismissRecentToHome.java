/*
 * Empty marker class with no fields or methods; only its type carries meaning.
 */
package com.miui.home.smallwindow.messages;

public class DismissRecentToHome {
}
