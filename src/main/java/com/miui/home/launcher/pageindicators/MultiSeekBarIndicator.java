/*
 * A page indicator that can carry one extra point ahead of the page points; tapping it opens the
 * minus-one screen or the assistant overlay. While that point is present, every index-based method
 * shifts by one, so callers keep counting page points from zero either way. Presence is not a
 * flag: it is read from whether the cached view is currently the first child.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;

public class MultiSeekBarIndicator extends LauncherIndicator  {
    private Context mContext;
    /**
     * Created lazily by the first addAssistantPoint and reused after removal; null until then.
     */
    protected ImageView mAssistantPoint;
    /**
     * One static instance shared by all indicators; weight 1.0f gives each point an equal share of
     * spare space.
     */
    protected static final LinearLayout.LayoutParams SEEK_POINT_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

    public MultiSeekBarIndicator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void addScreenIndicatorPoint(View view, int index, LinearLayout.LayoutParams layoutParam) {
        // Example: with the assistant point present, page index 0 is inserted as child 1, keeping
        // child 0 for the assistant point.
        super.addScreenIndicatorPoint(view, isAssistantPointExist() ? index + 1 : index, layoutParam);
    }

    @Override
    public void removeScreenIndicatorPoint(int index) {
        super.removeScreenIndicatorPoint(isAssistantPointExist() ? index + 1 : index);
    }

    @Override
    public void removeScreenIndicatorPoint(int index, int count) {
        super.removeScreenIndicatorPoint(isAssistantPointExist() ? index + 1 : index, count);
    }

    @Override
    public View getScreenIndicatorPoint(int index) {
        if (isAssistantPointExist()) {
            return super.getScreenIndicatorPoint(index + 1);
        } else {
            return super.getScreenIndicatorPoint(index);
        }
    }

    @Override
    public int getScreenIndicatorPointIndex(View indicatorPoint) {
        if (isAssistantPointExist()) {
            // Inverse of the shift, so the assistant point itself would map to -1.
            return super.getScreenIndicatorPointIndex(indicatorPoint) - 1;
        } else {
            return super.getScreenIndicatorPointIndex(indicatorPoint);
        }
    }

    @Override
    public boolean isAssistantPointExist(){
        // A point that has been created but later removed reads as absent, because it is no longer
        // child 0.
        return mAssistantPoint != null && mAssistantPoint == super.getScreenIndicatorPoint(0);
    }

    public void addAssistantPoint() {
        if (isAssistantPointExist()) {
            return;
        } else {
            if (mAssistantPoint == null) {
                mAssistantPoint = createAssistantPoint();
            }
            // The check was false just above, so index 0 goes through unshifted and the point
            // becomes child 0; from then on page indices shift.
            addScreenIndicatorPoint(mAssistantPoint, 0, SEEK_POINT_LAYOUT_PARAMS);
        }
    }

    public void removeAssistantPoint() {
        if (isAssistantPointExist()) {
            // Calls super directly, because the override would shift 0 to 1 and remove the first
            // page point instead.
            super.removeScreenIndicatorPoint(0);
        }
    }

    private ImageView createAssistantPoint() {
        ImageView assistantPoint = new ImageView(mContext);
        assistantPoint.setScaleType(ImageView.ScaleType.CENTER);
        assistantPoint.setImageResource(R.drawable.workspace_assistantpoint);
        assistantPoint.setOnClickListener(new AssistPointOnClickListener());
        assistantPoint.setVisibility(View.VISIBLE);
        assistantPoint.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        assistantPoint.setContentDescription(mContext.getString(R.string.minus_one_screen));
        return assistantPoint;
    }

    class AssistPointOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignores taps while the indicator is fully transparent.
            if (getScreenIndicator().getAlpha() == 0.0f) {
                return;
            }
            if(Application.getLauncher() != null) {
                if(Application.getLauncher().getMinusOneScreenView() != null) {
                    // The minus-one screen view wins. The overlay path runs only when a controller
                    // exists and the device supports the assistant.
                    Application.getLauncher().getMinusOneScreenView().openMinusOne();
                } else if (Application.getLauncher().getAssistantOverlayController() != null &&
                        DeviceConfig.supportAssistant(BaseLauncher.getLauncher(v))) {
                    Application.getLauncher().getWorkspace().snapToScreen(0);
                    Application.getLauncher().getAssistantOverlayController().showOverlay(true);
                }
            }
        }
    }

    public ImageView getAssistantPoint() {
        return mAssistantPoint;
    }
}
