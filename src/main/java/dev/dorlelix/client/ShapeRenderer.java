package dev.dorlelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import dev.dorlelix.config.ClientConfig;
import dev.dorlelix.config.DorleLixConfig;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * In-world preview of the highlighted blocks: a filled mesh and an edge-line outline, both
 * optionally drawn through walls. Nothing is drawn while a shaderpack renders its shadow pass.
 */
public final class ShapeRenderer {

    /** Offset that moves the overlay off the block faces so it does not z-fight them. */
    private static final float INFLATE = 0.0025F;

    /** Distance at which lines are drawn at their configured width. */
    private static final double WIDTH_REFERENCE_DISTANCE = 2.5;

    /** Never grow past twice the configured width, however close the camera gets. */
    private static final float MAX_WIDTH_FACTOR = 2.0F;

    /** Floor for the distance-scaled width, unless the configured width is lower. */
    private static final float MIN_LINE_WIDTH = 1.0F;

    // ---------------------------------------------------------------- pipelines

    private static RenderPipeline fillPipeline(String name, boolean renderThroughBlocks) {
        // Fill colour comes from the outline colour setting, with its own alpha.
        return depth(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET), renderThroughBlocks)
                .withLocation("pipeline/dorlelix_fill_" + name)
                // Both sides of each face render.
                .withCull(false)
                .build();
    }

    private static RenderPipeline linesPipeline(String name, boolean renderThroughBlocks) {
        RenderPipeline.Builder builder = depth(RenderPipeline.builder(RenderPipelines.LINES_SNIPPET), renderThroughBlocks)
                .withLocation("pipeline/dorlelix_lines_" + name)
                .withCull(false);
        // The lines need alpha blending.
        builder.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
        return builder.build();
    }

    /**
     * Without depth writes, overlapping translucent preview faces do not hide one another.
     */
    private static RenderPipeline.Builder depth(RenderPipeline.Builder builder, boolean renderThroughBlocks) {
        // Through-wall pipelines always pass the depth test; neither variant writes depth.
        return builder.withDepthStencilState(new DepthStencilState(
                renderThroughBlocks ? CompareOp.ALWAYS_PASS : CompareOp.GREATER_THAN_OR_EQUAL, false));
    }

    private static RenderType fillType(boolean renderThroughBlocks) {
        // Both variants are created together, so checking one field is enough; they are built on
        // first draw, not at class load.
        if (fillThrough == null) {
            fillThrough = RenderType.create("dorlelix_fill_through",
                    RenderSetup.builder(FILL_THROUGH).createRenderSetup());
            fillDepth = RenderType.create("dorlelix_fill_depth",
                    RenderSetup.builder(FILL_DEPTH).createRenderSetup());
        }
        return renderThroughBlocks ? fillThrough : fillDepth;
    }

    private static RenderType linesType(boolean renderThroughBlocks, float lineWidth) {
        if (linesThrough == null) {
            linesThrough = RenderType.create("dorlelix_lines_through",
                    RenderSetup.builder(LINES_THROUGH).createRenderSetup());
            linesDepth = RenderType.create("dorlelix_lines_depth",
                    RenderSetup.builder(LINES_DEPTH).createRenderSetup());
        }
        return renderThroughBlocks ? linesThrough : linesDepth;
    }

    /**
     * Must stay above the static block: static initialisers run in text order, and moving these
     * below it would pass null pipelines to assignIrisPipeline.
     */
    private static final RenderPipeline FILL_THROUGH = fillPipeline("through", true);
    private static final RenderPipeline FILL_DEPTH = fillPipeline("depth", false);
    private static final RenderPipeline LINES_THROUGH = linesPipeline("through", true);
    private static final RenderPipeline LINES_DEPTH = linesPipeline("depth", false);

    static {
        // Shaderpacks draw these pipelines with their own matching programs.
        ShaderCompat.assignIrisPipeline(FILL_THROUGH, "BASIC");
        ShaderCompat.assignIrisPipeline(FILL_DEPTH, "BASIC");
        ShaderCompat.assignIrisPipeline(LINES_THROUGH, "LINES");
        ShaderCompat.assignIrisPipeline(LINES_DEPTH, "LINES");
    }

    /**
     * No initialisers, so class loading leaves these null until the first draw fills them.
     */
    private static RenderType fillThrough;
    private static RenderType fillDepth;
    private static RenderType linesThrough;
    private static RenderType linesDepth;

    private static float linesWidth = -1;

    private ShapeRenderer() {
    }

    /** Everything a frame draws from, gathered once so the geometry callbacks read one consistent snapshot. */
    private record Frame(List<DorleLixClient.Face> faces, List<int[]> edges, ClientConfig config,
                         float red, float green, float blue, boolean shaders) {

        boolean fill() {
            // Zero fill alpha skips the fill pass entirely; under a shaderpack the fill also needs
            // fillWithShaders.
            return config.renderFill && config.fillAlpha > 0
                    && !faces.isEmpty() && (!shaders || config.fillWithShaders);
        }

        boolean outline() {
            return config.renderOutline && !edges.isEmpty();
        }

        /** Under a shaderpack outlines are drawn fully opaque. */
        float outlineAlpha() {
            return shaders ? 1F : config.outlineAlpha;
        }
    }

    /** Current frame, or null when there is nothing to draw. Null also while a shaderpack is drawing its shadow map. */
    private static Frame frame() {
        // Checked first so the list lookups are skipped when nothing will be drawn.
        if (!DorleLixClient.isKeyHeld() || ShaderCompat.isRenderingShadowPass()) {
            return null;
        }
        // Faces and the outline are independent sources.
        List<DorleLixClient.Face> faces = DorleLixClient.faces();
        List<int[]> edges = DorleLixClient.edges();
        if (faces.isEmpty() && edges.isEmpty()) {
            return null;
        }
        ClientConfig config = DorleLixConfig.client();
        if (!config.renderOutline && !config.renderFill) {
            return null;
        }
        // For example 0x4DD9FF gives red 0x4D / 255 ≈ 0.30, green 0xD9 / 255 ≈ 0.85, blue 1.0.
        int rgb = parseColor(config.outlineColor);
        return new Frame(faces, edges, config,
                ((rgb >> 16) & 0xFF) / 255F, ((rgb >> 8) & 0xFF) / 255F, (rgb & 0xFF) / 255F,
                ShaderCompat.isShaderPackActive());
    }

    /** Camera position, for distance-dependent line width. */
    private static Vec3 cameraPosition() {
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        return camera.position();
    }

    /** Whether a preview would be drawn now. */
    public static boolean hasSelection() {
        // Builds a full frame snapshot each call; it is not cached between calls.
        return frame() != null;
    }

    /**
     * Submits the preview geometry. Translation to camera-relative space happens here.
     */
    public static void submit(SubmitNodeCollector collector, PoseStack modelViewStack) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        boolean renderThroughBlocks = frame.config.renderThroughBlocks;
        float lineWidth = frame.config.lineWidth;

        Vec3 camera = cameraPosition();

        // Vertices are submitted in world coordinates; this translation makes them
        // camera-relative, and the pop restores the stack for later renderers.
        modelViewStack.pushPose();
        modelViewStack.translate(-camera.x, -camera.y, -camera.z);

        if (frame.fill()) {
            float a = frame.config.fillAlpha;
            collector.submitCustomGeometry(modelViewStack, fillType(renderThroughBlocks), (pose, buffer) -> {
                for (DorleLixClient.Face face : frame.faces) {
                    for (int[] corner : DorleLixClient.corners(face.pos(), face.direction())) {
                        buffer.addVertex(pose,
                                        inflate(corner[0], face.pos().getX()),
                                        inflate(corner[1], face.pos().getY()),
                                        inflate(corner[2], face.pos().getZ()))
                                .setColor(frame.red, frame.green, frame.blue, a);
                    }
                }
            });
        }
        if (frame.outline()) {
            float a = frame.outlineAlpha();
            collector.submitCustomGeometry(modelViewStack, linesType(renderThroughBlocks, lineWidth), (pose, buffer) -> {
                for (int[] edge : frame.edges) {
                    float[] n = direction(edge);
                    for (int end = 0; end < 2; end++) {
                        // An edge is laid out as x0, y0, z0, x1, y1, z1; end 0 reads the first
                        // three, end 1 the last three.
                        buffer.addVertex(pose, edge[end * 3], edge[end * 3 + 1], edge[end * 3 + 2])
                                .setColor(frame.red, frame.green, frame.blue, a)
                                .setNormal(pose, n[0], n[1], n[2])
                                .setLineWidth(vertexWidth(lineWidth, edge, end, camera));
                    }
                }
            });
        }

        modelViewStack.popPose();
    }

    /** Moves a face corner slightly away from the block it belongs to. */
    private static float inflate(int corner, int blockOrigin) {
        // A corner equal to the block origin lies on the low side and moves down, otherwise it
        // moves up, so the face sits just outside the block: for a block at x = 5, corner 5
        // becomes 4.9975 and corner 6 becomes 6.0025.
        return corner + (corner == blockOrigin ? -INFLATE : INFLATE);
    }

    /** Normalised edge direction, used as the line normal. */
    private static float[] direction(int[] edge) {
        float dx = edge[3] - edge[0];
        float dy = edge[4] - edge[1];
        float dz = edge[5] - edge[2];
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        return new float[]{dx / length, dy / length, dz / length};
    }

    /**
     * Line width scaled inversely with distance: at most twice the configured width, and never
     * below the smaller of the configured width and {@link #MIN_LINE_WIDTH}.
     */
    private static float scaledWidth(float lineWidth, double distance) {
        // Distance is clamped to 0.01 to avoid division by zero. With width 2: at distance 5 this
        // gives 1.0; at 1 it gives 5, capped to 4; at 20 it gives 0.25, raised to min(2, 1) = 1.
        float scaled = (float) (lineWidth * WIDTH_REFERENCE_DISTANCE / Math.max(distance, 0.01));
        return Math.max(Math.min(lineWidth, MIN_LINE_WIDTH),
                Math.min(lineWidth * MAX_WIDTH_FACTOR, scaled));
    }

    /** {@code edge} holds two points as six coordinates; {@code end} picks the first or second. */
    private static float vertexWidth(float lineWidth, int[] edge, int end, Vec3 camera) {
        double dx = edge[end * 3] - camera.x;
        double dy = edge[end * 3 + 1] - camera.y;
        double dz = edge[end * 3 + 2] - camera.z;
        return scaledWidth(lineWidth, Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    /** Widest vertex width over all edges, rounded to a quarter. */
    private static float frameWidth(float lineWidth, List<int[]> edges, Vec3 camera) {
        float widest = 0;
        for (int[] edge : edges) {
            widest = Math.max(widest, vertexWidth(lineWidth, edge, 0, camera));
            widest = Math.max(widest, vertexWidth(lineWidth, edge, 1, camera));
        }
        return Math.round(widest * 4F) / 4F;
    }

    /** {@code RRGGBB} hex to packed RGB, with a safe fallback for hand-edited configs. */
    private static int parseColor(String hex) {
        try {
            String value = hex.startsWith("#") ? hex.substring(1) : hex;
            // Only the low six hex digits are kept, so "7F112233" gives 0x112233; values too large
            // for an int throw and take the fallback.
            return Integer.parseInt(value, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0x4DD9FF;
        }
    }

}
