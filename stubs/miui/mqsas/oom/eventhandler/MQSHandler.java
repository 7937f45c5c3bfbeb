package miui.mqsas.oom.eventhandler;

import miui.mqsas.oom.ExceptionHandler;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.JavaExceptionEvent;

/** Stand-in for the OS's dump handler that asks the report service which dump an exception needs. */
public class MQSHandler implements ExceptionHandler {
    @Override
    public int handle(JavaExceptionEvent event) {
        return MQSEventManagerDelegate.getInstance().checkDumpForJavaException(event);
    }
}
