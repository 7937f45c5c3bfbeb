/*
 * Fills each row of the app picker from its item. Icon and label are loaded through the picker's
 * package manager, and ArrayAdapter holds the item list passed to the constructor.
 */
package com.miui.home.main;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;

import java.util.List;

/**
 * Rows of the app picker: each app's icon and name; a null entry is the "no app" row.
 */
class AppListAdapter extends ArrayAdapter<Object> {
    private final AppPicker mPicker;
    private final int mLayoutRes;

    AppListAdapter(Context context, AppPicker picker, int layoutRes, List<Object> items) {
        super(context, layoutRes, items);
        mPicker = picker;
        mLayoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated without attaching, because the
        // list adds it to the parent itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutRes, parent, false);
        // Casting a null item gives null, so the "no app" row passes through here. An item of any
        // other type would throw ClassCastException.
        ResolveInfo info = (ResolveInfo) getItem(position);
        ImageView icon = view.findViewById(R.id.app_icon);
        TextView name = view.findViewById(R.id.app_name);
        // Both views are null-checked, so a row layout that lacks either id still binds.
        if (icon != null) {
            icon.setImageDrawable(info != null ? info.loadIcon(mPicker.mPackageManager) : null);
        }
        if (name != null) {
            name.setText(info != null ? info.loadLabel(mPicker.mPackageManager) : getContext().getString(R.string.setting_close));
        }
        return view;
    }
}
