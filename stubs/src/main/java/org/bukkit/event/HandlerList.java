// Stands in for the Paper API: the registered event methods, and the firing of events to them.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HandlerList {
    private static final Map<Listener, List<Method>> HANDLERS = new LinkedHashMap<>();

    public static void register(Listener listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                HANDLERS.computeIfAbsent(listener, l -> new ArrayList<>()).add(method);
            }
        }
    }

    public static void call(Object event) {
        for (Map.Entry<Listener, List<Method>> entry : List.copyOf(HANDLERS.entrySet())) {
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(entry.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // A handler that throws fails the whole call here; Paper logs the error and
                    // goes on to the next handler.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    public static void unregisterAll(Listener listener) { HANDLERS.remove(listener); }
}
