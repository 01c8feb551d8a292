// Stand-in for Forge EventBus 7's CancellableEventBus: listeners that return true cancel the event.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Predicate;

public class CancellableEventBus<T> extends EventBus<T> {
    public Predicate<T> addListener(Predicate<T> listener) {
        return addListener((byte) 0, listener);
    }

    public Predicate<T> addListener(byte priority, Predicate<T> listener) {
        add(priority, listener);
        return listener;
    }
}
