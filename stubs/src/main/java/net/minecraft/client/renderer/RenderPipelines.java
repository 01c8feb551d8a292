// Stand-in for Minecraft's RenderPipelines (the host's, not the mod's): the snippets pipelines are built from.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET =
            new RenderPipeline.Snippet("POSITION_COLOR quads", new ColorTargetState(BlendFunction.TRANSLUCENT));
    public static final RenderPipeline.Snippet LINES_SNIPPET =
            new RenderPipeline.Snippet("POSITION_COLOR_NORMAL_LINE_WIDTH lines", null);

    private RenderPipelines() {
    }
}
