/*
 * Shows three check boxes for the navigation position (center, left, right) and keeps them in step
 * with the stored setting. Binding registers the group listener and finds the boxes, then
 * initCheckedBox reads the stored position and checks the matching box. A user check maps the box
 * id to 0, 1 or 2 and writes that value through NavigationUtils. The fragment calls initCheckedBox
 * again on resume, so the boxes reflect changes made elsewhere.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.app.R;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miuix.preference.PreferenceStyle;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckGroup;

public class NavigationPositionContainerPreference extends Preference implements VisualCheckGroup.OnCheckedChangeListener, PreferenceStyle {
    private static final String TAG = NavigationPositionContainerPreference.class.getSimpleName();
    private VisualCheckGroup mVisualCheckGroup;
    private VisualCheckBox mCenterCheckBox;
    private VisualCheckBox mLeftCheckBox;
    private VisualCheckBox mRightCheckBox;

    public NavigationPositionContainerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.navigation_position_container);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout's root view is the VisualCheckGroup itself, so the holder's item view is cast
        // directly.
        mVisualCheckGroup = (VisualCheckGroup) holder.itemView;
        mVisualCheckGroup.setOnCheckedChangeListener(this);
        mCenterCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.position_center);
        mLeftCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.position_left);
        mRightCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.position_right);
        initCheckedBox();
    }

    @Override
    public void onCheckedChanged(VisualCheckGroup visualCheckGroup, int checkedId) {
        // An id that matches none of the three boxes is logged, but position keeps its starting
        // value of 0, so 0 is still written.
        int position = 0;
        if (checkedId == R.id.position_center) {
            position = 0;
        } else if (checkedId == R.id.position_left) {
            position = 1;
        } else if (checkedId == R.id.position_right) {
            position = 2;
        } else {
            Log.d(TAG, "onCheckedChanged error, i=" + checkedId);
        }
        NavigationUtils.setNavigationPosition(getContext(), position);
    }

    /*
     * 根据当前设置状态，初始化CheckedBox状态，从别处切回来时也需要更新状态。
     */
    public void initCheckedBox() {
        // The first lambda fetches the stored position and passes its result to the second as
        // integer. A result of -1 leaves the boxes as they are. For any other value, exactly one
        // box is checked and the rest are cleared: for example, 1 checks left and unchecks center
        // and right. The null checks cover a call made before onBindViewHolder has found the
        // boxes.
        AsyncTaskExecutorHelper.execParallel(
                image -> NavigationUtils.getNavigationPosition(getContext()),
                integer -> {
                    if (-1 == integer) {
                        return;
                    }
                    if (null != mCenterCheckBox) {
                        mCenterCheckBox.setChecked(integer == 0);
                    }
                    if (null != mLeftCheckBox) {
                        mLeftCheckBox.setChecked(integer == 1);
                    }
                    if (null != mRightCheckBox) {
                        mRightCheckBox.setChecked(integer == 2);
                    }
                },
                null
        );
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }
}
