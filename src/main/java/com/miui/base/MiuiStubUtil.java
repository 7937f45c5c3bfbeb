/*
 * Resolves an object for a stub type by asking MiuiStubRegistry first and, only when nothing comes
 * back, using a default. The default is either one the caller supplies or one built here. Built
 * defaults are dynamic proxies for interfaces, whose methods run their default bodies or return
 * false, zero or null. For concrete classes the default comes from a no-argument constructor, even
 * a private one. Only getInstance(Class) stores what it builds through registerSingleton; the
 * other lookups hand back a fallback without registering it.
 */
package com.miui.base;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

/**
 * Stub 实例获取工具, 获取 Impl 时检查 MiuiStubRegistry
 */
@SuppressWarnings("unchecked")
public class MiuiStubUtil {

    /**
     * Adds no members to Supplier, so a method reference such as provider::getImpl converts to it
     * directly.
     */
    @FunctionalInterface
    public interface ImplSupplier<T> extends Supplier<T> {
    }

    /**
     * Kept only as another name for getInstance(Class), with identical results.
     */
    @Deprecated
    public static <T> T getImpl(Class<T> implClass) {
        return getInstance(implClass);
    }

    /**
     * 获取 Stub 实例，若无注册则基于抽象类或者接口创建默认实现并注册
     *
     * @param stubImpl Stub抽象类
     */
    public static <T> T getInstance(Class<T> stubImpl) {
        T impl = MiuiStubRegistry.get(stubImpl);
        if (impl != null) return impl;
        // Reached only when the registry returned null; abstract classes fail here with "is not
        // instantiable".
        impl = createDefaultImpl(stubImpl);
        // Registering the built default lets the next lookup return this same object instead of
        // building another.
        MiuiStubRegistry.registerSingleton(stubImpl, impl);
        return impl;
    }

    /**
     * 获取 Stub 实例，若无注册则使用外部提供的默认实现
     *
     * @param currentImpl Stub抽象类
     * @param defaultImpl 自定义的默认实现
     * @return Stub实例
     */
    public static <T> T getInstance(Class<T> currentImpl, T defaultImpl) {
        // Unlike the one-argument form, the fallback is returned as is and never registered, so
        // the registry stays empty for this type.
        T impl = MiuiStubRegistry.get(currentImpl);
        if (impl != null) return impl;
        return defaultImpl;
    }

    /**
     * 获取 Stub 实例提供者，若无注册则使用外部提供的默认实现
     *
     * @param defaultSupplier 自定义的默认实现提供者
     */
    public static <T> ImplSupplier<T> getImplSupplier(Class<T> currentImpl, ImplSupplier<T> defaultSupplier) {
        MiuiStubRegistry.ImplProvider<T> provider = MiuiStubRegistry.getImplProvider(currentImpl, null);
        // Returns a reference to the provider rather than a value, so the object is fetched again
        // on every get() call of the returned supplier.
        if (provider != null) return provider::getImpl;
        return defaultSupplier;
    }

    /**
     * 已废弃，改用 getInstance(currentImplStub)
     *
     * @param currentImplStub 子类Stub
     */
    @Deprecated
    public static <T> T newInstance(Class<T> currentImplStub) {
        T current = MiuiStubRegistry.get(currentImplStub, false);
        // A default built here is not registered, so each call that finds nothing can build a new
        // object.
        return current != null ? current : createDefaultImpl(currentImplStub);
    }

    /**
     * 已废弃，改用 getInstance(currentImplStub)
     *
     * @param currentImplStub 子类Stub
     * @param defaultImpl     默认实现
     */
    @Deprecated
    public static <T> T newInstance(Class<T> currentImplStub, T defaultImpl) {
        T current = MiuiStubRegistry.get(currentImplStub, false);
        return current != null ? current : defaultImpl;
    }

    //************************* 工厂方法 *************************//

    /**
     * 接口类或抽象类创建默认实现
     *
     * @param implClass 接口类或抽象类
     */
    private static <T> T createDefaultImpl(Class<T> implClass) {
        // An interface gets a proxy whose handler is made fresh for each proxy instance.
        if (implClass.isInterface()) {
            try {
                return (T) Proxy.newProxyInstance(
                        implClass.getClassLoader(),
                        new Class<?>[]{implClass},
                        createInvocationHandler());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Abstract and concrete classes both go this way; only concrete ones with a no-argument
        // constructor succeed.
        return (T) createNewInstance(implClass);
    }

    /**
     * 查找无参构造函数
     *
     * @param implClass 需要查找的Class
     */
    public static Constructor<?> getDefaultConstructor(Class<?> implClass) {
        // getDeclaredConstructors includes private ones and leaves out inherited ones. The first
        // zero-parameter constructor found is used, and null means none exists.
        for (Constructor<?> ctor : implClass.getDeclaredConstructors()) {
            if (ctor.getParameterCount() == 0) return ctor;
        }
        return null;
    }

    /**
     * 创建 DefaultImpl 实例
     *
     * @param implClass 需要实例化的Class
     */
    public static Object createNewInstance(Class<?> implClass) {
        int modifiers = implClass.getModifiers();
        // Checked here as well because this method is public and can be called directly with an
        // interface or abstract class.
        if (Modifier.isAbstract(modifiers) || Modifier.isInterface(modifiers))
            throw new RuntimeException(implClass + " is not instantiable");
        try {
            Constructor<?> ctor = getDefaultConstructor(implClass);
            if (ctor != null) {
                // Needed so private or package-private constructors can be called from this class.
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
            // This unchecked exception is not caught by the two catch blocks below and reaches the
            // caller as is.
            throw new RuntimeException(implClass + " has no default constructor");
        } catch (InvocationTargetException e) {
            // Passes on the constructor's own exception as the cause, not the reflection wrapper.
            throw new RuntimeException("Failed to instantiate " + implClass, e.getCause());
        } catch (IllegalAccessException | InstantiationException e) {
            throw new RuntimeException("Failed to instantiate " + implClass, e);
        }
    }

    private static InvocationHandler createInvocationHandler() {
        return (proxy, method, args) -> {
            // Proxy passes null for methods without parameters; an empty array lets
            // invokeWithArguments and the checks below work the same way.
            if (args == null) args = new Object[0];

            // Java 8+ default 方法
            if (method.isDefault()) {
                return invokeDefaultMethod(proxy, method, args);
            }

            // Object 方法
            if (isEqualsMethod(method)) return proxy == args[0];
            if (isHashCodeMethod(method)) return System.identityHashCode(proxy);

            // 按返回类型返回默认值
            Class<?> returnType = method.getReturnType();
            // Wrapper return types also get false or zero rather than null. For example, an
            // Integer method returns 0, while any non-numeric, non-boolean type such as String,
            // including toString, returns null.
            if (returnType == boolean.class || returnType == Boolean.class) return false;
            if (returnType == byte.class || returnType == Byte.class) return (byte) 0;
            if (returnType == char.class || returnType == Character.class) return '\0';
            if (returnType == short.class || returnType == Short.class) return (short) 0;
            if (returnType == int.class || returnType == Integer.class) return 0;
            if (returnType == long.class || returnType == Long.class) return 0L;
            if (returnType == float.class || returnType == Float.class) return 0.0f;
            if (returnType == double.class || returnType == Double.class) return 0.0d;
            return null;
        };
    }

    private static Object invokeDefaultMethod(
            Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Class<?> declaringClass = method.getDeclaringClass();
            MethodType methodType =
                    java.lang.invoke.MethodType.methodType(method.getReturnType(), method.getParameterTypes());
            // findSpecial with the interface as caller runs the interface's own default body
            // directly. Calling method.invoke on the proxy would route back into this handler and
            // recurse.
            return MethodHandles.lookup()
                    .findSpecial(
                            declaringClass, method.getName(), methodType, declaringClass)
                    .bindTo(proxy)
                    .invokeWithArguments(args);
        } catch (InvocationTargetException e) {
            // Rethrows the underlying exception so callers see what the default body threw, not a
            // wrapper.
            throw e.getCause();
        }
    }

    /**
     * Matches only equals(Object); an overload with another parameter type falls through to the
     * default-value rules.
     */
    private static boolean isEqualsMethod(Method method) {
        return method.getName().equals("equals")
                && method.getParameterTypes().length == 1
                && method.getParameterTypes()[0] == Object.class;
    }

    /**
     * Only the no-argument hashCode is matched, so it is answered with the proxy's identity hash.
     */
    private static boolean isHashCodeMethod(Method method) {
        return method.getName().equals("hashCode") && method.getParameterTypes().length == 0;
    }

}
