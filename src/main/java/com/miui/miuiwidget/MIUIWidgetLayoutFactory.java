/*
 * Inflater factory that replaces standard framework view tags with MIUIWidget subclasses during
 * layout inflation. onCreateView matches the tag name exactly, calls the onPreCreateView hook, and
 * builds the replacement with the same context and attributes. It then calls onPostCreateView with
 * the result, matched or not. Subclasses override the two hooks to prepare for or adjust the
 * created view. Unmatched names yield null, so the inflater creates those views itself.
 */
package com.miui.miuiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.miuiwidget.views.MIUIWidgetAdapterViewFlipper;
import com.miui.miuiwidget.views.MIUIWidgetAnalogClock;
import com.miui.miuiwidget.views.MIUIWidgetButton;
import com.miui.miuiwidget.views.MIUIWidgetCheckBox;
import com.miui.miuiwidget.views.MIUIWidgetChronometer;
import com.miui.miuiwidget.views.MIUIWidgetFrameLayout;
import com.miui.miuiwidget.views.MIUIWidgetGridLayout;
import com.miui.miuiwidget.views.MIUIWidgetGridView;
import com.miui.miuiwidget.views.MIUIWidgetImageButton;
import com.miui.miuiwidget.views.MIUIWidgetImageView;
import com.miui.miuiwidget.views.MIUIWidgetLinearLayout;
import com.miui.miuiwidget.views.MIUIWidgetListView;
import com.miui.miuiwidget.views.MIUIWidgetProgressBar;
import com.miui.miuiwidget.views.MIUIWidgetRadioButton;
import com.miui.miuiwidget.views.MIUIWidgetRelativeLayout;
import com.miui.miuiwidget.views.MIUIWidgetStackView;
import com.miui.miuiwidget.views.MIUIWidgetSwitch;
import com.miui.miuiwidget.views.MIUIWidgetTextClock;
import com.miui.miuiwidget.views.MIUIWidgetTextView;
import com.miui.miuiwidget.views.MIUIWidgetViewFlipper;

/**
 * Only views inflated after this factory is set on a LayoutInflater pass through it; implementing
 * Factory2 gives both hooks access to the parent view.
 */
public class MIUIWidgetLayoutFactory implements LayoutInflater.Factory2 {
    /**
     * Hook run just before a matched view is constructed; names with no case never reach it, so it
     * sees only the listed tags. The default does nothing.
     */
    protected void onPreCreateView(View parent, String name, Context context, AttributeSet attrs){
        //do set up before view creation.
    }

    /**
     * Hook run after every call to the four-argument onCreateView; view is null when the name
     * matched no case, so overrides must accept null.
     */
    protected void onPostCreateView(View parent, View view){
        //do tweak after view creation.
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Stays null unless the name matches a case, which is how unmatched tags fall back to the
        // inflater's own creation.
        View view = null;

        // Names are compared as exact strings, so only the unqualified tags listed here match; a
        // fully qualified tag such as android.widget.TextView, or any custom view class, goes to
        // no case.
        switch (name) {
            case "Button":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetButton(context, attrs);
                break;
            case "CheckBox":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetCheckBox(context, attrs);
                break;
            case "RadioButton":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetRadioButton(context, attrs);
                break;
            case "GridView":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetGridView(context, attrs);
                break;
            case "ListView":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetListView(context, attrs);
                break;
            case "AnalogClock":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetAnalogClock(context, attrs);
                break;
            case "ImageButton":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetImageButton(context, attrs);
                break;
            case "ImageView":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetImageView(context, attrs);
                break;
            case "Chronometer":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetChronometer(context, attrs);
                break;
            case "TextClock":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetTextClock(context, attrs);
                break;
            case "TextView":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetTextView(context, attrs);
                break;
            case "ProgressBar":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetProgressBar(context, attrs);
                break;
            case "ViewFlipper":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetViewFlipper(context, attrs);
                break;
            case "StackView":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetStackView(context, attrs);
                break;
            case "AdapterViewFlipper":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetAdapterViewFlipper(context, attrs);
                break;
            case "GridLayout":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetGridLayout(context, attrs);
                break;
            case "FrameLayout":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetFrameLayout(context, attrs);
                break;
            case "LinearLayout":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetLinearLayout(context, attrs);
                break;
            case "RelativeLayout":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetRelativeLayout(context, attrs);
                break;
            case "Switch":
                onPreCreateView(parent, name, context, attrs);

                view = new MIUIWidgetSwitch(context, attrs);
                break;
        }

        // Placed outside the switch so the post hook fires even when nothing was created.
        onPostCreateView(parent, view);

        return view;
    }

    /**
     * The Factory variant without a parent never substitutes a view; returning null leaves
     * creation to the inflater.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
