// Stand-in for Mojang's CompareOp (the host's, not the mod's): depth test comparisons.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS,
    GREATER_THAN_OR_EQUAL
}
