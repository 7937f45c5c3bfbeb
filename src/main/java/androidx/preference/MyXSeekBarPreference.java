/*
 * Shows an integer setting as a seek bar, where seek-bar position k stands for the user value mMin
 * + mStep * k. The value is read and written through the MyXPreference helper, which is also told
 * to send an intent after each saved change. On bind, the class reuses a seek bar already in the
 * row or creates one, rearranges the title and summary views around it according to the "style"
 * attribute, and then applies sizes, padding and the current position. The summary text is the
 * preference's summary pattern with "%s" replaced by the current user value. A long click resets
 * the value to the default unless the helper disables it.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miui.internal.R;

public class MyXSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener,
        View.OnLongClickListener {
    /**
     * Default user value read by onGetDefaultValue; onLongClick resets to it.
     */
    protected int mDefaultValue;
    /**
     * Seek-bar position, not user value; it is converted with translateProgressToUser before being
     * shown or stored.
     */
    private int mProgress;
    protected MyXPreference mMyXPreference;
    private SeekBar mSeekBar;
    private TextView mSummary;
    /**
     * Records which seek bar class creation worked, so later binds skip classes that failed: 0
     * means none has been tried or the first class worked, 1 means the second class worked, and -1
     * means the platform SeekBar was used.
     */
    private int mCorrectCreate;
    private int mMin;
    private int mMax;
    private int mStep;
    private int primaryColor;
    private int disableColor;
    private int style;

    public MyXSeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMyXPreference = new MyXPreference(context, attrs);
        mCorrectCreate = 0;

        // Attributes are read with a null namespace, so they are written in XML without a prefix.
        style = attrs.getAttributeIntValue(null, "style", 0);
        mMin = attrs.getAttributeIntValue(null, "min", 0);
        mStep = attrs.getAttributeIntValue(null, "step", 1);
        // A step of at least 1 keeps the divisions in translateProgressToSeekBar and in setMax
        // away from zero.
        if (mStep <= 0) {
            mStep = 1;
        }
        mMax = attrs.getAttributeIntValue(null, "max", 100);

        // This guarantees at least one step of travel. For example, min=10, step=5 and max=12
        // gives max=15, and the seek bar range is (15-10)/5 = 1.
        if (mMax < mMin+mStep) {
            mMax = mMin+mStep;
        }

        getColors(context, attrs);
    }

    /**
     * Only list and drop-down dependencies get this preference registered with them; for any other
     * dependency type, or no dependency key, nothing happens here.
     */
    private void checkDependency() {
        String dependencyKey = getDependency();
        if (!TextUtils.isEmpty(dependencyKey)) {
            Preference dependencyPref = findPreferenceInHierarchy(dependencyKey);
            if (dependencyPref instanceof MyXCheckBoxPreference) {

            } else if (dependencyPref instanceof MyXListPreference) {
                ((MyXListPreference)dependencyPref).registerDependent(this);
            } else if (dependencyPref instanceof MyXDropDownPreference) {
                ((MyXDropDownPreference)dependencyPref).registerDependent(this);
            }
        }
    }

    private View findAndroidViewByID(View root, String id) {
        int androidID = getAndroidID(id);
        return root.findViewById(androidID);
    }

    /**
     * Looks up the id in the platform's "android" package, so the result matches the android:id
     * values used by the standard preference layouts.
     */
    private int getAndroidID(String id) {
        return Resources.getSystem().getIdentifier(id, "id", "android");
    }

    /**
     * Builds the enabled and disabled colors in three layers, and each later lookup falls back to
     * the earlier value: first the library color resources, then two theme attributes under
     * seekBarStyle, then the ProgressBar styleable under the same style.
     */
    private void getColors(Context paramContext, AttributeSet paramAttributeSet) {

        int styleId = Resources.getSystem().getIdentifier("seekBarStyle", "attr",
                "android");

        int primaryColor = 0;
        int disableColor = 0;

        // If either color resource can't be loaded, primaryColor drops back to 0. disableColor
        // keeps 0 unless its own lookup got through before the exception.
        try {
            primaryColor = paramContext.getColor(R.color.progressPrimaryColor);
            disableColor = paramContext.getColor(R.color.progressDisableColor);
        }
        catch (Throwable localThrowable) {
            primaryColor = 0;
        }

        TypedArray attrs = paramContext
                .getTheme().obtainStyledAttributes(styleId,
                        new int[]{
                                miui.R.attr.seekBarProgressForegroundNormalColor,
                                miui.R.attr.seekBarProgressForegroundDisableColor
                }
        );

        primaryColor = attrs.getColor(0, primaryColor);
        disableColor = attrs.getColor(1, disableColor);
        attrs.recycle();

        TypedArray localTypedArray2 = paramContext
                .obtainStyledAttributes(styleId,
                        miui.R.styleable.ProgressBar);

        primaryColor = localTypedArray2
                .getColor(com.miui.internal.R.styleable.ProgressBar_foregroundPrimaryColor,
                        primaryColor);
        disableColor = localTypedArray2
                .getColor(com.miui.internal.R.styleable.ProgressBar_foregroundPrimaryDisableColor,
                        disableColor);
        localTypedArray2.recycle();

        this.primaryColor = primaryColor;
        this.disableColor = disableColor;
    }

    /**
     * Paints the given color over the seek bar's track and thumb with PorterDuff SRC, which
     * replaces the drawable's pixels with that color.
     */
    private void setColors(int i, SeekBar localSeekBar) {
        Resources system = Resources.getSystem();

        Drawable localDrawable = localSeekBar.getProgressDrawable();
        if (localDrawable != null) {
            // A state list is handled per state. Only LayerDrawable children are changed, through
            // their android "progress" layer and, where the "background" layer is itself layered,
            // its semicircle sublayer.
            if ((localDrawable instanceof StateListDrawable)) {
                for (Drawable localDrawable2 : ((DrawableContainer.DrawableContainerState) ((StateListDrawable) localDrawable)
                        .getConstantState()).getChildren()) {
                    if (!(localDrawable2 instanceof LayerDrawable)) {
                        continue;
                    }
                    LayerDrawable layerDrawable = (LayerDrawable) localDrawable2;
                    Drawable localDrawable3 = layerDrawable
                            .findDrawableByLayerId(system.getIdentifier(
                                    "background", "id", "android"));
                    if ((localDrawable3 instanceof LayerDrawable)) {
                        ((LayerDrawable) localDrawable3)
                                .findDrawableByLayerId(
                                        com.miui.internal.R.id.seekbar_background_semicircle)
                                .setColorFilter(i, PorterDuff.Mode.SRC);
                    }

                    localDrawable3 = layerDrawable.findDrawableByLayerId(system
                            .getIdentifier("progress", "id", "android"));

                    localDrawable3.setColorFilter(i, PorterDuff.Mode.SRC);
                }
            } else {
                // Any progress drawable that is not a state list is tinted as a whole.
                localDrawable.setColorFilter(i, PorterDuff.Mode.SRC);
            }
        }

        Drawable localObject1 = localSeekBar.getThumb();
        if (localObject1 != null) {
            // For a state-list thumb, only the android "background" layer of each LayerDrawable
            // child is tinted. Children without that layer are left as they are.
            if ((localObject1 instanceof StateListDrawable)) {
                for (Drawable localObject2 : ((DrawableContainer.DrawableContainerState) ((StateListDrawable) localObject1)
                        .getConstantState()).getChildren()) {
                    if (!(localObject2 instanceof LayerDrawable)) {
                        continue;
                    }
                    localObject2 = ((LayerDrawable) localObject2)
                            .findDrawableByLayerId(
                                    system.getIdentifier("background", "id",
                                            "android"));
                    if (localObject2 != null) {
                        ((Drawable) localObject2).setColorFilter(i,
                                PorterDuff.Mode.SRC);
                        continue;
                    }

                }

            } else {
                localObject1.setColorFilter(i, PorterDuff.Mode.SRC);
            }
        }
    }

    /**
     * The summary text set on the preference is used as a pattern. For example, "Level: %s" with
     * prompt "40" gives "Level: 40", and with no summary text only "40" is shown. If no summary
     * view has been bound yet, the text is worked out but shown nowhere.
     */
    private void setSummaryInternal(CharSequence prompt) {
        CharSequence hint = super.getSummary();
        if (hint == null) {
            hint = "%s";
        }
        String str = hint.toString().replace("%s", prompt);
        if (mSummary != null) {
            mSummary.setText(str);
        }
    }

    /**
     * Moves the row's title, summary and the new seek bar into a RelativeLayout. mSeekBar must
     * already be set before this runs. The summary is kept in mSummary for updateProperties and
     * setSummaryInternal.
     */
    private void setUpStyle(View paramView) {
        TextView localTextView = (TextView) findAndroidViewByID(paramView,
                "summary");
        mSummary = localTextView;
        ViewGroup localViewGroup = (ViewGroup) localTextView.getParent();
        // The summary is detached first so it can be added to a new container. Its old parent is
        // reused as the RelativeLayout if it is one; otherwise it is cast to LinearLayout and a
        // RelativeLayout is added to it.
        localViewGroup.removeView(localTextView);
        View localView = findAndroidViewByID(paramView, "title");

        SeekBar localSeekBar = mSeekBar;
        // Style 0 places the title and summary side by side in a horizontal row with id 19, and
        // puts the seek bar underneath with rules tied to that id. Any other style stacks title,
        // summary and seek bar, each anchored to the view before it.
        if (style == 0) {
            RelativeLayout relativeLayout;
            if ((localViewGroup instanceof RelativeLayout)) {
                relativeLayout = (RelativeLayout) localViewGroup;
            } else {
                LinearLayout localLinearLayout2 = (LinearLayout) localViewGroup;

                relativeLayout = new RelativeLayout(getContext());
                localLinearLayout2.addView(relativeLayout);
            }
            LinearLayout localLinearLayout1 = new LinearLayout(getContext());
            localLinearLayout1.setId(19);
            relativeLayout.addView(localLinearLayout1);
            ViewGroup.LayoutParams localLayoutParams = localLinearLayout1
                    .getLayoutParams();
            localLayoutParams.width = -1;
            localLayoutParams.height = -2;
            localLinearLayout1.setLayoutParams(localLayoutParams);

            localViewGroup = (ViewGroup) localView.getParent();
            localViewGroup.removeView(localView);
            localLinearLayout1.addView(localView);
            localLinearLayout1.addView(localTextView);
            relativeLayout.addView(localSeekBar);

            LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams) localView
                    .getLayoutParams();
            // A weight of 1 lets the title take the row's free width, which pushes the summary to
            // the far end.
            localLayoutParams3.weight = 1;
            localLayoutParams3.width = -2;
            localLayoutParams3.height = -2;
            localView.setLayoutParams(localLayoutParams3);
            ViewGroup.LayoutParams localLayoutParams1 = localTextView
                    .getLayoutParams();
            localLayoutParams1.width = -2;
            localLayoutParams1.height = -1;
            localTextView.setLayoutParams(localLayoutParams1);
            localTextView.setGravity(21);
            RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) localSeekBar
                    .getLayoutParams();
            localLayoutParams2.addRule(5, 19);
            localLayoutParams2.addRule(3, 19);
            localLayoutParams2.width = -1;
            localLayoutParams2.height = -2;
            localSeekBar.setLayoutParams(localLayoutParams2);
        } else {
            RelativeLayout localRelativeLayout;
            if ((localViewGroup instanceof RelativeLayout)) {
                localRelativeLayout = (RelativeLayout) localViewGroup;
            } else {
                LinearLayout localLinearLayout2 = (LinearLayout) localViewGroup;

                localRelativeLayout = new RelativeLayout(getContext());
                localLinearLayout2.addView(localRelativeLayout);
            }

            localViewGroup = (ViewGroup) localView.getParent();
            localViewGroup.removeView(localView);
            localRelativeLayout.addView(localView);
            localRelativeLayout.addView(localTextView);
            localRelativeLayout.addView(localSeekBar);

            RelativeLayout.LayoutParams localLayout2Params1 = (RelativeLayout.LayoutParams) localView
                    .getLayoutParams();
            localLayout2Params1.width = -1;
            localLayout2Params1.height = -2;
            localView.setLayoutParams(localLayout2Params1);

            int title_id = localView.getId();
            RelativeLayout.LayoutParams localLayout2Params = (RelativeLayout.LayoutParams) localTextView
                    .getLayoutParams();
            localLayout2Params.addRule(5, title_id);
            localLayout2Params.addRule(3, title_id);
            localLayout2Params.width = -1;
            localLayout2Params.height = -2;
            localTextView.setLayoutParams(localLayout2Params);

            int summary_id = localTextView.getId();
            RelativeLayout.LayoutParams localLayout2Params2 = (RelativeLayout.LayoutParams) localSeekBar
                    .getLayoutParams();
            localLayout2Params2.addRule(5, summary_id);
            localLayout2Params2.addRule(3, summary_id);
            localLayout2Params2.width = -1;
            localLayout2Params2.height = -2;
            localSeekBar.setLayoutParams(localLayout2Params2);
        }
    }

    /**
     * Integer division truncates toward zero. For example, with min=10 and step=5, user value 23
     * maps to (23-10)/5 = 2, and position 2 maps back to 20, so off-step values snap down to a
     * step.
     */
    private int translateProgressToSeekBar(int paramInt) {
        return (paramInt - mMin) / mStep;
    }

    private int translateProgressToUser(int paramInt) {
        return mMin + mStep * paramInt;
    }

    /**
     * Applies the bound state to the seek bar and its container. mSeekBar and mSummary must
     * already be set by onBindViewHolder.
     */
    private void updateProperties(View view) {
        Resources system = Resources.getSystem();
        View localView2 = (View) mSummary.getParent();
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) localView2
                .getLayoutParams();
        marginParams.topMargin = 0;
        marginParams.bottomMargin = 0;

        int icon_id = system.getIdentifier("icon", "id", "android");
        View myicon = view.findViewById(icon_id);
        // The icon is looked up a second time after removal, so that a second view with the same
        // id is also removed.
        if (myicon != null) {
            ((ViewGroup) myicon.getParent()).removeView(myicon);

            myicon = view.findViewById(icon_id);
            if (myicon != null) {
                ((ViewGroup) myicon.getParent()).removeView(myicon);
            }
        }

        SeekBar mySeekbar = mSeekBar;
        int color = primaryColor;
        mySeekbar.setOnSeekBarChangeListener(this);
        mySeekbar.setFocusable(false);
        // The seek bar works in step counts. For example, min 0, max 100 and step 5 give a maximum
        // position of 20.
        mySeekbar.setMax((this.mMax - mMin) / this.mStep);
        mySeekbar.setEnabled(view.isEnabled());
        int progress = this.mProgress;
        mySeekbar.setProgress(progress);
        setSummaryInternal(String.valueOf(translateProgressToUser(progress)));
        ViewGroup.MarginLayoutParams localMarginLayout2Params2 = (ViewGroup.MarginLayoutParams) mySeekbar
                .getLayoutParams();
        localMarginLayout2Params2.leftMargin = 5;
        localMarginLayout2Params2.rightMargin = 5;
        localMarginLayout2Params2.topMargin = 20;
        localMarginLayout2Params2.bottomMargin = 10;
        mySeekbar.setLayoutParams(localMarginLayout2Params2);
        int left = mySeekbar.getPaddingLeft();
        // The seek bar's left padding is used on both sides, with no top padding and 16 at the
        // bottom.
        mySeekbar.setPadding(left, 0, left, 16);
        int mMargin = mMyXPreference.getMargin();
        View parent_view = (View) mySeekbar.getParent();
        int right = parent_view.getPaddingRight();
        int top = parent_view.getPaddingTop();
        // The container's left padding comes from the helper's margin, and its bottom padding is
        // made equal to its top padding.
        parent_view.setPadding(mMargin, top, right, top);
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return mMyXPreference.mOnLongClickListener;
    }

    /**
     * A recycled row already holds a seek bar with the android "seekbar" id, so the existing views
     * are reused without rearranging them again. Otherwise a seek bar is created, given that id so
     * the next bind of the same row finds it, and the layout is restructured once.
     */
    public void onBindViewHolder(PreferenceViewHolder paramPreferenceViewHolder) {
        super.onBindViewHolder(paramPreferenceViewHolder);

        int seekBarID = getAndroidID("seekbar");
        View parentViewId = paramPreferenceViewHolder.itemView;
        View localView2;
        if ((localView2 = parentViewId.findViewById(seekBarID)) != null) {
            mSeekBar = ((SeekBar) localView2);
            mSummary = ((TextView) findAndroidViewByID(parentViewId,
                    "summary"));
        } else {
            Context localContext = getContext();
            Object localObject = null;

            // Prefer the MIUI seek bar widgets, falling back to the platform one
            if (mCorrectCreate == 0) {
                try {
                    localObject = new miuix.androidbasewidget.widget.SeekBar(localContext);
                } catch (Throwable localThrowable) {
                }
            }

            // The second class is tried only if the first failed or was skipped, and not once the
            // platform fallback has been recorded.
            if (localObject == null && mCorrectCreate >= 0) {
                try {
                    localObject = new miui.widget.SeekBar(localContext);
                    mCorrectCreate = 1;
                } catch (Throwable localThrowable) {
                }
            }

            if (localObject == null) {
                localObject = new SeekBar(localContext);
                mCorrectCreate = -1;
            }
            ((SeekBar) localObject).setId(seekBarID);
            mSeekBar = ((SeekBar) localObject);
            setUpStyle(parentViewId);
        }
        paramPreferenceViewHolder.itemView
                .setOnLongClickListener(this);
        checkDependency();
        // This runs last, after mSeekBar and mSummary have been set on both paths.
        updateProperties(paramPreferenceViewHolder.itemView);
    }

    /**
     * paramBoolean is true when dependents should be disabled, so the seek bar takes the opposite
     * state. The color follows isEnabled() after the parent class has updated its dependency
     * state.
     */
    public void onDependencyChanged(Preference paramPreference,
                                    boolean paramBoolean) {
        super.onDependencyChanged(paramPreference, paramBoolean);
        if (this.mSeekBar != null) {
            this.mSeekBar.setEnabled(!paramBoolean);
            setColors(isEnabled() ? primaryColor : disableColor, mSeekBar);
        }
    }

    protected Object onGetDefaultValue(TypedArray paramTypedArray, int paramInt) {
        // A missing default falls back to 0.
        mDefaultValue = paramTypedArray.getInt(paramInt, 0);
        return mDefaultValue;
    }

    /**
     * An external long-click listener gets the first chance; if it returns true, the click is
     * handled. Otherwise the value is reset to mDefaultValue, saved and broadcast, unless the
     * helper disables long click.
     */
    public boolean onLongClick(View paramView) {
        boolean myResult = false;

        View.OnLongClickListener listener = getOnLongClickListener();
        if (listener != null) {
            myResult = listener.onLongClick(paramView);
            if (myResult)
                return myResult;
        }

        if (!mMyXPreference.mDisableLongClick) {
            setValue(mDefaultValue);
            myResult = true;
        }

        return myResult;
    }

    public void onProgressChanged(SeekBar paramSeekBar, int paramInt,
                                  boolean paramBoolean) {
        // Only touches by the user refresh the summary while dragging. Saving waits for
        // onStopTrackingTouch.
        if (paramBoolean)
            setSummaryInternal(String
                    .valueOf(translateProgressToUser(paramInt)));
    }

    /**
     * The initial user value is found in this order: the current position, then an Integer
     * default, then whatever the helper has stored under the key, which wins. The result is
     * converted to a position.
     */
    protected void onSetInitialValue(boolean paramBoolean,
                                     Object paramObject) {
        Context localContext = getContext();
        String key = getKey();
        int i = mProgress;
        if ((paramObject instanceof Integer)) {
            i = ((Integer) paramObject).intValue();
        }

        i = mMyXPreference.getInteger(localContext, key, i);

        this.mProgress = translateProgressToSeekBar(i);
        setSummaryInternal(String.valueOf(i));
    }

    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    public void onStopTrackingTouch(SeekBar paramSeekBar) {
        // Saves only when the drag ended at a new position. Nothing is stored, broadcast or
        // notified for a drag back to the start.
        int i = paramSeekBar.getProgress();
        if (i == mProgress) {
            return;
        }

        mProgress = i;

        Context localContext = getContext();
        String key = getKey();
        // The "<>" marker means no value is stored yet. Any other stored string must parse as an
        // int so it can be compared with the new user value.
        String stored = mMyXPreference.getString(localContext, key, "<>");
        if (stored.equals("<>")
                || Integer.parseInt(stored) != translateProgressToUser(i)) {
            mMyXPreference.setInteger(localContext, key,
                    translateProgressToUser(i));
            mMyXPreference.sendIntent(localContext);
            notifyChanged();
        }
    }

    public void setEnabled(boolean paramBoolean) {
        super.setEnabled(paramBoolean);
        if (this.mSeekBar != null) {
            mSeekBar.setEnabled(paramBoolean);
        }
        // The color is chosen to match the new enabled state, and is only applied once a seek bar
        // has been bound.
        int i = 0;

        if (paramBoolean) {
            i = primaryColor;
        } else
            i = disableColor;
        if (this.mSeekBar != null) {
            setColors(i, mSeekBar);
        }
    }

    public void setOnLongClickListener(View.OnLongClickListener paramOnLongClickListener) {
        mMyXPreference.mOnLongClickListener = paramOnLongClickListener;
    }

    public void setValue(int paramInt) {
        setValue(paramInt, true);
    }

    /**
     * Before any bind this does nothing. The summary is refreshed on every call. When the position
     * changes, the value is always stored; paramBoolean only controls whether an intent is sent
     * and listeners are notified. For example, with min=0 and step=10, setValue(57) moves to
     * position 5 and stores 50.
     */
    public void setValue(int paramInt, boolean paramBoolean) {
        if (this.mSeekBar == null)
            return;
        int progress = translateProgressToSeekBar(paramInt);
        onProgressChanged(this.mSeekBar, progress, true);
        if (progress != this.mProgress) {
            this.mProgress = progress;
            this.mSeekBar.setProgress(progress, true);

            Context localContext = getContext();
            mMyXPreference.setInteger(localContext, getKey(),
                    translateProgressToUser(progress));
            if (paramBoolean) {
                mMyXPreference.sendIntent(localContext);
                notifyChanged();
            }
        }
    }
}
