// Stand-in for the vendor SDK's ISC service registry (outside library not served by any registry).
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of @IscService classes; {@code service(name).method(name).call(args)} invokes the static
 * @IscMethod method of that name whose parameters take the arguments.
 */
public final class IscServiceManager {

    private static final Map<String, Class<?>> SERVICES = new ConcurrentHashMap<>();

    private IscServiceManager() {
    }

    public static void register(Class<?> serviceClass) throws IscException {
        IscService service = serviceClass.getAnnotation(IscService.class);
        if (service == null) {
            throw new IscException(serviceClass.getName() + " has no @IscService");
        }
        SERVICES.put(service.value(), serviceClass);
    }

    public static Service service(String name) throws IscException {
        Class<?> serviceClass = SERVICES.get(name);
        if (serviceClass == null) {
            throw new IscException("unknown ISC service: " + name);
        }
        return new Service(name, serviceClass);
    }

    public static final class Service {
        private final String name;
        private final Class<?> serviceClass;

        Service(String name, Class<?> serviceClass) {
            this.name = name;
            this.serviceClass = serviceClass;
        }

        public MethodCall method(String methodName) throws IscException {
            List<Method> candidates = new ArrayList<>();
            for (Method m : serviceClass.getMethods()) {
                IscMethod annotation = m.getAnnotation(IscMethod.class);
                if (annotation != null && annotation.value().equals(methodName)
                        && Modifier.isStatic(m.getModifiers())) {
                    candidates.add(m);
                }
            }
            if (candidates.isEmpty()) {
                throw new IscException("unknown ISC method: " + name + "." + methodName);
            }
            return new MethodCall(name + "." + methodName, candidates);
        }
    }

    public static final class MethodCall {
        private final String fullName;
        private final List<Method> candidates;

        MethodCall(String fullName, List<Method> candidates) {
            this.fullName = fullName;
            this.candidates = candidates;
        }

        public Object call(Object... args) throws IscException {
            Object[] actual = args == null ? new Object[0] : args;
            for (Method m : candidates) {
                if (accepts(m.getParameterTypes(), actual)) {
                    try {
                        return m.invoke(null, actual);
                    } catch (InvocationTargetException e) {
                        throw new IscException(fullName + " failed: " + e.getCause(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IscException(fullName + " failed: " + e, e);
                    }
                }
            }
            throw new IscException("no " + fullName + " takes " + actual.length + " such arguments");
        }

        private static boolean accepts(Class<?>[] types, Object[] args) {
            if (types.length != args.length) {
                return false;
            }
            for (int i = 0; i < types.length; i++) {
                if (args[i] == null ? types[i].isPrimitive() : !types[i].isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }
    }
}
