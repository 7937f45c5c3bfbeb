/*
 * A checkbox preference whose title and summary depend on a search-bar type code, and which counts
 * as checked when a given type equals its own.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.common.R;

public class SearchBarCheckBoxPreference extends CheckBoxPreference {
    /**
     * Starts at 0 until setSearchBarType is called, so setChecked(0) checks a preference whose
     * type was never set.
     */
    private int mSearchBarType;

    public SearchBarCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchBarCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SearchBarCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarCheckBoxPreference(Context context) {
        super(context);
    }

    public int getSearchBarType() {
        return this.mSearchBarType;
    }

    public void setSearchBarType(int type) {
        this.mSearchBarType = type;

        // Types 1 and 2 share a title from the app's resources, and only 1 shows the tip; 3 uses a
        // string from the common resources; any other value clears both title and summary.
        switch (mSearchBarType) {
            case 1:
                setTitle(com.miui.home.app.R.string.launcher_search_bar_title);
                setSummary(com.miui.home.app.R.string.launcher_search_bar_tip);
                break;

            case 2:
                setTitle(com.miui.home.app.R.string.launcher_search_bar_title);
                setSummary((String) null);
                break;

            case 3:
                setTitle(R.string.super_xiao_ai);
                setSummary((String) null);
                break;

            default:
                setTitle((String) null);
                setSummary((String) null);
                break;
        }
    }


    /**
     * If the same selected type is passed to several of these preferences, only those whose type
     * equals it become checked; for example, a stored type of 2 with setChecked(3) leaves this one
     * unchecked.
     */
    public void setChecked(int type) {
        super.setChecked(type == mSearchBarType);

    }
}
