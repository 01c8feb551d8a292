// Stand-in for Minecraft's ServerPlayerGameMode (the host's, not the mod's): the player's game mode and how it breaks and uses blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) {
            return false;
        }
        gameType = type;
        return true;
    }

    public boolean isCreative() {
        return gameType.isCreative();
    }

    /**
     * The player breaks the block: the loader's break event first (when the server runs the mod), then the
     * block is removed; outside creative the tool wears and, with the right tool, the block drops its loot.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.mayBuild()) {
            return false;
        }
        if (standin.Game.serverHasMod() && !standin.LoaderHooks.beforeBreak(level, player, pos, state)) {
            return false;
        }
        // There is no playerWillDestroy call on the block before removal here, unlike Minecraft.
        if (!level.removeBlock(pos)) {
            return false;
        }
        if (isCreative()) {
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean correct = player.hasCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        if (correct) {
            state.getBlock().playerDestroy(level, player, pos, state, used);
        }
        return true;
    }

    /** Right click on a block with the item: the loader's hook first, then the item's use (an axe strips a log). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        if (standin.Game.serverHasMod() && !standin.LoaderHooks.rightClickBlock(player, pos)) {
            return InteractionResult.FAIL;
        }
        if (stack.isEmpty() || gameType == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        // This goes straight to the item. Minecraft first lets the clicked block handle the click
        // and uses the item only when the block passes.
        return stack.getItem().useOn(player, level, pos, stack);
    }
}
