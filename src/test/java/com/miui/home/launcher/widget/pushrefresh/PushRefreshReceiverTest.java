/*
 * Robolectric test that registers itself on the shared event bus, sends the push-refresh broadcast
 * with a JSON extra, and checks that one well-formed payload arrives as a PushRefreshMessage
 * carrying its provider name and widget id, while malformed or missing JSON posts nothing.
 */
package com.miui.home.launcher.widget.pushrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRefreshReceiverTest {
    /**
     * Beans the subscriber has received, in arrival order.
     */
    private final List<PushRefreshBean> mReceived = new ArrayList<>();

    @Subscribe
    public void onPushRefresh(PushRefreshMessage message) {
        mReceived.add(message.getPushRefreshBean());
    }

    @After
    public void tearDown() {
        // Unregisters so this instance gets no events after the test.
        AsyncTaskExecutorHelper.getEventBus().unregister(this);
    }

    private void push(String json) {
        Intent intent = new Intent("com.miui.home.launcher.action.PUSH_REFRESH_WIDGET");
        intent.putExtra("key_push_refresh", json);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idles the main looper so the broadcast is delivered, and what it posts runs, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedWidgetRefreshIsPostedOnTheEventBusAndBadJsonIsDropped() {
        AsyncTaskExecutorHelper.getEventBus().register(this);

        push("{\"widgetProviderName\":\"com.example/.Clock\",\"widgetId\":\"12\"}");
        assertEquals(1, mReceived.size());
        assertEquals("com.example/.Clock", mReceived.get(0).widgetProviderName);
        assertEquals("12", mReceived.get(0).widgetId);

        push("{not json");
        // A missing extra must be dropped too, so the count stays at the one good message.
        push(null);
        assertEquals(1, mReceived.size());
    }
}
