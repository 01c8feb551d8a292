package dev.dorlelix.fabric.mixin;

import dev.dorlelix.mining.BreakTime;

import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales the per-tick break progress by the size of the player's active shape. */
@Mixin(class_4970.class_4971.class)
public abstract class BlockStateBaseMixin {

    /**
     * Injecting at RETURN means the scaling applies to the final vanilla value, after all of its
     * own modifiers.
     */
    @Inject(method = "method_26165", at = @At("RETURN"), cancellable = true)
    private void dorlelix$scaleBreakTime(class_1657 player, class_1922 level, class_2338 pos,
                                          CallbackInfoReturnable<Float> info) {
        float progress = info.getReturnValueF();
        float scaled = BreakTime.scaleProgress(player, pos, (class_2680) (Object) this, progress);
        // The return value is replaced only when scaling actually changed it. Otherwise it is left
        // as vanilla produced it.
        if (scaled != progress) {
            info.setReturnValue(scaled);
        }
    }
}
