package dev.dorlelix.shape;

import dev.dorlelix.DorleLix;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Which tool vein mining judges at a position: the main hand, or, when Better
 * Inventory is installed, the tool its lookup picks for that position.
 */
public final class MiningTool {

    private static final String BETTER_INVENTORY =
            "dev.fallingcloud.betterinventory.logic.ToolService";

    private static Method toolForDestroy;

    /**
     * Set before the attempt, so the lookup runs once per process even when it fails.
     */
    private static boolean looked;

    private MiningTool() {
    }

    /**
     * The tool for this position. Without Better Inventory this is the main hand.
     * Looked up reflectively because Better Inventory is an optional dependency.
     */
    public static ItemStack of(Player player, BlockPos pos) {
        ItemStack hand = player.getMainHandItem();
        Method helper = helper();
        // A null position skips the lookup and uses the main hand.
        if (helper == null || pos == null) return hand;
        try {
            Object tool = helper.invoke(null, player, pos, hand);
            // A result that is not an ItemStack, null included, falls back to the hand.
            return tool instanceof ItemStack stack ? stack : hand;
        } catch (Throwable t) {
            DorleLix.LOG.warn("Better Inventory's tool lookup failed, using the main hand from now on", t);
            // Dropping the method while looked stays true makes every later call use the main
            // hand.
            toolForDestroy = null;
            return hand;
        }
    }

    private static synchronized Method helper() {
        if (looked) return toolForDestroy;
        looked = true;
        try {
            Class<?> service = Class.forName(BETTER_INVENTORY);
            toolForDestroy = service.getMethod(
                    "toolForDestroy", Player.class, BlockPos.class, ItemStack.class);
            DorleLix.LOG.info("Better Inventory found: vein mining judges the tool belt's tool");
        } catch (ClassNotFoundException absent) {
            // Absence is expected and is not logged.
            toolForDestroy = null; // not installed, decided once
        } catch (Throwable t) {
            DorleLix.LOG.warn("Better Inventory found, but not its tool lookup; using the main hand", t);
            toolForDestroy = null;
        }
        return toolForDestroy;
    }
}
