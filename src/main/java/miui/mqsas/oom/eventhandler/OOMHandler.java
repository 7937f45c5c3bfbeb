/*
 * Sorts a Java exception event for OOM handling and returns a code: 0 for any non-OOM event, 4 for
 * an OOM event from a system process, and otherwise the result of the delegate's dump check.
 */
package miui.mqsas.oom.eventhandler;

import miui.mqsas.oom.ExceptionHandler;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.JavaExceptionEvent;

public class OOMHandler implements ExceptionHandler {
    @Override
    public int handle(JavaExceptionEvent event) {
        int retCode = 0;
        if (ScoutUtils.isOOMEvent(event)) {
            if (event.isSystem()) {
                retCode = 4;
            } else {
                retCode = MQSEventManagerDelegate.getInstance()
                                .checkDumpForJavaException(event);
            }
        }

        return retCode;
    }
}
