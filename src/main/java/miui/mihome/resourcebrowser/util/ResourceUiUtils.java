/*
 * Static helper taking a context and message; show has an empty body, so calls have no effect.
 */
package miui.mihome.resourcebrowser.util;

import android.content.Context;

public class ResourceUiUtils
{

    public ResourceUiUtils()
    {
    }

    public static void show(Context context, String message)
    {
    }
}
