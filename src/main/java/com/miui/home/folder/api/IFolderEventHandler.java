/*
 * Single-method handler taking a string tag and any number of untyped event arguments.
 */
package com.miui.home.folder.api;

public interface IFolderEventHandler {

    void handle(String tag, Object... event);
}
