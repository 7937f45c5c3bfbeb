package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** Stand-in for the androidx AccessibilityDelegateCompat (not served): a View.AccessibilityDelegate that works on wrapped node infos. */
public class AccessibilityDelegateCompat {
    private final View.AccessibilityDelegate mBridge = new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            AccessibilityDelegateCompat.this.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(info));
        }
    };

    View.AccessibilityDelegate getBridge() {
        return mBridge;
    }

    /** Fills info for host; the default fills it as the view itself would. */
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        host.onInitializeAccessibilityNodeInfo(info.unwrap());
    }
}
