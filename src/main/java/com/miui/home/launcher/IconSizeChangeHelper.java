/*
 * Requests a relayout of one view whenever an IconSizeChangeMessage arrives on the main thread.
 * attach stores the view and listens to its window attachment, so the helper is on the shared
 * event bus only while that view is attached.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.launcher.common.messages.IconSizeChangeMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IconSizeChangeHelper implements View.OnAttachStateChangeListener {
    private View mView;

    public void attach(View view) {
        mView = view;
        mView.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The isRegistered check keeps a second attach from registering twice, which the bus would
        // reject.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IconSizeChangeMessage message) {
        mView.requestLayout();
    }
}
