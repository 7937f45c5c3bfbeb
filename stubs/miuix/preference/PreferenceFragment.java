package miuix.preference;

import androidx.preference.PreferenceFragmentCompat;

/** Stand-in for the miuix preference library (not served): the fragment that lists a preference screen. */
public abstract class PreferenceFragment extends PreferenceFragmentCompat {
}
