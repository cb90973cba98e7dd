/*
 * Finds once, at class load, the public Throwable method addSuppressed taking a single Throwable,
 * and keeps it in addSuppressedMethod, or null when no such method exists.
 */
package reflect.support;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSupport {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        Method method = null;
        // The first method matching both name and signature wins and ends the scan.
        for (int i = 0; i < methods.length; i++) {
            Method candidate = methods[i];
            if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = candidate.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                // A parameter list of any other length compares null against Throwable and is
                // skipped.
                if (Intrinsics.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
                    method = candidate;
                    break;
                }
            }
        }
        addSuppressedMethod = method;
        // Scans for getSuppressed; the position found is not used.
        int index = 0;
        for (; index < methods.length && !Intrinsics.areEqual(methods[index].getName(), "getSuppressed"); index++) {}
    }
}
