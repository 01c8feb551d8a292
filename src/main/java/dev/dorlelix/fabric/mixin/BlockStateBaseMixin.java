/*
 * Runs at the return of a block state's destroy-progress calculation and passes the vanilla value
 * through BreakTime.scaleProgress with the player, position and state.
 */
package dev.dorlelix.fabric.mixin;

import dev.dorlelix.mining.BreakTime;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales the per-tick break progress by the size of the player's active shape. */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {

    /**
     * Injecting at RETURN means the vanilla progress is already computed and available to read.
     */
    @Inject(method = "getDestroyProgress", at = @At("RETURN"), cancellable = true)
    private void dorlelix$scaleBreakTime(Player player, BlockGetter level, BlockPos pos,
                                          CallbackInfoReturnable<Float> info) {
        float progress = info.getReturnValueF();
        // The double cast is needed because the compiler sees this mixin class, not the target, so
        // a direct cast would not compile.
        float scaled = BreakTime.scaleProgress(player, pos, (BlockState) (Object) this, progress);
        // The return value is only overridden when scaling changed it.
        if (scaled != progress) {
            info.setReturnValue(scaled);
        }
    }
}
