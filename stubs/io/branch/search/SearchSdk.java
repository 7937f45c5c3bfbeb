package io.branch.search;

import android.content.Context;
import android.util.Log;

import io.branch.search.internal.interfaces.LocalInterface;

import java.util.Locale;

/** Stand-in for the search SDK's core (not served): context, configuration, locale and the local index. */
public abstract class SearchSdk extends BranchSearch {
    /** The language the local index was built for. */
    public static final class LocaleSettings {
        private volatile String mLanguageTag;

        LocaleSettings(Context context) {
            reload(context);
        }

        public String getLanguageTag() {
            return mLanguageTag;
        }

        public void reload(Context context) {
            Locale locale = Util.getLocale(context);
            mLanguageTag = locale.toLanguageTag();
        }
    }

    private final Context mContext;
    private final BranchConfiguration mConfiguration;
    private final LocaleSettings mLocaleSettings;
    private LocalInterface mLocalInterface;

    protected SearchSdk(Context context, BranchConfiguration configuration) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfiguration = configuration;
        mConfiguration.reload(mContext);
        mLocaleSettings = new LocaleSettings(mContext);
    }

    /** Builds the local index; called once the instance is published. */
    protected void startLocalInterface() {
        mLocalInterface = new LocalInterface(this);
    }

    public static SearchSdk getInstance() {
        return BranchSearch2.getSingleton();
    }

    public Context getContext() {
        return mContext;
    }

    public BranchConfiguration getConfiguration() {
        return mConfiguration;
    }

    public LocaleSettings getLocaleSettings() {
        return mLocaleSettings;
    }

    public LocalInterface getLocalInterface() {
        return mLocalInterface;
    }

    public void logError(String where, String message) {
        ErrorLogger.log(where, message);
    }

    public void log(String where, String message) {
        Log.d("BranchSearch", where + ": " + message);
    }
}
