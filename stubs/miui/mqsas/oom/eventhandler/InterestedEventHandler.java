package miui.mqsas.oom.eventhandler;

import miui.mqsas.oom.ExceptionHandler;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.JavaExceptionEvent;

/**
 * Stand-in for the OS's dump handler of watched binder failures: asks the report service only for
 * binder failures of the watched processes.
 */
public class InterestedEventHandler implements ExceptionHandler {
    @Override
    public int handle(JavaExceptionEvent event) {
        if (ScoutUtils.isInterestedBinderFailProcess(event) && ScoutUtils.isInterestedBinderFailEvent(event)) {
            return MQSEventManagerDelegate.getInstance().checkDumpForJavaException(event);
        }
        return 0;
    }
}
