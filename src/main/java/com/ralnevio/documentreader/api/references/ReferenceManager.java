package com.ralnevio.documentreader.api.references;

import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.Method;

/**
 * Reflection bridge to the core. Methods are looked up by their exact parameter types; a missing
 * method or a failed call gives null instead of throwing.
 */
public final class ReferenceManager {

    private ReferenceManager() {
    }

    public static Method getExecutionCallbackMethod(Class<?> cls, String name, Class<?>... paramTypes) {
        if (cls == null) {
            return null;
        }
        try {
            // getMethod finds public methods only, inherited ones included; parameter types must
            // match exactly, so a subclass type does not match.
            return cls.getMethod(name, paramTypes);
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static Method getExecutionCallbackMethod(Object target, String name, Class<?>... paramTypes) {
        return target == null ? null : getExecutionCallbackMethod(target.getClass(), name, paramTypes);
    }

    /**
     * A null target calls a static method.
     */
    public static Object executeCallback(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // Exceptions thrown by the method itself are swallowed too, and a void method also
            // gives null, so null does not prove a failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
