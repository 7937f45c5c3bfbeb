/*
 * Empty class; its type alone is the message.
 */
package com.miui.home.common.messages

class CellCountChangeMessage
