/*
 * Pairs an optional subtitle with an optional contentDescription; ItemConfig keys these objects in
 * its titleMap.
 */
package com.miui.maml.widget.edit

class LocalConfig(val subtitle: String?, val contentDescription: String?)
