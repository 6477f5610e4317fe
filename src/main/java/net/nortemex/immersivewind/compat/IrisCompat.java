package net.nortemex.immersivewind.compat;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.block.state.BlockState;
import net.nortemex.immersivewind.wind.WindMod;

import org.joml.Matrix4f;

/**
 * Reaches Iris, when it is loaded, through its public API by reflection, so Iris is not needed at
 * compile time. Without Iris, or when its API cannot be reached, every answer is the one for "no
 * shader pack in use".
 */
public final class IrisCompat {
    /** Iris's API interface and its instance; both null without Iris. Resolved once. */
    private static final Class<?> API_CLASS;
    private static final Object API;

    static {
        Class<?> apiClass = null;
        Object api = null;
        if (FabricLoader.getInstance().isModLoaded("iris")) {
            try {
                apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = apiClass.getMethod("getInstance").invoke(null);
            } catch (Throwable t) {
                WindMod.LOGGER.warn("ImmersiveWind: could not reach the Iris API, shader packs will not see swaying blocks");
            }
        }
        API_CLASS = api == null ? null : apiClass;
        API = api;
    }

    private IrisCompat() {}

    /** A shadow-pass draw: the shadow camera's matrices and position, and the partial tick. */
    @FunctionalInterface
    public interface ShadowRenderCallback {
        void render(Matrix4f modelView, Matrix4f projection, double cameraX, double cameraY, double cameraZ,
                    float tickDelta);
    }

    /** Calls one of the API's no-argument boolean queries; false without Iris or on any failure. */
    private static boolean ask(String method) {
        if (API == null) return false;
        try {
            return (Boolean) API_CLASS.getMethod(method).invoke(API);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether a shader pack is in use. */
    public static boolean isShadersEnabled() {
        return ask("isShaderPackInUse");
    }

    public static boolean isRenderingShadowPass() {
        return ask("isRenderingShadowPass");
    }

    /**
     * Hands the pipeline to the shader pack's program of that name (an {@code IrisProgram}
     * constant). True when Iris took it; false without Iris or when it has no such program.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean assignProgram(RenderPipeline pipeline, String program) {
        if (API == null) return false;
        try {
            Class<? extends Enum> programs = (Class<? extends Enum>) Class.forName("net.irisshaders.iris.api.v0.IrisProgram");
            API_CLASS.getMethod("assignPipeline", RenderPipeline.class, programs)
                    .invoke(API, pipeline, Enum.valueOf(programs, program));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The shadow programs are named in the same set as the others. */
    public static boolean assignShadowProgram(RenderPipeline pipeline, String program) {
        return assignProgram(pipeline, program);
    }

    /**
     * Iris's public API has no hook into its shadow pass, so the callback is never registered and
     * never called; the result says so.
     */
    public static boolean registerShadowRenderCallback(ShadowRenderCallback callback) {
        return false;
    }

    /**
     * The shader pack's id for the block, for the {@code mc_Entity} vertex field. Iris's public API
     * does not expose its block ids, so this is 0, the id of an unlisted block. A constant is safe
     * to read from the scan threads.
     */
    public static float blockIdFor(BlockState state) {
        return 0f;
    }
}
