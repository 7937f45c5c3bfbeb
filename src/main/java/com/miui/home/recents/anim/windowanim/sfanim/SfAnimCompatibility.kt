/*
 * Contract for encoding SfAnimParam into the native float array and decoding callback arrays back
 * into snapshots.
 */
package com.miui.home.recents.anim.windowanim.sfanim

interface SfAnimCompatibility {

    fun makeAnimNativeParams(param: SfAnimParam, layerParam: SfAnimParam.LayerParam?, isLayer: Boolean): FloatArray

    fun getSfAnimCallbackParamFromFloatArray(animParams: FloatArray): AnimStatusParam

}
