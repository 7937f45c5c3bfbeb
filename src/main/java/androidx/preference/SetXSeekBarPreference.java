/*
 * A seek-bar preference that maps user values from mMin to mMax in mStep increments onto seek-bar
 * positions 0..(mMax-mMin)/mStep, shows the current value in the summary, and stores it under the
 * preference key through the mSetXPreference helper. The constructor reads the range, style and
 * colors. onBindViewHolder finds or creates the seek bar, rearranges title, summary and seek bar
 * into one of two layouts, and then updateProperties applies range, progress and spacing.
 * mProgress holds the seek-bar position and is written by onSetInitialValue, onStopTrackingTouch
 * and setValue. Dragging only updates the summary; releasing the thumb persists the value and
 * sends an intent. A long click resets to mDefaultValue.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SetXSeekBarPreference extends Preference
        implements SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {
    private int disableColor;
    protected int mDefaultValue;
    private int mMax;
    private int mMin;
    protected SetXPreference mSetXPreference;
    private miuix.androidbasewidget.widget.SeekBar mSeekBar;
    private int mStep;
    /**
     * Holds a seek-bar position, not a user value; translateProgressToUser converts it back.
     */
    private int mProgress; /* 0...(mMax-mMin)/mStep */
    private TextView mSummary;
    private int primaryColor;
    private int style;

    public SetXSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSetXPreference = new SetXPreference(context, attrs);
        // Attributes are read with a null namespace, so they are plain unprefixed attributes in
        // the preference XML.
        style = attrs.getAttributeIntValue(null, "style", 0);
        mMin = attrs.getAttributeIntValue(null, "min", 0);
        int step = attrs.getAttributeIntValue(null, "step", 1);
        // A step of zero or less becomes 1, which keeps the divisions in the translate methods and
        // updateProperties from dividing by zero.
        mStep =  step > 0 ? step : 1;
        mMax = attrs.getAttributeIntValue(null, "max", 100);
        // Ensures at least one seek position. For example, min 10, step 5, max 12 gives max 15, so
        // the seek bar range is (15-10)/5 = 1.
        if (mMax < (mMin + mStep))
            mMax = mMin + mStep;

        getColors(context, attrs);
    }

    /**
     * Only list and drop-down dependencies are told about this preference through
     * registerDependent. A check-box dependency, or any other type, gets no call here.
     */
    private void checkDependency() {
        String key = getDependency();

        if (!TextUtils.isEmpty(key)) {
            Preference dependency = findPreferenceInHierarchy(key);

            if (!(dependency instanceof SetXCheckBoxPreference)) {
                if (dependency instanceof SetXListPreference)
                    ((SetXListPreference) dependency).registerDependent(this);
                else if (dependency instanceof SetXDropDownPreference)
                    ((SetXDropDownPreference) dependency).registerDependent(this);
            }
        }
    }

    private View findAndroidViewByID(View view, String name) {
        return view.findViewById(getAndroidID(name));
    }

    /**
     * Looks up the id in the framework "android" package. Resources.getIdentifier returns 0 when
     * no such name exists.
     */
    private int getAndroidID(String name) {
        return Resources.getSystem().getIdentifier(name, "id", "android");
    }

    /**
     * Resolves colors in two passes: theme attributes under the framework seekBarStyle, falling
     * back to resource colors, then the ProgressBar styleable, falling back to those theme values.
     */
    private void getColors(Context context, AttributeSet attrs) {
        int defStyle = Resources.getSystem().getIdentifier("seekBarStyle", "attr", "android");
        int defPrimaryColor = context.getColor(com.miui.internal.R.color.progressPrimaryColor);
        int defDisableColor = context.getColor(com.miui.internal.R.color.progressDisableColor);

        TypedArray ta = context.getTheme().obtainStyledAttributes(defStyle,
                new int[] {
                        miui.R.attr.seekBarProgressForegroundNormalColor,
                        miui.R.attr.seekBarProgressForegroundDisableColor
                });
        int themePrimaryColor = ta.getColor(0, defPrimaryColor);
        int themeDisableColor = ta.getColor(1, defDisableColor);
        // Each TypedArray is recycled before the next one is obtained, as the TypedArray contract
        // requires.
        ta.recycle();

        ta = context.obtainStyledAttributes(defStyle, miui.R.styleable.ProgressBar);
        primaryColor = ta.getColor(com.miui.internal.R.styleable.ProgressBar_foregroundPrimaryColor, themePrimaryColor);
        disableColor = ta.getColor(com.miui.internal.R.styleable.ProgressBar_foregroundPrimaryDisableColor, themeDisableColor);
        ta.recycle();
    }

    /**
     * For a StateListDrawable, only LayerDrawable children are tinted: their progress layer, plus
     * the semicircle layer when the background layer is itself a LayerDrawable. Any other drawable
     * is tinted as a whole. SRC mode draws the given color in place of the layer's own colors.
     */
    private void setColors(int color, SeekBar seekBar) {
        Resources res = Resources.getSystem();
        Drawable progressDrawable = seekBar.getProgressDrawable();

        if (progressDrawable != null) {
            if (progressDrawable instanceof StateListDrawable) {
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) ((StateListDrawable) progressDrawable).getConstantState();
                Drawable[] drawables = dcs.getChildren();
                for (Drawable drawable: drawables) {
                    if (drawable instanceof LayerDrawable) {
                        LayerDrawable layerDrawable = (LayerDrawable) drawable;
                        Drawable bgDrawable = layerDrawable.findDrawableByLayerId(res.getIdentifier("background", "id", "android"));
                        if (bgDrawable instanceof LayerDrawable) {
                            ((LayerDrawable) bgDrawable).findDrawableByLayerId(
                                    com.miui.internal.R.id.seekbar_background_semicircle).setColorFilter(color, PorterDuff.Mode.SRC);
                        }
                        layerDrawable.findDrawableByLayerId(res.getIdentifier("progress", "id", "android"))
                                .setColorFilter(color, PorterDuff.Mode.SRC);
                    }
                }
            } else {
                progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
            }
        }

        Drawable thumbDrawable = seekBar.getThumb();
        if (thumbDrawable != null) {
            if (thumbDrawable instanceof StateListDrawable) {
                DrawableContainer.DrawableContainerState dcs =  (DrawableContainer.DrawableContainerState) ((StateListDrawable) thumbDrawable).getConstantState();
                Drawable[] drawables = dcs.getChildren();
                for (Drawable drawable : drawables) {
                    if (drawable instanceof LayerDrawable) {
                        LayerDrawable layerDrawable = (LayerDrawable) drawable;
                        Drawable bgDrawable = layerDrawable.findDrawableByLayerId(res.getIdentifier("background", "id", "android"));
                        // Unlike the progress branch, the thumb's background layer is tinted
                        // directly and is not searched for a nested layer.
                        if (bgDrawable != null) {
                            bgDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
                        }
                    }
                }
            } else {
                thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC);
            }
        }
    }

    /**
     * Uses the preference's own summary as a template and substitutes the value for "%s". For
     * example, "Volume %s" with 25 shows "Volume 25". With no summary the text is just "25". A
     * template without "%s" is shown unchanged. Nothing is shown until mSummary is bound.
     */
    private void setSummaryInternal(CharSequence summary) {
        CharSequence orgSummary = super.getSummary();
        String csSummary = "%s";

        if (orgSummary != null)
            csSummary = orgSummary.toString();

        summary = csSummary.replace("%s", summary);
        if (mSummary != null)
            mSummary.setText(summary);
    }

    /**
     * Rebuilds the row once per item view. Style 0 puts title and summary side by side, with the
     * seek bar below them. Any other style stacks title, summary and seek bar vertically in a
     * RelativeLayout.
     */
    private void setUpStyle(View view) {
        TextView textView = (TextView) findAndroidViewByID(view, "summary");
        mSummary = textView;
        // The parentLayout should contain "TextView", so it's safe turn to "ViewGroup".
        ViewGroup parentLayout = (ViewGroup) textView.getParent();
        // The summary is detached first so it can be added into the new container below.
        parentLayout.removeView(textView);

        View titleTxtView = findAndroidViewByID(view, "title");
        View seekBarView = mSeekBar;

        if (style == 0) {
            RelativeLayout newParentLayout;
            if (parentLayout instanceof RelativeLayout) {
                newParentLayout = (RelativeLayout) parentLayout;
            } else { // The parentLayout must be "LinearLayout" here.
                LinearLayout linearLayout = (LinearLayout) parentLayout;
                newParentLayout = new RelativeLayout(getContext());
                linearLayout.addView(newParentLayout);
            }

            // The id 0x13 lets the seek bar's RelativeLayout rules below refer to this row. A new
            // LinearLayout is horizontal by default, so title and summary sit side by side.
            LinearLayout innerLayout = new LinearLayout(getContext());
            innerLayout.setId(0x13);
            // Added before getLayoutParams is read, because a view has no layout params until it
            // is attached. The parent then supplies RelativeLayout params, which the later casts
            // rely on.
            newParentLayout.addView(innerLayout);
            ViewGroup.LayoutParams layoutParams = innerLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            innerLayout.setLayoutParams(layoutParams);

            ViewGroup outerLayout = (ViewGroup) titleTxtView.getParent();
            outerLayout.removeView(titleTxtView);
            innerLayout.addView(titleTxtView);
            innerLayout.addView(textView);

            newParentLayout.addView(seekBarView);

            LinearLayout.LayoutParams ltxt = (LinearLayout.LayoutParams) titleTxtView.getLayoutParams();
            // With weight 1, the title takes the remaining width, which pushes the summary to the
            // right edge; the summary is also right-gravity.
            ltxt.weight = 1;
            ltxt.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ltxt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleTxtView.setLayoutParams(ltxt);

            layoutParams = textView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) seekBarView.getLayoutParams();
            ly.addRule(RelativeLayout.ALIGN_LEFT, 0x13);
            ly.addRule(RelativeLayout.BELOW, 0x13);
            ly.width =  ViewGroup.LayoutParams.MATCH_PARENT;
            ly.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            seekBarView.setLayoutParams(ly);
        } else {
            RelativeLayout newParentLayout;
            if (parentLayout instanceof RelativeLayout) {
                newParentLayout = (RelativeLayout) parentLayout;
            } else { // The parentLayout must be "LinearLayout" here.
                LinearLayout linearLayout = (LinearLayout) parentLayout;
                newParentLayout = new RelativeLayout(getContext());
                linearLayout.addView(newParentLayout);
            }

            ViewGroup outerLayout = (ViewGroup) titleTxtView.getParent();
            outerLayout.removeView(titleTxtView);
            // All three views are added to the same RelativeLayout, so the
            // RelativeLayout.LayoutParams casts below hold.
            newParentLayout.addView(titleTxtView);
            newParentLayout.addView(textView);
            newParentLayout.addView(seekBarView);

            ViewGroup.LayoutParams llayoutParams = (RelativeLayout.LayoutParams) titleTxtView.getLayoutParams();
            llayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleTxtView.setLayoutParams(llayoutParams);

            int titleId = titleTxtView.getId();
            RelativeLayout.LayoutParams ltxt = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // The summary goes below the title and the seek bar below the summary, each
            // left-aligned to the view above it by id.
            ltxt.addRule(RelativeLayout.ALIGN_LEFT, titleId);
            ltxt.addRule(RelativeLayout.BELOW, titleId);
            ltxt.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ltxt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(ltxt);

            int summaryId = textView.getId();
            RelativeLayout.LayoutParams lseekBar = (RelativeLayout.LayoutParams) seekBarView.getLayoutParams();
            lseekBar.addRule(RelativeLayout.ALIGN_LEFT, summaryId);
            lseekBar.addRule(RelativeLayout.BELOW, summaryId);
            lseekBar.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lseekBar.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            seekBarView.setLayoutParams(lseekBar);
        }
    }

    /**
     * Integer division truncates. With min 10 and step 5, value 27 gives (27-10)/5 = 3, which maps
     * back to 25.
     */
    private int translateProgressToSeekBar(int value) {
        return (value - mMin) / mStep;
    }

    /**
     * The inverse mapping: position 3 with min 10 and step 5 gives 3*5+10 = 25.
     */
    private int translateProgressToUser(int value) {
        return value * mStep + mMin;
    }

    /**
     * Needs mSummary and mSeekBar already bound by onBindViewHolder; mSummary is dereferenced at
     * once.
     */
    private void updateProperties(View view) {
        Resources res = Resources.getSystem();
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) ((View)mSummary.getParent()).getLayoutParams();
        margin.topMargin = 0;
        margin.bottomMargin = 0;

        int componentID = res.getIdentifier("icon", "id", "android");
        // The icon view is removed. If another view with the same id is still found afterwards, it
        // is removed as well.
        View component = view.findViewById(componentID);
        if (component != null) {
            ViewGroup componentParent = (ViewGroup) component.getParent();
            componentParent.removeView(component);

            View componentFake = view.findViewById(componentID);
            if (componentFake != null) {
                ViewGroup componentFakeParent = (ViewGroup) componentFake.getParent();
                componentFakeParent.removeView(componentFake);
            }
        }

        SeekBar seekBar = mSeekBar;
        int color = primaryColor;

        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setFocusable(false);
        // With min 10, max 50 and step 5, this gives 8 positions beyond zero.
        seekBar.setMax((mMax - mMin) / mStep);

        // The seek bar follows the row's enabled state at bind time.
        seekBar.setEnabled(view.isEnabled());

        int progress = mProgress;
        seekBar.setProgress(progress);
        // The summary is set here directly, because programmatic setProgress is not fromUser and
        // onProgressChanged ignores it.
        setSummaryInternal(String.valueOf(translateProgressToUser(progress)));
        ViewGroup.MarginLayoutParams ms = (ViewGroup.MarginLayoutParams) seekBar.getLayoutParams();
        // These margins and paddings are raw pixel values as written, not density-scaled.
        ms.leftMargin = 0x5;
        ms.rightMargin = 0x5;
        ms.topMargin = 0x14;
        ms.bottomMargin = 0xa;
        seekBar.setLayoutParams(ms);
        seekBar.setPadding(seekBar.getPaddingLeft(), 0, seekBar.getPaddingLeft(), 0x10);

        // The container's left padding comes from the helper's margin.
        int preferenceMargin = mSetXPreference.getMargin();
        View parentLayout = (View)seekBar.getParent();
        parentLayout.setPadding(preferenceMargin, parentLayout.getPaddingTop(), parentLayout.getPaddingRight(), parentLayout.getPaddingTop());
    }

    public View.OnLongClickListener getOnLongClickListener() {
        // The listener lives on the shared helper, not on this preference.
        return mSetXPreference.mOnLongClickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        int viewID = getAndroidID("seekbar");
        View view = holder.itemView;
        // Finding a view with the framework "seekbar" id means this item view was already set up,
        // so the layout is not rebuilt.
        View childAt = view.findViewById(viewID);
        if (childAt != null) {
            mSeekBar = (miuix.androidbasewidget.widget.SeekBar) childAt;
            mSummary = (TextView)findAndroidViewByID(view, "summary");
        } else {
            // Create a SeekBar to display on the Preference
            Context context = getContext();
            miuix.androidbasewidget.widget.SeekBar newSeekBar = new miuix.androidbasewidget.widget.SeekBar(context);
            // Giving the new seek bar the framework id makes the lookup above succeed on later
            // binds of the same item view. This way setUpStyle runs only once per view.
            newSeekBar.setId(viewID);
            mSeekBar = newSeekBar;

            setUpStyle(view);
        }

        holder.itemView.setOnLongClickListener(this);

        // Set the state of the seekbar
        checkDependency();
        updateProperties(holder.itemView);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        if (mSeekBar != null) {
            // disableDependent true disables the seek bar. Before the first bind, mSeekBar is null
            // and only the base preference changes.
            mSeekBar.setEnabled(!disableDependent);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept as the reset target for long clicks. The value is 0 when the attribute has no
        // integer.
        mDefaultValue = a.getInt(index, 0);
        return mDefaultValue;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        // An external listener gets the first chance. If it returns true, the reset below is
        // skipped.
        View.OnLongClickListener listener = getOnLongClickListener();
        if (listener != null) {
            result = listener.onLongClick(v);
        }
        if (result) {
            return result;
        }
        // Resetting goes through setValue with notification, so the default is persisted and
        // broadcast if it differs.
        if (!mSetXPreference.mDisableLongClick) {
            setValue(mDefaultValue);
            result = true;
        }
        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags, or setValue, which passes true, update the summary live. Nothing is
        // persisted until the touch ends.
        if (fromUser)
            setSummaryInternal(String.valueOf(translateProgressToUser(progress)));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        Context context = getContext();
        String key = getKey();

        int value = mProgress;
        // An Integer default from XML replaces mProgress as the value handed to the helper.
        if (defaultValue instanceof Integer)
            value = (Integer) defaultValue;

        // The result is a user value; it is converted to a seek position for mProgress and shown
        // unconverted in the summary.
        int setting = mSetXPreference.getInteger(context, key, value);
        mProgress = translateProgressToSeekBar(setting);
        setSummaryInternal(String.valueOf(setting));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Persists only when the thumb is released, so a drag produces at most one write and one
     * intent.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Releasing at the position where the drag began changes nothing.
        if (progress == mProgress)
            return;

        mProgress = progress;

        Context context = getContext();
        String key = getKey();
        SetXPreference setXPreference = mSetXPreference;

        String stringValue = setXPreference.getString(context, key, "<>");
        if (!stringValue.equals("<>")) { /* A value is already stored for the key */
            // Integer.parseInt throws NumberFormatException if the stored string is not a number.
            int value = Integer.parseInt(stringValue);

            if (translateProgressToUser(mProgress) == value) /* Avoid to send the same value */
                return;
        }

        // Writes the user value, not the position, then sends the intent and refreshes the
        // preference.
        setXPreference.setInteger(context, key, translateProgressToUser(mProgress));
        setXPreference.sendIntent(context);

        notifyChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The seek bar is toggled too once it is bound. Before the first bind, only the base state
        // changes.
        super.setEnabled(enabled);

        SeekBar seekBar = mSeekBar;
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
            if (enabled) {
                int primaryColor = this.primaryColor;
            } else {
                int disableColor = this.disableColor;
            }
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mSetXPreference.mOnLongClickListener = listener;
    }

    /**
     * Always notifies: the value is persisted, an intent is sent and notifyChanged runs if the
     * position changes.
     */
    public void setValue(int value) {
        setValue(value, true);
    }

    /**
     * Does nothing before the first bind, because mSeekBar is still null; the value is then
     * neither shown nor stored.
     */
    public void setValue(int value, boolean notifyChanged) {
        SeekBar seekBar = mSeekBar;
        if (seekBar == null)
            return;

        // Values are snapped to a step. With min 10 and step 5, setValue(27) moves to position 3
        // and stores 25.
        int progress = translateProgressToSeekBar(value);
        // Passing fromUser true updates the summary even when the position is unchanged.
        onProgressChanged(seekBar, progress, true);

        if (progress != mProgress) {
            mProgress = progress;
            // The true argument animates the move. Persistence happens whenever the position
            // changes; notifyChanged false only skips the intent and the refresh.
            seekBar.setProgress(progress, true);

            SetXPreference setXPreference = mSetXPreference;
            Context context = getContext();
            setXPreference.setInteger(context, getKey(), translateProgressToUser(progress));
            if (notifyChanged) {
                setXPreference.sendIntent(context);
                notifyChanged();
            }
        }
    }
}
