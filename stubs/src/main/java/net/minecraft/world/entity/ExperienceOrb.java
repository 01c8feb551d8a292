// Stand-in for Minecraft's ExperienceOrb (the host's, not the mod's): experience lying in the level.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Spawns the amount as one orb (nothing for 0). */
    public static void award(Level level, Vec3 pos, int amount) {
        // Spawns one orb for the whole amount; Minecraft splits the amount into several sized
        // orbs.
        if (amount > 0) {
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public Component getName() {
        return Component.literal("Experience Orb");
    }
}
