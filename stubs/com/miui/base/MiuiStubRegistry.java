package com.miui.base;

import android.util.Log;

import com.miui.base.annotations.MiuiStubHead;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's stub registry: finds a stub's implementation through the {@code $$}
 * manifest classes and answers the provider's singleton or a new instance.
 */
public final class MiuiStubRegistry {
    private static final String TAG = "MiuiStubRegistry";

    /** A generated {@code $$} class: puts the provider of each stub it knows under the stub's name. */
    public interface ImplProviderManifest {
        void collectImplProviders(Map<String, ImplProvider<?>> outProviders);
    }

    /** Makes the implementation of one stub, shared or fresh. */
    public interface ImplProvider<T> {
        T provideSingleton();

        T provideNewInstance();

        default T getImpl() {
            return provideSingleton();
        }
    }

    private static final Map<String, ImplProvider<?>> sProviders = new ConcurrentHashMap<>();
    private static final Map<String, Object> sSingletons = new ConcurrentHashMap<>();
    private static final Set<String> sLoadedManifests = ConcurrentHashMap.newKeySet();

    private MiuiStubRegistry() {
    }

    /** Loads the manifest of {@code stub} from the stub's own class loader. */
    public static void init(Class<?> stub) {
        init(stub, false);
    }

    /**
     * Loads the manifest of {@code stub}: the one its {@link MiuiStubHead} names, else
     * {@code <package>.<Name>$$}. With {@code fromClassPath}, a jar named by the annotation is
     * used when it exists.
     */
    public static void init(Class<?> stub, boolean fromClassPath) {
        MiuiStubHead head = stub.getAnnotation(MiuiStubHead.class);
        String manifest = head != null ? head.manifestName() : stub.getName() + "$$";
        ClassLoader loader = stub.getClassLoader();
        if (fromClassPath && head != null && !head.classPath().isEmpty()
                && new File(head.classPath()).exists()) {
            loader = new PathClassLoader(head.classPath(), loader);
        }
        loadManifest(manifest, loader);
    }

    /**
     * Calls the static {@code collectManifests(List)} of {@code collectorName} and loads every
     * manifest it adds.
     */
    public static void batchInit(String collectorName, ClassLoader loader) {
        List<Object> manifests = new ArrayList<>();
        try {
            Class<?> collector = Class.forName(collectorName, true, loader);
            Method collect = collector.getMethod("collectManifests", List.class);
            collect.invoke(null, manifests);
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "cannot collect manifests from " + collectorName, e);
            return;
        }
        for (Object manifest : manifests) {
            if (manifest instanceof ImplProviderManifest
                    && sLoadedManifests.add(manifest.getClass().getName())) {
                collect((ImplProviderManifest) manifest);
            }
        }
    }

    private static void loadManifest(String name, ClassLoader loader) {
        if (!sLoadedManifests.add(name)) {
            return;
        }
        try {
            Class<?> cls = Class.forName(name, true, loader);
            collect((ImplProviderManifest) cls.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            Log.w(TAG, "no manifest " + name);
        }
    }

    private static void collect(ImplProviderManifest manifest) {
        Map<String, ImplProvider<?>> found = new HashMap<>();
        manifest.collectImplProviders(found);
        sProviders.putAll(found);
    }

    /** The shared implementation of {@code stub}, or null when none is registered. */
    public static <T> T get(Class<T> stub) {
        return get(stub, true);
    }

    /**
     * The implementation of {@code stub}: the shared one when {@code singleton}, else a new one
     * from its provider; null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> stub, boolean singleton) {
        if (singleton) {
            Object cached = sSingletons.get(stub.getName());
            if (cached != null) {
                return (T) cached;
            }
        }
        ImplProvider<T> provider = getImplProvider(stub, null);
        if (provider == null) {
            return null;
        }
        if (!singleton) {
            return provider.provideNewInstance();
        }
        T impl = provider.provideSingleton();
        if (impl != null) {
            sSingletons.putIfAbsent(stub.getName(), impl);
        }
        return impl;
    }

    /** The provider registered for {@code stub}, or {@code defaultProvider} when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> ImplProvider<T> getImplProvider(Class<T> stub, ImplProvider<T> defaultProvider) {
        ImplProvider<?> provider = sProviders.get(stub.getName());
        if (provider == null) {
            init(stub);
            provider = sProviders.get(stub.getName());
        }
        return provider != null ? (ImplProvider<T>) provider : defaultProvider;
    }

    /** Makes {@code impl} the shared implementation of {@code stub}. */
    public static <T> void registerSingleton(Class<T> stub, T impl) {
        sSingletons.put(stub.getName(), impl);
    }
}
