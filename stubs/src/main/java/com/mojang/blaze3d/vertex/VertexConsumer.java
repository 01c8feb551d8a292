// Stand-in for Minecraft's VertexConsumer (the host's, not the mod's): receives the vertices of submitted geometry.
package com.mojang.blaze3d.vertex;

/**
 * Minecraft's interface also declares setUv, setLight and more, absent here.
 */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setLineWidth(float width);
}
