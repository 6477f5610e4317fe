/*
 * Compiles one GLSL compute shader from the mod's resources, caches its uniform locations, and
 * wraps the per-pass GL calls around it. A pass is begin, which binds the program and sets the
 * frame-wide uniforms, then optional setDeltaTime and bindEntities, then one or more dispatch
 * calls, then end. Each dispatch binds blade input, output and optional state buffers as storage
 * buffers at slots 0 to 2 and launches one invocation per blade. end adds a memory barrier, clears
 * slots 0 to 3 and rebinds the earlier program. Buffers are turned into GL names through
 * GlComputeSupport.bufferHandle, and a name of 0 skips the work.
 */
package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindMod;

import org.lwjgl.opengl.ARBComputeShader;
import org.lwjgl.opengl.ARBShaderImageLoadStore;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL43C;

/** A grass compute program plus the bind-and-dispatch plumbing around it. */
public final class GrassComputeProgram {

    /** Invocations per workgroup — must match layout(local_size_x) in the shaders. */
    private static final int LOCAL_SIZE = 64;

    private final String shaderPath;
    /**
     * Set by begin and read by end, so passes must not nest: a second begin would overwrite the
     * saved program.
     */
    private int prevProgram;

    private int programId = -1;
    /**
     * Three states: both false means not yet tried, valid means linked, failed means a compile was
     * tried and failed and will not be retried until cleanup.
     */
    private boolean valid;
    private boolean failed;

    /**
     * Each location stays -1 until a link succeeds; GL silently ignores uniform calls at -1, so a
     * uniform the shader lacks or optimises away is skipped.
     */
    private int uBladeCount = -1;
    private int uSectionOrigin = -1;
    private int uWindDir = -1;
    private int uTime = -1;
    private int uWindStrength = -1;
    private int uCameraPos = -1;
    private int uPlayerPos = -1;
    private int uAnimationDistance = -1;
    private int uOutStrideUints = -1;
    private int uDeltaTime = -1;
    private int uEntityCount = -1;

    public GrassComputeProgram() {
        this("shaders/grass_sway.comp");
    }

    public GrassComputeProgram(String shaderPath) {
        this.shaderPath = shaderPath;
    }

    /**
     * Needs a current GL context; returns quickly once valid, and after a failure returns false
     * without touching GL.
     */
    public boolean ensureCompiled() {
        if (valid) return true;
        if (failed) return false;
        failed = true;   // any early return below keeps it failed

        String source = loadSource(shaderPath);
        if (source == null) return false;

        int shader = GL20C.glCreateShader(GL43C.GL_COMPUTE_SHADER);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == GL11C.GL_FALSE) {
            // The info log is read up to 8192 characters, and the shader is deleted because no
            // program will use it.
            WindMod.LOGGER.error("Compute shader compile failed: {}", GL20C.glGetShaderInfoLog(shader, 8192));
            GL20C.glDeleteShader(shader);
            return false;
        }

        int program = GL20C.glCreateProgram();
        GL20C.glAttachShader(program, shader);
        GL20C.glLinkProgram(program);
        GL20C.glDeleteShader(shader);   // flagged for deletion, freed when detached
        if (GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS) == GL11C.GL_FALSE) {
            WindMod.LOGGER.error("Compute program link failed: {}", GL20C.glGetProgramInfoLog(program, 8192));
            // On link failure programId stays -1, so cleanup has nothing to delete.
            GL20C.glDeleteProgram(program);
            return false;
        }

        this.programId = program;
        uBladeCount = GL20C.glGetUniformLocation(program, "uBladeCount");
        uSectionOrigin = GL20C.glGetUniformLocation(program, "uSectionOrigin");
        uWindDir = GL20C.glGetUniformLocation(program, "uWindDir");
        uTime = GL20C.glGetUniformLocation(program, "uTime");
        uWindStrength = GL20C.glGetUniformLocation(program, "uWindStrength");
        uCameraPos = GL20C.glGetUniformLocation(program, "uCameraPos");
        uPlayerPos = GL20C.glGetUniformLocation(program, "uPlayerPos");
        uAnimationDistance = GL20C.glGetUniformLocation(program, "uAnimationDistance");
        uOutStrideUints = GL20C.glGetUniformLocation(program, "uOutStrideUints");
        uDeltaTime = GL20C.glGetUniformLocation(program, "uDeltaTime");
        uEntityCount = GL20C.glGetUniformLocation(program, "uEntityCount");

        // Set only after every location has been queried, so a valid program always has its
        // locations ready.
        valid = true;
        failed = false;

        if (ModConfig.getDebugMode())
            WindMod.LOGGER.info("Compute program compiled ({}, id={})", shaderPath, programId);

        return true;
    }

    /** Binds the program and uploads the frame-constant wind / animation uniforms.
     *  {@link #end()} restores the program that was bound before. */
    public void begin(float windDirX, float windDirZ, float time, float windStrength,
                      float camX, float camY, float camZ,
                      float playerX, float playerY, float playerZ,
                      float animationDistance) {
        prevProgram = GL20C.glGetInteger(GL20C.GL_CURRENT_PROGRAM);
        GL20C.glUseProgram(programId);
        GL20C.glUniform3f(uWindDir, windDirX, 0.0f, windDirZ);
        GL20C.glUniform1f(uTime, time);
        GL20C.glUniform1f(uWindStrength, windStrength);
        GL20C.glUniform3f(uCameraPos, camX, camY, camZ);
        GL20C.glUniform3f(uPlayerPos, playerX, playerY, playerZ);
        GL20C.glUniform1f(uAnimationDistance, animationDistance);
        // The shader gets the vertex stride in 32-bit words, not bytes; a 32-byte vertex would
        // give 8.
        GL20C.glUniform1i(uOutStrideUints, GrassVertexFormat.stride() / 4);
    }

    /**
     * Sets a uniform on the bound program, so it only takes effect between begin and end.
     */
    public void setDeltaTime(float seconds) {
        GL20C.glUniform1f(uDeltaTime, seconds);
    }

    /** Binds the entity buffer at slot 3; a null or unresolvable buffer sets the count to 0. */
    public void bindEntities(com.mojang.blaze3d.buffers.GpuBuffer entities, int count) {
        int handle = entities == null ? 0 : GlComputeSupport.bufferHandle(entities);
        // Binding name 0 clears slot 3, so the count drops to 0 to keep the shader from reading
        // entity entries.
        if (handle == 0) count = 0;
        GL20C.glUniform1i(uEntityCount, count);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 3, handle);
    }

    public void dispatch(com.mojang.blaze3d.buffers.GpuBuffer input,
                         com.mojang.blaze3d.buffers.GpuBuffer output,
                         int bladeCount,
                         float originX, float originY, float originZ) {
        // No state buffer is bound here, so slot 2 keeps whatever an earlier dispatch in the same
        // pass bound, until end clears it.
        dispatch(input, output, null, bladeCount, originX, originY, originZ);
    }

    /** Blade dispatch; {@code state} is bound at slot 2 when given. */
    public void dispatch(com.mojang.blaze3d.buffers.GpuBuffer input,
                         com.mojang.blaze3d.buffers.GpuBuffer output,
                         com.mojang.blaze3d.buffers.GpuBuffer state,
                         int bladeCount,
                         float originX, float originY, float originZ) {
        int inHandle = GlComputeSupport.bufferHandle(input);
        int outHandle = GlComputeSupport.bufferHandle(output);
        // Nothing is bound or set when either buffer has no name, so the blade-count and origin
        // uniforms keep their earlier values.
        if (inHandle == 0 || outHandle == 0) return;

        GL20C.glUniform1i(uBladeCount, bladeCount);
        GL20C.glUniform3f(uSectionOrigin, originX, originY, originZ);

        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, inHandle);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, outHandle);
        if (state != null) {
            int stateHandle = GlComputeSupport.bufferHandle(state);
            if (stateHandle != 0) GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 2, stateHandle);
        }

        // Ceiling division: 100 blades give (100 + 63) / 64 = 2 groups, or 128 invocations, so the
        // last group can run past bladeCount; 0 blades give 0 groups.
        ARBComputeShader.glDispatchCompute((bladeCount + LOCAL_SIZE - 1) / LOCAL_SIZE, 1, 1);
    }

    /** Barrier so the dispatch's SSBO writes are visible to the draw that reads them. */
    public void end() {
        // The storage bit covers later shader reads of the output, and the vertex-attribute bit
        // covers reading it as vertex data.
        ARBShaderImageLoadStore.glMemoryBarrier(GL43C.GL_SHADER_STORAGE_BARRIER_BIT
                | ARBShaderImageLoadStore.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT);
        // All four slots are cleared, including slot 3 when bindEntities was never called this
        // pass.
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 2, 0);
        GL30C.glBindBufferBase(GL43C.GL_SHADER_STORAGE_BUFFER, 3, 0);
        GL20C.glUseProgram(prevProgram);
    }

    /** Reads a compute source from the mod's shader resources. */
    private static String loadSource(String shaderPath) {
        try {
            // The path is resolved in the immersivewind namespace; the default constructor uses
            // shaders/grass_sway.comp.
            Identifier id = Identifier.fromNamespaceAndPath("immersivewind", shaderPath);
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
            if (resource.isEmpty()) {
                WindMod.LOGGER.error("Compute shader not found: {}", id);
                return null;
            }
            // The whole stream is read as UTF-8, and try-with-resources closes it even when
            // reading throws.
            try (InputStream s = resource.get().open()) {
                return new String(s.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // A null return makes ensureCompiled return false with failed still set.
            WindMod.LOGGER.error("Failed to load compute shader {}", shaderPath, e);
            return null;
        }
    }

    /**
     * Deletes the program and resets both flags so the next ensureCompiled compiles again; the
     * stale locations are replaced when that link succeeds.
     */
    public void cleanup() {
        if (programId != -1) {
            GL20C.glDeleteProgram(programId);
            programId = -1;
        }
        valid = false;
        failed = false;   // allows a later recompile
    }
}
