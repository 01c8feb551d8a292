// Stand-in for Mojang's RenderPipeline (the host's, not the mod's): the fixed state a draw runs with, built from snippets.
package com.mojang.renderpearl.api.pipeline;

public final class RenderPipeline {
    private final String location;
    private final String vertexFormat;
    private final boolean cull;
    private final ColorTargetState colorTarget;
    private final DepthStencilState depthStencil;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexFormat = b.vertexFormat;
        this.cull = b.cull;
        this.colorTarget = b.colorTarget;
        this.depthStencil = b.depthStencil;
    }

    /**
     * Copies only each snippet's vertex format, even a null one, and a set colour target; the
     * library copies every value a snippet sets and skips unset ones.
     */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.vertexFormat = snippet.vertexFormat();
            if (snippet.colorTarget() != null) {
                builder.colorTarget = snippet.colorTarget();
            }
        }
        return builder;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location + " [" + vertexFormat + (cull ? ", cull" : ", no cull")
                + ", depth " + depthStencil.depthTest() + (depthStencil.writeDepth() ? " write" : " no-write")
                + (colorTarget.blendFunction() != null ? ", blend" : ", opaque") + "]";
    }

    /** Shared defaults a pipeline starts from. */
    public record Snippet(String vertexFormat, ColorTargetState colorTarget) {
    }

    public static final class Builder {
        private String location;
        private String vertexFormat = "POSITION_COLOR";
        private boolean cull = true;
        private ColorTargetState colorTarget = new ColorTargetState(null);
        private DepthStencilState depthStencil = new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true);

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTarget = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencil = state;
            return this;
        }

        /**
         * Only the location is checked, unlike the library, which also needs shaders.
         */
        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("RenderPipeline needs a location");
            }
            return new RenderPipeline(this);
        }
    }
}
