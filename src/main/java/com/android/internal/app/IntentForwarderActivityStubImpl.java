/*
 * Tells whether a forwarded ResolveInfo points at a custom resolver activity, whose component name
 * is read once, at construction, from a system string resource.
 */
package com.android.internal.app;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

public class IntentForwarderActivityStubImpl extends IntentForwarderActivityStub {
    private static final String TAG = "IFAStubImpl";
    ComponentName mCustomResolverComponentName;

    public IntentForwarderActivityStubImpl() {
        // An empty string leaves the field null, and unflattenFromString also returns null for a
        // string with no '/' separator; in both cases every later check returns false.
        String resolverActivity =
                Resources.getSystem()
                        .getString(17039966);
        if (!TextUtils.isEmpty(resolverActivity)) {
            ComponentName componentName =
                    ComponentName.unflattenFromString(resolverActivity);
            mCustomResolverComponentName = componentName;
        }
    }

    public boolean isCustomResolverActivityResolveInfo(ResolveInfo forwardResolveInfo) {
        Log.d(TAG, "isCustomResolverActivityResolveInfo resolveInfo: " + forwardResolveInfo
                + " mCustomResolverComponentName: " + mCustomResolverComponentName);
        // Equality covers both package and class name, and activityInfo must be non-null here; the
        // log line above runs on every call.
        if (mCustomResolverComponentName != null) {
            return mCustomResolverComponentName.equals(
                    forwardResolveInfo.activityInfo.getComponentName());
        }
        return false;
    }
}
