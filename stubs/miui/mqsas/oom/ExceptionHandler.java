package miui.mqsas.oom;

import miui.mqsas.sdk.event.JavaExceptionEvent;

/** Stand-in for the host framework's ExceptionHandler. */
public interface ExceptionHandler {
    int handle(JavaExceptionEvent event);
}
