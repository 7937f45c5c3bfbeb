/*
 * Bare message class; carries no data beyond its type.
 */
package com.miui.home.common.messages

class LauncherShowUninstallDialogMessage
