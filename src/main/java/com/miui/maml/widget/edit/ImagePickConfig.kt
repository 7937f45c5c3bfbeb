/*
 * Carries only a name, so displayTitle and titleMap keep the base defaults of null.
 */
package com.miui.maml.widget.edit

class ImagePickConfig(name: String) : BaseConfig(name)
