/*
 * Binds to a market service over a binder interface, waits synchronously for the connection and
 * wraps it so callers can start the preinstall flow, start it for one package, delete a package or
 * read app info as JSON. startDynamicPreInstall runs on a background thread, gets a wrapper from
 * getDesktopApi, calls start once, releases the binding in finally, then records analytics and a
 * preference flag so later calls skip the work. Each getDesktopApi call creates a fresh connection
 * that is bound before any API call and must be released afterwards.
 */
package com.xiaomi.market.preinstall

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.miui.home.launcher.AnalyticalDataCollector
import com.miui.home.launcher.Application
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.launcher.common.PreferenceUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DynamicPreInstallManager {

    /**
     * Each method reads desktopApi at call time, so after a disconnect the calls log and do
     * nothing instead of failing; exceptions from the remote calls themselves still reach the
     * caller.
     */
    class DynamicPreInstallAPI(private val connection: DynamicPreInstallServiceConnection) {
        fun start() {
            val desktopApi = connection.desktopApi
            if (desktopApi != null) {
                desktopApi.start()
            } else {
                Log.e(
                    DYNAMIC_PRE_INSTALL,
                    "call start error, service not connected"
                )
            }
        }

        fun startBy(packageName: String) {
            val desktopApi = connection.desktopApi
            if (desktopApi != null) {
                desktopApi.startBy(packageName)
            } else {
                Log.e(
                    DYNAMIC_PRE_INSTALL,
                    "error startBy package, service not connected"
                )
            }
        }

        /**
         * Returns false both when the service is not connected and when the remote delete reports
         * false, so callers cannot tell the two cases apart.
         */
        fun delete(packageName: String): Boolean {
            return connection.desktopApi?.delete(packageName) ?: kotlin.run {
                Log.e(
                    DYNAMIC_PRE_INSTALL,
                    "error delete package, service not connected"
                )
                false
            }
        }

        fun getAppInfo(): JSONArray? {
            val desktopApi = connection.desktopApi
            var s: String
            if (desktopApi == null) {
                Log.e(
                    DYNAMIC_PRE_INSTALL,
                    "error get app info, service not connected"
                )
                return null
            } else {
                // A null reply becomes an empty string, which the isEmpty check below turns into a
                // null result.
                s = desktopApi.getAppInfo() ?: ""
            }
            if (!TextUtils.isEmpty(s)) {
                try {
                    // optJSONArray yields null if "app_list" is absent or not an array; text that
                    // is not valid JSON is caught below and also yields null.
                    return JSONObject(s).optJSONArray("app_list")
                } catch (e: JSONException) {
                    Log.e(
                        DYNAMIC_PRE_INSTALL,
                        "error loading dynamic preinstall apps",
                        e
                    )
                }
            }
            return null
        }

        fun release() {
            Application.getInstance().unbindService(connection)
        }
    }

    /**
     * The latch with count one turns the asynchronous onServiceConnected callback into a blocking
     * wait inside bind; it is never reset, so each instance binds at most once.
     */
    class DynamicPreInstallServiceConnection : ServiceConnection {
        private val context: Application = Application.getInstance()
        private val countDownLatch = CountDownLatch(1)
        var desktopApi: IDynamicPreInstall? = null
            private set

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            desktopApi = IDynamicPreInstall.Stub.asInterface(binder)
            countDownLatch.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The latch stays at zero after a disconnect, so calling bind again on this instance
            // only logs and returns without rebinding.
            desktopApi = null
        }

        // Binds to the market service and waits up to 5 seconds for the connection.
        fun bind() {
            if (countDownLatch.count == 0L) {
                Log.e(
                    DYNAMIC_PRE_INSTALL,
                    "bind is already called"
                )
                return
            }
            Log.e(
                DYNAMIC_PRE_INSTALL,
                "try bind service"
            )
            val dynamicPreInstallIntent =
                Intent("com.xiaomi.market.preinstall.DynamicPreInstallService")
            // Setting the package makes the intent explicit, which bindService requires for an
            // action-based intent.
            dynamicPreInstallIntent.setPackage("com.xiaomi.market")
            context.bindService(dynamicPreInstallIntent, this, Context.BIND_AUTO_CREATE)
            // Connection callbacks arrive on the main thread, so waiting here on the main thread
            // would stall until the timeout; startDynamicPreInstall calls this from
            // BackgroundThread.
            countDownLatch.await(5000, TimeUnit.MILLISECONDS)
            // A timeout leaves desktopApi null and throws; the binding made just above is
            // released first.
            if (desktopApi == null) {
                context.unbindService(this)
                throw IllegalStateException("can't connect to market service")
            }
        }
    }

    private const val DYNAMIC_PRE_INSTALL = "DynamicPreInstall"

    @JvmStatic
    fun startDynamicPreInstall() {
        BackgroundThread.post {
            // The flag is set only after a successful start, so a failed bind or a RemoteException
            // leaves it false and the next call retries.
            if (!PreferenceUtils.getBoolean(
                    Application.getInstance(),
                    "dynamic_preinstall_started_flag",
                    false
                )
            ) {
                val desktopApi =
                    getDesktopApi()
                        ?: return@post
                try {
                    desktopApi.start()
                } catch (e: RemoteException) {
                    Log.e(DYNAMIC_PRE_INSTALL, "error start dynamic preinstall", e)
                    return@post
                } finally {
                    // Runs on both the success path and the early return after a RemoteException,
                    // so a binding obtained above is released in either case.
                    desktopApi.release()
                }
                AnalyticalDataCollector.trackDynamicPreInstallStart("新机桌面曝光")
                PreferenceUtils.putBoolean(
                    Application.getInstance(),
                    "dynamic_preinstall_started_flag",
                    true
                )
            }
        }
    }

    @JvmStatic
    fun getDesktopApi(): DynamicPreInstallAPI? {
        // Any exception from bind, including the IllegalStateException on timeout, becomes a null
        // result; bind has already unbound before throwing.
        return try {
            val connection =
                DynamicPreInstallServiceConnection()
            connection.bind()
            DynamicPreInstallAPI(
                connection
            )
        } catch (e: Exception) {
            Log.e(
                DYNAMIC_PRE_INSTALL,
                "error bind service",
                e
            )
            null
        }
    }
}
