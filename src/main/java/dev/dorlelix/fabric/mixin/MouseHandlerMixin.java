/*
 * Intercepts mouse wheel events before vanilla processing and hands the vertical offset to
 * DorleLixClient.handleScroll.
 */
package dev.dorlelix.fabric.mixin;

import dev.dorlelix.client.DorleLixClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Client-only: cancels the vanilla scroll handling when the mod consumes the wheel.
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {

    /**
     * The (JDD)V descriptor selects the overload taking the window handle and two double offsets.
     */
    @Inject(method = "onScroll(JDD)V", at = @At("HEAD"), cancellable = true)
    private void dorlelix$onScroll(long window, double xOffset, double yOffset, CallbackInfo info) {
        // Only the vertical offset is forwarded, and the horizontal one is ignored.
        if (DorleLixClient.handleScroll(yOffset)) {
            info.cancel();
        }
    }
}
