/*
 * Base for launcher uninstall dialogs. It inflates the shortcut uninstall view and splits the
 * given shortcuts into those needing a second confirmation and those to uninstall directly.
 * Subclasses decide what the buttons do through onPositiveClick and onNegativeClick, using those
 * lists and the consumers set by callers. Button listeners are attached only once the dialog is
 * shown. While it is shown, the dialog subscribes to the event bus so a close-all-windows message
 * or a "color_mode" setting change dismisses it, and it unsubscribes on dismiss. updateContent
 * lets one dialog instance be reused for a new set of shortcuts.
 */
package com.miui.home.launcher.uninstall

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.miui.home.app.R
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage
import com.miui.home.common.utils.ViewUtils
import com.miui.home.launcher.AnalyticalDataCollector
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.util.RiskAppReporter
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.utils.BoostRtHelper
import miui.os.Build
import miuix.appcompat.app.AlertDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.function.Consumer

abstract class BaseUninstallDialog : AlertDialog {

    /**
     * Captured once at construction; when it is null, the button titles and the boost target are
     * null too.
     */
    protected val mLauncher: BaseLauncher? = Application.getLauncher()
    @JvmField
    protected var mDialogView: UninstallDialogViewContainer? = null
    @JvmField
    protected var mSecondShortcutInfos = ArrayList<ShortcutInfo>()
    @JvmField
    protected var mCancelShortcutInfos = ArrayList<ShortcutInfo>()
    /**
     * Holds the caller's list itself, so later changes to that list show up here.
     */
    @JvmField
    protected var mAllShortcutInfos: MutableList<out ShortcutInfo>? = null
    @JvmField
    protected var mPositiveConsumer: Consumer<List<ShortcutInfo>>? = null
    @JvmField
    protected var mCancelConsumer: Consumer<List<ShortcutInfo>>? = null
    @JvmField
    protected var mUninstallShortcutInfos = ArrayList<ShortcutInfo>()
    @JvmField
    protected var mSource: String? = null

    abstract fun onPositiveClick(dialog: AlertDialog)

    abstract fun onNegativeClick(dialog: AlertDialog)

    protected constructor(context: Context, allShortcutInfos: MutableList<out ShortcutInfo>, source: String?) : super(context) {
        init(context, allShortcutInfos, source)
    }

    private fun init(context: Context, allShortcutInfos: MutableList<out ShortcutInfo>, source: String?) {
        mDialogView = LayoutInflater.from(context)
            .inflate(R.layout.shortcut_uninstall_dialog, null) as UninstallDialogViewContainer
        setView(mDialogView)
        mAllShortcutInfos = allShortcutInfos
        mSource = source
        // Each shortcut lands in exactly one of the two lists, decided by UninstallController.
        for (shortcutInfo in allShortcutInfos) {
            if (UninstallController.isSecondConfirmationDialog(shortcutInfo, mLauncher)) {
                mSecondShortcutInfos.add(shortcutInfo)
            } else {
                mUninstallShortcutInfos.add(shortcutInfo)
            }
        }
        // Buttons exist only after the dialog is shown, so listeners are attached here; the
        // isRegistered check covers a reused dialog being shown again.
        setOnShowListener {
            if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(
                    this
                )
            ) {
                AsyncTaskExecutorHelper.getEventBus().register(this)
            }
            // Replacing the button's click listener also replaces the dialog's default
            // close-on-click, so subclasses must dismiss the dialog themselves.
            positiveButton.setOnClickListener {
                // When the confirm checkbox is shown but unchecked, a reminder toast appears and
                // the dialog stays open without calling onPositiveClick.
                if (ViewUtils.isCheckBoxShownButNotChecked(mDialogView?.confirmCheckbox)) {
                    Toast.makeText(
                        Application.getInstance(),
                        R.string.uninstall_app_reminder_toast,
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                BoostRtHelper.getInstance().boostMainThreadAndRenderThread(
                    1000,
                    mLauncher?.rootView,
                    4
                )
                // The subclass acts first, and the click is tracked afterwards only when the view
                // has bound shortcuts.
                this.onPositiveClick(this@BaseUninstallDialog)
                val bindShortcuts = mDialogView?.bindShortcuts
                if (bindShortcuts != null) {
                    AnalyticalDataCollector.trackClickUninstallDialog(
                        context,
                        bindShortcuts,
                        "卸载",
                        ViewUtils.getCheckboxStatus(mDialogView!!.confirmCheckbox)
                    )
                }
            }
            negativeButton.setOnClickListener {
                this.onNegativeClick(this@BaseUninstallDialog)
                val bindShortcuts = mDialogView?.bindShortcuts
                if (bindShortcuts != null) {
                    AnalyticalDataCollector.trackClickUninstallDialog(
                        context,
                        bindShortcuts,
                        "取消",
                        ViewUtils.getCheckboxStatus(mDialogView!!.confirmCheckbox)
                    )
                }
            }
        }
        // Pairs with the registration in the show listener, so a dismissed dialog receives no
        // further bus events.
        setOnDismissListener {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(this)
            }
        }
        val reportView = mDialogView?.findViewById<TextView>(R.id.report_text)
        if (reportView != null) {
            // The report link shows only for exactly one shortcut on a non-international build
            // whose installer is not "com.xiaomi.market". For example, a single shortcut from
            // another installer keeps the link, while two shortcuts hide it.
            if (Build.IS_INTERNATIONAL_BUILD || allShortcutInfos.isEmpty() || allShortcutInfos.size > 1 || allShortcutInfos[0].installerPackageName == "com.xiaomi.market") {
                reportView.visibility = View.GONE
            } else {
                reportView.setOnClickListener { RiskAppReporter.launch(context, allShortcutInfos[0]) }
            }
        }
        setNegativeButTitle()
    }

    override fun show() {
        super.show()
        // Exposure is tracked after super.show(), so it is recorded only once the dialog has been
        // displayed.
        AnalyticalDataCollector.trackExposeShowUninstallDialog(context, mDialogView?.bindShortcuts, mSource)
    }

    fun setPositiveButTitle(resId: Int) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the null listener sets only the title, because
        // clicks are handled by the listeners attached on show.
        setButton(-1, mLauncher?.resources?.getString(resId), null as DialogInterface.OnClickListener?)
    }

    fun setNegativeButTitle() {
        // -2 is DialogInterface.BUTTON_NEGATIVE; init calls this method, so every dialog starts
        // with the cancel label.
        setButton(
            -2,
            mLauncher?.resources?.getString(R.string.cancel_btn_label),
            null as DialogInterface.OnClickListener?
        )
    }

    private val positiveButton: Button
        get() = getButton(-1)

    private val negativeButton: Button
        get() = getButton(-2)

    fun setPositiveConsumer(consumer: Consumer<List<ShortcutInfo>>?) {
        mPositiveConsumer = consumer
    }

    fun setCancelConsumer(consumer: Consumer<List<ShortcutInfo>>?) {
        mCancelConsumer = consumer
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: CloseAllOverLauncherWindowMessage?) {
        // Dismissing only while showing avoids a redundant dismiss when the message arrives after
        // the dialog has already closed.
        if (isShowing) {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AllAppsSettingChangeMessage) {
        // Only the "color_mode" key closes the dialog; other all-apps setting changes are ignored.
        if (TextUtils.equals(event.key, "color_mode") && isShowing) {
            dismiss()
        }
    }

    /**
     * The lists are rebuilt with the same split as init, then the view is rebound with the new
     * shortcuts.
     */
    fun updateContent(newShortcutInfos: MutableList<out ShortcutInfo>, source: String?) {
        mAllShortcutInfos = newShortcutInfos
        mSource = source
        mSecondShortcutInfos.clear()
        mUninstallShortcutInfos.clear()
        for (shortcutInfo in newShortcutInfos) {
            if (UninstallController.isSecondConfirmationDialog(shortcutInfo, mLauncher)) {
                mSecondShortcutInfos.add(shortcutInfo)
            } else {
                mUninstallShortcutInfos.add(shortcutInfo)
            }
        }
        mDialogView?.setIsContainUninstall(true)
        mDialogView?.bindShortcut(context, mAllShortcutInfos)
        updateReportButton(newShortcutInfos)
    }

    private fun updateReportButton(list: MutableList<out ShortcutInfo>) {
        val report = mDialogView?.findViewById<TextView>(R.id.report_text) ?: return
        // Unlike init, this method also sets the link back to VISIBLE, because an earlier content
        // set may have hidden it on this reused dialog.
        if (Build.IS_INTERNATIONAL_BUILD
            || list.isEmpty() || list.size > 1
            || (list[0].installerPackageName == "com.xiaomi.market")
        ) {
            report.visibility = View.GONE
        } else {
            report.visibility = View.VISIBLE
            report.setOnClickListener { RiskAppReporter.launch(context, list[0]) }
        }
    }

    fun getCancelShortcutInfos(): ArrayList<ShortcutInfo> {
        return mCancelShortcutInfos
    }

    /**
     * Tracks the user's choice for a hidden or uninstalled app.
     */
    fun reportData(shortcutInfo: ShortcutInfo?, isCancel: Boolean) {
        if (shortcutInfo == null) return
        val packageName = shortcutInfo.packageName
        val className = shortcutInfo.className
        var hideAppItem: Boolean? = null
        val thirdApplicationConfig = shortcutInfo.thirdApplicationConfig
        // The hide flag comes from the global config field on international builds and from the
        // domestic field otherwise.
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (thirdApplicationConfig != null) {
                hideAppItem = thirdApplicationConfig.globalHideAppItem
            }
        } else {
            if (thirdApplicationConfig != null) {
                hideAppItem = thirdApplicationConfig.hideAppItem
            }
        }
        // Nothing is tracked without a package name, a class name and a config. For example, a
        // shortcut with no thirdApplicationConfig leaves hideAppItem null and is skipped.
        if (packageName != null && packageName.isNotEmpty() && className != null && className.isNotEmpty() && hideAppItem != null) {
            val action: String = if (isCancel) {
                "click_cancel_when_hide_or_uninstall_app"
            } else {
                "click_ok_when_hide_or_uninstall_app"
            }
            AnalyticalDataCollector.trackWhenHideOrUninstallApp(
                packageName,
                hideAppItem,
                className,
                action,
                "launcher"
            )
        }
    }
}
