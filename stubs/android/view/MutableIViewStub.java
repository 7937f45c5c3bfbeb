package android.view;

import android.app.Activity;

/** Stand-in for the host framework's MutableIViewStub. */
public interface MutableIViewStub {
    Activity getAttachedActivityInstance();
}
