/*
 * Compiles the lantern sway compute shader lazily from a mod resource and drives it in a begin,
 * dispatch, end sequence. begin installs the program and the per-frame uniforms. Each dispatch
 * sets per-section uniforms, binds input, output and lantern buffers to storage slots 0, 1 and 2,
 * and launches enough 64-wide groups to cover the vertices. end issues a memory barrier, unbinds
 * the slots and restores the program that was active before begin.
 */
package net.nortemex.immersivewind.swayingblocks.lanterns;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.swayingblocks.grass.GlComputeSupport;
import net.nortemex.immersivewind.swayingblocks.grass.GrassVertexFormat;
import net.nortemex.immersivewind.wind.WindMod;

import org.lwjgl.opengl.ARBComputeShader;
import org.lwjgl.opengl.ARBShaderImageLoadStore;
import org.lwjgl.opengl.ARBShaderStorageBufferObject;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public final class LanternComputeProgram {
    /**
     * Used to round the work-group count up.
     */
    private static final int LOCAL_SIZE = 64;
    private static final String SHADER_PATH = "shaders/lantern_sway.comp";

    private int programId = -1;
    private boolean valid;
    /**
     * Set at the start of each compile attempt and cleared only on success or by cleanup, so a
     * broken shader is not recompiled every frame.
     */
    private boolean failed;
    /**
     * Uniform locations stay -1 until a successful compile, and glUniform calls on location -1 are
     * ignored by GL.
     */
    private int uVertexCount = -1;
    private int uSectionOrigin = -1;
    private int uWindDir = -1;
    private int uWindIntensity = -1;
    private int uTime = -1;
    private int uCameraPos = -1;
    private int uAnimationDistance = -1;
    private int uOutStrideUints = -1;
    /**
     * Program saved by begin and restored by end.
     */
    private int prevProgram;

    /**
     * Returns true at once when already valid. After one failed attempt it keeps returning false
     * until cleanup resets the flags.
     */
    public boolean ensureCompiled() {
        if (valid) return true;
        if (failed) return false;
        failed = true;

        String source = loadSource();
        if (source == null) return false;

        int shader = GL20C.glCreateShader(ARBComputeShader.GL_COMPUTE_SHADER);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == GL20C.GL_FALSE) {
            WindMod.LOGGER.error("Lantern compute compile failed: {}",
                    GL20C.glGetShaderInfoLog(shader, 8192));
            GL20C.glDeleteShader(shader);
            return false;
        }

        int program = GL20C.glCreateProgram();
        GL20C.glAttachShader(program, shader);
        GL20C.glLinkProgram(program);
        // Deleting the shader after linking only flags it; GL frees it once the program no longer
        // references it.
        GL20C.glDeleteShader(shader);
        if (GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS) == GL20C.GL_FALSE) {
            WindMod.LOGGER.error("Lantern compute link failed: {}",
                    GL20C.glGetProgramInfoLog(program, 8192));
            GL20C.glDeleteProgram(program);
            return false;
        }

        programId = program;
        uVertexCount = GL20C.glGetUniformLocation(program, "uVertexCount");
        uSectionOrigin = GL20C.glGetUniformLocation(program, "uSectionOrigin");
        uWindDir = GL20C.glGetUniformLocation(program, "uWindDir");
        uWindIntensity = GL20C.glGetUniformLocation(program, "uWindIntensity");
        uTime = GL20C.glGetUniformLocation(program, "uTime");
        uCameraPos = GL20C.glGetUniformLocation(program, "uCameraPos");
        uAnimationDistance = GL20C.glGetUniformLocation(program, "uAnimationDistance");
        uOutStrideUints = GL20C.glGetUniformLocation(program, "uOutStrideUints");
        valid = true;
        failed = false;
        if (ModConfig.getDebugMode()) {
            WindMod.LOGGER.info("Lantern compute program compiled (id={})", program);
        }
        return true;
    }

    /**
     * Must follow a true ensureCompiled. Every dispatch call depends on the program installed
     * here.
     */
    public void begin(float windDirX, float windDirZ, float windIntensity, float time,
                      float camX, float camY, float camZ, float animationDistance) {
        prevProgram = GL20C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        GL20C.glUseProgram(programId);
        // The wind direction goes to the shader with a zero y component.
        GL20C.glUniform3f(uWindDir, windDirX, 0.0f, windDirZ);
        GL20C.glUniform1f(uWindIntensity, windIntensity);
        GL20C.glUniform1f(uTime, time);
        GL20C.glUniform3f(uCameraPos, camX, camY, camZ);
        GL20C.glUniform1f(uAnimationDistance, animationDistance);
        // The output stride is passed in 4-byte units; for example, a 28-byte vertex gives 7.
        GL20C.glUniform1i(uOutStrideUints, GrassVertexFormat.stride() / 4);
    }

    public void dispatch(GpuBuffer input, GpuBuffer output, GpuBuffer lanterns,
                         int vertexCount, float originX, float originY, float originZ) {
        int inHandle = GlComputeSupport.bufferHandle(input);
        int outHandle = GlComputeSupport.bufferHandle(output);
        int lanternHandle = GlComputeSupport.bufferHandle(lanterns);
        // If any buffer has no GL handle, the section is skipped without dispatching, and the
        // remaining calls are unaffected.
        if (inHandle == 0 || outHandle == 0 || lanternHandle == 0) return;

        GL20C.glUniform1i(uVertexCount, vertexCount);
        GL20C.glUniform3f(uSectionOrigin, originX, originY, originZ);
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 0, inHandle);
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 1, outHandle);
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 2, lanternHandle);
        // Ceiling division: 130 vertices give (130 + 63) / 64 = 2 groups. The shader is handed
        // uVertexCount, so it can skip the extra invocations in the last group.
        ARBComputeShader.glDispatchCompute((vertexCount + LOCAL_SIZE - 1) / LOCAL_SIZE, 1, 1);
    }

    public void end() {
        // Make compute writes visible to both storage reads and vertex fetch
        ARBShaderImageLoadStore.glMemoryBarrier(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BARRIER_BIT
                | ARBShaderImageLoadStore.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT);
        // Clears the three storage slots so later GL work does not see these buffers still bound.
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL30C.glBindBufferBase(ARBShaderStorageBufferObject.GL_SHADER_STORAGE_BUFFER, 2, 0);
        GL20C.glUseProgram(prevProgram);
    }

    /**
     * Returns null if the resource is missing or reading it throws, and logs either case;
     * ensureCompiled then counts that as a failed attempt.
     */
    private static String loadSource() {
        try {
            Identifier id = Identifier.fromNamespaceAndPath("immersivewind", SHADER_PATH);
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
            if (resource.isEmpty()) {
                WindMod.LOGGER.error("Lantern compute shader not found: {}", id);
                return null;
            }
            try (InputStream s = resource.get().open()) {
                return new String(s.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            WindMod.LOGGER.error("Failed to load lantern compute shader", e);
            return null;
        }
    }

    /**
     * Resetting failed as well as valid makes the next ensureCompiled try a full compile again.
     */
    public void cleanup() {
        if (programId != -1) {
            GL20C.glDeleteProgram(programId);
            programId = -1;
        }
        valid = false;
        failed = false;
    }
}
