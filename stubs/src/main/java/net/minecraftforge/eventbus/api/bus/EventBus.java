// Stand-in for Forge EventBus 7's EventBus: the listeners of one event class, called by priority (highest first) on post.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class EventBus<T> {
    /** A listener; cancels says whether it returned true to cancel the event. */
    protected record Listener<T>(byte priority, Predicate<T> cancels) {
    }

    protected final List<Listener<T>> listeners = new ArrayList<>();

    /**
     * Returns the listener itself; Forge's EventBus 7 returns an EventListener handle here
     * instead.
     */
    public Consumer<T> addListener(Consumer<T> listener) {
        return addListener((byte) 0, listener);
    }

    public Consumer<T> addListener(byte priority, Consumer<T> listener) {
        add(priority, event -> {
            listener.accept(event);
            return false;
        });
        return listener;
    }

    protected void add(byte priority, Predicate<T> listener) {
        listeners.add(new Listener<>(priority, listener));
        listeners.sort(Comparator.comparingInt(l -> -l.priority()));
    }

    /** Calls every listener; true when one cancelled the event (the rest are then skipped). */
    public boolean post(T event) {
        for (Listener<T> listener : List.copyOf(listeners)) {
            if (listener.cancels().test(event)) return true;
        }
        return false;
    }
}
