/*
 * Stand-in for the game engine, the native library libthieves, which is not part of this code.
 * Robolectric runs each native method of the framework through the shadows in this package; each
 * records its name and arguments here, in order. It calls nothing back: where the engine would
 * call into the framework, a test or a run does it.
 */
package engine;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Engine {
    private static final List<String> calls = new ArrayList<String>();

    /** Set by a test: both nativeShouldChangeText then refuse every edit. */
    public static volatile boolean refuseText = false;

    private Engine() {
    }

    /** Records one call, as "name(arg, arg)". */
    static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(describe(args[i]));
        }
        calls.add(call.append(')').toString());
        Engine.class.notifyAll();
    }

    /** Arrays, iterators and the framework's value objects by their contents. */
    private static String describe(Object arg) {
        if (arg instanceof byte[]) {
            return new String((byte[]) arg, Charset.forName("UTF-8"));
        }
        if (arg instanceof Object[]) {
            return Arrays.toString((Object[]) arg);
        }
        if (arg instanceof Iterator) {
            List<String> items = new ArrayList<String>();
            for (Iterator<?> it = (Iterator<?>) arg; it.hasNext(); ) {
                items.add(fields(it.next()));
            }
            return items.toString();
        }
        return String.valueOf(arg);
    }

    /** A value object's fields, "{a=1, b=2}". */
    static String fields(Object value) {
        List<String> parts = new ArrayList<String>();
        for (Field field : value.getClass().getDeclaredFields()) {
            // Robolectric's instrumentation adds a field of its own.
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().startsWith("__robo")) {
                field.setAccessible(true);
                try {
                    parts.add(field.getName() + "=" + field.get(value));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return "{" + String.join(", ", parts) + "}";
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    /**
     * Waits up to five seconds, for calls made on the GL thread, until a call starting with
     * prefix has been recorded; returns the first such call.
     */
    public static synchronized String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no engine call " + prefix + " in " + calls);
            }
            Engine.class.wait(left);
        }
    }
}
