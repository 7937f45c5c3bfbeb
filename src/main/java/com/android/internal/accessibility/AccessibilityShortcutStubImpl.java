/*
 * Builds the accessibility-shortcut warning dialog by calling the static createMiuiAlertDialog
 * method of miuix.stub.MiuixStub through reflection, passing a ten-slot argument array. The
 * positive button clears the shortcut target service setting and resets the dialog-shown flag for
 * the given user. Cancelling only resets that flag. Any failure in class loading, method lookup or
 * invocation is logged and yields null, so callers must cope with having no dialog.
 */
package com.android.internal.accessibility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Slog;

import java.lang.reflect.Method;

public class AccessibilityShortcutStubImpl implements AccessibilityShortcutStub {
    private static final String TAG = "AccessibilityShortcutStubImpl";
    @Override
    public Dialog createMiuiShortcutWarningDialog(Context context, int userId, AccessibilityShortcutController.FrameworkObjectProvider frameworkObjectProvider, String referenceLabel, String message) {
        try {
            // The class is loaded and initialized through the caller's class loader. If it is
            // absent, the catch below returns null.
            Class<?> builderClazz = Class.forName("miuix.stub.MiuixStub", true, context.getClassLoader());
            // The Class array must match the target's parameter types exactly and in order,
            // otherwise getDeclaredMethod throws NoSuchMethodException.
            Method declaredMethod = builderClazz.getDeclaredMethod("createMiuiAlertDialog", new Class[]{Context.class, int.class, CharSequence.class, CharSequence.class, boolean.class, CharSequence.class, DialogInterface.OnClickListener.class, CharSequence.class, DialogInterface.OnClickListener.class, DialogInterface.OnCancelListener.class});
            declaredMethod.setAccessible(true);
            Object[] os = new Object[10];
            // The style is resolved against the system UI context's resources. getIdentifier
            // returns 0 when the name is not found, and that 0 is passed on unchanged.
            int miuiAlertDialogThemeId = frameworkObjectProvider.getSystemUiContext().getResources().getIdentifier("AlertDialog.Theme.DayNight", "style", "miuix.stub");
            String negativeButtonText = context.getString(17039621);
            String positiveButtonText = context.getString(17039620);
            final Context func = context;
            final int mUserId = userId;
            DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                // Settings are written for userId rather than the calling user. The target is set
                // to an empty string and the shown flag to 0.
                Settings.Secure.putStringForUser(func.getContentResolver(), "accessibility_shortcut_target_service", "", mUserId);
                Settings.Secure.putIntForUser(func.getContentResolver(), "accessibility_shortcut_dialog_shown", 0, mUserId);
            };
            DialogInterface.OnCancelListener cancelListener = (dialog) -> Settings.Secure.putIntForUser(func.getContentResolver(), "accessibility_shortcut_dialog_shown", 0, mUserId);
            os[0] = frameworkObjectProvider.getSystemUiContext();
            os[1] = miuiAlertDialogThemeId;
            os[2] = referenceLabel;
            os[3] = message;
            // Slots follow the order of the Class array above. The negative button's listener slot
            // is left null, so that button changes no setting.
            os[4] = false;
            os[5] = negativeButtonText;
            os[6] = null;
            os[7] = positiveButtonText;
            os[8] = positiveListener;
            os[9] = cancelListener;
            // The receiver is null, so the target method must be static.
            return (Dialog) declaredMethod.invoke(null, os);
        } catch (Exception e) {
            Slog.i(TAG, "createMiuiShortcutWarningDialog fail: ", e);
            return null;
        }
    }
}
