// Stand-in for Minecraft's GameType (the host's, not the mod's): the game modes.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public boolean isBlockPlacingRestricted() {
        return this == ADVENTURE || this == SPECTATOR;
    }

    /** The mode of this name, or null. */
    public static GameType byName(String name) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        // Unknown names give null here; Minecraft's byName falls back to survival.
        return null;
    }
}
