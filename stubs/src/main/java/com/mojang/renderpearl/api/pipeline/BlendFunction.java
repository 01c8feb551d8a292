// Stand-in for Mojang's BlendFunction (the host's, not the mod's): how a pipeline blends into its colour target.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(String source, String destination) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
}
