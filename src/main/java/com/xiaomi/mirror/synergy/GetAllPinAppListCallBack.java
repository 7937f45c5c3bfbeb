/*
 * Returns PinAppInfo items on success, or a reason code and message on failure.
 */
package com.xiaomi.mirror.synergy;

import java.util.List;

public interface GetAllPinAppListCallBack {
    void onSuccess(List<PinAppInfo> pinAppList);

    void onFail(int reason, String message);
}
