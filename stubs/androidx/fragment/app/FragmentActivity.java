package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.ComponentActivity;

/** Stand-in for the androidx FragmentActivity (not served): an activity whose FragmentManager follows its lifecycle. */
public class FragmentActivity extends ComponentActivity {
    final FragmentManager mFragments = newFragmentManager();

    /** Makes this activity's fragment manager; runs during construction. */
    protected FragmentManager newFragmentManager() {
        return new FragmentManager(this, null);
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    /**
     * A layout's {@code <fragment>} tag: the fragment of its android:name joins this activity's
     * manager under the tag's id, and its view, made at once, takes the tag's place.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String android = "http://schemas.android.com/apk/res/android";
        // Only android:name gives the class here; androidx also reads a class attribute, and
        // throws IllegalArgumentException when the tag has no android:id, android:tag or parent
        // with an id.
        String className = attrs.getAttributeValue(android, "name");
        Fragment fragment;
        try {
            fragment = (Fragment) getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + className, e);
        }
        fragment.mFragmentId = attrs.getAttributeResourceValue(android, "id", View.NO_ID);
        mFragments.beginTransaction().add(fragment, attrs.getAttributeValue(android, "tag")).commitNow();
        if (fragment.mView == null) {
            fragment.moveToState(Fragment.ACTIVITY_CREATED, mFragments);
        }
        fragment.mView.setId(fragment.mFragmentId);
        return fragment.mView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatchState(Fragment.CREATED);
        mFragments.dispatchState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        return mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater()) || show;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        mFragments.dispatchPrepareOptionsMenu(menu);
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item) || mFragments.dispatchOptionsItemSelected(item);
    }

    /** Back first undoes the last fragment transaction on the back stack, if any. */
    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /** Starts an activity for a fragment; its result goes back to that fragment. */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        int index = mFragments.requestIndexFor(fragment);
        // The requestCode is masked to its low 16 bits without a check, so 0x10005 reaches the
        // fragment as 5; androidx throws IllegalArgumentException for a requestCode above 16 bits.
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode >> 16;
        if (index != 0) {
            Fragment fragment = mFragments.takeRequestFragment(index - 1);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
