// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type its lambda or method reference takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a class (static) or an object (instance). */
    void register(Object target);

    /** Posts an event to its listeners; true when it was cancelled. */
    boolean post(Event event);
}
