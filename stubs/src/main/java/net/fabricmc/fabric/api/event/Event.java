// Stand-in for Fabric API's Event: listeners in registration order and an invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** invokerFactory gets the live listener list and returns the callback that calls them. */
    public Event(Function<List<T>, T> invokerFactory) {
        // Runs the factory once over a live view; Fabric rebuilds the invoker on each
        // registration.
        this.invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
    }

    public T invoker() { return invoker; }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }
}
