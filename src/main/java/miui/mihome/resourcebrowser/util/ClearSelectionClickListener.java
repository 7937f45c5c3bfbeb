/*
 * Click handler that clears the owning RingtoneSelector's choice by selecting null.
 */
package miui.mihome.resourcebrowser.util;

import android.view.View;

class ClearSelectionClickListener
    implements android.view.View.OnClickListener
{

    final RingtoneSelector owner;

    ClearSelectionClickListener(RingtoneSelector selector)
    {
        super();
        owner = selector;
    }

    @Override
    public void onClick(View view)
    {
        owner.select(null);
    }
}
