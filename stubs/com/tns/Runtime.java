package com.tns;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/**
 * Stand-in for the Java API of an embedded JavaScript engine (V8 over JNI) that runs only on Android
 * devices. There, every bridge class (annotated with {@link JavaScriptImplementation}, or generated
 * under com.tns.gen for a script object that implements a Java interface) has a JavaScript
 * object behind it: the bridge's constructor links the two with {@link #initInstance(Object)}, and
 * {@link #callJSMethod} runs the script object's method of the given name.
 * <p>
 * Here a plain Java object plays the JavaScript side of a bridge:
 * <ul>
 * <li>{@link #register(Class, Function)} before bridges of a class are built: {@code initInstance}
 * asks the factory of the bridge's class (or of its nearest registered superclass) for the Java side,
 * giving it the bridge;</li>
 * <li>{@link #bind(Object, Object)} binds a bridge that is already built (replacing any binding).</li>
 * </ul>
 * {@code callJSMethod} calls the Java side's public method of the same name and argument count (number
 * arguments are converted to the parameter's number type, as script numbers have no Java type) and
 * returns the result as exactly the type asked: {@code void} gives null, int/double/long/float/short/byte
 * and their boxes give Integer/Double/Long/..., boolean gives Boolean, other types are cast. A call on
 * an unbound bridge or to a missing method throws IllegalStateException, as a script error would; an
 * exception thrown by the Java side reaches the caller unchanged.
 */
public class Runtime {
    private static final Map<Class<?>, Function<Object, ?>> factories = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Object, Object> javaSides = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(double.class, Double.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
    }

    /**
     * Bridges of this class (and its subclasses) built from now on get the factory's object as their
     * JavaScript side. A null factory removes the registration.
     */
    public static void register(Class<?> bridgeClass, Function<Object, ?> javaSideFactory) {
        if (javaSideFactory == null) {
            factories.remove(bridgeClass);
        } else {
            factories.put(bridgeClass, javaSideFactory);
        }
    }

    public static void bind(Object bridge, Object javaSide) {
        javaSides.put(bridge, javaSide);
    }

    /**
     * If neither the bridge's class nor any of its superclasses has a factory, the bridge is
     * simply left unbound and nothing is thrown. On a device, the runtime creates the script
     * object at this point.
     */
    public static void initInstance(Object bridge) {
        for (Class<?> c = bridge.getClass(); c != null; c = c.getSuperclass()) {
            Function<Object, ?> factory = factories.get(c);
            if (factory != null) {
                bind(bridge, factory.apply(bridge));
                return;
            }
        }
    }

    public static Object callJSMethod(Object bridge, String methodName, Class<?> returnType, Object[] args) {
        Object javaSide = javaSides.get(bridge);
        if (javaSide == null) {
            throw new IllegalStateException("No JavaScript side bound to " + bridge.getClass().getName());
        }
        Method method = findMethod(javaSide.getClass(), methodName, args);
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = convert(args[i], method.getParameterTypes()[i]);
        }
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(javaSide, converted);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return returnType == void.class || returnType == Void.class ? null : convert(result, returnType);
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length && accepts(method, args)) {
                return method;
            }
        }
        throw new IllegalStateException(type.getName() + " has no method " + name + " taking " + args.length + " arguments");
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            Class<?> type = box(types[i]);
            boolean ok = args[i] == null ? !types[i].isPrimitive()
                    : type.isInstance(args[i]) || (args[i] instanceof Number && Number.class.isAssignableFrom(type));
            if (!ok) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        Class<?> boxed = BOXES.get(type);
        return boxed != null ? boxed : type;
    }

    /** Numbers become the asked number type; anything else must already be of that type. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        Class<?> boxed = box(type);
        if (value instanceof Number && !boxed.isInstance(value)) {
            Number n = (Number) value;
            if (boxed == Integer.class) return n.intValue();
            if (boxed == Long.class) return n.longValue();
            if (boxed == Double.class) return n.doubleValue();
            if (boxed == Float.class) return n.floatValue();
            if (boxed == Short.class) return n.shortValue();
            if (boxed == Byte.class) return n.byteValue();
        }
        return boxed.cast(value);
    }
}
