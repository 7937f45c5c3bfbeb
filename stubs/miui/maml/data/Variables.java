package miui.maml.data;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the OS markup renderer's variables (not served): named numbers and strings. */
public class Variables {
    private final Map<String, Object> mValues = new HashMap<>();

    public synchronized void put(String name, Object value) {
        mValues.put(name, value);
    }

    public synchronized Object get(String name) {
        return mValues.get(name);
    }
}
