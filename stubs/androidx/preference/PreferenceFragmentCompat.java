package androidx.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the androidx PreferenceFragmentCompat (not served): builds its preferences from XML
 * in onCreatePreferences and shows them in a RecyclerView list.
 */
public abstract class PreferenceFragmentCompat extends Fragment implements
        PreferenceManager.OnPreferenceTreeClickListener, PreferenceManager.OnDisplayPreferenceDialogListener,
        PreferenceManager.OnNavigateToScreenListener {
    public static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    private PreferenceManager mPreferenceManager;
    private RecyclerView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No preference theme is applied here, whereas the androidx onCreate resolves
        // preferenceTheme from the activity theme and applies it before creating the manager.
        mPreferenceManager = new PreferenceManager(requireContext());
        mPreferenceManager.setOnPreferenceTreeClickListener(this);
        mPreferenceManager.setOnDisplayPreferenceDialogListener(this);
        mPreferenceManager.setOnNavigateToScreenListener(this);
        Bundle args = getArguments();
        String rootKey = args != null ? args.getString(ARG_PREFERENCE_ROOT) : null;
        onCreatePreferences(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout listContainer = new FrameLayout(inflater.getContext());
        listContainer.setId(android.R.id.list_container);
        mList = onCreateRecyclerView(inflater, listContainer, savedInstanceState);
        listContainer.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return listContainer;
    }

    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setId(android.R.id.list);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds at once and ignores savedInstanceState, whereas the androidx class restores the
        // preference screen's saved hierarchy state from that bundle.
        bindPreferences();
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.onAttached();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.onDetached();
        }
    }

    @Override
    public void onDestroyView() {
        if (mList != null) {
            mList.setAdapter(null);
        }
        mList = null;
        super.onDestroyView();
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && mList != null) {
            mList.setAdapter(onCreateAdapter(screen));
        }
    }

    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceManager == null ? null : mPreferenceManager.getPreferenceScreen();
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if (mPreferenceManager.setPreferences(preferenceScreen) && preferenceScreen != null) {
            if (isResumed() || getView() != null) {
                preferenceScreen.onAttached();
            }
            bindPreferences();
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(mPreferenceManager.inflateFromResource(requireContext(), preferencesResId,
                getPreferenceScreen()));
        bindPreferences();
    }

    public void setPreferencesFromResource(int preferencesResId, String key) {
        PreferenceScreen xmlRoot = mPreferenceManager.inflateFromResource(requireContext(), preferencesResId, null);
        Preference root = key != null ? xmlRoot.findPreference(key) : xmlRoot;
        if (!(root instanceof PreferenceScreen)) {
            throw new IllegalArgumentException("Preference object with key " + key + " is not a PreferenceScreen");
        }
        setPreferenceScreen((PreferenceScreen) root);
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    public final RecyclerView getListView() {
        return mList;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Always reports the click as unhandled, whereas the androidx class opens the fragment
        // named by a clicked preference.
        return false;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Shows the dialog through the preference itself and silently ignores other types, whereas
        // androidx shows a dialog fragment and throws IllegalArgumentException for unsupported
        // preference types.
        if (preference instanceof DialogPreference) {
            ((DialogPreference) preference).showDialog(requireContext());
        }
    }

    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
    }
}
