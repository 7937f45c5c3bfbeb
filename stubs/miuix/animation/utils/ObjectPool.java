package miuix.animation.utils;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the miuix animation library (not served): reuses instances of a class through a free list per class. */
public class ObjectPool {
    private static final int MAX_PER_CLASS = 10;
    private static final Map<Class<?>, ArrayDeque<Object>> sPools = new HashMap<>();

    /** Takes a free instance or makes one with the class's no-argument constructor. */
    public static <T> T acquire(Class<T> clz) {
        synchronized (sPools) {
            ArrayDeque<Object> pool = sPools.get(clz);
            if (pool != null && !pool.isEmpty()) {
                return clz.cast(pool.poll());
            }
        }
        try {
            Constructor<T> ctor = clz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clz, e);
        }
    }

    public static void release(Object obj) {
        if (obj == null) {
            return;
        }
        synchronized (sPools) {
            ArrayDeque<Object> pool = sPools.get(obj.getClass());
            if (pool == null) {
                pool = new ArrayDeque<>();
                sPools.put(obj.getClass(), pool);
            }
            if (pool.size() < MAX_PER_CLASS && !pool.contains(obj)) {
                pool.add(obj);
            }
        }
    }
}
