package net.nortemex.immersivewind.swayingblocks.grass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniforms;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.SectionPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.config.ModConfig;
import net.nortemex.immersivewind.wind.WindMod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/**
 * One indexed-quad {@link GrassSectionMesh} per chunk section, sway computed on the GPU by
 * {@link GrassComputeProgram}. Every section queued for drawing gets one compute dispatch per frame,
 * reading the static data from its {@code input} and writing the swayed vertices into its
 * {@code buffer}, which is then drawn through {@link GrassPipelines#GRASS}.
 *
 * <p>Sections are meshed incrementally (a bounded number per frame, missing and dirty ones), never
 * all at once. Only sections inside the frustum and within render distance are built and drawn.
 */
public final class GrassMeshRenderer {
    /**
     * Shared constants passed to every writeTransform call, so they must never be mutated.
     */
    private static final Vector4f WHITE = new Vector4f(1f, 1f, 1f, 1f);
    private static final Vector3f ZERO = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();
    /** Max sections meshed per frame: amortises first-load cost without a frame spike. */
    private static final int BUILDS_PER_FRAME = 4;
    /** Exponential smoothing base for the player position. */
    private static final double PLAYER_POS_SMOOTHING = 0.05;

    /** Floats per entity: (pos xyz, radius, height, strength, timeLastAffected). */
    private static final int ENTITY_STRIDE = 7;

    /** A section queued for this frame: its mesh and model-view transform. */
    private record Draw(long sectionKey, GrassSectionMesh mesh, GpuBufferSlice transform) {}

    /**
     * One mesh per section key, owned by this map: anything removed or replaced must be closed.
     */
    private final Long2ObjectMap<GrassSectionMesh> meshes = new Long2ObjectOpenHashMap<>();
    /**
     * May hold keys with no mesh yet. Such a key is built like a missing one and removed only
     * after a successful build.
     */
    private final LongSet dirty = new LongOpenHashSet();
    /** Reused every frame to avoid reallocating the visible-section list. */
    private final List<Draw> draws = new ArrayList<>();
    private final GrassComputeProgram compute = new GrassComputeProgram();

    // Smoothed player position and wall-clock frame-delta state.
    private Vec3 smoothedPlayerPos = Vec3.ZERO;
    /**
     * 0 means "no previous frame", so the next delta is 0 instead of time measured since some
     * earlier world.
     */
    private long lastFrameNanos = 0L;

    // Entity/blast storage buffer packed per frame; grown on demand in multiples of 32. Freed in
    //  cleanup().
    private GpuBuffer entityBuffer;
    /**
     * Capacity in entities, not bytes; always a multiple of 32 once allocated.
     */
    private int entityBufferCap;
    /**
     * Kept across frames because the shadow pass dispatches with deltaSeconds 0 and reuses the
     * last upload's count.
     */
    private int entityCount;
    /**
     * Scratch list of 7-float records, cleared and refilled on each upload.
     */
    private final List<float[]> nearbyEntities = new ArrayList<>();

    /**
     * Runs the sway compute for every queued draw. Entities are only re-uploaded when
     * {@code deltaSeconds} is positive; otherwise the last upload is reused.
     */
    private void dispatch(Minecraft client, float windDirX, float windDirZ, float time, float windStrength,
            double cameraX, double cameraY, double cameraZ, float animationDistance, float tickDelta,
            float deltaSeconds) {
        // Without a compiled compute program nothing is dispatched, and sections draw whatever
        // their buffers already hold.
        if (!compute.ensureCompiled()) return;
        // Only the main pass passes a positive delta, so entities are gathered at most once per
        // main frame.
        if (deltaSeconds > 0f) entityCount = uploadEntities(client, tickDelta, animationDistance);

        // The shadow pass (delta 0) reuses the main pass's point; only the first call snaps it.
        Vec3 playerPos = deltaSeconds > 0f || smoothedPlayerPos.equals(Vec3.ZERO)
                ? smoothedPlayerPos(client, tickDelta) : smoothedPlayerPos;
        // The player point is raised 0.8 above the entity's feet.
        compute.begin(windDirX, windDirZ, time, windStrength, (float) cameraX, (float) cameraY, (float) cameraZ,
                (float) playerPos.x, (float) playerPos.y + 0.8f, (float) playerPos.z, animationDistance);
        compute.setDeltaTime(deltaSeconds);
        // entityBuffer is still null when nothing has ever been uploaded, but entityCount is 0
        // then.
        compute.bindEntities(entityBuffer, entityCount);
        for (Draw draw : draws) {
            GrassSectionMesh mesh = draw.mesh();
            compute.dispatch(mesh.input(), mesh.buffer(), mesh.state(), mesh.bladeCount(), mesh.originX(),
                    mesh.originY(), mesh.originZ());
        }
        compute.end();
    }

    /** Drops a section's mesh and any pending rebuild for it. */
    public void invalidate(long sectionKey) {
        // Dropped from dirty too, so a later render does not count it against the build budget
        // before new instance data arrives.
        dirty.remove(sectionKey);
        GrassSectionMesh gone = meshes.remove(sectionKey);
        if (gone != null) gone.close();
    }

    /**
     * Marks a section's mesh stale. Unlike {@link #invalidate}, the old mesh keeps drawing until the
     * next {@link #render} rebuilds it from the fresh instance cache, subject to the normal per-frame
     * build budget.
     */
    public void markDirty(long sectionKey) {
        dirty.add(sectionKey);
    }

    /**
     * Pushes a just-relit section's blade instances into its existing mesh input without queuing a
     * rebuild.
     */
    public void refreshLight(long sectionKey, List<GrassRenderer.GrassInstanceData> instances) {
        GrassSectionMesh mesh = meshes.get(sectionKey);
        if (mesh != null) mesh.refreshInput(instances);
    }

    /**
     * Frees every section mesh but keeps the compute program and entity buffer. Use cleanup() for
     * those.
     */
    public void clear() {
        for (GrassSectionMesh mesh : meshes.values()) mesh.close();
        meshes.clear();
        dirty.clear();
    }

    /** Releases the compute program, the entity buffer and cached meshes. */
    public void cleanup() {
        clear();
        compute.cleanup();
        // Reset per-frame state too, so a world reload does not reuse stale baselines.
        smoothedPlayerPos = Vec3.ZERO;
        lastFrameNanos = 0L;
        entityCount = 0;
        // Blasts are static state, so they must be cleared here or they leak into the next world.
        GrassBlasts.clear();
        if (entityBuffer != null) {
            entityBuffer.close();
            entityBuffer = null;
            entityBufferCap = 0;
        }
    }

    /**
     * Gathers non-spectator entities within animation distance of the camera plus active blasts, and
     * uploads them as the 7-stride entity storage buffer the grass compute shader reads. Must run
     * before the dispatches that read it. Returns the count actually uploaded (0 when none).
     */
    private int uploadEntities(Minecraft client, float tickDelta, float animationDistance) {
        Entity camera = client.getCameraEntity();
        if (client.level == null || camera == null) return 0;

        Vec3 cameraPos = camera.getPosition(tickDelta);
        // Compared squared to skip a sqrt. Only horizontal (x/z) distance counts, so height is
        // ignored.
        double animDistSq = animationDistance * animationDistance;

        nearbyEntities.clear();
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity.isSpectator()) continue;
            Vec3 pos = entity.getPosition(tickDelta);
            double dx = pos.x - cameraPos.x, dz = pos.z - cameraPos.z;
            if (dx * dx + dz * dz > animDistSq) continue;
            // timeLastAffected 1e9 = far in the past.
            nearbyEntities.add(new float[] {
                    (float) pos.x, (float) pos.y, (float) pos.z,
                    entity.getBbWidth() * 0.5f + 0.3f, entity.getBbHeight(), 1f, 1e9f });
        }
        // Blasts are appended after the entities in the same list, filtered by the same squared
        // distance.
        GrassBlasts.collect(nearbyEntities, cameraPos, animDistSq);

        int count = nearbyEntities.size();
        if (count == 0) return 0;

        ensureEntityBuffer(count);
        if (entityBuffer == null) return 0;

        // The whole capacity is written, not just count, e.g. cap 32 is 32*7*4 = 896 bytes. Slots
        // past count stay zero from memCalloc.
        int byteLen = entityBufferCap * ENTITY_STRIDE * 4;
        ByteBuffer data = MemoryUtil.memCalloc(byteLen);
        try {
            for (int i = 0; i < count; i++) {
                float[] e = nearbyEntities.get(i);
                data.putFloat(e[0]).putFloat(e[1]).putFloat(e[2]).putFloat(e[3]).putFloat(e[4])
                        .putFloat(e[5]).putFloat(e[6]);
            }
            // Rewind after the puts; the limit covers the full capacity so the zero tail is
            // uploaded too.
            data.position(0).limit(byteLen);
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(entityBuffer.slice(), data);
        } finally {
            // Off-heap memory is not garbage-collected. Freeing in finally covers a failed write
            // as well.
            MemoryUtil.memFree(data);
        }
        return count;
    }

    /** (Re)allocates the entity storage buffer to hold {@code needed} entities (rounded, min 32). */
    private void ensureEntityBuffer(int needed) {
        if (entityBuffer != null && entityBufferCap >= needed) return;
        // Rounds up to a multiple of 32 with a floor of 32: needed 1 gives 32, needed 33 gives 64.
        // The buffer never shrinks.
        int cap = Math.max(32, ((needed + 31) / 32) * 32);
        // The old contents are lost, but the caller rewrites the buffer immediately after.
        if (entityBuffer != null) entityBuffer.close();
        entityBuffer = RenderSystem.getDevice().createBuffer(
                () -> "immersivewind:grass_entities",
                GpuBuffer.USAGE_COPY_DST,
                (long) cap * ENTITY_STRIDE * 4L);
        entityBufferCap = cap;
    }

    /** Wall-clock seconds since the previous frame, clamped to ≤100ms. */
    private float frameDeltaSeconds() {
        long now = System.nanoTime();
        // The first call after start or cleanup returns 0 rather than a huge delta.
        if (lastFrameNanos == 0L) { lastFrameNanos = now; return 0f; }
        float dt = (now - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = now;
        // Caps stalls and gaps at 100ms so time-based state cannot jump.
        return Math.clamp(dt, 0f, 0.1f);
    }

    /**
     * The camera entity's position, exponentially smoothed across calls. Falls back to a point far
     * below the terrain when there is no camera entity.
     */
    private Vec3 smoothedPlayerPos(Minecraft client, float tickDelta) {
        Entity cameraEntity = client.getCameraEntity();
        // With no camera entity, the player point is put far below any grass so it pushes nothing.
        if (cameraEntity == null) return new Vec3(0.0, -1000.0, 0.0);

        Vec3 rawPlayerPos = cameraEntity.position();
        // Vec3.ZERO doubles as "unset", so a camera entity standing exactly at the origin snaps
        // every call.
        if (smoothedPlayerPos.equals(Vec3.ZERO)) {
            smoothedPlayerPos = rawPlayerPos; // Snap to actual position on first use.
        } else {
            // Exponential smoothing weighted by the partial tick.
            double t = 1.0 - Math.pow(PLAYER_POS_SMOOTHING, tickDelta);
            smoothedPlayerPos = smoothedPlayerPos.add(rawPlayerPos.subtract(smoothedPlayerPos).scale(t));
        }
        return smoothedPlayerPos;
    }

    /**
     * Shadow pass: re-dispatches the compute against the shadow camera (so shadows sway like the
     * grass) and draws every resident, shadow-frustum-visible section. Skips the incremental mesh
     * build (cached meshes only) and the ViewBobCapture rotation (the matrices already are the
     * shadow view).
     */
    public void renderShadow(Long2ObjectMap<GrassRenderer.ChunkInstanceData> instances,
                             Matrix4f shadowModelView, Matrix4f shadowProjection,
                             double camX, double camY, double camZ,
                             float windDirX, float windDirZ, float time, float windStrength,
                             float animationDistance, float tickDelta) {
        // Nothing is drawn until the main render has built at least one mesh.
        if (meshes.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();

        Frustum shadowFrustum = new Frustum(shadowModelView, shadowProjection);
        shadowFrustum.prepare(camX, camY, camZ);

        draws.clear();
        int maxIndexCount = 0;
        for (GrassRenderer.ChunkInstanceData data : instances.values()) {
            if (!shadowFrustum.isVisible(data.bounds())) continue;
            GrassSectionMesh mesh = meshes.get(data.sectionKey());
            // The shadow pass never builds, so sections not yet meshed in the main pass cast no
            // shadow.
            if (mesh == null) continue;
            // Unlike render(), the section offset goes into the matrix here and the model offset
            // is ZERO.
            Matrix4f modelView = new Matrix4f(shadowModelView).translate(
                    (float) (mesh.originX() - camX), (float) (mesh.originY() - camY),
                    (float) (mesh.originZ() - camZ));
            GpuBufferSlice transform = dynamicUniforms.writeTransform(
                    modelView, WHITE, ZERO, IDENTITY);
            draws.add(new Draw(data.sectionKey(), mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }
        if (draws.isEmpty()) return;

        // Delta 0 reuses the entity upload from the main pass and advances nothing time-based.
        dispatch(client, windDirX, windDirZ, time, windStrength, camX, camY, camZ,
                animationDistance, tickDelta, 0f);

        if (ModConfig.getDebugMode()) {
            long now = Util.getMillis();
            if (now - lastShadowDebugMs > 2000) {
                lastShadowDebugMs = now;
                WindMod.LOGGER.info("[Grass] shadow pass drawing {}/{} sections",
                        draws.size(), instances.size());
            }
        }

        TextureAtlas blockAtlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        RenderSystem.AutoStorageIndexBuffer quadIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // One shared sequential quad index buffer, sized for the largest mesh, serves every draw.
        GpuBuffer indexBuffer = quadIndices.getBuffer(maxIndexCount);

        RenderTarget mainTarget = client.getMainRenderTarget();
        GpuTextureView colorView = mainTarget.getColorTextureView();
        GpuTextureView depthView = mainTarget.getDepthTextureView();
        if (colorView == null || depthView == null) return;

        // Draws into the bound main target without clearing color or depth.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "immersivewind:grass_shadow", colorView, OptionalInt.empty(),
                depthView, OptionalDouble.empty())) {
            pass.setPipeline(GrassPipelines.GRASS);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture("Sampler0", blockAtlas.getTextureView(), blockAtlas.getSampler());
            pass.bindTexture("Sampler2", client.gameRenderer.lightmap(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setIndexBuffer(indexBuffer, quadIndices.type());
            for (Draw draw : draws) {
                pass.setUniform("DynamicTransforms", draw.transform());
                pass.setVertexBuffer(0, draw.mesh().buffer());
                pass.drawIndexed(0, 0, draw.mesh().indexCount(), 1);
            }
        }
        // Emptied so the list does not keep mesh references between frames.
        draws.clear();
    }

    private long lastShadowDebugMs;

    /**
     * Rebuilds dirty / newly-resident sections (bounded per frame) inside the frustum and
     * render-distance gate, then dispatches the GPU sway for every drawn section and draws it.
     */
    public void render(Minecraft client, Camera camera, Frustum frustum,
            Long2ObjectMap<GrassRenderer.ChunkInstanceData> instances,
            float windDirX, float windDirZ, float time, float windStrength, float animationDistance,
            float tickDelta) {
        // Grass shadows come from the dedicated renderShadow() pass instead.
        if (IrisCompat.isRenderingShadowPass()) return;

        Vec3 cameraPos = camera.position();
        // The conjugate of the camera rotation is its inverse, turning world space into view
        // space.
        Quaternionf cameraOrientation = camera.rotation().conjugate(new Quaternionf());

        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();
        // With shaders enabled, apply the captured view bob to the model-view so grass moves with
        //  the terrain.
        boolean bobbed = IrisCompat.isShadersEnabled();

        draws.clear();
        int rebuilt = 0;
        int maxIndexCount = 0;

        // Floor before the shift keeps negative coordinates right: x = -0.5 floors to -1, and -1
        // >> 4 = -1.
        int camChunkX = (int) Math.floor(cameraPos.x) >> 4;
        int camChunkZ = (int) Math.floor(cameraPos.z) >> 4;
        int renderDist = client.options.getEffectiveRenderDistance();
        int maxChunkSq = renderDist * renderDist;

        for (GrassRenderer.ChunkInstanceData data : instances.values()) {
            if (!frustum.isVisible(data.bounds())) continue;

            long key = data.sectionKey();

            // Section distance from the camera, not counting the neighbouring ring.
            long ddx = Math.max(0, Math.abs(SectionPos.x(key) - camChunkX) - 1);
            long ddz = Math.max(0, Math.abs(SectionPos.z(key) - camChunkZ) - 1);

            // Render distance 12 gives 144. A section at ddx 12, ddz 0 is dropped; one at ddx 11,
            // ddz 5 (146) is dropped too.
            if (ddx * ddx + ddz * ddz >= maxChunkSq) continue;

            GrassSectionMesh mesh = meshes.get(key);
            // Only successful builds count against the budget. A null build leaves the key dirty
            // for the next frame and keeps the old mesh.
            if ((mesh == null || dirty.contains(key)) && rebuilt < BUILDS_PER_FRAME) {
                GrassSectionMesh rebuiltMesh = GrassSectionMesh.build(key, data.instances(), mesh);
                if (rebuiltMesh != null) {
                    // The map never holds a closed mesh.
                    GrassSectionMesh prev = meshes.put(key, rebuiltMesh); // Swap in rebuilt mesh before freeing the old.
                    if (prev != null) prev.close();
                    dirty.remove(key);
                    mesh = rebuiltMesh;
                    rebuilt++;
                }
            }

            // Without a cached mesh there is nothing to draw yet.
            if (mesh == null) continue;

            // A fresh matrix per section because the translation differs per draw.
            Matrix4f modelView = bobbed ? ViewBobCapture.get(new Matrix4f()) : new Matrix4f();
            modelView.rotate(cameraOrientation);
            Vector3f modelOffset = new Vector3f(
                (float)(mesh.originX() - cameraPos.x),
                (float)(mesh.originY() - cameraPos.y),
                (float)(mesh.originZ() - cameraPos.z)
            );

            GpuBufferSlice transform = dynamicUniforms.writeTransform(modelView, WHITE, modelOffset, IDENTITY);
            draws.add(new Draw(key, mesh, transform));
            maxIndexCount = Math.max(maxIndexCount, mesh.indexCount());
        }
        if (ModConfig.getDebugMode()) {
            long now = Util.getMillis();
            if (now - lastDebugMs > 2000) {
                lastDebugMs = now;
                WindMod.LOGGER.info("[Grass] sections {}/{} drawn", draws.size(), instances.size());
            }
        }
        // With nothing to draw, frameDeltaSeconds is not sampled. The next delta spans the idle
        // frames and is clamped to 0.1s.
        if (draws.isEmpty()) return;

        // Sampled exactly once per main render so consecutive deltas do not overlap.
        dispatch(client, windDirX, windDirZ, time, windStrength, cameraPos.x, cameraPos.y,
                cameraPos.z, animationDistance, tickDelta, frameDeltaSeconds());

        TextureAtlas blockAtlas = client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);

        RenderSystem.AutoStorageIndexBuffer quadIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        GpuBuffer indexBuffer = quadIndices.getBuffer(maxIndexCount);

        RenderTarget mainTarget = client.getMainRenderTarget();
        GpuTextureView colorView = mainTarget.getColorTextureView();
        GpuTextureView depthView = mainTarget.getDepthTextureView();
        if (colorView == null || depthView == null) return;

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "immersivewind:grass", colorView, OptionalInt.empty(), depthView, OptionalDouble.empty())) {
            pass.setPipeline(GrassPipelines.GRASS);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture("Sampler0", blockAtlas.getTextureView(), blockAtlas.getSampler());
            pass.bindTexture("Sampler2", client.gameRenderer.lightmap(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setIndexBuffer(indexBuffer, quadIndices.type());

            for (Draw draw : draws) {
                pass.setUniform("DynamicTransforms", draw.transform());
                pass.setVertexBuffer(0, draw.mesh().buffer());
                pass.drawIndexed(0, 0, draw.mesh().indexCount(), 1);
            }
        }
        draws.clear();
    }

    private long lastDebugMs;
}
