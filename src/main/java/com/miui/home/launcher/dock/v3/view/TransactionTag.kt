/*
 * Empty class with no members; its instances differ only by identity.
 */
package com.miui.home.launcher.dock.v3.view

class TransactionTag
