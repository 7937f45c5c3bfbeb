/*
 * Connection strategy that passes its lifecycle and connection calls to a LauncherClientService,
 * obtained once at construction for the application context and target package. bindClient,
 * onDestroy, connect and disconnect forward to that service, and onStart and onStop toggle its
 * stopped flag. showOverlay and hideOverlay do nothing here.
 */
package com.miui.launcher.overlay.client;

import android.content.Context;

import com.miui.launcher.overlay.ILauncherOverlay;

public class HighPriorityServiceConnectionStrategy extends ServiceConnectionStrategy {
   private final LauncherClientService mClientService;

   HighPriorityServiceConnectionStrategy(Context context, String targetPackage) {
      super(context, targetPackage);
      // getService receives the application context, not the context passed to this constructor.
      mClientService = LauncherClientService.getService(context.getApplicationContext(), targetPackage);
   }

   @Override
   public ILauncherOverlay bindClient(LauncherClient client) {
      return mClientService.bindClient(client);
   }

   @Override
   public void onStart() {
      // onStart clears the stopped flag and onStop sets it, so their order decides the flag's
      // final value.
      mClientService.setStopped(false);
   }

   @Override
   void onStop() {
      mClientService.setStopped(true);
   }

   @Override
   public void onDestroy(LauncherClient client, boolean isFinishing) {
      // isFinishing is passed through unchanged to unbindClient.
      mClientService.unbindClient(client, isFinishing);
   }

   @Override
   public void showOverlay() {
   }

   @Override
   public void hideOverlay() {
   }

   @Override
   public void connect(boolean duringStartup) {
      // The duringStartup argument is not passed on; connect runs the same way in every case.
      mClientService.connect();
   }

   @Override
   public void disconnect() {
      mClientService.disconnect();
   }
}
