// Stand-in for Forge's BlockEvent: BreakEvent before a player breaks a block; cancelled, or a DENY result, stops the break.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public class BlockEvent {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    public enum Result {
        DENY, DEFAULT, ALLOW;

        public boolean isDenied() { return this == DENY; }
    }

    public static class BreakEvent extends BlockEvent {
        public static final CancellableEventBus<BreakEvent> BUS = new CancellableEventBus<>();
        private final Player player;
        /**
         * Nothing in this stub sets the result, so getResult() always returns DEFAULT, unlike
         * Forge, where a listener can change it.
         */
        private Result result = Result.DEFAULT;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() { return player; }
        public Result getResult() { return result; }
    }
}
