package com.xiaomi.dist.handoff.system.callback;

import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;

/** Stand-in for the handoff SDK's task listener (not served): gets the full list of local handoff tasks. */
public interface ActiveLocalHandoffTaskListener {
    void onLocalHandoffTaskUpdate(LocalHandoffTask[] tasks);
}
