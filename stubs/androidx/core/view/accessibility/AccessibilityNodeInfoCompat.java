package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Stand-in for the androidx AccessibilityNodeInfoCompat (not served): wraps a platform AccessibilityNodeInfo. */
public class AccessibilityNodeInfoCompat {
    public static final int ACTION_CLICK = AccessibilityNodeInfo.ACTION_CLICK;

    private final AccessibilityNodeInfo mInfo;

    private AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        mInfo = info;
    }

    public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo info) {
        return new AccessibilityNodeInfoCompat(info);
    }

    public AccessibilityNodeInfo unwrap() {
        return mInfo;
    }

    public void addAction(AccessibilityActionCompat action) {
        mInfo.addAction((AccessibilityNodeInfo.AccessibilityAction) action.mAction);
    }

    public boolean removeAction(AccessibilityActionCompat action) {
        return mInfo.removeAction((AccessibilityNodeInfo.AccessibilityAction) action.mAction);
    }

    public void setCheckable(boolean checkable) {
        mInfo.setCheckable(checkable);
    }

    public void setChecked(boolean checked) {
        mInfo.setChecked(checked);
    }

    public void setClassName(CharSequence className) {
        mInfo.setClassName(className);
    }

    public void setClickable(boolean clickable) {
        mInfo.setClickable(clickable);
    }

    public void setContentDescription(CharSequence contentDescription) {
        mInfo.setContentDescription(contentDescription);
    }

    public void setHintText(CharSequence hintText) {
        mInfo.setHintText(hintText);
    }

    public void setSelected(boolean selected) {
        mInfo.setSelected(selected);
    }

    /** Wraps a platform AccessibilityAction. */
    public static class AccessibilityActionCompat {
        public static final AccessibilityActionCompat ACTION_CLICK =
                new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);

        final Object mAction;

        public AccessibilityActionCompat(int actionId, CharSequence label) {
            this(new AccessibilityNodeInfo.AccessibilityAction(actionId, label));
        }

        AccessibilityActionCompat(Object action) {
            mAction = action;
        }

        public int getId() {
            return ((AccessibilityNodeInfo.AccessibilityAction) mAction).getId();
        }

        public CharSequence getLabel() {
            return ((AccessibilityNodeInfo.AccessibilityAction) mAction).getLabel();
        }
    }
}
