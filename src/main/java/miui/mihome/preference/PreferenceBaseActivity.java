package miui.mihome.preference;

/**
 * Settings screen of the theme code (see BasePreferenceActivity).
 */
public class PreferenceBaseActivity extends BasePreferenceActivity {
}
