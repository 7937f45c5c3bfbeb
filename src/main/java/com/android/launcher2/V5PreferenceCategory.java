/*
 * A category header that shows its title text only when the title is non-empty and hides the title
 * view otherwise. It also picks one of two background drawables, depending on whether a title
 * exists.
 */
package com.android.launcher2;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;

public class V5PreferenceCategory extends PreferenceCategory {

    public V5PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V5PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        if (textView != null) {
            CharSequence title = getTitle();
            // TextUtils.isEmpty covers both null and zero-length titles; for example, a category
            // declared without a title gets its title view set to GONE.
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        if (this instanceof PreferenceCategory) {
            // An empty or null title selects the no-title background, in line with the hidden
            // title view above.
            view.setBackgroundResource(TextUtils.isEmpty(getTitle()) ? R.drawable.v5_preference_category_background_no_title
                    : R.drawable.v5_preference_category_background);
        }
    }
}
