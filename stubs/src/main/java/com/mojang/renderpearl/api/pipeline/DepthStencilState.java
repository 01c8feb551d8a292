// Stand-in for Mojang's DepthStencilState (the host's, not the mod's): a pipeline's depth test and depth write.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
