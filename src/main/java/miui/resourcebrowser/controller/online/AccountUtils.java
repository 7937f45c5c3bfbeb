/*
 * Supplies the signed-in account and its parsed auth token from the platform AccountManager,
 * caching the pair for 30 seconds. getAccountToken and getAccountTokenRefresh go through
 * getCachedAccountToken, which fetches again under the class lock when asked to or when the cache
 * is stale. refreshAccountTokenWithRetry, for its first five calls, adds a fetch that first
 * invalidates the stored token. getLoginState reads the cache and the account lists without
 * fetching a token.
 */
package miui.resourcebrowser.controller.online;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import miui.net.ExtendedAuthToken;
import miui.resourcebrowser.ApplicationContextProvider;

public class AccountUtils {
   private static Pair cachedAccount;
   private static long cacheTimestamp;
   /**
    * Counts down once per refreshAccountTokenWithRetry call and is not reset in this class, so
    * only the first five calls invalidate the token; later ones only refresh a stale cache.
    */
   private static int retryCount = 5;

   private static boolean isCacheFresh() {
      // 30000 ms: a pair fetched 29 s ago is reused, and one fetched 31 s ago is fetched again.
      return System.currentTimeMillis() - cacheTimestamp < 30000L;
   }

   public static Pair getAccountToken() {
      return getAccountTokenRefresh(false);
   }

   public static Pair getAccountTokenRefresh(boolean refresh) {
      return getCachedAccountToken(refresh, false);
   }

   private static Pair getCachedAccountToken(boolean refresh, boolean retry) {
      if(refresh || retry || !isCacheFresh()) {
         synchronized(AccountUtils.class) {
            // Checked again under the lock so that threads that waited on a stale cache do not
            // each fetch a new token after the first one has refreshed it.
            if(refresh || retry || !isCacheFresh()) {
               cachedAccount = fetchAccountToken(retry);
               cacheTimestamp = System.currentTimeMillis();
            }
         }
      }

      // May be null when no account exists or the token could not be read; that null is cached for
      // 30 seconds like a valid pair.
      return cachedAccount;
   }

   public static synchronized void refreshAccountTokenWithRetry() {
      boolean retry;
      if(retryCount > 0) {
         retry = true;
      } else {
         retry = false;
      }

      --retryCount;
      getCachedAccountToken(false, retry);
   }

   private static Pair fetchAccountToken(boolean retry) {
      Object obj;
      Account[] accounts;
      Context context = ApplicationContextProvider.getContext().getApplicationContext();
      if(context == null) {
         obj = null;
      } else {
         AccountManager am = AccountManager.get(context);
         // Only the first account of this type is used.
         accounts = am.getAccountsByType("com.xiaomi");
         if(accounts != null && accounts.length > 0) {
            int retries;
            // With retry, the loop runs twice: the first pass (retries 1 after the decrement)
            // invalidates its token and continues, and the second (retries 0) returns the new
            // token. Without retry, one pass returns the first token.
            if (retry) {
               retries = 2;
            } else {
               retries = 1;
            }
            // On retry the first token is invalidated so that a fresh one is fetched.
            while (--retries >= 0) {
               try {
                  Account account = accounts[0];
                  // getResult blocks until the account service answers; the returned Bundle holds
                  // the token string under "authtoken".
                  String tokenString = ((Bundle) am.getAuthToken(account, AccountConstants.AUTH_TOKEN_TYPE, null, true, null, null)
                          .getResult()).getString("authtoken");
                  ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(tokenString);
                  // A token missing its auth part or its security part, or a thrown exception,
                  // ends the loop through the break and yields null.
                  if (extendedAuthToken != null && extendedAuthToken.authToken != null && extendedAuthToken.security != null) {
                     if (retries > 0) {
                        am.invalidateAuthToken("com.xiaomi", extendedAuthToken.toPlain());
                        continue;
                     }
                     obj = new Pair(account, extendedAuthToken);
                     return (Pair) obj;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
               break;
            }
         }
        obj = null;
      }
      return (Pair) obj;
   }

   public static String getSecurityToken() {
      Pair accountToken = getAccountToken();
      return (String) (accountToken != null?((ExtendedAuthToken)accountToken.second).security:null);
   }

   public static LoginState getLoginState(Context context) {
      LoginState state;
      // A cached pair counts as signed in even when it is older than 30 seconds; otherwise the
      // account type lists decide between LOGIN_NOT_TOKEN, UNACTIVE and LOGOUT.
      if(cachedAccount != null) {
         state = LoginState.LOGIN;
      } else {
         Account[] accounts = AccountManager.get(context).getAccountsByType("com.xiaomi");
         if(accounts != null && accounts.length > 0) {
            state = LoginState.LOGIN_NOT_TOKEN;
         } else {
            Account[] unactivatedAccounts = AccountManager.get(context).getAccountsByType("com.xiaomi.unactivated");
            state = unactivatedAccounts != null && unactivatedAccounts.length > 0 ? LoginState.UNACTIVE : LoginState.LOGOUT;
         }
      }
      return state;
   }

   public static void addAccount2(Activity activity, LoginCallback loginCallback) {
      AccountManager amgr = AccountManager.get(activity);
      AccountManagerCallback amcall = new AddAccountCallback(activity, loginCallback);
      // The outcome reaches loginCallback through AddAccountCallback; a null handler makes
      // AccountManager run that callback on the main thread.
      amgr.addAccount("com.xiaomi", AccountConstants.AUTH_TOKEN_TYPE, (String[])null, (Bundle)null, activity, amcall, (Handler)null);
   }

   public static enum LoginState {
      LOGIN,
      LOGIN_NOT_TOKEN,
      LOGOUT,
      UNACTIVE;
   }
}
