package com.mi.globallauncher.util;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.EventBus;

/** Gives the commercial features the launcher's event bus. */
public class CommercialAsyncTaskExecutorHelper {

    public static EventBus getEventBus() {
        return AsyncTaskExecutorHelper.getEventBus();
    }
}
