/*
 * An empty class with no fields or methods, used only as a type.
 */
package com.mi.globallauncher.messages;

public class CommercialCloseAllOverLauncherWindowMessage {
}
