/*
 * Single-method callback that receives a Transaction when it is executed.
 */
package com.miui.home.launcher.dock.v3.view

fun interface TransactionListener {

    fun onExecuteTransaction(transaction: Transaction)
}
