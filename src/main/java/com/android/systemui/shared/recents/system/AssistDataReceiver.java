package com.android.systemui.shared.recents.system;

import android.graphics.Bitmap;
import android.os.Bundle;

/** Takes the assist data (and screenshot) of the app behind recents when the system sends it. */
public abstract class AssistDataReceiver {
    public abstract void onHandleAssistData(Bundle resultData);

    public abstract void onHandleAssistScreenshot(Bitmap screenshot);
}
