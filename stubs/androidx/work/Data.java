package androidx.work;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the androidx WorkManager input data (not served): an immutable map of values by key. */
public final class Data {
    public static final Data EMPTY = new Data(new HashMap<>());

    private final Map<String, Object> mValues;

    Data(Map<String, Object> values) {
        mValues = new HashMap<>(values);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** Collects the values of a Data. */
    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putInt(String key, int value) {
            mValues.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(mValues);
        }
    }
}
