// Stand-in for Mojang's ColorTargetState (the host's, not the mod's): a pipeline's colour output, with its blending.
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
