package android.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;

/** Stand-in for the host framework's IMiuiActivitySplitterImpl. */
public interface IMiuiActivitySplitterImpl {
    void adjustToFullScreen();

    void adjustToSplitScreen();

    void adjustWindow(int windowWidth);

    void adjustWindow(Rect bound);

    void cancelSplit(Intent intent);

    void clearIllegalSplitActivity();

    boolean checkAllContentGone();

    void finishAllSubActivities();

    Intent getCurrentSubIntent();

    void handleBackPressed();

    boolean isControllerShowing();

    boolean isDuplicateSplittableActivity(Intent intent);

    boolean isSplitBaseActivity();

    boolean isSplitMode();

    boolean isSplitSecondActivity();

    boolean needSplitActivity();

    boolean notSupportSplit();

    void onSplitActivityConfigurationChanged(Configuration newConfig);

    void onSplitActivityDestroy();

    void onSplitActivityNewIntent(Intent newIntent);

    void onSplitActivityRestart();

    boolean reachSplitSize();

    void reduceActivity();

    void reduceIndexView();

    void restartLastContentIfNeeded();

    void setActivityInfo(Activity activity, IBinder token);

    void setResumed(boolean resume);

    void setFirstIntent(Intent intent);

    void setLastReportedMultiWindowMode(boolean isMultiWindow);

    void setControllerShowing(boolean isShowing);

    void setSplit();

    void setSplit(float contentWeight);

    void setSplit(View indexView);

    void setSplit(View indexView, float indexViewWeight);

    void setSplitActivityOrientation(int requestedOrientation);

    void setSplittableIfNeeded(Intent intent);

    void setTargetIntent(Intent intent);

    void splitActivityFinish();

    void splitActivityIfNeeded();
}
