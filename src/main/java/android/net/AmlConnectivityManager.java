/*
 * Client-side wrapper that forwards each call to a binder service and turns remote failures into
 * rethrown system-server exceptions. The constructor rejects a null service, so later calls never
 * dereference null, and every method is a single pass-through call.
 */
package android.net;

import android.os.RemoteException;

public class AmlConnectivityManager {
   public static final String SERVICE_NAME = "AmlConnectivityService";
   private static final String TAG = "AmlConnectivityManager";
   IAmlConnectivityManager mService;

   public AmlConnectivityManager(IAmlConnectivityManager service) {
      if (service == null) {
         throw new IllegalArgumentException("missing IAmlConnectivityManager");
      } else {
         this.mService = service;
      }
   }

   public void systemReady() {
      try {
         this.mService.systemReady();
      } catch (RemoteException e) {
         // rethrowFromSystemServer converts the RemoteException to an unchecked exception, so
         // callers need no checked-exception handling.
         throw e.rethrowFromSystemServer();
      }
   }

   public int[] getNetworkMarkMask(int netId) {
      try {
         int[] markMask = this.mService.getNetworkMarkMask(netId);
         return markMask;
      } catch (RemoteException e) {
         throw e.rethrowFromSystemServer();
      }
   }

   public void closeAllSockets(int[] uids) {
      try {
         this.mService.closeAllSockets(uids);
      } catch (RemoteException e) {
         throw e.rethrowFromSystemServer();
      }
   }
}
