/*
 * Kills the app's own process when the dialog it is attached to is dismissed, whatever the cause
 * of the dismissal.
 */
package miui.mihome.resourcebrowser.util;

import android.content.DialogInterface;

final class ProcessKillListener
    implements android.content.DialogInterface.OnDismissListener
{

    ProcessKillListener()
    {
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
