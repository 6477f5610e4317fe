package net.nortemex.immersivewind.swayingblocks.fire;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.nortemex.immersivewind.compat.IrisCompat;
import net.nortemex.immersivewind.swayingblocks.grass.GrassComputeProgram;
import net.nortemex.immersivewind.swayingblocks.grass.ViewBobCapture;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Renders fire sections with wind sway through the {@link FirePipelines#FIRE}
 * pipeline.
 *
 * <p>Each section gets a {@link FireSectionMesh} built from its fire instances.
 * Before drawing, the {@code shaders/fire_sway.comp} compute pass is dispatched
 * once per visible section, sized by its fire count, and writes into the
 * section's vertex buffer, which the render pass then draws with quad indices.
 *
 * <p>The same section meshes are reused by {@link #renderShadow}, which culls
 * against the shadow frustum and only draws meshes that already exist.
 * {@link FireRenderer} drives this layer.
 */
public final class FireMeshRenderer {

    /**
     * Shared by every draw and never mutated here: white color, zero model offset for the shadow
     * path, identity texture matrix.
     */
    private static final Vector4f WHITE = new Vector4f(1, 1, 1, 1);
    private static final Vector3f ZERO = new Vector3f();
    private static final Matrix4f IDENTITY = new Matrix4f();

    /** Per-frame rebuild budget for sections that changed. */
    private static final int BUILDS_PER_FRAME = 4;

    /** Exponential player-position smoothing factor. */
    private static final double PLAYER_POS_SMOOTHING = 0.05;

    /** Built meshes keyed by their packed {@linkplain SectionPos section key}. */
    private final Long2ObjectMap<FireSectionMesh> meshes = new Long2ObjectOpenHashMap<>();
    /** Sections whose instance data changed and whose mesh needs rebuilding. */
    private final LongSet dirty = new LongOpenHashSet();

    /** Per-frame draw list, reused to avoid allocation. */
    private record Draw(long sectionKey, FireSectionMesh mesh, GpuBufferSlice transform) {}
    /**
     * Reused list: cleared at the start and end of each render and renderShadow, so no Draw
     * outlives its frame.
     */
    private final List<Draw> draws = new ArrayList<>();

    /** GPU sway pass. */
    private final GrassComputeProgram compute =
            new GrassComputeProgram("shaders/fire_sway.comp");

    /** Smoothed player position carried across frames. */
    private Vec3 smoothedPlayerPos = Vec3.ZERO;

    /** Drops a section's mesh and its dirty flag. */
    public void invalidate(long sectionKey) {
        // Both entries go, so the dirty set never keeps a key whose mesh is gone.
        dirty.remove(sectionKey);
        FireSectionMesh m = meshes.remove(sectionKey);
        // This map owns its meshes, so a removed mesh is closed here before the reference is
        // dropped.
        if (m != null) m.close();
    }

    /** Marks a section's mesh to be rebuilt from its instances next frame. */
    public void markDirty(long sectionKey) {
        dirty.add(sectionKey);
    }

    /** Drops every mesh. */
    public void clear() {
        for (FireSectionMesh m : meshes.values()) m.close();
        meshes.clear();
        dirty.clear();
    }

    /**
     * Resetting to Vec3.ZERO makes the next smoothing call snap to the camera entity.
     */
    public void cleanup() {
        clear();
        compute.cleanup();
        smoothedPlayerPos = Vec3.ZERO;
    }

    /**
     * Smoothly interpolates the player position toward the camera entity's actual
     * position each frame:
     * {@code pos + (target - pos) * (1 - pow(0.05, tickDelta))}.
     *
     * <p>The first call after a reset snaps straight to the target. Without a
     * camera entity a point far below the world (Y = -1000) is returned.
     *
     * @param client    the Minecraft client (needed for the camera entity)
     * @param tickDelta partial-tick fraction in {@code [0, 1]}
     * @return the smoothed player position as a {@link Vec3}
     */
    private Vec3 smoothedPlayerPos(Minecraft client, float tickDelta) {
        Entity camEnt = client.getCameraEntity();
        if (camEnt == null) {
            // Returns without touching the carried state, so smoothing resumes where it was once a
            // camera entity exists.
            return new Vec3(0.0, -1000.0, 0.0);
        }
        Vec3 targetPos = camEnt.position();
        // Vec3.ZERO doubles as the unset marker, so a camera entity exactly at the origin snaps on
        // every call.
        if (smoothedPlayerPos.equals(Vec3.ZERO)) {
            smoothedPlayerPos = targetPos;
        } else {
            // tickDelta 1 gives factor 0.95, 0.5 gives about 0.776, and 0 gives 0, which leaves
            // the position unchanged.
            double factor = 1.0 - Math.pow(PLAYER_POS_SMOOTHING, tickDelta);
            smoothedPlayerPos = smoothedPlayerPos.add(
                    targetPos.subtract(smoothedPlayerPos).scale(factor));
        }
        return smoothedPlayerPos;
    }

    /**
     * Runs the GPU sway pass over every section in the current draw list,
     * writing the swayed vertices into each section's vertex buffer.
     *
     * @param client            the Minecraft client
     * @param windDirX          wind direction X
     * @param windDirZ          wind direction Z
     * @param time              accumulated animation time
     * @param windStrength      wind-strength multiplier
     * @param cameraX           camera X in absolute coords
     * @param cameraY           camera Y in absolute coords
     * @param cameraZ           camera Z in absolute coords
     * @param animationDistance animation distance passed to the shader
     * @param tickDelta         partial-tick fraction in {@code [0, 1]}
     */
    private void dispatch(
            Minecraft client,
            float windDirX, float windDirZ, float time, float windStrength,
            double cameraX, double cameraY, double cameraZ, float animationDistance,
            float tickDelta) {
        // Without a compiled program the sway is skipped, but submit still draws whatever the
        // vertex buffers already hold.
        if (!compute.ensureCompiled()) {
            return;
        }
        // Both render and renderShadow reach this, and each call advances the smoothing.
        Vec3 smoothPlayer = smoothedPlayerPos(client, tickDelta);

        // The player point sits 0.8 blocks above the feet.
        compute.begin(windDirX, windDirZ, time, windStrength,
                (float) cameraX, (float) cameraY, (float) cameraZ,
                (float) smoothPlayer.x, (float) smoothPlayer.y + 0.8F, (float) smoothPlayer.z,
                animationDistance);

        // One dispatch per section, sized by its fire count.
        for (Draw d : draws) {
            FireSectionMesh m = d.mesh();
            // Each section is dispatched with its own origin, so the shader works in section-local
            // space.
            compute.dispatch(m.input(), m.buffer(), m.fireCount(),
                    m.originX(), m.originY(), m.originZ());
        }

        // Closes the compute pass after every section is written, before submit reads the buffers.
        compute.end();
    }

    /**
     * Draws every collected {@link #draws} entry through the fire pipeline,
     * reading vertices straight from the (compute-written) vertex buffers.
     */
    private void submit(Minecraft client, int maxIndexCount) {
        TextureAtlas atlas =
                client.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);

        RenderSystem.AutoStorageIndexBuffer shapeIndices =
                RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // Sized for the largest mesh, so one sequential quad index buffer serves every draw.
        GpuBuffer indices = shapeIndices.getBuffer(maxIndexCount);

        RenderTarget target = client.getMainRenderTarget();
        GpuTextureView color = target.getColorTextureView();
        GpuTextureView depth = target.getDepthTextureView();
        // Returns before opening a pass; the compute writes have already run.
        if (color == null || depth == null) return;

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(
                        () -> "immersivewind:fire",
                        color, OptionalInt.empty(),
                        depth, OptionalDouble.empty())) {
            pass.setPipeline(FirePipelines.FIRE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture("Sampler0", atlas.getTextureView(), atlas.getSampler());
            // Lightmap on Sampler2, linear clamp-to-edge.
            pass.bindTexture("Sampler2", client.gameRenderer.lightmap(),
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setIndexBuffer(indices, shapeIndices.type());

            for (Draw d : draws) {
                pass.setUniform("DynamicTransforms", d.transform());
                pass.setVertexBuffer(0, d.mesh().buffer());
                // Base vertex 0 and first index 0, with each mesh's own index count and a single
                // instance.
                pass.drawIndexed(0, 0, d.mesh().indexCount(), 1);
            }
        }
    }

    /**
     * Draws the fire meshes into the shadow pass. Sections are culled against
     * the shadow frustum and only meshes already built by {@link #render} are
     * drawn; the compute sway runs, then the draws are submitted with the shadow
     * model-view.
     */
    public void renderShadow(
            Long2ObjectMap<FireRenderer.FireChunkData> instances,
            Matrix4f shadowModelView, Matrix4f shadowProj,
            double cameraX, double cameraY, double cameraZ,
            float windDirX, float windDirZ, float time, float windStrength,
            float animationDistance, float tickDelta) {
        // The shadow pass never builds meshes, so with none built there is nothing to draw.
        if (meshes.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();

        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();

        Frustum shadowFrustum = new Frustum(shadowModelView, shadowProj);
        // Bounds are absolute, so the frustum is offset by the camera position.
        shadowFrustum.prepare(cameraX, cameraY, cameraZ);

        draws.clear();
        int maxIndexCount = 0;
        for (FireRenderer.FireChunkData chunk : instances.values()) {
            if (!shadowFrustum.isVisible(chunk.bounds())) continue;
            long key = chunk.sectionKey();
            FireSectionMesh mesh = meshes.get(key);
            if (mesh == null) continue;

            // Section origin relative to the camera.
            Matrix4f mv = new Matrix4f(shadowModelView).translate(
                    (float) (mesh.originX() - cameraX),
                    (float) (mesh.originY() - cameraY),
                    (float) (mesh.originZ() - cameraZ));

            GpuBufferSlice transform = dynamicUniforms.writeTransform(
                    mv, WHITE, ZERO, IDENTITY);
            draws.add(new Draw(key, mesh, transform));
            if (mesh.indexCount() > maxIndexCount) {
                maxIndexCount = mesh.indexCount();
            }
        }

        if (draws.isEmpty()) return;

        dispatch(client, windDirX, windDirZ, time, windStrength, cameraX, cameraY, cameraZ,
                animationDistance, tickDelta);

        submit(client, maxIndexCount);
        // Cleared so the list holds no mesh that invalidate or clear may close before the next
        // frame.
        draws.clear();
    }

    /**
     * Draws the visible fire sections through the fire pipeline, rebuilding up to
     * {@link #BUILDS_PER_FRAME} missing or dirty meshes per frame.
     *
     * @param client            the Minecraft client
     * @param camera            the active camera
     * @param frustum           the level's frustum (sections are frustum-culled)
     * @param instances         the renderer's raw instance table
     * @param windDirX          wind direction X
     * @param windDirZ          wind direction Z
     * @param time              accumulated animation time
     * @param windStrength      wind-strength multiplier
     * @param animationDistance animation distance passed to the sway pass
     * @param tickDelta         partial-tick fraction in {@code [0, 1]}
     */
    public void render(
            Minecraft client,
            Camera camera,
            Frustum frustum,
            Long2ObjectMap<FireRenderer.FireChunkData> instances,
            float windDirX,
            float windDirZ,
            float time,
            float windStrength,
            float animationDistance,
            float tickDelta) {
        // Nothing to do while Iris renders its shadow pass.
        if (IrisCompat.isRenderingShadowPass()) return;

        Vec3 cam = camera.position();

        // Inverse of the camera rotation.
        Quaternionf viewRotation = camera.rotation().conjugate(new Quaternionf());

        DynamicUniforms dynamicUniforms = RenderSystem.getDynamicUniforms();

        // Start from the captured view-bob matrix only while a shader pack is active.
        boolean bobActive = IrisCompat.isShadersEnabled();

        draws.clear();
        int built = 0;
        int maxIndexCount = 0;

        // Skip sections beyond the render distance, with a one-chunk margin.
        int camChunkX = (int) Math.floor(cam.x) >> 4;
        // Floor before shifting so negative coordinates land in the right chunk: -0.5 floors to
        // -1, and -1 >> 4 is -1.
        int camChunkZ = (int) Math.floor(cam.z) >> 4;
        int rd = client.options.getEffectiveRenderDistance();
        // Compared squared to avoid a square root. With rd 12, a section 12 chunks away gives ddx
        // 11 and 121 < 144, so it is kept. At 13 away, ddx is 12 and 144 is dropped.
        int maxChunkDistSq = rd * rd;

        for (FireRenderer.FireChunkData chunk : instances.values()) {
            if (!frustum.isVisible(chunk.bounds())) continue;

            long key = chunk.sectionKey();
            // The -1 is the one-chunk margin. long keeps the squared sum exact.
            long ddx = Math.max(0, Math.abs(SectionPos.x(key) - camChunkX) - 1);
            long ddz = Math.max(0, Math.abs(SectionPos.z(key) - camChunkZ) - 1);
            if (ddx * ddx + ddz * ddz >= maxChunkDistSq) continue;

            FireSectionMesh mesh = meshes.get(key);
            // Only successful builds count toward the budget. Past it, a dirty section keeps
            // drawing its old mesh and a missing one is skipped until a later frame.
            if ((mesh == null || dirty.contains(key)) && built < BUILDS_PER_FRAME) {
                FireSectionMesh fresh = FireSectionMesh.build(key, chunk.instances());
                // A null build leaves any old mesh in place and the key dirty, so it is retried
                // next frame.
                if (fresh != null) {
                    // The replaced mesh is closed only after the new one is in the map.
                    FireSectionMesh old = meshes.put(key, fresh);
                    if (old != null) old.close();
                    dirty.remove(key);
                    mesh = fresh;
                    built++;
                }
            }
            if (mesh == null) continue;

            // Section origin relative to the camera.
            Matrix4f mv = bobActive ? ViewBobCapture.get(new Matrix4f()) : new Matrix4f();
            mv.rotate(viewRotation);
            Vector3f modelOffset = new Vector3f(
                    (float) (mesh.originX() - cam.x),
                    (float) (mesh.originY() - cam.y),
                    (float) (mesh.originZ() - cam.z));

            GpuBufferSlice transform = dynamicUniforms.writeTransform(
                    mv, WHITE, modelOffset, IDENTITY);
            draws.add(new Draw(key, mesh, transform));
            if (mesh.indexCount() > maxIndexCount) {
                maxIndexCount = mesh.indexCount();
            }
        }

        // Nothing visible means no compute pass and no render pass this frame.
        if (draws.isEmpty()) return;

        dispatch(client, windDirX, windDirZ, time, windStrength,
                cam.x, cam.y, cam.z, animationDistance, tickDelta);

        submit(client, maxIndexCount);
        draws.clear();
    }
}
