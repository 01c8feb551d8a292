// Stand-in for Forge's InputEvent: MouseScrollingEvent before the game acts on the wheel; cancelling consumes it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public class InputEvent {
    public static class MouseScrollingEvent extends InputEvent {
        public static final CancellableEventBus<MouseScrollingEvent> BUS = new CancellableEventBus<>();
        /**
         * Forge's event also gives the horizontal delta and cursor position; this stub keeps only
         * deltaY.
         */
        private final double deltaY;

        public MouseScrollingEvent(double deltaY) {
            this.deltaY = deltaY;
        }

        public double getDeltaY() { return deltaY; }
    }
}
