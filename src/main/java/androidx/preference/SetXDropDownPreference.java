/*
 * Extends a drop-down preference so that its value can show or hide other preferences, and mirrors
 * the value into a separate store. Preferences whose dependency key names this one call
 * registerDependent while they are bound. When dependentsHide is set, each value change runs
 * checkDependents, which compares the value with the semicolon list from enableDependentsValues.
 * It then removes dependents from this preference's parent group or re-adds them, cascading into
 * dependents that hide their own. The bound item view shows an arrow foreground whose drawable
 * tracks that state. setValue also writes the value through mMyPreference and sends its intent
 * unless disableKeyIntent is set.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SetXDropDownPreference extends miuix.preference.DropDownPreference implements View.OnLongClickListener {
    /**
     * Created on the first registerDependent call, so it stays null while nothing has registered.
     */
    private List<Preference> myDependents;
    private boolean disableKeyIntent;
    /**
     * Either null or the attribute wrapped in semicolons, such as ";a;b;", so whole entries can be
     * matched with contains.
     */
    private String mEnableDependentsValues;
    private boolean dependentsHide;
    private int mArrowColor;
    /**
     * The item view the arrow was last installed on; comparing against it lets a recycled view be
     * set up again.
     */
    private View mParentView;
    /**
     * Arrow corner: 1 bottom-right, 2 top-right, 3 top-left, anything else bottom-left.
     */
    private int position;
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Filled by onGetDefaultValue; used as the fallback for reads and null writes and by
     * applyDefaultValue.
     */
    private String mHereDefaultValue;

    protected SetXPreference mMyPreference;

    public SetXDropDownPreference(Context context, AttributeSet attrs) {
        this(context, attrs, miuix.preference.R.attr.dropdownPreferenceStyle);
    }

    public SetXDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SetXDropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMyPreference = new SetXPreference(context, attrs);

        String disableKey = attrs.getAttributeValue(null, "disableKeyIntent");
        // Case-insensitive, so "TRUE" and "True" also count.
        disableKeyIntent = disableKey != null && disableKey.toLowerCase().equals("true");

        String enableDependentsValues = attrs.getAttributeValue(null, "enableDependentsValues");
        if (enableDependentsValues != null) {
            enableDependentsValues = enableDependentsValues.trim();
            // A blank attribute becomes null, which makes shouldDisableDependents hide dependents
            // for every value.
            if (!enableDependentsValues.isEmpty()) {
                enableDependentsValues = ";" + enableDependentsValues + ";";
            } else {
                enableDependentsValues = null;
            }
        }
        mEnableDependentsValues = enableDependentsValues;

        String dependentsHideValue = attrs.getAttributeValue(null, "dependentsHide");
        dependentsHide = dependentsHideValue != null && dependentsHideValue.toLowerCase().equals("true");
        // Arrow attributes are read only for a hiding preference; otherwise the fields keep their
        // zero values.
        if (dependentsHide) {
            position = attrs.getAttributeIntValue(null, "arrowPos", 0);
            x = attrs.getAttributeIntValue(null, "arrowX", 0);
            y = attrs.getAttributeIntValue(null, "arrowY", 0);
            w = attrs.getAttributeIntValue(null, "arrowWidth", 22);
            h = attrs.getAttributeIntValue(null, "arrowHeight", 18);
            String arrowColor = attrs.getAttributeValue(null, "arrowColor");
            // Color.parseColor throws on text it can't parse; a missing attribute leaves 0, which
            // initArrowColor treats as no custom color.
            mArrowColor = (arrowColor != null) ? Color.parseColor(arrowColor) : 0;
        }
    }

    /**
     * When disable is true every registered dependent is removed from the parent group, and nested
     * hiding preferences are forced to drop their own dependents first. When it is false, each
     * nested one re-evaluates against its own current value before being re-added. The arrow
     * drawable is updated first.
     */
    private void addRemoveAllDependents(boolean disable) {
        List<Preference> dependents = myDependents;
        if (dependents == null) return;
        int size = dependents.size();
        updateExpandButton(disable);
        for (int i = 0; i < size; ++i) {
            Preference dependent = dependents.get(i);
            if (dependent instanceof  SetXListPreference) {
                SetXListPreference listPreference = (SetXListPreference) dependent;
                if (listPreference.hasDependentsHide()) {
                    if (disable) {
                        listPreference.forceAddRemoveAllDependents(true);
                    } else {
                        listPreference.checkDependents(listPreference.getValue());
                    }
                }
            } else if (dependent instanceof  SetXCheckBoxPreference) {
                SetXCheckBoxPreference checkBoxPreference = (SetXCheckBoxPreference) dependent;
                if (checkBoxPreference.hasDependentsHide()) {
                    if (disable) {
                        checkBoxPreference.forceAddRemoveAllDependents(true);
                    } else {
                        checkBoxPreference.checkDependents();
                    }
                }
            } else if (dependent instanceof  SetXDropDownPreference) {
                SetXDropDownPreference dropDownPreference = (SetXDropDownPreference) dependent;
                if (dropDownPreference.hasDependentsHide()) {
                    if (disable) {
                        dropDownPreference.forceAddRemoveAllDependents(true);
                    } else {
                        dropDownPreference.checkDependents(dropDownPreference.getValue());
                    }
                }
            }
            addRemoveDependent(dependent, disable);
        }
    }

    /**
     * Adds or removes a dependent in the group that holds this preference, found by key lookup.
     * Removal happens only if the key is present and addition only if it is absent, so repeated
     * calls don't duplicate entries. The method does nothing if this preference is not under a
     * screen or the dependent has no key.
     */
    private void addRemoveDependent(Preference dependent, boolean remove) {
        if (dependent == null) return;
        PreferenceGroup myParent = getParent(this);
        if (myParent == null) return;
        String key = dependent.getKey();
        if (key == null) return;
        Preference finded = myParent.findPreference(key);
        if (remove) {
            if (finded != null) {
                myParent.removePreference(dependent);
            }
        } else if (finded == null) {
            myParent.addPreference(dependent);
        }
    }

    /**
     * Does the same as one pass of addRemoveAllDependents, for a single newly registered
     * dependent.
     */
    private void addRemoveThisDependent(Preference dependent, boolean disable) {
        if (dependent == null) return;
        updateExpandButton(disable);
        if (dependent instanceof  SetXListPreference) {
            SetXListPreference listPreference = (SetXListPreference) dependent;
            if (listPreference.hasDependentsHide()) {
                if (disable) {
                    listPreference.forceAddRemoveAllDependents(true);
                } else {
                    listPreference.checkDependents(listPreference.getValue());
                }
            }
        } else if (dependent instanceof  SetXCheckBoxPreference) {
            SetXCheckBoxPreference checkBoxPreference = (SetXCheckBoxPreference) dependent;
            if (checkBoxPreference.hasDependentsHide()) {
                if (disable) {
                    checkBoxPreference.forceAddRemoveAllDependents(true);
                } else {
                    checkBoxPreference.checkDependents();
                }
            }
        } else if (dependent instanceof  SetXDropDownPreference) {
            SetXDropDownPreference dropDownPreference = (SetXDropDownPreference) dependent;
            if (dropDownPreference.hasDependentsHide()) {
                if (disable) {
                    dropDownPreference.forceAddRemoveAllDependents(true);
                } else {
                    dropDownPreference.checkDependents(dropDownPreference.getValue());
                }
            }
        }
        addRemoveDependent(dependent, disable);
    }

    /**
     * Called on every bind: if this preference's dependency key points to a list or drop-down
     * preference, this registers with it so that preference can hide or show it.
     */
    private void checkDependency() {
        String dependencyKey = getDependency();
        if (TextUtils.isEmpty(dependencyKey)) return;
        Preference dependency = findPreferenceInHierarchy(dependencyKey);
        if (!(dependency instanceof SetXCheckBoxPreference)) {
            if (dependency instanceof SetXListPreference) {
                ((SetXListPreference)dependency).registerDependent(this);
            } else if (dependency instanceof SetXDropDownPreference) {
                ((SetXDropDownPreference)dependency).registerDependent(this);
            }
        }
    }

    /**
     * The enabled state is matched first; any other state falls to the second entry.
     */
    private ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        int[][] states = new int[2][];
        states[0] = new int[] {android.R.attr.state_enabled};
        states[1] = new int[] {-android.R.attr.state_enabled};
        int[] colors = new int[] {enabledColor, disabledColor};
        return new ColorStateList(states, colors);
    }

    private PreferenceGroup getParent(Preference preference) {
        if (preference == null) return null;
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager == null) return null;
        PreferenceScreen preferenceScreen = preferenceManager.getPreferenceScreen();
        if (preferenceScreen == null) return null;
        return getParent(preferenceScreen, preference);
    }

    /**
     * Depth-first search through nested groups; returns the group whose direct child is the same
     * object as preference, or null.
     */
    private PreferenceGroup getParent(PreferenceGroup root, Preference preference) {
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);
            if (p == preference)
                return root;
            if (PreferenceGroup.class.isInstance(p)) {
                PreferenceGroup parent = getParent((PreferenceGroup)p, preference);
                if (parent != null)
                    return parent;
            }
        }
        return null;
    }

    /**
     * The drawable is looked up by name in another package's resources. If the name is not found,
     * getIdentifier returns 0 and the foreground is cleared to null.
     */
    private Drawable getStateDrawable(boolean disable) {
        int resId = getContext().getResources().getIdentifier(
                disable ? "arrow_dependency" : "arrow_dependency_2",
                "drawable", "com.miui.home");
        if (resId != 0) {
            Drawable drawable = getContext().getDrawable(resId);
            return updateDrawableBounds(drawable);
        }
        return null;
    }

    /**
     * Tints the foreground from the title's disabled text color. Example: with no arrowColor set,
     * both enabled and disabled states get that disabled color, so the arrow always looks greyed.
     * Foreground tint needs API 23, so older versions return false and skip gravity setup.
     */
    private boolean initArrowColor(View view) {
        boolean result = false;
        // Runs for any view not already bound to this preference, so a recycled view gets this
        // preference's tint.
        if ((view.getForegroundTintList() == null || view != mParentView) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resId = getContext().getResources().getIdentifier("title", "id", "android");
            TextView title = view.findViewById(resId);
            ColorStateList colors = title.getTextColors();
            ColorStateList color;
            if (mArrowColor != 0) {
                int disabledColor = colors.getColorForState(new int[]{-android.R.attr.state_enabled}, 0xFFC0C0C0);
                color = createColorStateList(mArrowColor, disabledColor);
            } else {
                int disabledColor = colors.getColorForState(new int[]{-android.R.attr.state_enabled}, 0xFFC0C0C0);
                color = createColorStateList(disabledColor, disabledColor);
            }
            view.setForegroundTintList(color);
            result = true;
        }
        return result;
    }

    private void initExpandButton(View parentView) {
        if (!dependentsHide) {
            parentView.setForeground(null);
            mParentView = null;
        } else if (mParentView == null || mParentView != parentView) {
            if (initArrowColor(parentView)) {
                int gravity;
                switch (position) {
                    case 1: gravity = Gravity.BOTTOM | Gravity.RIGHT; break;
                    case 2: gravity = Gravity.TOP | Gravity.RIGHT; break;
                    case 3: gravity = Gravity.TOP | Gravity.LEFT; break;
                    default: gravity = Gravity.BOTTOM | Gravity.LEFT; break;
                }
                parentView.setForegroundGravity(gravity);
            }
            mParentView = parentView;
            // Installs the drawable that matches the current value, since the state may have
            // changed while no view was bound.
            updateExpandButton(shouldDisableDependents(getValue()));
        }
    }

    /**
     * Compares against the value already in the mirror store, read with the XML default, and
     * writes only on a change. A null new value is replaced by the default. With disableKeyIntent
     * set, neither the write nor the intent happens.
     */
    private void setValueInternal(String newValue, boolean notifyChange) {
        Context context = getContext();
        String key = getKey();
        SetXPreference preference = mMyPreference;
        String oldValue = preference.getString(context, key, mHereDefaultValue);
        if (oldValue == null || !oldValue.equals(newValue)) {
            if (newValue == null) {
                newValue = mHereDefaultValue;
            }
            if (!disableKeyIntent) {
                preference.setString(context, key, newValue);
                if (notifyChange)
                    preference.sendIntent(context);
            }
        }
    }

    /**
     * Returns true, meaning hide, for a null or empty value or when no enable list exists.
     * Example: with list ";a;b;", the value "b" finds ";b;" and returns false, while "c" returns
     * true.
     */
    private boolean shouldDisableDependents(String value) {
        if (mEnableDependentsValues == null || value == null || value.isEmpty())
            return true;
        return !mEnableDependentsValues.contains(";" + value + ";");
    }

    /**
     * Insets the arrow from the chosen corner, using the item view's padding and the margin from
     * mMyPreference. Example: position 1, right padding 16, x 4 and y 2 give right 12 and bottom
     * 5, while left and top stay 0. Both position 1 and the default read mParentView, so it must
     * be bound first.
     */
    private Drawable updateDrawableBounds(Drawable drawable) {
        if (drawable == null) return null;
        int right = 0;
        int bottom = 0;
        int top = 0;
        int left = 0;
        int x_ = x;
        int y_ = y;
        switch (position) {
            case 1: {
                right = mParentView.getPaddingRight() - x_;
                bottom = 7 - y_;
                break;
            }
            case 2: {
                right = mParentView.getPaddingRight() - x_;
                top = y_ + 7;
                break;
            }
            case 3: {
                left = mParentView.getPaddingLeft() + mMyPreference.getMargin() + x_;
                top = y_ + 7;
                break;
            }
            default: {
                left = mParentView.getPaddingLeft() + mMyPreference.getMargin() + x_;
                bottom = 7 - y_;
                break;
            }
        }
        return new InsetDrawable(drawable, left, top, right, bottom);
    }

    private void updateExpandButton(boolean disable) {
        if (mParentView != null) {
            mParentView.setForeground(getStateDrawable(disable));
        }
    }

    public void applyDefaultValue() {
        // Goes through setValue, so dependents and the mirror store update as on a user choice.
        setValue(mHereDefaultValue);
    }

    public void checkDependents(String value) {
        if (dependentsHide)
            addRemoveAllDependents(shouldDisableDependents(value));
    }

    public void forceAddRemoveAllDependents(boolean remove) {
        addRemoveAllDependents(remove);
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return mMyPreference.mOnLongClickListener;
    }

    public boolean hasDependentsHide() {
        return dependentsHide;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View parentView = holder.itemView;
        Context context = getContext();
        SetXPreference preference = mMyPreference;
        preference.setMargin(parentView, context);
        // The margin is applied before the arrow setup, which reads it through getMargin when
        // placing the arrow on the left.
        initExpandButton(parentView);
        // Registration happens on bind, so a dependency only learns of this preference once it is
        // shown.
        checkDependency();
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        mHereDefaultValue = a.getString(index);
        return mHereDefaultValue;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        View.OnLongClickListener listener = getOnLongClickListener();
        if (listener != null) {
            result = listener.onLongClick(v);
            if (result)
                return result;
        }
        if (!mMyPreference.mDisableLongClick) {
            applyDefaultValue();
            return true;
        }
        return result;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        Context context = getContext();
        String key = getKey();
        String value = (defaultValue instanceof String) ? (String)defaultValue : getPersistedString(getValue());
        SetXPreference preference = mMyPreference;
        value = preference.getString(context, key, value);
        setValue(value);
    }

    public boolean registerDependent(Preference dependent) {
        // Only a hiding preference accepts dependents. Each one is shown or hidden right away
        // according to the current value; false tells the caller nothing was registered.
        if (dependentsHide) {
            List<Preference> dependents = myDependents;
            if (dependents == null) {
                dependents = new ArrayList<>();
                myDependents = dependents;
            }
            dependents.add(dependent);
            addRemoveThisDependent(dependent, shouldDisableDependents(getValue()));
            return true;
        }
        return false;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mMyPreference.mOnLongClickListener = listener;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Dependents are updated before the mirror write, so the visible tree follows the new
        // value even when the store write is skipped.
        checkDependents(value);
        setValueInternal(value, true);
    }
}
