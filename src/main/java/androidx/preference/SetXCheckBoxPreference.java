package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Check box whose state is kept as 1 or 0 in the settings store of SetXPreference and whose
 * change intent is sent after each change. With "dependentsHide" the preferences that depend on it
 * are removed from the screen while it is off.
 */
public class SetXCheckBoxPreference extends CheckBoxPreference {
    protected final SetXPreference mMyPreference;
    private final boolean mDisableKeyIntent;
    private final boolean mDependentsHide;
    private final List<Preference> mDependents = new ArrayList<>();
    private int mDefaultValue;

    public SetXCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMyPreference = new SetXPreference(context, attrs);
        mDisableKeyIntent = attrs.getAttributeBooleanValue(null, "disableKeyIntent", false);
        mDependentsHide = attrs.getAttributeBooleanValue(null, "dependentsHide", false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        mDefaultValue = a.getBoolean(index, false) ? 1 : 0;
        return mDefaultValue != 0;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            mDefaultValue = (Boolean) defaultValue ? 1 : 0;
        }
        super.setChecked(mMyPreference.getInteger(getContext(), getKey(), mDefaultValue) != 0);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        String key = getKey();
        if (key != null && !mDisableKeyIntent
                && (mMyPreference.getInteger(getContext(), key, mDefaultValue) != 0) != checked) {
            mMyPreference.setInteger(getContext(), key, checked ? 1 : 0);
            mMyPreference.sendIntent(getContext());
        }
        checkDependents();
    }

    public boolean hasDependentsHide() {
        return mDependentsHide;
    }

    /** Shows the dependents while checked, hides them while not. */
    public void checkDependents() {
        if (mDependentsHide) {
            forceAddRemoveAllDependents(!isChecked());
        }
    }

    /** Removes (or puts back) every preference that depends on this one. */
    public void forceAddRemoveAllDependents(boolean remove) {
        PreferenceGroup parent = getParent();
        String key = getKey();
        if (parent == null || key == null) {
            return;
        }
        for (int i = 0; i < parent.getPreferenceCount(); i++) {
            Preference p = parent.getPreference(i);
            if (key.equals(p.getDependency()) && !mDependents.contains(p)) {
                mDependents.add(p);
            }
        }
        for (Preference p : mDependents) {
            if (remove) {
                parent.removePreference(p);
            } else if (p.getKey() == null || parent.findPreference(p.getKey()) == null) {
                parent.addPreference(p);
            }
        }
    }
}
