// Stand-in for NeoForge's SubmitCustomGeometryEvent: lets mods submit geometry while the world frame is gathered.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final SubmitNodeCollector collector;
    private final PoseStack poseStack;

    public SubmitCustomGeometryEvent(SubmitNodeCollector collector, PoseStack poseStack) {
        this.collector = collector;
        this.poseStack = poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }
    public PoseStack getPoseStack() { return poseStack; }
}
