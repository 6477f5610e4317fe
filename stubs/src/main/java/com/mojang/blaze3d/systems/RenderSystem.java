// Stand-in for blaze3d's render system: the GL context on the client thread, the device, per-draw uniforms, the
// shared quad index buffer and samplers, and a per-frame count of the compute work the GPU ran.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.main.HostSummary;
import net.minecraft.client.renderer.DynamicUniforms;

import org.apache.logging.log4j.LogManager;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.ARBPipelineStatisticsQuery;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.system.MemoryUtil;

public final class RenderSystem {
    private static GpuDevice device;
    private static DynamicUniforms dynamicUniforms;
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static int computeQuery;
    /** The model-view matrix; the stand-in pushes no transform onto it, so it stays the identity. */
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    /**
     * Makes an OpenGL 4.5 core context current on this thread: a hidden GLFW window on the display, or without a
     * display a surfaceless EGL context (Mesa). False when neither can be made; the client then has no device.
     */
    public static boolean initRenderer() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        long window = GLFW.glfwInit() ? createWindow(false) : 0;
        if (window == 0) {
            GLFW.glfwTerminate();
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            window = GLFW.glfwInit() ? createWindow(true) : 0;
        }
        if (window == 0) {
            LogManager.getLogger("Minecraft").warn("No OpenGL 4.5 context: the client renders nothing");
            return false;
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        LogManager.getLogger("Minecraft").info("OpenGL {} ({})", GL11C.glGetString(GL11C.GL_VERSION), GL11C.glGetString(GL11C.GL_RENDERER));
        device = new GpuDevice();
        dynamicUniforms = new DynamicUniforms();
        if (GL.getCapabilities().GL_ARB_pipeline_statistics_query) computeQuery = GL15C.glGenQueries();
        return true;
    }

    private static long createWindow(boolean egl) {
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 4);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 5);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        if (egl) GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_EGL_CONTEXT_API);
        return GLFW.glfwCreateWindow(854, 480, "Minecraft", 0, 0);
    }

    public static GpuDevice getDevice() { return device; }
    public static DynamicUniforms getDynamicUniforms() { return dynamicUniforms; }
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) { return QUAD_INDICES; }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }
    public static Matrix4fc getModelViewMatrix() { return MODEL_VIEW_STACK; }

    /** The passes rasterise nothing, so there are no projection, fog or globals blocks to bind. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    /** Starts counting the compute shader invocations of a frame. */
    public static void beginFrame() {
        if (computeQuery != 0) GL15C.glBeginQuery(ARBPipelineStatisticsQuery.GL_COMPUTE_SHADER_INVOCATIONS_ARB, computeQuery);
    }

    /** Ends the frame's count and hands it to the host's summary (0 where the GL cannot count). */
    public static void endFrame() {
        if (computeQuery != 0) GL15C.glEndQuery(ARBPipelineStatisticsQuery.GL_COMPUTE_SHADER_INVOCATIONS_ARB);
        HostSummary.frame(computeQuery == 0 ? 0 : GL33C.glGetQueryObjecti64(computeQuery, GL15C.GL_QUERY_RESULT));
    }

    /** The shared index buffer for quads (0, 1, 2, 2, 3, 0 per quad), grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;
        private int indexCount;

        public GpuBuffer getBuffer(int indexCount) {
            if (buffer == null || indexCount > this.indexCount) {
                int quads = (indexCount + 5) / 6;
                ByteBuffer data = MemoryUtil.memAlloc(quads * 6 * 4);
                for (int q = 0; q < quads; q++) {
                    int v = q * 4;
                    data.putInt(v).putInt(v + 1).putInt(v + 2).putInt(v + 2).putInt(v + 3).putInt(v);
                }
                data.flip();
                if (buffer != null) buffer.close();
                buffer = new GlBuffer(data.remaining(), data);
                MemoryUtil.memFree(data);
                this.indexCount = quads * 6;
            }
            return buffer;
        }

        public VertexFormat.IndexType type() { return VertexFormat.IndexType.INT; }
    }

    /** Samplers, one per filter mode. */
    public static final class SamplerCache {
        private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

        public GpuSampler getClampToEdge(FilterMode filter) {
            return clampToEdge.computeIfAbsent(filter, GpuSampler::new);
        }
    }
}
