package miui.mqsas.oom;

import java.util.ArrayList;
import java.util.List;

import miui.mqsas.sdk.event.JavaExceptionEvent;

/** Stand-in for the OS's chain of dump handlers: the first handler that asks for a dump decides. */
public class ExceptionHandlerChain implements ExceptionHandler {
    private final List<ExceptionHandler> mHandlers = new ArrayList<>();

    public void addHandler(ExceptionHandler handler) {
        mHandlers.add(handler);
    }

    @Override
    public int handle(JavaExceptionEvent event) {
        for (ExceptionHandler handler : mHandlers) {
            int category = handler.handle(event);
            if (category != 0) {
                return category;
            }
        }
        return 0;
    }
}
