/*
 * Declares an empty parameter class with no members.
 */
package com.miui.home.launcher.dock.v3.state.partial

class LaptopParam
