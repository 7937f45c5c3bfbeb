package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

/** Stand-in for the androidx DropDownPreference (not served): a ListPreference whose entries drop down under its row. */
public class DropDownPreference extends ListPreference {
    private View mAnchor;

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownPreference(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mAnchor = holder.itemView;
    }

    @Override
    protected void onClick() {
        if (mAnchor == null || getEntries() == null) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(mAnchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, getEntries()));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            chooseIndex(position);
        });
        popup.show();
    }
}
