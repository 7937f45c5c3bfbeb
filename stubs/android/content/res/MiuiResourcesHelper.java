package android.content.res;

import java.lang.reflect.Field;

/** Stand-in for the OS resources helper: tells whether the system resources are being preloaded. */
public class MiuiResourcesHelper {

    /** Whether the system resources are in their preloading phase (the zygote's start). */
    public static boolean isPreloading() {
        try {
            ResourcesImpl impl = Resources.getSystem().getImpl();
            Field preloading = ResourcesImpl.class.getDeclaredField("mPreloading");
            preloading.setAccessible(true);
            return preloading.getBoolean(impl);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
