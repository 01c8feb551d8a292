// Stand-in for Forge EventBus 7's Priority: the named listener priority the mod uses.
package net.minecraftforge.eventbus.api.listener;

public final class Priority {
    /** The last priority before monitoring listeners. */
    public static final byte LOWEST = Byte.MIN_VALUE + 1;

    private Priority() {
    }
}
