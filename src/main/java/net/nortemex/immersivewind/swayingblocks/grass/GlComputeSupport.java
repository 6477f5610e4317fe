package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.lang.reflect.Field;

import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindMod;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GLCapabilities;

/**
 * Capability probe for the compute-shader path. Availability is decided once, from GL 4.3 or the
 * matching ARB extensions, and the {@code GlBuffer} handle field is reached reflectively to unwrap
 * a {@link GpuBuffer} into its GL name for {@code glBindBufferBase}. Any failure keeps the path off.
 */
public final class GlComputeSupport {

    private static volatile boolean available;
    private static volatile Field handleField;
    private static boolean initialized;

    private GlComputeSupport() {
    }

    /**
     * Runs once: later calls return at once, even when the first probe found no support. It needs
     * a GL context current on the calling thread, because GL.getCapabilities reads that thread's
     * context.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;

        GLCapabilities caps = GL.getCapabilities();
        // GL 4.3 core includes compute shaders, SSBOs and image load/store. Below 4.3, all three
        // ARB extensions must be present.
        boolean computeCaps = caps.OpenGL43
                || (caps.GL_ARB_compute_shader && caps.GL_ARB_shader_storage_buffer_object
                    && caps.GL_ARB_shader_image_load_store);

        Field field = null;
        try {
            field = Class.forName("com.mojang.blaze3d.opengl.GlBuffer").getDeclaredField("handle");
            field.setAccessible(true);
        } catch (Throwable t) {
            WindMod.LOGGER.warn("ImmersiveWind: cannot reach GlBuffer.handle");
        }
        handleField = field;

        // Both parts are required. Without the handle field no GpuBuffer can be bound to an SSBO
        // slot.
        available = computeCaps && field != null;

        if (ModConfig.getDebugMode()) {
            WindMod.LOGGER.info(
                "ImmersiveWind grass compute support: available={} (gl='{}' glsl='{}' GL43={} ARB_compute={} ARB_ssbo={} ARB_imageload={} bufferHandle={})",
                available,
                GL11C.glGetString(GL11C.GL_VERSION),
                GL11C.glGetString(GL20C.GL_SHADING_LANGUAGE_VERSION),
                caps.OpenGL43,
                caps.GL_ARB_compute_shader,
                caps.GL_ARB_shader_storage_buffer_object,
                caps.GL_ARB_shader_image_load_store,
                field != null);
        }

        if (!available) {
            WindMod.LOGGER.warn("ImmersiveWind: GPU compute unavailable, swaying grass will stay off");
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    /** Returns the underlying GL buffer name, or 0 if it cannot be resolved. */
    public static int bufferHandle(GpuBuffer buffer) {
        Field field = handleField;
        if (field == null || buffer == null) return 0;
        // Any reflective failure maps to 0, which callers treat as an unresolved buffer.
        try {
            return field.getInt(buffer);
        } catch (Throwable t) {
            return 0;
        }
    }
}
