/*
 * Adds hide-and-show handling of dependent preferences, an arrow marker, long-click reset and
 * mirrored key storage to a list preference. The constructor reads unprefixed XML attributes that
 * decide whether dependents are hidden and how the arrow is drawn. Each setValue call re-evaluates
 * dependents against the enable list, then copies the value into the MyXPreference store and may
 * send its intent. On each bind the row gets its margin, arrow and long-click handler. It then
 * registers with the controlling preference, which adds or removes this row from the screen's
 * group.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListPreference whose value can hide dependent preferences from the screen and redraw an arrow
 * foreground on its row.
 */
public class MyXListPreference extends ListPreference implements View.OnLongClickListener
{
    private boolean disableKeyIntent;
    private boolean dependentsHide;
    protected MyXPreference mMyPreference;
    /**
     * The enable list wrapped in semicolons, for example ";1;3;", or null when the attribute is
     * missing or blank.
     */
    private String mEnableDependentsValues;
    /**
     * Default captured in onGetDefaultValue; it stays null when the XML gives no default.
     */
    private String mHereDefaultValue;
    /**
     * Preferences registered through registerDependent, created lazily; the list accepts the same
     * preference more than once.
     */
    private List<Preference> myDependents;
    private int mArrowColor;
    /**
     * Row view that last received the arrow; updateExpandButton and updateDrawableBounds draw on
     * it.
     */
    private View mParentView;
    private int position;
    private int w;
    private int h;
    private int x;
    private int y;

    public MyXListPreference(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        mMyPreference = new MyXPreference(ctx, attrs);

        // Attributes are read with a null namespace, so only unprefixed names match; the "true"
        // test ignores case.
        String strDisableIntent = attrs.getAttributeValue(null, "disableKeyIntent");
        disableKeyIntent = ((strDisableIntent != null) ? strDisableIntent.toLowerCase().equals("true") : false);

        String strEnableDependentsValues = attrs.getAttributeValue(null, "enableDependentsValues");
        if(strEnableDependentsValues != null) {
            strEnableDependentsValues = strEnableDependentsValues.trim();
            // Wrapping in semicolons lets shouldDisableDependents match whole entries, so "1" does
            // not match inside "13".
            mEnableDependentsValues = (!strEnableDependentsValues.isEmpty()) ? ";"+strEnableDependentsValues+";" : null;
        } else {
            mEnableDependentsValues = null;
        }

        String strDependentsHide = attrs.getAttributeValue(null, "dependentsHide");
        dependentsHide = ((strDependentsHide != null) ? strDependentsHide.toLowerCase().equals("true") : false);
        // Arrow settings are read only when dependents can be hidden; otherwise they stay 0.
        if(dependentsHide) {
            position = attrs.getAttributeIntValue(null, "arrowPos", 0);
            x = attrs.getAttributeIntValue(null, "arrowX", 0);
            y = attrs.getAttributeIntValue(null, "arrowY", 0);
            w = attrs.getAttributeIntValue(null, "arrowWidth", 22);
            h = attrs.getAttributeIntValue(null, "arrowHeight", 18);
            String strArrowColor = attrs.getAttributeValue(null, "arrowColor");
            // Color.parseColor throws IllegalArgumentException on a malformed string; a colour
            // that parses to 0 is treated as unset by initArrowColor.
            mArrowColor = (strArrowColor != null) ? Color.parseColor(strArrowColor) : 0;
        }
    }

    public void applyDefaultValue() {
        setValue(this.mHereDefaultValue);
    }

    /**
     * Removing cascades: any dependent that hides its own dependents removes them first. Re-adding
     * makes that dependent re-check its own current value, and only then is the dependent itself
     * added or removed.
     */
    private void addRemoveAllDependents(boolean remove)
    {
        List<Preference> dependents = this.myDependents;
        if(dependents == null) {
            return;
        }
        int size = dependents.size();

        updateExpandButton(remove);

        Preference preference;
        for(int i = 0; i < size; i++) {
            preference = dependents.get(i);

            if(preference instanceof MyXListPreference) {
                preference = ((MyXListPreference)preference);
                if(((MyXListPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXListPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXListPreference)preference).checkDependents(((MyXListPreference)preference).getValue());
                    }
                }
            } else if(preference instanceof MyXCheckBoxPreference) {
                preference = ((MyXCheckBoxPreference)preference);
                if(((MyXCheckBoxPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXCheckBoxPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXCheckBoxPreference)preference).checkDependents();
                    }
                }
            } else if(preference instanceof MyXDropDownPreference) {
                preference = ((MyXDropDownPreference)preference);
                if(((MyXDropDownPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXDropDownPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXDropDownPreference)preference).checkDependents(((MyXDropDownPreference)preference).getValue());
                    }
                }
            }
            addRemoveDependent(preference, remove);
        }
    }

    /**
     * Works on the group that holds this preference, not the dependent's own group. The key lookup
     * means an already-present dependent is not added twice and a missing one is not removed.
     * Dependents without a key are ignored.
     */
    private void addRemoveDependent(Preference preference, boolean remove)
    {
        if(preference != null) { 
            PreferenceGroup parent = getParent(this);
            if(parent != null) {
                String key = preference.getKey();
                if(key != null) {
                    Preference p = parent.findPreference(key);
                    if(remove) {
                        if(p != null) {
                            parent.removePreference(preference);
                        }
                    } else {
                        if(p == null) {
                            parent.addPreference(preference);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same cascade as addRemoveAllDependents, applied to one newly registered preference.
     */
    private void addRemoveThisDependent(Preference preference, boolean remove)
    {
        if(preference != null) {
            updateExpandButton(remove);

            if(preference instanceof MyXListPreference) {
                preference = ((MyXListPreference)preference);
                if(((MyXListPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXListPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXListPreference)preference).checkDependents(((MyXListPreference)preference).getValue());
                    }
                }
            } else if(preference instanceof MyXCheckBoxPreference) {
                preference = ((MyXCheckBoxPreference)preference);
                if(((MyXCheckBoxPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXCheckBoxPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXCheckBoxPreference)preference).checkDependents();
                    }
                }
            } else if(preference instanceof MyXDropDownPreference) {
                preference = ((MyXDropDownPreference)preference);
                if(((MyXDropDownPreference)preference).hasDependentsHide()) {
                    if(remove) {
                        ((MyXDropDownPreference)preference).forceAddRemoveAllDependents(true);
                    } else {
                        ((MyXDropDownPreference)preference).checkDependents(((MyXDropDownPreference)preference).getValue());
                    }
                }
            }
            addRemoveDependent(preference, remove);
        }
    }

    /**
     * Does nothing unless dependentsHide is set; the value decides whether every dependent is
     * removed or restored.
     */
    public void checkDependents(String value)
    {
        if(dependentsHide)
            addRemoveAllDependents(shouldDisableDependents(value));
    }

    /**
     * Runs on every bind, so the controlling preference's registerDependent is called again on
     * each rebind. Only list and drop-down parents register this preference.
     */
    private void checkDependency()
    {
        String dependentsKey = getDependency();
        if(!TextUtils.isEmpty(dependentsKey)) {
            Preference p = findPreferenceInHierarchy(dependentsKey);
            if(p instanceof MyXCheckBoxPreference) {
               // a check box preference is not registered here
            } else if(p instanceof MyXListPreference) {
                ((MyXListPreference)p).registerDependent(this);
            } else if(p instanceof MyXDropDownPreference) {
                ((MyXDropDownPreference)p).registerDependent(this);
            }
        }
    }

    /**
     * The enabled entry comes first; a ColorStateList uses the first state set that matches.
     */
    private ColorStateList createColorStateList(int colorEnabled, int colorDisabled)
    {
        int[][] states = new int[][]{
            new int[]{ 
                android.R.attr.state_enabled
            },
            new int[]{
                -android.R.attr.state_enabled
            }
        };
        int[] colors = new int[]{
            colorEnabled, colorDisabled
        };
        return new ColorStateList(states, colors);
    }

    public void forceAddRemoveAllDependents(boolean remove)
    {
        addRemoveAllDependents(remove);
    }

    /**
     * Searches from the root PreferenceScreen. It returns null before the preference is attached
     * to a manager or screen.
     */
    private PreferenceGroup getParent(Preference preference)
    {
        if(preference != null) {
            PreferenceManager pm = getPreferenceManager();
            if(pm != null) {
                PreferenceScreen ps = pm.getPreferenceScreen();
                if(ps != null) {
                    return getParent(ps, preference);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that compares by identity and descends into nested groups; returns the
     * group that directly contains the preference.
     */
    private PreferenceGroup getParent(PreferenceGroup groupToSearch, Preference preference)
    {
        for(int i = 0; i < groupToSearch.getPreferenceCount(); ++i) {
            Preference p = groupToSearch.getPreference(i);
            if(p == preference) {
                return groupToSearch;
            }
            if(PreferenceGroup.class.isInstance(p)) {
                PreferenceGroup r = getParent(((PreferenceGroup)p), preference);
                if(r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    public View.OnLongClickListener getOnLongClickListener()
    {
        return mMyPreference.mOnLongClickListener;
    }

    /**
     * Resolves the drawable by name in an external package's resources through this context. An id
     * of 0 returns null, and updateExpandButton then clears the foreground.
     */
    private Drawable getStateDrawable(boolean showArrowOff)
    {
        Context ctx = getContext();
        String drawable = (showArrowOff) ?"arrow_dependency" : "arrow_dependency_2";
        int id = ctx.getResources().getIdentifier(drawable ,"drawable", "com.miui.home");
        if(id != 0) {
            return updateDrawableBounds(ctx.getDrawable(id));
        }
        return null;
    }

    public boolean hasDependentsHide()
    {
        return dependentsHide;
    }

    private boolean initArrowColor(View v)
    {
        Context ctx = getContext();
        // The foreground tint calls exist only from API 23, so older devices get no tint and no
        // gravity change.
        if(Build.VERSION.SDK_INT >= 23) {
            // The tint is set again for any view not already bound to this preference, so a
            // recycled view gets this preference's tint and gravity. The gravity is only set when
            // the tint is set here.
            if(v.getForegroundTintList() == null || v != mParentView) {
                ColorStateList tintList;
                // Fallback colour used only when the title's colour list has no disabled-state
                // entry.
                int colorDefault = -4144960;
                // Assumes the row contains the platform's title TextView; its disabled text colour
                // becomes the arrow's disabled tint.
                TextView title = (TextView)v.findViewById(ctx.getResources().getIdentifier("title", "id", "android"));
                ColorStateList textColors = title.getTextColors();
                int defaultColor = textColors.getColorForState(new int[]{ -android.R.attr.state_enabled }, colorDefault);
                // Without arrowColor both states use the disabled title colour, so the arrow looks
                // the same when enabled and disabled.
                if(mArrowColor != 0) {
                    tintList = createColorStateList(mArrowColor, defaultColor);
                } else {
                    tintList = createColorStateList(defaultColor, defaultColor);
                }
                v.setForegroundTintList(tintList);
                return true;
            }
        }
        return false;
    }

    private void initExpandButton(View v)
    {
        if(dependentsHide) {
            // Rebinding the same view keeps its tint, gravity and arrow as they are.
            if(mParentView != null && mParentView == v) {
                return;
            }
            if(initArrowColor(v)) {
                int gravity;
                // Each position picks a fixed gravity; the same position picks the insets in
                // updateDrawableBounds, and values outside 0–3 fall back to position 0.
                switch(position) {
                default:
                case 0: gravity = 83; break;
                case 1: gravity = 85; break;
                case 2: gravity = 53; break;
                case 3: gravity = 51; break;
                }
                v.setForegroundGravity(gravity);
            }
            mParentView = v;
            updateExpandButton(shouldDisableDependents(getValue()));
        } else {
            // Clears any arrow left on a recycled row by a preference that hides dependents.
            v.setForeground(null);
            mParentView = null;
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        View v = holder.itemView;
        Context ctx = getContext();
        mMyPreference.setMargin(v, ctx);
        initExpandButton(v);
        v.setOnLongClickListener(this);
        // Runs after initExpandButton, so mParentView is set before registerDependent redraws the
        // arrow.
        checkDependency();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // Caches the XML default for applyDefaultValue and for the comparison in setValueInternal.
        String value = (String)super.onGetDefaultValue(a, index);
        this.mHereDefaultValue = value;
        return value;
    }

    /**
     * A listener that returns true takes over the click. Otherwise, unless long click is disabled,
     * the value is reset to the XML default and the click is consumed.
     */
    public boolean onLongClick(View view)
    {
        View.OnLongClickListener listener = getOnLongClickListener();
        boolean lCall = false;
        if(listener != null) {
            lCall = listener.onLongClick(view);
            if(lCall) {
                return lCall;
            }
        }
        if(!mMyPreference.mDisableLongClick) {
            applyDefaultValue();
            return true;
        }
        return lCall;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue)
    {
        String value;
        Context ctx = getContext();
        String key = getKey();
        if((defaultValue instanceof String)) {
            value = (String)defaultValue;
        } else {
            // Without a string default the persisted value is read, falling back to the current
            // value.
            value = this.getPersistedString(this.getValue());
        }
        // A value held in the MyXPreference store under this key wins over both.
        value = mMyPreference.getString(ctx, key, value);
        setValue(value);
    }

    /**
     * Returns false and stores nothing when this preference does not hide dependents. Otherwise
     * the new dependent is shown or hidden at once to match the current value.
     */
    public boolean registerDependent(Preference preference)
    {
        if(dependentsHide) {
            List<Preference> dependents = this.myDependents;
            if(dependents == null) {
                dependents = new ArrayList<>();
                this.myDependents = dependents;
            }
            dependents.add(preference);

            addRemoveThisDependent(preference, shouldDisableDependents(getValue()));
            return true;
        }
        return false;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener)
    {
        mMyPreference.mOnLongClickListener = listener;
    }

    private void setValueInternal(String newValue, boolean notifyChanged)
    {
        // The summary comes from getEntry, which already reflects the value set by super.setValue.
        setSummary(getEntry());

        Context ctx = getContext();
        String key = getKey();
        MyXPreference pref = mMyPreference;
        // The store's current value is compared with the new one; the XML default stands in when
        // the key is missing.
        String oldValue = pref.getString(ctx, key, mHereDefaultValue);

        // A null or unchanged value writes nothing. With disableKeyIntent set, neither the store
        // write nor the intent happens.
        if(newValue != null && !newValue.equals(oldValue) && !disableKeyIntent) {
            pref.setString(ctx, key, newValue);
            if(notifyChanged) {
                pref.sendIntent(ctx);
            }
        }
    }

    @Override
    public void setValue(String value)
    {
        // super.setValue runs first so getValue and getEntry already return the new value during
        // the later steps.
        super.setValue(value);
        checkDependents(value);
        setValueInternal(value, true);
    }

    /**
     * Returns true, meaning hide, for a null or empty value or when no enable list exists.
     * Example: list ";1;3;" with value "3" gives false and shows dependents; value "13" gives
     * true.
     */
    private boolean shouldDisableDependents(String value)
    {
        return (mEnableDependentsValues != null && value != null && !value.isEmpty()) ? !mEnableDependentsValues.contains(";"+value+";") : true;
    }

    /**
     * Reads mParentView, so it needs a bound row; updateExpandButton checks that first. Example
     * for position 0 with left padding 16, margin 8, x 2, y 1: left inset 26 and bottom inset 6.
     */
    private Drawable updateDrawableBounds(Drawable drawable)
    {
        if(drawable != null) {
            int _x = x;
            int _y = y;
            View parent = mParentView;
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            switch(position) {
            default:
            case 0:
                left = parent.getPaddingLeft() + mMyPreference.getMargin() + _x;
                bottom = 7 - _y;
                break;
            case 1:
                right = parent.getPaddingRight() - _x;
                bottom = 7 - _y;
                break;
            case 2:
                right = parent.getPaddingRight() - _x;
                top = _y + 7;
                break;
            case 3:
                left = parent.getPaddingLeft() + mMyPreference.getMargin() + _x;
                top = _y + 7;
                break;
            }
            InsetDrawable d = new InsetDrawable(drawable, left, top, right, bottom);
            return d;
        }
        return null;
    }

    /**
     * True shows the "off" arrow drawable, false the other.
     */
    private void updateExpandButton(boolean showArrowOff)
    {
        if(mParentView != null) {
            Drawable buttonDrawable = getStateDrawable(showArrowOff);
            mParentView.setForeground(buttonDrawable);
        }
    }

}
