// Stand-in for Minecraft's Player (the host's, not the mod's): a player with an inventory, hunger and experience.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final String name;
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private float totalExhaustion;
    private int experience;

    protected Player(Level level) {
        this(level, "Player");
    }

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public boolean isCreative() {
        // Always false here; Minecraft reads the player's game mode.
        return false;
    }

    public boolean mayBuild() {
        return true;
    }

    /** Hunger work: every 4 exhaustion costs a saturation point, then a food point. Creative players feel none. */
    public void causeFoodExhaustion(float amount) {
        if (isCreative()) {
            return;
        }
        totalExhaustion += amount;
        exhaustion += amount;
        // Spends the exhaustion at once; Minecraft caps it at 40 and spends 4 per tick in its food
        // data.
        while (exhaustion >= 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0) {
                saturation = Math.max(saturation - 1.0F, 0);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturation;
    }

    /** All exhaustion caused so far. */
    public float getTotalExhaustion() {
        return totalExhaustion;
    }

    public int getExperience() {
        return experience;
    }

    public void giveExperiencePoints(int points) {
        // Only sums points; Minecraft also turns them into levels and level progress.
        experience += points;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** The held tool's speed on this block, after the loader's break-speed hook when the server runs the mod. */
    public float getDestroySpeed(BlockState state, BlockPos pos) {
        // No efficiency, haste, underwater or airborne changes apply, unlike Minecraft.
        float speed = getMainHandItem().getDestroySpeed(state);
        return standin.Game.serverHasMod() ? standin.LoaderHooks.breakSpeed(serverSide(), state, pos, speed) : speed;
    }

    /** The server's player this one is (itself on the server; the client's player forwards). */
    protected net.minecraft.server.level.ServerPlayer serverSide() {
        return standin.Game.player;
    }
}
