package com.miui.home.customview.miuiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetAdapterViewFlipper;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetAnalogClock;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetButton;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetCheckBox;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetChronometer;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetFrameLayout;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetGridLayout;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetGridView;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetImageButton;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetImageView;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetLinearLayout;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetListView;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetProgressBar;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetRadioButton;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetRelativeLayout;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetStackView;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetSwitch;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetTextClock;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetTextView;
import com.miui.home.customview.miuiwidget.views.HomeMIUIWidgetViewFlipper;

/**
 * Inflater factory that swaps the listed framework widget tags for HomeMIUIWidget subclasses, with
 * hooks that run before and after creation.
 */
public class HomeMIUIWidgetLayoutFactory implements LayoutInflater.Factory2 {
    /**
     * Hook run after every creation attempt; view2 is null when the tag was not handled.
     */
    protected void onPostCreateView(View view, View view2) {
    }

    /**
     * Hook run only for tags this factory maps, just before the replacement view is built.
     */
    protected void onPreCreateView(View view, String str, Context context, AttributeSet attributeSet) {
    }

    @Override
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        // The parentless variant never creates views, so inflation falls back to the inflater's
        // default handling.
        return null;
    }

    @Override
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        View view2;
        // Matching is on the exact unqualified tag name, so fully qualified class names or other
        // tags land in default.
        switch (str) {
            case "GridLayout":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetGridLayout(context, attributeSet);
                break;
            case "TextView":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetTextView(context, attributeSet);
                break;
            case "Switch":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetSwitch(context, attributeSet);
                break;
            case "ImageButton":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetImageButton(context, attributeSet);
                break;
            case "AnalogClock":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetAnalogClock(context, attributeSet);
                break;
            case "GridView":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetGridView(context, attributeSet);
                break;
            case "ProgressBar":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetProgressBar(context, attributeSet);
                break;
            case "Chronometer":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetChronometer(context, attributeSet);
                break;
            case "LinearLayout":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetLinearLayout(context, attributeSet);
                break;
            case "ViewFlipper":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetViewFlipper(context, attributeSet);
                break;
            case "RelativeLayout":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetRelativeLayout(context, attributeSet);
                break;
            case "FrameLayout":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetFrameLayout(context, attributeSet);
                break;
            case "AdapterViewFlipper":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetAdapterViewFlipper(context, attributeSet);
                break;
            case "TextClock":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetTextClock(context, attributeSet);
                break;
            case "StackView":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetStackView(context, attributeSet);
                break;
            case "RadioButton":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetRadioButton(context, attributeSet);
                break;
            case "Button":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetButton(context, attributeSet);
                break;
            case "CheckBox":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetCheckBox(context, attributeSet);
                break;
            case "ListView":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetListView(context, attributeSet);
                break;
            case "ImageView":
                onPreCreateView(view, str, context, attributeSet);
                view2 = new HomeMIUIWidgetImageView(context, attributeSet);
                break;
            default:
                // Returning null lets the LayoutInflater create the view itself.
                view2 = null;
                break;
        }
        // Runs for every tag, including unmapped ones, so overrides must accept a null view2.
        onPostCreateView(view, view2);
        return view2;
    }
}
