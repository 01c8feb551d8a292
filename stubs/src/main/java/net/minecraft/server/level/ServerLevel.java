// Stand-in for Minecraft's ServerLevel (the host's, not the mod's): the server's world; its tick ages entities and lets players pick up.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    /** Chunks -8..7 on both axes start loaded (blocks -128..127). */
    public ServerLevel(MinecraftServer server) {
        super(server, false);
        for (int cx = -8; cx < 8; cx++) {
            for (int cz = -8; cz < 8; cz++) {
                setChunkLoaded(new BlockPos(cx * 16, 0, cz * 16), true);
            }
        }
    }

    public void tick() {
        tickEntities();
        for (Entity entity : getEntities()) {
            if (entity instanceof ServerPlayer player && player.isAlive()) {
                // Pickup happens in the level's tick here. In Minecraft, each player touches
                // nearby items and orbs during its own tick.
                pickUp(player);
            }
        }
        getEntities().removeIf(e -> !e.isAlive());
    }

    /** Items without pick-up delay and orbs within a block of the player go to it. */
    private void pickUp(ServerPlayer player) {
        AABB reach = new AABB(player.blockPosition()).inflate(1.0);
        for (ItemEntity item : getEntitiesOfClass(ItemEntity.class, reach, i -> i.isAlive() && !i.hasPickUpDelay())) {
            String what = item.getItem().toString();
            if (player.getInventory().add(item.getItem())) {
                item.discard();
            }
            standin.Game.out.println("picked up " + what);
        }
        for (ExperienceOrb orb : getEntitiesOfClass(ExperienceOrb.class, reach, Entity::isAlive)) {
            player.giveExperiencePoints(orb.getValue());
            orb.discard();
            standin.Game.out.println("picked up " + orb.getValue() + " experience");
        }
    }
}
