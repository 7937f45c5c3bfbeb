/*
 * Flattens a preference group into RecyclerView rows, setting itself as listener on each
 * preference it walks and rebuilding the list on the main looper after a hierarchy change. Unlike
 * the androidx adapter, it does not sort the group and does not fold extra children behind an
 * expand button, so rows keep the group's own order.
 */
package androidx.preference;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the androidx PreferenceGroupAdapter (not served): lists the visible preferences of
 * a group (the items of nested categories follow their category) and rebuilds on hierarchy changes.
 */
public class PreferenceGroupAdapter extends RecyclerView.Adapter<PreferenceViewHolder>
        implements Preference.OnPreferenceChangeInternalListener {
    private final PreferenceGroup mPreferenceGroup;
    private List<Preference> mPreferences = new ArrayList<>();
    private final List<Preference> mViewTypes = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mSyncRunnable = this::updatePreferences;

    public PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        mPreferenceGroup = preferenceGroup;
        mPreferenceGroup.setOnPreferenceChangeInternalListener(this);
        updatePreferences();
    }

    void updatePreferences() {
        List<Preference> visible = new ArrayList<>();
        flatten(mPreferenceGroup, visible);
        mPreferences = visible;
        notifyDataSetChanged();
    }

    private void flatten(PreferenceGroup group, List<Preference> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            preference.setOnPreferenceChangeInternalListener(this);
            if (!preference.isVisible()) {
                continue;
            }
            out.add(preference);
            if (preference instanceof PreferenceGroup && !(preference instanceof PreferenceScreen)) {
                flatten((PreferenceGroup) preference, out);
            }
        }
    }

    public Preference getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return mPreferences.get(position);
    }

    public int getPreferenceAdapterPosition(String key) {
        for (int i = 0; i < mPreferences.size(); i++) {
            if (key.equals(mPreferences.get(i).getKey())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int getPreferenceAdapterPosition(Preference preference) {
        return mPreferences.indexOf(preference);
    }

    @Override
    public int getItemCount() {
        return mPreferences.size();
    }

    @Override
    public long getItemId(int position) {
        return hasStableIds() ? getItem(position).getId() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        Preference preference = getItem(position);
        for (int i = 0; i < mViewTypes.size(); i++) {
            Preference known = mViewTypes.get(i);
            if (known.getClass() == preference.getClass()
                    && known.getLayoutResource() == preference.getLayoutResource()
                    && known.getWidgetLayoutResource() == preference.getWidgetLayoutResource()) {
                return i;
            }
        }
        mViewTypes.add(preference);
        return mViewTypes.size() - 1;
    }

    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreferenceViewHolder(mViewTypes.get(viewType).createItemView(parent));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        getItem(position).onBindViewHolder(holder);
    }

    @Override
    public void onPreferenceChange(Preference preference) {
        int index = mPreferences.indexOf(preference);
        if (index != -1) {
            notifyItemChanged(index, preference);
        }
    }

    @Override
    public void onPreferenceHierarchyChange(Preference preference) {
        mHandler.removeCallbacks(mSyncRunnable);
        mHandler.post(mSyncRunnable);
    }
}
