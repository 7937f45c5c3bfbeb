/*
 * Class with no members, used only as a message type.
 */
package com.miui.home.common.messages

class CloseAllOverLauncherWindowMessage
