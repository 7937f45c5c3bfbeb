package miui.mihome.resourcebrowser.util;

import android.view.View;
import android.widget.Toast;

import com.miui.home.R;

class SelectRingtoneClickListener
    implements android.view.View.OnClickListener
{

    final RingtoneSelector owner;

    SelectRingtoneClickListener(RingtoneSelector selector)
    {
        super();
        owner = selector;
    }

    @Override
    public void onClick(View view)
    {
        // With no ringtone chosen, a long toast asks for one, and nothing is selected.
        if(RingtoneSelector.selectedRingtone == null)
            Toast.makeText(owner.mActivity, R.string.resource_tip_select_ringtone, Toast.LENGTH_LONG).show();
        else
            owner.select(RingtoneSelector.selectedRingtone);
    }
}
