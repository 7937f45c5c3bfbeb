/*
 * Keeps one process-wide link to the MiuiInputManager binder service and passes keyboard shortcut
 * events from it to local listeners. On first access it looks up the service, checks by reflection
 * whether the register method exists, and if so registers a single binder stub. That stub forwards
 * each event to every listener in a copy-on-write list. Adding or removing listeners only changes
 * that list, and unregistering removes the stub from the service without clearing the list.
 */
package com.miui.launcher.input

import android.os.RemoteException
import android.os.ServiceManager
import android.util.Log
import com.miui.launcher.utils.ReflectUtils
import miui.hardware.input.IKeyboardShortcutKeyListener
import miui.hardware.input.IMiuiInputManager
import java.util.concurrent.CopyOnWriteArrayList

object MIUIInputManagerWrapper {
    private const val MIUI_INPUT_SERVICE_NAME = "MiuiInputManager"
    private const val TAG = "MIUIInputManagerWrapper"
    private const val METHOD_NAME = "registerKeyboardShortcutKeyListener"
    private var mMIUIInputManager: IMiuiInputManager = IMiuiInputManager.Stub.asInterface(
        ServiceManager.getService(MIUI_INPUT_SERVICE_NAME)
    )
    /**
     * This flag gates both registration and unregistration, so on services without the method
     * neither call is made.
     */
    private val keyboardListenerEnabled: Boolean = ReflectUtils.hasMethod(
        mMIUIInputManager.javaClass, METHOD_NAME, IKeyboardShortcutKeyListener::class.java
    )
    private val mShortcutKeyListenerList: MutableList<KeyboardShortcutKeyListener> = CopyOnWriteArrayList()

    interface KeyboardShortcutKeyListener {
        fun onKeyboardShortcutKeyClicked(key1: String?,key2: String?)
    }

    /**
     * Binder callbacks can arrive on another thread while the list is being changed, so the list
     * is copy-on-write and each callback iterates over a stable snapshot.
     */
    private val mKeyboardShortcutKeyListener: IKeyboardShortcutKeyListener =
        object : IKeyboardShortcutKeyListener.Stub() {
            override fun onShortcutKeyReceive(key1: String?, key2: String?) {
                for (listener in mShortcutKeyListenerList) {
                    listener.onKeyboardShortcutKeyClicked(key1, key2)
                }
            }
        }

    /**
     * Runs after the property initializers above, so the flag and the stub already exist when
     * registration is attempted.
     */
    init {
        Log.d(TAG,"init mKeyboardListenerEnabled = $keyboardListenerEnabled")
        if (keyboardListenerEnabled) {
            try {
                Log.d(TAG,"registerKeyboardShortcutKeyListener")
                mMIUIInputManager.registerKeyboardShortcutKeyListener(mKeyboardShortcutKeyListener)
            } catch (e: RemoteException) {
                Log.d(TAG, "registerKeyboardShortcutKeyListener exception: " + e.message)
            }
        }
    }

    fun getKeyboardListenerEnabled(): Boolean {
        return keyboardListenerEnabled
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per event, and each
     * remove drops only one entry.
     */
    fun addKeyboardShortcutKeyListener(listener: KeyboardShortcutKeyListener) {
        mShortcutKeyListenerList.add(listener)
    }

    fun removeKeyboardShortcutKeyListener(listener: KeyboardShortcutKeyListener) {
        mShortcutKeyListenerList.remove(listener)
    }

    /**
     * The local listener list is kept, so listeners added later stay in the list but get no events
     * from the service.
     */
    fun unRegisterKeyboardShortcutKeyListener() {
        if (keyboardListenerEnabled) {
            try {
                Log.d(TAG, "unRegisterKeyboardShortcutKeyListener")
                mMIUIInputManager.unregisterKeyboardShortcutKeyListener()
            } catch (e: Exception) {
                Log.d(TAG, "unregisterKeyboardShortcutKeyListener exception: " + e.message)
            }
        }
    }
}
