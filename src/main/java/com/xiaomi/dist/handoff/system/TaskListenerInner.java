/*
 * Receives task list updates and icon disable requests from MiuiRelayController, which always
 * passes 0 as the update flag.
 */
package com.xiaomi.dist.handoff.system;

import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;

import java.util.List;

interface TaskListenerInner {

    void onLocalHandoffTaskUpdate(int flag, LocalHandoffTask[] tasks);

    void disableRelayIcon(boolean disable, List<String> packageNameList);
}
