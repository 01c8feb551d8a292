package dev.dorlelix.client;

import dev.dorlelix.DorleLix;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional support for shader packs (Iris or OptiFine) in the DorleLix selection highlight.
 *
 * <p>Iris and OptiFine are looked up by name with {@link Class#forName(String, boolean, ClassLoader)}
 * and reached only through reflection, so DorleLix still starts without either of them. Iris is
 * reached through its {@code IrisApi} and its pipeline classes; OptiFine's shadow pass flag is read
 * from {@code Shaders} and its shader state from {@code Config}.
 */
public final class ShaderCompat {

    /**
     * Every class name is only passed to find(), so a missing mod yields null rather than a
     * linkage error.
     */
    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";
    private static final String IRIS_PROGRAM = "net.irisshaders.iris.api.v0.IrisProgram";
    private static final String OPTIFINE_SHADERS = "net.optifine.shaders.Shaders";
    private static final String OPTIFINE_CONFIG = "net.optifine.Config";
    private static final String IRIS = "net.irisshaders.iris.Iris";
    private static final String IRIS_PIPELINE_MANAGER = "net.irisshaders.iris.pipeline.PipelineManager";
    private static final String IRIS_PIPELINE = "net.irisshaders.iris.pipeline.WorldRenderingPipeline";
    private static final String IRIS_PHASE = "net.irisshaders.iris.pipeline.WorldRenderingPhase";

    /**
     * Set once the first lookup starts, so lookups run at most once and a failed one is never
     * retried.
     */
    private static boolean looked;
    private static Object iris;
    private static Method irisShadowPass;
    private static Method irisPackInUse;
    private static Field optifineShadowPass;
    private static Method optifineShaders;
    private static Method irisPipelineManager;
    private static Method irisPipelineNullable;
    private static Method irisGetPhase;
    private static Method irisSetPhase;
    private static Object irisOutlinePhase;

    private ShaderCompat() {
        // static helper
    }

    private static void lookUp() {
        if (looked) {
            return;
        }
        // Set before anything can fail, so even a partial lookup counts as done.
        looked = true;
        Class<?> irisApi = find(IRIS_API);
        if (irisApi != null) {
            try {
                // getInstance is static, hence the null receiver.
                iris = irisApi.getMethod("getInstance").invoke(null);
                irisShadowPass = irisApi.getMethod("isRenderingShadowPass");
                irisPackInUse = irisApi.getMethod("isShaderPackInUse");
                DorleLix.LOG.info("Iris API found, enabling shader pack support for the highlight");
            } catch (Throwable t) {
                DorleLix.LOG.warn("Iris is installed but its API could not be used", t);
                // Later checks treat a null iris as "Iris absent". Because it is set before the
                // two getMethod calls, a non-null iris means both methods were found.
                iris = null;
            }
            // Runs even when the API failed, since beginOutline depends only on irisOutlinePhase.
            lookUpIrisPhase();
        }
        Class<?> optifine = find(OPTIFINE_SHADERS);
        if (optifine != null) {
            try {
                // A public static field, read later with getBoolean(null).
                optifineShadowPass = optifine.getField("isShadowPass");
                DorleLix.LOG.info("OptiFine found, enabling shader pack support for the highlight");
            } catch (Throwable t) {
                DorleLix.LOG.warn("OptiFine is installed but its shadow pass flag could not be read", t);
            }
            Class<?> config = find(OPTIFINE_CONFIG);
            if (config != null) {
                try {
                    optifineShaders = config.getMethod("isShaders");
                } catch (Throwable ignored) {
                    // without it only Iris can report an active shader pack
                }
            }
            // Only checked when OptiFine's Shaders class is present.
            warnAboutFastRender();
        }
    }

    /**
     * Finds Iris's OUTLINE render phase and the methods needed to read and set the current phase of
     * the active pipeline. Leaves the phase unset if any of it is missing.
     */
    private static void lookUpIrisPhase() {
        try {
            Class<?> phase = find(IRIS_PHASE);
            Class<?> pipeline = find(IRIS_PIPELINE);
            Class<?> manager = find(IRIS_PIPELINE_MANAGER);
            Class<?> core = find(IRIS);
            if (phase == null || pipeline == null || manager == null || core == null) {
                return;
            }
            // Without an OUTLINE constant the phase stays null and beginOutline does nothing, even
            // if the methods below resolve.
            for (Object constant : phase.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals("OUTLINE")) {
                    irisOutlinePhase = constant;
                }
            }
            irisPipelineManager = core.getMethod("getPipelineManager");
            irisPipelineNullable = manager.getMethod("getPipelineNullable");
            irisGetPhase = pipeline.getMethod("getPhase");
            irisSetPhase = pipeline.getMethod("setPhase", phase);
        } catch (Throwable t) {
            // Cleared on any failure so beginOutline never calls methods that were only partly
            // found.
            irisOutlinePhase = null;
            DorleLix.LOG.debug("Iris render phases not available", t);
        }
    }

    /**
     * Whether a shader pack is in use right now, for either Iris or OptiFine.
     *
     * @return true if a shader pack is loaded and applied
     */
    public static boolean isShaderPackActive() {
        lookUp();
        try {
            // Iris is asked first. A null result fails to unbox and falls into the catch as false.
            if (iris != null && irisPackInUse != null && (Boolean) irisPackInUse.invoke(iris)) {
                return true;
            }
            // isShaders is static, hence the null receiver.
            return optifineShaders != null && (Boolean) optifineShaders.invoke(null);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Switches the active Iris pipeline to its OUTLINE render phase.
     *
     * <p>If the phase lookup fails at runtime, the phase is not looked for again.
     *
     * @return the previous phase to pass to {@link #endOutline}, or null if nothing was switched
     */
    public static Object beginOutline() {
        lookUp();
        if (irisOutlinePhase == null) {
            return null;
        }
        try {
            // getPipelineManager is static. The pipeline is null when none is active, and then
            // nothing is switched.
            Object pipeline = irisPipelineNullable.invoke(irisPipelineManager.invoke(null));
            if (pipeline == null) {
                return null;
            }
            // Read before the switch so endOutline can put it back.
            Object previous = irisGetPhase.invoke(pipeline);
            irisSetPhase.invoke(pipeline, irisOutlinePhase);
            return previous;
        } catch (Throwable t) {
            // Any runtime failure turns off outline switching for the rest of the session.
            irisOutlinePhase = null;
            return null;
        }
    }

    /**
     * Restores the phase returned by {@link #beginOutline}. Does nothing for a null token.
     */
    public static void endOutline(Object token) {
        // A non-null token only comes from a successful beginOutline, so the methods below are
        // already resolved.
        if (token == null) {
            return;
        }
        try {
            // The pipeline is fetched again rather than kept from beginOutline.
            Object pipeline = irisPipelineNullable.invoke(irisPipelineManager.invoke(null));
            if (pipeline != null) {
                irisSetPhase.invoke(pipeline, token);
            }
        } catch (Throwable ignored) {
            // the phase is left as it is
        }
    }

    /**
     * Logs a warning when OptiFine's "Fast Render" option is on, since the highlight may not show
     * with it.
     */
    private static void warnAboutFastRender() {
        Class<?> config = find(OPTIFINE_CONFIG);
        if (config == null) {
            return;
        }
        try {
            if ((Boolean) config.getMethod("isFastRender").invoke(null)) {
                DorleLix.LOG.warn("OptiFine Fast Render is on. If the DorleLix highlight does not show, turn it off under Video Settings > Performance.");
            }
        } catch (Throwable ignored) {
            // only an advisory message
        }
    }

    /**
     * Whether the current draw is building a shadow map for a shader pack rather than the frame.
     *
     * @return true if the current draw is a shadow render rather than the frame
     */
    public static boolean isRenderingShadowPass() {
        lookUp();
        try {
            // A non-null iris implies irisShadowPass was found.
            if (iris != null && (Boolean) irisShadowPass.invoke(iris)) {
                return true;
            }
            return optifineShadowPass != null && optifineShadowPass.getBoolean(null);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tells Iris to run {@code program} when it draws with {@code pipeline}.
     *
     * <p>{@code program} is the name of an {@code IrisProgram} constant. The method is found by name
     * and signature, and nothing is done if Iris is absent or the call fails.
     */
    public static void assignIrisPipeline(Object pipeline, String program) {
        lookUp();
        if (iris == null) {
            return;
        }
        try {
            // Looked up on every call, not cached.
            Class<?> programType = find(IRIS_PROGRAM);
            if (programType == null) {
                return;
            }
            Object value = null;
            for (Object constant : programType.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(program)) {
                    value = constant;
                }
            }
            if (value == null) {
                return;
            }
            // The first assignPipeline whose first parameter accepts the pipeline is called. The
            // second parameter type is not checked, and if no method matches nothing happens.
            for (Method method : iris.getClass().getMethods()) {
                if (method.getName().equals("assignPipeline")
                        && method.getParameterCount() == 2
                        && method.getParameterTypes()[0].isInstance(pipeline)) {
                    method.invoke(iris, pipeline, value);
                    return;
                }
            }
        } catch (Throwable t) {
            DorleLix.LOG.debug("Iris did not take pipeline assignment for {}", program, t);
        }
    }

    private static Class<?> find(String name) {
        try {
            // initialize=false loads the class without running its static initializers. The
            // context loader is tried when this class's loader cannot see it.
            return Class.forName(name, false, ShaderCompat.class.getClassLoader());
        } catch (Throwable t) {
            try {
                ClassLoader context = Thread.currentThread().getContextClassLoader();
                return context == null ? null : Class.forName(name, false, context);
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

}
