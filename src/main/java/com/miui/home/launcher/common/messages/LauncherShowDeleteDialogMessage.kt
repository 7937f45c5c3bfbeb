/*
 * Empty stateless class; instances differ only by type and carry no data.
 */
package com.miui.home.launcher.common.messages

class LauncherShowDeleteDialogMessage
