// Stand-in for Forge's RenderHighlightEvent: Block lets a mod replace the outline of the targeted block.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class RenderHighlightEvent {
    @FunctionalInterface
    public interface CustomRenderer {
        void render(SubmitNodeCollector collector, PoseStack poseStack, Camera camera);
    }

    public static class Block extends RenderHighlightEvent {
        public static final EventBus<Block> BUS = new EventBus<>();
        private CustomRenderer customRenderer;

        public void setCustomRenderer(CustomRenderer renderer) { this.customRenderer = renderer; }

        public CustomRenderer getCustomRenderer() { return customRenderer; }
    }
}
