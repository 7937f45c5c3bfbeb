/*
 * Sub-component whose start requests app predictions on a background thread, binding the
 * prediction service if it is not yet connected.
 */
package com.miui.home.folder.apppredict

import com.miui.home.common.ContextProvider
import com.miui.home.common.architecture.SubComponent

/**
 * Component for App-predict.
 */
class AppPredictComponent : SubComponent {

  override fun start() {
    AppPredictHelper.getInstance(ContextProvider.appContext).getAppPredictFromService(true)
  };
}
