/*
 * Serves as a LayoutInflater.Factory2 that replaces twenty standard view tags with HomeMIUIWidget
 * subclasses. Each subclass is built from the same context and attributes. A tag matches only when
 * its name is exactly one of the listed short names, such as "TextView". A fully qualified or
 * custom class name falls through to null, and LayoutInflater then creates that view by its usual
 * route. Subclasses can hook creation in two places. onPreCreateView runs just before a mapped
 * view is constructed, and onPostCreateView runs after every attempt with the result.
 */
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

public class HomeMIUIWidgetLayoutFactory implements LayoutInflater.Factory2 {
    /**
     * Hook run after every creation attempt; view is null when the tag was not handled.
     */
    protected void onPostCreateView(View parent, View view) {
    }

    /**
     * This hook runs only for mapped tag names, before the view's constructor, and it receives the
     * same attrs the view will get. By default it does nothing.
     */
    protected void onPreCreateView(View parent, String name, Context context, AttributeSet attrs) {
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view;
        // The string switch compares names with equals and throws NullPointerException on a null
        // name. "android.widget.TextView" does not match "TextView".
        switch (name) {
            case "GridLayout":
                onPreCreateView(parent, name, context, attrs);
                // Passing attrs through lets the XML attributes apply as they would on the
                // framework class.
                view = new HomeMIUIWidgetGridLayout(context, attrs);
                break;
            case "TextView":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetTextView(context, attrs);
                break;
            case "Switch":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetSwitch(context, attrs);
                break;
            case "ImageButton":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetImageButton(context, attrs);
                break;
            case "AnalogClock":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetAnalogClock(context, attrs);
                break;
            case "GridView":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetGridView(context, attrs);
                break;
            case "ProgressBar":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetProgressBar(context, attrs);
                break;
            case "Chronometer":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetChronometer(context, attrs);
                break;
            case "LinearLayout":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetLinearLayout(context, attrs);
                break;
            case "ViewFlipper":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetViewFlipper(context, attrs);
                break;
            case "RelativeLayout":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetRelativeLayout(context, attrs);
                break;
            case "FrameLayout":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetFrameLayout(context, attrs);
                break;
            case "AdapterViewFlipper":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetAdapterViewFlipper(context, attrs);
                break;
            case "TextClock":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetTextClock(context, attrs);
                break;
            case "StackView":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetStackView(context, attrs);
                break;
            case "RadioButton":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetRadioButton(context, attrs);
                break;
            case "Button":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetButton(context, attrs);
                break;
            case "CheckBox":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetCheckBox(context, attrs);
                break;
            case "ListView":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetListView(context, attrs);
                break;
            case "ImageView":
                onPreCreateView(parent, name, context, attrs);
                view = new HomeMIUIWidgetImageView(context, attrs);
                break;
            // An unlisted name skips onPreCreateView but still reaches onPostCreateView with null.
            default:
                view = null;
                break;
        }
        // Runs for every tag, including unmapped ones, so overrides must accept a null view.
        onPostCreateView(parent, view);
        // A null return leaves the view to the inflater's own creation path.
        return view;
    }
}
