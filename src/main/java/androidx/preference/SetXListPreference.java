/*
 * A list preference that mirrors its chosen value into a store kept by a companion SetXPreference,
 * and can hide or show other preferences that name it as their dependency. Each dependent, when
 * bound, finds this preference through getDependency and calls registerDependent, which records it
 * and, based on the current value, removes it from or restores it to the group holding this
 * preference; setValue repeats that for every recorded dependent, and SetX dependents with their
 * own dependentsHide pass the change on to theirs. The bound row's foreground shows an arrow whose
 * image reflects the hidden state, tinted from the title's colors.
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
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SetXListPreference extends ListPreference implements OnLongClickListener {
    /**
     * Built from the same attributes; holds the stored value, row margin, external long-click
     * listener and the long-click disable flag.
     */
    protected SetXPreference mMyPreference;
    private int mArrowColor;
    /**
     * Wrapped in ';' on both ends so contains(";" + value + ";") only matches whole entries: "a;b"
     * becomes ";a;b;", so "a" matches and "ab" does not. Null when the attribute is missing or
     * blank, which makes every value hide dependents.
     */
    private String mEnableDependentsValues;
    /**
     * Filled by onGetDefaultValue; used as the fallback when reading the stored value and by
     * applyDefaultValue.
     */
    private String mHereDefaultValue;
    /**
     * Created on first registerDependent; entries are appended without checking for an existing
     * one, but addRemoveDependent looks each key up before acting, so a repeated entry is added or
     * removed only once.
     */
    private List<Preference> myDependents;
    /**
     * Row view currently carrying the arrow; compared in initExpandButton so a different or
     * recycled view is set up again.
     */
    private View mParentView;
    private boolean dependentsHide;
    private boolean disableKeyIntent;
    /**
     * Corner selector: 1, 2 and 3 pick distinct corners and anything else uses the default case,
     * both in updateDrawableBounds and in the foreground gravity.
     */
    private int position;
    private int x, y, w, h;

    /**
     * Custom attributes are read with a null namespace, so they are matched by their bare names in
     * the XML.
     */
    public SetXListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyPreference = new SetXPreference(context, attrs);

        String attrValue = attrs.getAttributeValue(null, "disableKeyIntent");
        // Any value other than a case-insensitive "true" leaves the flag false.
        disableKeyIntent = (attrValue != null) ? attrValue.toLowerCase().equals("true") : false;

        String temp = null;
        attrValue = attrs.getAttributeValue(null, "enableDependentsValues");
        if (attrValue != null) {
            attrValue = attrValue.trim();
            if (!attrValue.isEmpty()) {
                temp = ";" + attrValue + ";";
            }
        }
        mEnableDependentsValues = temp;

        dependentsHide = false;
        attrValue = attrs.getAttributeValue(null, "dependentsHide");
        if (attrValue != null) {
            dependentsHide = attrValue.toLowerCase().equals("true");
        }
        // Arrow settings are only read when dependents can be hidden; otherwise position, x, y and
        // mArrowColor stay 0.
        if (dependentsHide) {
            position = attrs.getAttributeIntValue(null, "arrowPos", 0);
            x = attrs.getAttributeIntValue(null, "arrowX", 0);
            y = attrs.getAttributeIntValue(null, "arrowY", 0);
            w = attrs.getAttributeIntValue(null, "arrowWidth", 22);
            h = attrs.getAttributeIntValue(null, "arrowHeight", 18);
            attrValue = attrs.getAttributeValue(null, "arrowColor");
            // Color.parseColor throws IllegalArgumentException on an unparseable string; 0 means
            // no custom color, and initArrowColor then uses the title color for both states.
            mArrowColor = (attrValue != null) ? Color.parseColor(attrValue) : 0;
        }
    }

    /**
     * true hides (removes) dependents and false shows them. The arrow is updated first; a SetX
     * dependent with its own dependentsHide has its dependents hidden unconditionally when hiding,
     * but re-checks its own value when showing, so its children return only if that value allows.
     */
    private void addRemoveAllDependents(boolean isAddRemove) {
        if (this.myDependents != null) {
            int length = this.myDependents.size();
            updateExpandButton(isAddRemove);
            for (int i = 0; i < length; i++) {
                Preference dependent = (Preference) this.myDependents.get(i);
                if (dependent instanceof SetXListPreference) {
                    SetXListPreference depent = (SetXListPreference) dependent;
                    if (depent.hasDependentsHide()) {
                        if (isAddRemove) {
                            depent.forceAddRemoveAllDependents(true);
                        } else {
                            depent.checkDependents(depent.getValue());
                        }
                    }
                } else if (dependent instanceof SetXCheckBoxPreference) {
                    SetXCheckBoxPreference depent = (SetXCheckBoxPreference) dependent;
                    if (depent.hasDependentsHide()) {
                        if (isAddRemove) {
                            depent.forceAddRemoveAllDependents(true);
                        } else {
                            depent.checkDependents();
                        }
                    }
                } else if (dependent instanceof SetXDropDownPreference) {
                    SetXDropDownPreference depent = (SetXDropDownPreference) dependent;
                    if (depent.hasDependentsHide()) {
                        if (isAddRemove) {
                            depent.forceAddRemoveAllDependents(true);
                        } else {
                            depent.checkDependents(depent.getValue());
                        }
                    }
                }
                addRemoveDependent(dependent, isAddRemove);
            }
        }
    }

    /**
     * Works on the group that contains this preference, not the dependent's original group, so a
     * restored dependent is appended there. Nothing happens when the dependent has no key or this
     * preference is not found under the screen.
     */
    private void addRemoveDependent(Preference dependent, boolean isAddRemove) {
        if (dependent != null) {
            PreferenceGroup preferenceGroup = getParent(this);
            if (preferenceGroup != null) {
                String key = dependent.getKey();
                if (key != null) {
                    Preference existingDependent = preferenceGroup.findPreference(key);
                    if (isAddRemove) {
                        if (existingDependent != null) {
                            preferenceGroup.removePreference(dependent);
                            return;
                        }
                        return;
                    } else if (existingDependent == null) {
                        preferenceGroup.addPreference(dependent);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Single-dependent form of addRemoveAllDependents, used when a dependent registers, with the
     * same cascade into nested SetX preferences.
     */
    private void addRemoveThisDependent(Preference dependent, boolean isAddRemove) {
        if (dependent != null) {
            updateExpandButton(isAddRemove);
            if (dependent instanceof SetXListPreference) {
                SetXListPreference depent = (SetXListPreference) dependent;
                if (depent.hasDependentsHide()) {
                    if (isAddRemove) {
                        depent.forceAddRemoveAllDependents(true);
                    } else {
                        depent.checkDependents(depent.getValue());
                    }
                }
            } else if (dependent instanceof SetXCheckBoxPreference) {
                SetXCheckBoxPreference depent = (SetXCheckBoxPreference) dependent;
                if (depent.hasDependentsHide()) {
                    if (isAddRemove) {
                        depent.forceAddRemoveAllDependents(true);
                    } else {
                        depent.checkDependents();
                    }
                }
            } else if (dependent instanceof SetXDropDownPreference) {
                SetXDropDownPreference depent = (SetXDropDownPreference) dependent;
                if (depent.hasDependentsHide()) {
                    if (isAddRemove) {
                        depent.forceAddRemoveAllDependents(true);
                    } else {
                        depent.checkDependents(depent.getValue());
                    }
                }
            }
            addRemoveDependent(dependent, isAddRemove);
        }
    }

    /**
     * Runs on every bind. A SetXCheckBoxPreference parent is skipped here; list and drop-down
     * parents get registerDependent, which does nothing when they lack dependentsHide.
     */
    private void checkDependency() {
        String dependentsKey = getDependency();
        if (!TextUtils.isEmpty(dependentsKey)) {
            Preference parent = findPreferenceInHierarchy(dependentsKey);
            if (!(parent instanceof SetXCheckBoxPreference)) {
                if (parent instanceof SetXListPreference) {
                    ((SetXListPreference) parent).registerDependent(this);
                } else if (parent instanceof SetXDropDownPreference) {
                    ((SetXDropDownPreference) parent).registerDependent(this);
                }
            }
        }
    }

    /**
     * A negative state id in a ColorStateList matches when that state is absent, so the two
     * entries split the views with and without the state between the two colors.
     */
    private ColorStateList createColorStateList(int activeColor, int deActiveColor) {
        return new ColorStateList(new int[][]{new int[]{16842910}, new int[]{16842910 * -1}}, new int[]{activeColor, deActiveColor});
    }

    /**
     * Searches from the root screen; returns null before a manager or screen is attached.
     */
    private PreferenceGroup getParent(Preference preference) {
        if (preference != null) {
            PreferenceManager pm = getPreferenceManager();
            if (pm != null) {
                PreferenceScreen ps = pm.getPreferenceScreen();
                if (ps != null) {
                    return getParent(ps, preference);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search comparing by identity; the first group directly holding the preference
     * wins.
     */
    private PreferenceGroup getParent(PreferenceGroup pGroup, Preference preference) {
        for (int i = 0; i < pGroup.getPreferenceCount(); i++) {
            Preference p = pGroup.getPreference(i);
            if (p == preference) {
                return pGroup;
            }
            if (PreferenceGroup.class.isInstance(p)) {
                PreferenceGroup nestedParent = getParent((PreferenceGroup) p, preference);
                if (nestedParent != null) {
                    return nestedParent;
                }
            }
        }
        return null;
    }

    /**
     * Looks the drawable up by name in another package's resources; when getIdentifier returns 0
     * the result is null, which clears the foreground.
     */
    private Drawable getStateDrawable(boolean checked) {
        int resid = getContext().getResources().getIdentifier(!checked ? "arrow_dependency_2" : "arrow_dependency", "drawable", "com.miui.home");
        return resid != 0 ? updateDrawableBounds(getContext().getDrawable(resid)) : null;
    }

    /**
     * Returns true when a tint is applied, for any view not already bound to this preference, so
     * a recycled view gets this preference's tint. Before API 23 no tint or gravity is set.
     */
    private boolean initArrowColor(View itemView) {
        boolean r = false;
        if (itemView.getForegroundTintList() == null || itemView != this.mParentView) {
            if (Build.VERSION.SDK_INT >= 23) {
                ColorStateList textStates = ((TextView) itemView.findViewById(getContext().getResources().getIdentifier("title", "id", "android"))).getTextColors();
                // Reads the title's color for the negated state, with a fixed fallback when the
                // list has none.
                int color = textStates.getColorForState(new int[]{16842910 * -1}, -4144960);
                // A custom arrow color only affects the first state; without one both states use
                // the title color.
                textStates = mArrowColor != 0 ? createColorStateList(mArrowColor, color) : createColorStateList(color, color);
                itemView.setForegroundTintList(textStates);
                r = true;
            }
        }
        return r;
    }

    /**
     * Without dependentsHide the foreground is cleared and the view forgotten. Otherwise setup
     * runs only for a new view, and mParentView must be assigned before updateExpandButton because
     * updateDrawableBounds reads its padding.
     */
    private void initExpandButton(View itemView) {
        if (!this.dependentsHide) {
            itemView.setForeground(null);
            this.mParentView = null;
        } else if (this.mParentView == null || this.mParentView != itemView) {
            if (initArrowColor(itemView)) {
                // Gravity is only set when a tint was applied, so below API 23 neither is set.
                itemView.setForegroundGravity(position == 1 ? 85 : position == 2 ? 53 : position == 3 ? 51 : 83);
            }
            this.mParentView = itemView;
            updateExpandButton(shouldDisableDependents(getValue()));
        }
    }

    /**
     * The summary is refreshed from getEntry even when nothing is written. The store is written
     * only for a non-null value that differs from the stored one (read with the XML default as
     * fallback) and when disableKeyIntent is false: stored "1" with value "1" writes and sends
     * nothing.
     */
    private void setValueInternal(String value, boolean notifyChanged) {
        setSummary(getEntry());
        Context context = getContext();
        String key = getKey();
        String defValue = mHereDefaultValue;
        String oldValue = this.mMyPreference.getString(context, key, defValue);
        if (value != null && !value.equals(oldValue) && !this.disableKeyIntent) {
            this.mMyPreference.setString(context, key, value);
            if (notifyChanged) {
                this.mMyPreference.sendIntent(context);
            }
        }
    }

    // Dependents stay enabled only for values listed in the ';'-delimited enableDependentsValues attribute.
    private boolean shouldDisableDependents(String value) {
        // A null or empty value, or no value list, hides dependents.
        return this.mEnableDependentsValues != null && value != null && !value.isEmpty() ? !this.mEnableDependentsValues.contains(";" + value + ";") : true;
    }

    /**
     * Builds insets that push the arrow into the chosen corner: cases 1 and 2 inset from the right
     * padding minus x, the others from the left padding plus margin plus x, and y shifts it
     * against a fixed 7. Default with paddingLeft 40, margin 16, x 0, y 0 gives left 56, bottom 7.
     * Requires mParentView, which updateExpandButton checks.
     */
    private Drawable updateDrawableBounds(Drawable dr) {
        Drawable nDr = null;
        if (dr != null) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int _x = this.x;
            int _y = this.y;
            View mParentView = this.mParentView;
            switch (this.position) {
                case 1:
                    right = (mParentView.getPaddingRight() - _x);
                    bottom = (7 - _y);
                    break;
                case 2:
                    right = (mParentView.getPaddingRight() - _x);
                    top = (_y + 7);
                    break;
                case 3:
                    left = ((mParentView.getPaddingLeft() + this.mMyPreference.getMargin()) + _x);
                    top = (_y + 7);
                    break;
                default:
                    left = ((mParentView.getPaddingLeft() + this.mMyPreference.getMargin()) + _x);
                    bottom = (7 - _y);
                    break;
            }
            nDr = new InsetDrawable(dr, left, top, right, bottom);
        }
        return nDr;
    }

    /**
     * No-op until a row is bound, so state changes before binding only move dependents;
     * initExpandButton draws the arrow later.
     */
    private void updateExpandButton(boolean checked) {
        if (this.mParentView != null) {
            this.mParentView.setForeground(getStateDrawable(checked));
        }
    }

    /**
     * Goes through setValue, so dependents are updated and the companion store and intent follow
     * too.
     */
    public void applyDefaultValue() {
        setValue(this.mHereDefaultValue);
    }

    /**
     * The argument is treated as a value and tested against enableDependentsValues; nothing
     * happens without dependentsHide.
     */
    public void checkDependents(String key) {
        if (this.dependentsHide) {
            addRemoveAllDependents(shouldDisableDependents(key));
        }
    }

    /**
     * Called by parent SetX preferences to hide this preference's dependents regardless of its own
     * value.
     */
    public void forceAddRemoveAllDependents(boolean isAddRemove) {
        addRemoveAllDependents(isAddRemove);
    }

    public OnLongClickListener getOnLongClickListener() {
        return this.mMyPreference.mOnLongClickListener;
    }

    public boolean hasDependentsHide() {
        return this.dependentsHide;
    }

    /**
     * Margin is set before the expand button because the arrow insets use it; registering with the
     * parent last may remove this very preference from its group.
     */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        this.mMyPreference.setMargin(itemView, getContext());
        initExpandButton(itemView);
        itemView.setOnLongClickListener(this);
        checkDependency();
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept so the default stays available after inflation for fallbacks and long-press reset.
        this.mHereDefaultValue = (String) super.onGetDefaultValue(a, index);
        return this.mHereDefaultValue;
    }

    /**
     * An external listener that returns true consumes the press; otherwise the value is reset to
     * the XML default unless long clicks are disabled, and the return reports whether the press
     * was handled.
     */
    public boolean onLongClick(View itemView) {
        boolean ret = false;
        OnLongClickListener l = getOnLongClickListener();
        if (l != null) {
            ret = l.onLongClick(itemView);
            if (ret) {
                return ret;
            }
        }
        if (!this.mMyPreference.mDisableLongClick) {
            applyDefaultValue();
            ret = true;
        }
        return ret;
    }

    /**
     * The companion store wins over the persisted value; the XML default, or else the persisted
     * string, only serves as its fallback. setValue then writes back and sends an intent only when
     * the result differs from what was stored.
     */
    protected void onSetInitialValue(Object defaultValue) {
        Context context = getContext();
        String key = getKey();
        String defValue = defaultValue instanceof String ? (String) defaultValue : getPersistedString(getValue());
        String value = this.mMyPreference.getString(context, key, defValue);
        setValue(value);
    }

    /**
     * Returns true only when this preference hides dependents, and immediately applies the current
     * value to the new dependent.
     */
    public boolean registerDependent(Preference dependent) {
        boolean r = false;
        if (this.dependentsHide) {
            r = true;
            if (this.myDependents == null) {
                this.myDependents = new ArrayList();
            }
            this.myDependents.add(dependent);
            addRemoveThisDependent(dependent, shouldDisableDependents(getValue()));
        }
        return r;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.mMyPreference.mOnLongClickListener = onLongClickListener;
    }

    /**
     * super.setValue must run first so getEntry in setValueInternal reflects the new value;
     * dependents are updated before the store is written.
     */
    public void setValue(String value) {
        super.setValue(value);
        checkDependents(value);
        setValueInternal(value, true);
    }
}
