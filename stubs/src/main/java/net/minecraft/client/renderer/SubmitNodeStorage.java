// Stand-in for Minecraft's SubmitNodeStorage (the host's, not the mod's): collects one frame's submitted geometry.
// Here it runs each geometry callback at once and keeps, per render type, the vertex count and the bounds of the
// vertices after the pose (camera-relative, as the GPU would get them); no GPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    /** What one render type received: the vertex count and the box around the posed vertices. */
    public static final class Batch implements VertexConsumer {
        private int vertices;
        private final double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        private final double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};

        public int vertices() {
            return vertices;
        }

        public double[] min() {
            return min;
        }

        public double[] max() {
            return max;
        }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            double[] p = pose.transform(x, y, z);
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], p[i]);
                max[i] = Math.max(max[i], p[i]);
            }
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            return check();
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return check();
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return check();
        }

        private VertexConsumer check() {
            if (vertices == 0) {
                throw new IllegalStateException("vertex attribute set before addVertex");
            }
            return this;
        }
    }

    private final Map<RenderType, Batch> batches = new LinkedHashMap<>();

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), batches.computeIfAbsent(type, t -> new Batch()));
    }

    /** The geometry per render type, in submission order. */
    public Map<RenderType, Batch> batches() {
        return batches;
    }
}
