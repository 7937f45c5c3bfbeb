package miui.mihome.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Follows the lifecycle of the BaseFragment it is registered with.
 */
public interface FragmentLifecycleObserver {
    void onAttach(Activity activity);

    void onCreate(Bundle bundle);

    void onActivityCreated(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
