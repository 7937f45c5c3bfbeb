package androidx.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the androidx PreferenceGroup (not served): holds child preferences, sorted by order. */
public abstract class PreferenceGroup extends Preference {
    private final List<Preference> mPreferences = new ArrayList<>();
    private boolean mOrderingAsAdded = true;
    private int mCurrentPreferenceOrder;
    private boolean mAttachedToHierarchy;

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            // Reads orderingFromXml only as a raw XML attribute, so a value set through a style or
            // theme is ignored, unlike the androidx class, which reads it from styled attributes.
            mOrderingAsAdded = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res/android", "orderingFromXml",
                    attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "orderingFromXml", true));
        }
    }

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOrderingAsAdded(boolean orderingAsAdded) {
        mOrderingAsAdded = orderingAsAdded;
    }

    public boolean isOrderingAsAdded() {
        return mOrderingAsAdded;
    }

    public void addItemFromInflater(Preference preference) {
        addPreference(preference);
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public Preference getPreference(int index) {
        return mPreferences.get(index);
    }

    public boolean addPreference(Preference preference) {
        if (mPreferences.contains(preference)) {
            return true;
        }
        if (preference.getOrder() == DEFAULT_ORDER) {
            if (mOrderingAsAdded) {
                preference.setOrder(mCurrentPreferenceOrder++);
            }
            if (preference instanceof PreferenceGroup) {
                ((PreferenceGroup) preference).setOrderingAsAdded(mOrderingAsAdded);
            }
        }
        int insertionIndex = Collections.binarySearch(mPreferences, preference);
        if (insertionIndex < 0) {
            insertionIndex = insertionIndex * -1 - 1;
        }
        if (!onPrepareAddPreference(preference)) {
            return false;
        }
        synchronized (this) {
            mPreferences.add(insertionIndex, preference);
        }
        PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            preference.onAttachedToHierarchy(preferenceManager);
        }
        preference.assignParent(this);
        if (mAttachedToHierarchy) {
            preference.onAttached();
        }
        notifyHierarchyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed;
        synchronized (this) {
            if (preference.getParent() == this) {
                preference.assignParent(null);
            }
            removed = mPreferences.remove(preference);
            if (removed && mAttachedToHierarchy) {
                preference.onDetached();
            }
        }
        notifyHierarchyChanged();
        return removed;
    }

    public boolean removePreferenceRecursively(CharSequence key) {
        Preference preference = findPreference(key);
        return preference != null && preference.getParent().removePreference(preference);
    }

    public void removeAll() {
        synchronized (this) {
            for (int i = mPreferences.size() - 1; i >= 0; i--) {
                Preference preference = mPreferences.get(0);
                preference.assignParent(null);
                mPreferences.remove(0);
                if (mAttachedToHierarchy) {
                    preference.onDetached();
                }
            }
        }
        notifyHierarchyChanged();
    }

    protected boolean onPrepareAddPreference(Preference preference) {
        preference.onParentChanged(this, shouldDisableDependents());
        return true;
    }

    /** Finds the preference with key among this group's descendants. */
    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        if (TextUtils.equals(getKey(), key)) {
            return (T) this;
        }
        for (Preference preference : mPreferences) {
            if (TextUtils.equals(preference.getKey(), key)) {
                return (T) preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        mAttachedToHierarchy = true;
        for (Preference preference : new ArrayList<>(mPreferences)) {
            preference.onAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        mAttachedToHierarchy = false;
        for (Preference preference : new ArrayList<>(mPreferences)) {
            preference.onDetached();
        }
    }

    @Override
    public void notifyDependencyChange(boolean disableDependents) {
        super.notifyDependencyChange(disableDependents);
        for (Preference preference : mPreferences) {
            preference.onParentChanged(this, disableDependents);
        }
    }

    @Override
    public void saveHierarchyState(Bundle container) {
        super.saveHierarchyState(container);
        for (Preference preference : mPreferences) {
            preference.saveHierarchyState(container);
        }
    }

    @Override
    public void restoreHierarchyState(Bundle container) {
        super.restoreHierarchyState(container);
        for (Preference preference : mPreferences) {
            preference.restoreHierarchyState(container);
        }
    }
}
