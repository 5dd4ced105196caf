// Stand-in for Forge's event bus: calls each listener whose event type the posted event is.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // A lambda's event type is not kept at run time, so the listener is offered every event and
        // an event of another type is told apart by the cast failing at the lambda's own boundary.
        listeners.add(event -> {
            try {
                ((Consumer<Event>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())
                        && !trace[0].getClassName().contains("$$Lambda")) {
                    throw e;
                }
            }
        });
    }

    @Override
    public void register(Object target) {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || method.getParameterCount() != 1
                    || (target instanceof Class<?>) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> eventType = method.getParameterTypes()[0];
            Object receiver = target instanceof Class<?> ? null : target;
            method.setAccessible(true);
            listeners.add(event -> {
                if (eventType.isInstance(event)) {
                    try {
                        method.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    @Override
    public boolean post(Event event) {
        // Unlike Forge, every listener still runs after the event is cancelled. Forge skips those
        // not set to receiveCanceled.
        for (Consumer<Event> listener : listeners) {
            listener.accept(event);
        }
        return event.isCanceled();
    }

    /** Stand-in helper: drops every listener (a new server boot in the same JVM). */
    public void clear() {
        listeners.clear();
    }
}
