/*
 * Edit-text preference whose text lives in the system settings store under the preference's own
 * key. The constructor reads the stored value, and onSetInitialValue falls back to the XML default
 * only when nothing is stored. setText writes any non-empty text back to settings and refreshes
 * the summary. A long press on the row restores the default. The summary fills a "%s" pattern when
 * the original summary has one, and otherwise uses InstalledPackageHelper.getAppName on the value.
 */
package androidx.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solrovex.center.InstalledPackageHelper;

public class XdEditTextPreference extends EditTextPreference implements View.OnLongClickListener {

    public String key;
    public String value;

    private String defaultValue;
    private String summaryPattern;
    ContentResolver contentResolver;

    public XdEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        contentResolver = context.getContentResolver();
        key = getKey();
        // The value is read once at construction. super.setText is used so nothing is written back
        // to settings here.
        value = MiuiSettings.System.getString(contentResolver, key);
        super.setText(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        Object obj = super.onGetDefaultValue(a, index);
        if (obj instanceof String) {
            this.defaultValue = (String) obj;
        }
        return obj;
    }

    @Override
    protected void onSetInitialValue(Object obj) {
        if (obj instanceof String) {
            this.defaultValue = (String) obj;
        }
        // A stored value wins. The default is written through the overriding setText only when
        // settings hold nothing and a default exists.
        if (value != null || defaultValue == null) {
            setSummaryValue(value);
        } else {
            setText(defaultValue);
        }

    }

    @Override
    public void setText(String str) {
        super.setText(str);
        // Null or empty text is kept by the preference but never written to settings or shown in
        // the summary, so clearing the field leaves the stored setting unchanged.
        if (!TextUtils.isEmpty(str)) {
            MiuiSettings.System.putString(contentResolver, key, str);
            setSummaryValue(str);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        View view = preferenceViewHolder.itemView;
        view.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false when no default exists leaves the long press unconsumed.
        if (!TextUtils.isEmpty(defaultValue)) {
            setText(defaultValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean onLongClickUseDefaultHapticFeedback(View view) {
        return View.OnLongClickListener.super.onLongClickUseDefaultHapticFeedback(view);
    }

    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String text = getText();
            if (callChangeListener(text)) {
                setText(text);
            }
        }
    }

    public void setSummaryValue(String str) {
        if (str == null) {
            return;
        }
        // The pattern is cached from the first summary containing %s, because later summaries set
        // below no longer contain it. For example, "Using %s" with "abc" gives "Using abc".
        if (summaryPattern == null && getSummary() != null && getSummary().toString().contains("%s")) {
            summaryPattern = getSummary().toString();
        }
        if (summaryPattern == null) {
            setSummary(InstalledPackageHelper.getAppName(getContext(), str));
        } else {
            setSummary(String.format(summaryPattern, str));
        }
    }

}
